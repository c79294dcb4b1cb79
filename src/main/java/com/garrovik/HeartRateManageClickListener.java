/*
 * Sends the user to the record tab through NavigationUtils, with an "hr_manage" extra set to true,
 * then finishes the settings screen. Because of the finish call, settings is not left behind the
 * tab. Returns true as handled.
 */
package com.garrovik;

import android.os.Bundle;
import android.preference.Preference;

import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

class HeartRateManageClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    HeartRateManageClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Bundle extras = new Bundle();
        extras.putBoolean("hr_manage", true);
        NavigationUtils.launchTabWithExtras(NavTab.RECORD, this.settingsActivity.getStravaApp(), this.settingsActivity, extras);
        this.settingsActivity.finish();
        return true;
    }
}
