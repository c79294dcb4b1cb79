/*
 * Facebook session status callback for the athlete search screen. It acts only when the session
 * reports an opened state. The token is then stored on the user and sent to the gateway, and the
 * gateway's reply goes to the screen's result receiver.
 */
package com.garrovik;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Once the Facebook session opens, stores its token and links it to the athlete on the server;
 * the reply comes to the search screen's receiver.
 */
class FacebookSessionCallback implements Session.StatusCallback {
    final AthleteSearchActivity activity;

    FacebookSessionCallback(AthleteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Every other state, including one that comes with an exception, is ignored.
        if (state.isOpened()) {
            activity.getStravaApp().getUser().setFbAccessToken(session.getAccessToken());
            // Saved before the server call, so the token stays stored even if linking it fails.
            activity.getStravaApp().getUser().save();
            activity.getStravaApp().getGateway().linkFacebookAccessToken(session.getAccessToken(), activity.resultReceiver);
        }
    }
}
