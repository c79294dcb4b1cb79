/*
 * Returns a Facebook SDK session only when it is open. The active session comes first, a cached
 * session is opened when none is active, and null is returned otherwise.
 */
package com.garrovik.util;

import android.content.Context;

import com.facebook.Session;

public class FacebookSessionUtils {

    public static Session getOpenSession(final Context context) {

        Session session = Session.getActiveSession();

        if (session == null) {
            session = Session.openActiveSessionFromCache(context);
        }

        // A session that exists but isn't opened also becomes null, so callers only need to test
        // for null.
        if (session == null || !session.isOpened()) {
            AppLog.verbose("FacebookUtils", "unable to communicate with Facebook: "
                                            + (session == null ? "null" : "closed") + " session");
            session = null;
        }

        return session;
    }

}
