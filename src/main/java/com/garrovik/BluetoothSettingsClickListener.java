/*
 * Opens the system Bluetooth settings screen through the platform's settings intent action when
 * its preference is clicked. It returns true to mark the click as handled.
 */
package com.garrovik;

import android.content.Intent;
import android.preference.Preference;

class BluetoothSettingsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    BluetoothSettingsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        this.settingsActivity.startActivity(intent);
        return true;
    }
}
