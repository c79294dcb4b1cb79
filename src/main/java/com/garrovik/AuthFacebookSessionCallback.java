/*
 * Session status callback for the sign-in fragment. When a session opens for a signed-out user, it
 * saves the new Facebook token on the user. While the fragment is not paused, it starts the auth
 * service right away.
 */
package com.garrovik;

import com.facebook.Session;
import com.facebook.SessionState;
import com.garrovik.data.User;
import com.garrovik.util.AppLog;

/**
 * Keeps the token of a newly opened Facebook session on the user and has it exchanged for an
 * access token; while the fragment is paused, its onResume does the exchange.
 */
class AuthFacebookSessionCallback implements Session.StatusCallback {
    final AuthFragment fragment;

    AuthFacebookSessionCallback(AuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // An error is only logged; the user and the token stay unchanged.
        if (exception != null) {
            AppLog.warn("AuthFragment", "Facebook session error", exception);
        } else if (state.isOpened() && fragment.getActivity() != null) {
            User user = fragment.getUser();
            String token = session.getAccessToken();
            // Skips signed-in users and a token already saved, so repeated callbacks for one
            // session start no second exchange.
            if (!user.isLoggedIn() && !token.equals(user.getFbAccessToken())) {
                user.setFbAccessToken(token);
                // While paused, the token is only saved, for onResume to send.
                if (!fragment.paused) {
                    fragment.startAuthService(user);
                }
            }
        }
    }
}
