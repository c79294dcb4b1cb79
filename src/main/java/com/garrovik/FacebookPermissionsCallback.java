/*
 * Handles the Facebook publish-permission flow for FacebookPermissionsStubActivity. Callbacks for
 * a session other than the pending one are ignored. An exception removes this callback and
 * finishes the activity. When the session is open, either publish permission is already present,
 * and the token is stored, saved and linked, or publish_actions is requested and the flow waits
 * for the next callback.
 */
package com.garrovik;

import com.facebook.Session;
import com.facebook.SessionState;
import com.garrovik.util.AppLog;

class FacebookPermissionsCallback implements Session.StatusCallback {
	final com.garrovik.FacebookPermissionsStubActivity activity;
	
	FacebookPermissionsCallback(com.garrovik.FacebookPermissionsStubActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// The callback is handled when no session is pending, or when it is for the pending
		// session itself.
		if (activity.pendingSession != null && !activity.pendingSession.equals(session)) {
			// ignore callbacks on a different session
		} else if (exception != null) {
			AppLog.info("FacebookPermissionsStubActivity", "User denied Facebook publish permissions.");
			session.removeCallback(this);
			activity.permissionRequestPending = false;
			activity.finish();
		} else if (state.isOpened()) {
			AppLog.info("FacebookPermissionsStubActivity", "User approved Facebook publish permissions");
			activity.permissionRequestPending = false;
			// An open session alone is not enough. Without publish permission, the pending flag is
			// set again and a new request is made, which reports to the activity's status
			// callback.
			if (activity.getStravaApp().getUser().hasPublishFacebookPermissions()) {
				activity.getStravaApp().getUser().setFbAccessToken(session.getAccessToken());
				activity.getStravaApp().getUser().save();
				activity.getStravaApp().getGateway().linkFacebookAccessToken(session.getAccessToken(), null);
				session.removeCallback(this);
				activity.finish();
			} else {
				activity.permissionRequestPending = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, com.google.common.collect.Lists.newArrayList(new String[]{"publish_actions"}));
				newPermissionsRequest.setCallback(activity.statusCallback);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}
}
