/*
 * Hosts the sign-up layout with an up button in the action bar. It logs a REGISTER event on each
 * resume and shows an empty options menu.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

/**
 * Activity for creating a new account on the Strava server.
 */
public class SignupActivity extends SherlockBaseLiveActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        getSupportActionBar().setTitle(R.string.sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        trackEvent(TrackingEvent.REGISTER);

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The extras are replaced with those of the new intent, so later getIntent() calls see the
        // latest values instead of those from the first launch.
        getIntent().replaceExtras(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
}
