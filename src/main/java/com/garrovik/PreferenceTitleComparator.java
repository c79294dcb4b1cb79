/*
 * Orders preferences alphabetically by title, ignoring case.
 */
package com.garrovik;

import android.preference.Preference;

import java.util.Comparator;

class PreferenceTitleComparator implements Comparator {
    final SettingsActivity settingsActivity;

    PreferenceTitleComparator(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public int compare(Object leftPreference, Object rightPreference) {
        // The raw Comparator hands over plain Objects, so both are cast to Preference; any other
        // type throws ClassCastException.
        return compareTitles((Preference) leftPreference, (Preference) rightPreference);
    }

    public int compareTitles(Preference leftPreference, Preference rightPreference) {
        // Titles are compared with String.CASE_INSENSITIVE_ORDER, so "beta" sorts after "Alpha".
        return String.CASE_INSENSITIVE_ORDER.compare(leftPreference.getTitle().toString(), rightPreference.getTitle().toString());
    }
}
