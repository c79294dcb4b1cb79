/*
 * Offers three ways to find athletes, each started from a View click callback: a Facebook contact
 * search, a name search and an email invite. The first two open AthleteListActivity with a
 * one-element list-type array, 4 for athlete search and 5 for Facebook search. The Facebook SDK's
 * UiLifecycleHelper is forwarded every lifecycle call and activity result so session state carries
 * across them, and resultReceiver points at resultCallback only between onResume and onPause.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.google.common.base.Preconditions;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.VoidResult;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.FacebookSessionUtils;

/**
 * Allows the user to search for athletes in different ways.
 */
public class AthleteSearchActivity extends BaseActivity {
    DetachableResultReceiver resultReceiver;
    DialogPanel dialogPanel;

    private UiLifecycleHelper facebookHelper;
    private final Session.StatusCallback sessionCallback = new FacebookSessionCallback(this);
    private final DialogGatewayListener<VoidResult> resultCallback = new AthleteSearchLoaderCallback(this);
    
    private Athlete athlete;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.athlete_search);
        getSupportActionBar().setTitle(R.string.athlete_search_activity_title);
        dialogPanel = (DialogPanel) findViewById(R.id.dialog_panel);
        facebookHelper = new UiLifecycleHelper(this, sessionCallback);
        facebookHelper.onCreate(savedInstanceState);
        // finish() does not end onCreate, so the receiver below is still created before the
        // activity closes.
        if (!getStravaApp().isLoggedIn()) {
            finish();
        }
        resultReceiver = new DetachableResultReceiver(new Handler());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume; onInviteViaEmail relies on it and the precondition stops the
        // screen if it is missing.
        athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), null, false);
        Preconditions.checkNotNull(athlete, "Should not be possible to get to AthleteSearchActivity without the logged in Athlete loaded");

        facebookHelper.onResume();
        // With no open session, any stored access token is cleared.
        if (FacebookSessionUtils.getOpenSession(this) == null) {
            // FB session is no longer open, clear the stored token
            getStravaApp().getUser().setFbAccessToken(null);
        }
        // The target is attached on resume and detached in onPause.
        resultReceiver.setTarget(resultCallback);
        // Runs an empty-query Facebook contact search every time the screen resumes.
        getStravaApp().getGateway().searchFacebookContacts("", 30, 1, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        facebookHelper.onPause();
        resultReceiver.clearTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onFacebookInviteClick(View unused) {
        // With an open session the list opens at once; otherwise sessionCallback handles the
        // outcome of the read login started below.
        if (FacebookSessionUtils.getOpenSession(this) != null) {
            startActivity(createFacebookSearchIntent());
        } else {
            // No open session yet, so open one for reading first.
            Session currentSession = new Session(this);
            Session.OpenRequest request = new Session.OpenRequest(this)
                    .setCallback(sessionCallback)
                    .setPermissions("email")
                    .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            // Set as the active session before opening, so later lookups of the current session
            // find this one.
            Session.setActiveSession(currentSession);
            currentSession.openForRead(request);
        }
    }
    
    public void onAthleteSearchClick(View unused) {
        Intent intent = new Intent(this, AthleteListActivity.class);
        intent.putExtra("athlete_list_type_extra", new int[]{4});
        startActivity(intent);
    }

    public void onInviteViaEmail(View unused) {
	    Preconditions.checkNotNull(athlete,  "onInviteViaEmail with null athlete!");
	    startActivity(Intent.createChooser(ActivityUtils.createEmailAthleteIntent(getResources(), athlete), getString(R.string.athlete_search_button_email)));
	    // Tracked right after the chooser is shown, whether or not an email is actually sent.
	    AnalyticsManager.trackEventWithProperties(TrackingEvent.INVITE_ATHLETE, 
                com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "email"));    
    }

    final Intent createFacebookSearchIntent() {
        final Intent intent = new Intent(this, AthleteListActivity.class);
        intent.putExtra("athlete_list_type_extra", new int[]{5});
        return intent;
    }
}
