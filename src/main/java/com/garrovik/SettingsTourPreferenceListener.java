/*
 * Tracks the tour event and starts the segment explore activity with a show_tour extra set to
 * true. The activity class is taken from the app object, not fixed here.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

import com.garrovik.analytics.TrackingEvent;

class SettingsTourPreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    SettingsTourPreferenceListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.trackScreen(TrackingEvent.SETTINGS_TOUR);
        Intent intent = new Intent(activity, activity.getStravaApp().getSegmentExploreActivityClass());
        intent.putExtra("show_tour", true);
        activity.startActivity(intent);
        return true;
    }
}
