/*
 * Logout completion callback that finishes the owning LogoutClickListener's activity through
 * ActivityUtils.finishForLogout once logout completes.
 */
package com.garrovik.util;

import com.garrovik.AuthSession;

class LogoutCallback implements AuthSession {

    final LogoutClickListener owner;

    LogoutCallback(LogoutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onLogoutComplete() {
        ActivityUtils.finishForLogout(owner.activity);
    }
}
