/*
 * Batches writes to the default shared preferences for StravaPreference constants, converting each
 * value to the storage type the constant declares. Callers get an instance from
 * StravaPreference.edit(), chain putValue and clearPreferences, and nothing is written until
 * commit runs.
 */
package com.garrovik.prefs;

import android.content.SharedPreferences;

/**
 * Encapsulates {@link SharedPreferences} editing for {@link StravaPreference}
 */
public class PreferenceEditor {
    /**
     * Fetched once when the instance is built, so StravaPreference.setContext must already have
     * run; puts and removals pile up here until commit.
     */
    private final SharedPreferences.Editor editor = StravaPreference.getPreferences().edit();

    public PreferenceEditor putValue(StravaPreference pref, Object value) {
        PreferenceType type = pref.getType();
        String key = pref.getKey();
        // Values are converted through toString: a BOOL is stored as true only for the text "true"
        // in any case, and an INT with non-numeric text throws NumberFormatException.
        switch (type) {
            case BOOL:
                editor.putBoolean(key, Boolean.valueOf(value.toString()));
                break;
            case LIST:
                editor.putString(key, String.valueOf(value));
                break;
            case INT:
                editor.putInt(key, Integer.valueOf(value.toString()));
                break;
            default:
                throw new RuntimeException("Unknown PreferenceType");
        }
        return this;
    }

    public PreferenceEditor clearPreferences() {
        for (StravaPreference pref : StravaPreference.values()) {
            if (pref.isClearable())
                editor.remove(pref.getKey());
        }
        // The second pass removes keys whose names are built at runtime, such as the per-video
        // resume offsets and per-user invite timestamps written by StravaPreference, which no
        // constant covers.
        for (String key : StravaPreference.getPreferences().getAll().keySet()) {
            if (key.startsWith("pref.activities.lastrefresh.") || "pref.record.metric.override".equals(key) || key.endsWith(StravaPreference.ACTIVITY_STATUS.key) || key.endsWith(StravaPreference.SEGMENT_MATCHING.key) || key.startsWith("com.garrovik.fbInvite.") || key.startsWith("com.garrovik.trainingVideos.resumeOffset")) {
                editor.remove(key);
            }
        }
        return this;
    }

    /**
     * commit changes to SharedPreferences
     */
    public void commit() {
        // The boolean result of the write is discarded.
        editor.commit();
    }
}
