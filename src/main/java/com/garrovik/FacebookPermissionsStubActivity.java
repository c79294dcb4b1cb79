/*
 * Brings the Facebook session to a state with publish permission, driving the Facebook SDK from
 * onResume. Each resume without a pending request picks one step: open a new read session, request
 * publish permission on an open session, or finish when both are already in place. Every lifecycle
 * call is forwarded to a UiLifecycleHelper, and the SDK reports state changes to the shared
 * statusCallback.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

/**
 * Opens a Facebook session or requests publish permissions in a separate activity.
 */
public class FacebookPermissionsStubActivity extends BaseStravaActivity {

    private UiLifecycleHelper lifecycleHelper;
    /**
     * Set when a request starts, so the resume that follows the SDK's login or permission screen
     * does not start another; onCreate resets it to false.
     */
    boolean permissionRequestPending;
    Session pendingSession;

    final Session.StatusCallback statusCallback = new FacebookPermissionsCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.facebook_permissions_stub_activity_title);
        lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
        lifecycleHelper.onCreate(savedInstanceState);
        permissionRequestPending = false;
        pendingSession = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        if (!permissionRequestPending) {
            final Session session = Session.getActiveSession();
            if (session == null || !session.isOpened()) {
                AppLog.info("FacebookPermissionsStubActivity", "FB Session is not valid, creating session now.");
                permissionRequestPending = true;
                // The new session becomes the active one before it is opened, and is also kept in
                // pendingSession.
                pendingSession = new Session.Builder(this).build();
                Session.setActiveSession(pendingSession);
                Session.OpenRequest openRequest = new Session.OpenRequest(this);
                openRequest.setCallback(statusCallback);
                openRequest.setPermissions(com.google.common.collect.Lists.newArrayList(new String[]{"basic_info"}));
                pendingSession.openForRead(openRequest);
            } else if (!getStravaApp().getUser().hasPublishFacebookPermissions()) {
                AppLog.info("FacebookPermissionsStubActivity", "FB Session is valid, requesting publish permissions");
                permissionRequestPending = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
                        com.google.common.collect.Lists.newArrayList(new String[]{"publish_actions"}));
                newPermissionsRequest.setCallback(statusCallback);
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                AppLog.info("FacebookPermissionsStubActivity", "FacebookPermissionsStubActivity called with a valid session and post permissions!");
                finish();
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState(outState);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the session receive the result of the Facebook login or permission
        // screen.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }
}
