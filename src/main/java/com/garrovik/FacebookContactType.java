/*
 * Section kinds for Facebook contacts: friends who also have athlete accounts, and other friends.
 */
package com.garrovik;

enum FacebookContactType {
	FACEBOOK_FRIEND_STRAVA_ATHLETE,
	FACEBOOK_FRIEND;
}
