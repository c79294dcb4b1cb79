package com.garrovik.prefs;

/**
 * The preference types
 */
public enum PreferenceType {
    /**
     * Decides which SharedPreferences getter and setter a StravaPreference uses.
     */
    LIST, BOOL, INT
}
