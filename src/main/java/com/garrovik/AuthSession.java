/*
 * Callback that the application's logout calls once the user's data has been cleared.
 */
package com.garrovik;

/**
 * Told when a logout has finished.
 */
public interface AuthSession {
    void onLogoutComplete();
}
