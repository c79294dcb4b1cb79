/*
 * Click handler that opens the activity class given by the application's getHomeActivityClass and
 * passes the athlete's id as the "athleteId" extra.
 */
package com.garrovik.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrovik.StravaApplication;
import com.garrovik.data.Athlete;

final class AthleteClickListener implements View.OnClickListener {
    final Activity activity;
    final Athlete athlete;

    AthleteClickListener(Activity activity, Athlete athlete) {
        this.activity = activity;
        this.athlete = athlete;
    }

    @Override
    public void onClick(View view) {
        // The cast needs the activity's application to be a StravaApplication, or onClick throws
        // ClassCastException.
        Intent intent = new Intent(activity, ((StravaApplication) activity.getApplication()).getHomeActivityClass());
        intent.putExtra("athleteId", athlete.getId());
        activity.startActivity(intent);
    }
}
