/*
 * Shows the login screen with an up-enabled action bar, records a login tracking event on each
 * resume, and copies extras from any relaunch intent into the current intent.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

/**
 * User login Activity class.
 */
public class LoginActivity extends BaseStravaActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.verbose("LoginActivity", "LoginActivity.onCreate ");
        setContentView(R.layout.login);
        getSupportActionBar().setTitle(R.string.login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning to this screen records another LOGIN event.
		trackEvent(TrackingEvent.LOGIN);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace existing extras with the new extras.
        getIntent().replaceExtras(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, though this activity adds no items itself.
        return true;
    }

}
