package com.garrovik.ui;

/**
 * Two club membership actions: joining a club or leaving it.
 */
public enum ClubMembershipAction {
    JOIN, LEAVE
}
