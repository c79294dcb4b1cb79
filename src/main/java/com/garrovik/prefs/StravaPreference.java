/*
 * Defines the app's known settings as constants, each with a storage key, a value type, a
 * clearable flag and a default, and reads them from the default shared preferences. The static
 * context set through setContext is used by nearly every method, both to reach the preferences and
 * to resolve string resources, so it must be set first. Reads go through getValueAsString and
 * getValueAsBoolean, and writes go through edit(), which returns a PreferenceEditor that the
 * caller commits. Static helpers also keep keys named at runtime for video resume offsets and
 * invite timestamps, and PreferenceEditor.clearPreferences removes these by prefix. A static block
 * builds keyIndex so that fromKey can map a stored key back to its constant.
 */
package com.garrovik.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.garrovik.data.Athlete;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DateDiff;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum StravaPreference {
    /**
     * Each constant gives the key, the type, whether clearPreferences removes it, and a default,
     * which is a string resource id for LIST and a Boolean for BOOL.
     */
    UNIT_OF_MEASURE("pref.units_of_measure", PreferenceType.LIST, true, R.string.pref_uom_default),
    NOTIFY_FOR_NEW_FOLLOWERS("pref.notification_for_new_followers", PreferenceType.LIST, true, R.string.pref_notification_none),
    NOTIFY_NEW_COMMENTS("pref.notification_new_comments", PreferenceType.LIST, true, R.string.pref_notification_none),
    NOTIFY_NEW_KUDOS("pref.notification_new_kudos", PreferenceType.LIST, true, R.string.pref_notification_none),
    NOTIFY_KOM_LOST("pref.notification_komqomcr_lost", PreferenceType.LIST, true, R.string.pref_notification_none),
    NOTIFY_FRIEND_JOINED("pref.notification_friend_joined", PreferenceType.LIST, true, R.string.pref_notification_email_push),
    RECEIVE_DAILY_ACTIVITY_DIGEST("pref.receive_daily_activity_digest", PreferenceType.BOOL, true, true),
    EMAIL_UPDATES_AND_TIPS("pref.email_updates_and_tips", PreferenceType.BOOL, true, false),
    EMAIL_LANGUAGE("pref.email_language", PreferenceType.LIST, true, R.string.pref_email_language_default),
    AUDIO_UPDATES("pref.audio_updates", PreferenceType.LIST, false, R.string.pref_audio_update_none),
    ZEPHYR_ENABLED("pref.zephyr", PreferenceType.BOOL, false, false),
    PEBBLE_ENABLED("pref.pebble", PreferenceType.BOOL, false, false),
    LIVE_AUDIO("pref.live_audio", PreferenceType.BOOL, false, false),
    SEGMENT_MATCHING("pref.live_segment", PreferenceType.BOOL, false, false),
    ACTIVITY_STATUS("pref.activity_status", PreferenceType.BOOL, false, false),
    GLOBAL_PRIVACY("pref.global_privacy", PreferenceType.BOOL, true, false),
    START_ACTIVITY("pref.start_activity", PreferenceType.LIST, false, R.string.pref_start_activity_default);

    final String key;
    private final PreferenceType type;
    private final boolean clearable;
    /**
     * The getters cast this according to type, so a LIST default must be an Integer resource id
     * and a BOOL default a Boolean, or the read throws ClassCastException.
     */
    private final Serializable defaultValue;
    /**
     * Caches the separator that getDateSeparator finds for each locale, so the default pattern is
     * parsed only once per locale.
     */
    private static final Map<Locale, String> dateSeparators = Maps.newHashMap();
    private static Context context = null;
    /**
     * Assigned in the static block at the end of the enum, which runs after every constant exists.
     */
    private static final Map<String, StravaPreference> keyIndex;

    StravaPreference(String key, PreferenceType type, boolean clearable, Serializable defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.clearable = clearable;
    }

    /**
     * Returns null for a key that no constant declares.
     */
    public static StravaPreference fromKey(String key) {
        return keyIndex.get(key);
    }

    public static void setContext(Context context) {
        StravaPreference.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Looked up again on each call from the static context, so it fails until setContext has been
     * called.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Compares against the resource strings for email-only and email-plus-push, so a push-only or
     * none value gives false.
     */
    public boolean isEmailNotificationOn() {
        String value = getValueAsString();
        return (context.getString(R.string.pref_notification_email).equals(value) || context.getString(R.string.pref_notification_email_push).equals(value));
    }

    public String getValueAsString() {
        SharedPreferences prefs = getPreferences();
        String prefValue;
        switch (type) {
            case BOOL:
                AppLog.warn("StravaPreference", "Using getString() to fetch a BOOL StravaPreference");
                prefValue = Boolean.toString(prefs.getBoolean(this.key, (Boolean) defaultValue));
                break;
            case LIST:
                // When nothing is stored, the default resource id is resolved to its string
                // through the context.
                prefValue = prefs.getString(this.key, context.getString((Integer) defaultValue));
                break;
            case INT:
                AppLog.warn("StravaPreference", "Using getInt() to fetch an INT StravaPreference");
                prefValue = prefs.getString(this.key, Integer.toString((Integer) defaultValue));
                break;
            default:
                prefValue = "";
        }

        return prefValue;
    }

    public boolean getValueAsBoolean() {
        SharedPreferences prefs = getPreferences();
        boolean prefValue;
        switch (type) {
            case BOOL:
                prefValue = prefs.getBoolean(this.key, (Boolean) defaultValue);
                break;
            case LIST:
                AppLog.warn("StravaPreference", "Using getBoolean() to fetch a LIST StravaPreference");
                // Gives true only when the stored text equals "true", ignoring case.
                prefValue = Boolean.parseBoolean(prefs.getString(this.key, context.getString((Integer) defaultValue)));
                break;
            case INT:
                AppLog.warn("StravaPreference", "Using getBoolean() to fetch a INT StravaPreference");
                prefValue = Integer.parseInt(prefs.getString(this.key, Integer.toString((Integer) defaultValue))) == 0;
                break;
            default:
                prefValue = false;
        }

        return prefValue;
    }

    public PreferenceType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public boolean isClearable() {
        return clearable;
    }

    /**
     * Returns 0 when nothing is stored, and the key is the prefix plus the id. For example, id 12
     * reads "com.garrovik.trainingVideos.resumeOffset12", a key that clearPreferences removes by
     * prefix match.
     */
    public static int getResumeOffset(int id) {
        return getPreferences().getInt("com.garrovik.trainingVideos.resumeOffset" + id, 0);
    }

    public static void setResumeOffset(int id, int resumeOffset) {
        getPreferences().edit().putInt("com.garrovik.trainingVideos.resumeOffset" + id, resumeOffset).commit();
    }

    public static boolean wasFbInvitedRecently(String userId) {
        // With no stored timestamp the default 0L gives the epoch, so the gap in days is large and
        // the check below treats the user as not invited.
        int elapsedDays = DateDiff.daysBetween(new Date(getPreferences().getLong("com.garrovik.fbInvite." + userId, 0L)), new Date(ClockProvider.getClock().currentTimeMillis()));
        AppLog.verbose("StravaPreference", "last invitation was " + elapsedDays + " days ago");
        boolean ignoreRecentlySentFbInvite;
        // For example, an invite marked 3 days ago gives true, while one from 8 days ago gives
        // false and deletes the entry, so it is as if no invite had been sent.
        if (elapsedDays > 7) {
            ignoreRecentlySentFbInvite = false;
            getPreferences().edit().remove("com.garrovik.fbInvite." + userId).commit();
        } else {
            ignoreRecentlySentFbInvite = true;
        }

        return ignoreRecentlySentFbInvite;
    }

    /**
     * Stores the current clock time under the same prefix that wasFbInvitedRecently reads, so the
     * id passed here must match the userId used there.
     */
    public static void markFbInvite(String fbId) {
        getPreferences().edit().putLong("com.garrovik.fbInvite." + fbId, ClockProvider.getClock().currentTimeMillis()).commit();
    }

    public static boolean isStandardUnits() {
        return context.getString(R.string.pref_uom_standard).equals(UNIT_OF_MEASURE.getValueAsString());
    }

    public static int getAudioUpdateMode() {
        // Maps the stored audio setting to a mode: the half-unit string gives 2, the whole-unit
        // string gives 1, and any other value, including none, gives 0.
        return context.getString(R.string.pref_audio_update_half).equals(AUDIO_UPDATES.getValueAsString()) ? 2 : (context.getString(R.string.pref_audio_update_whole).equals(AUDIO_UPDATES.getValueAsString()) ? 1 : 0);
    }

    public static DateFormat getDateFormat() {
        // The device's order of day, month and year fields drives the loop, which emits MM, dd and
        // yyyy joined by the locale's separator.
        char[] fmtchars = android.text.format.DateFormat.getDateFormatOrder(context);
        DateFormat dateFormat;
        String dateSeparator = getDateSeparator(Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (char fmtChar : fmtchars) {
            if (!first) {
                sb.append(dateSeparator);
            }

            if (fmtChar == 'M') {
                sb.append("MM");
            } else if (fmtChar == 'd') {
                sb.append("dd");
            } else if (fmtChar == 'y') {
                sb.append("yyyy");
            }

            if (!first) {
                sb.append(dateSeparator);
                first = true;
            } else {
                first = false;
            }
        }

        // If SimpleDateFormat rejects the built pattern, the medium date format for the context is
        // used instead.
        try {
            dateFormat = new SimpleDateFormat(sb.toString());
        } catch (IllegalArgumentException e) {
            AppLog.warn("StravaPreference", "Bad date format: " + sb);
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        }

        return dateFormat;
    }

    public static PreferenceEditor edit() {
        return new PreferenceEditor();
    }


    /**
     * Applies server-side athlete settings to the local preferences in a single commit. The server
     * only gives email flags for notifications, so each list value is merged with the value
     * already stored, which keeps its push part.
     */
    public static void saveServerValues(Athlete athlete) {
        AppLog.verbose("StravaPreference", "saveServerValuesToSettings()");
        SharedPreferences prefs = getPreferences();
        PreferenceEditor editor = edit();
        String none;
        editor.putValue(UNIT_OF_MEASURE, athlete.getMeasurementPreference());
        editor.putValue(RECEIVE_DAILY_ACTIVITY_DIGEST, athlete.getReceiveFollowerFeedEmails());
        editor.putValue(EMAIL_UPDATES_AND_TIPS, athlete.getReceiveNewsletter());
        // The result is null when the key has never been stored, and resolveNotificationSetting
        // then treats it as push-only.
        none = prefs.getString(NOTIFY_KOM_LOST.key, null);
        editor.putValue(NOTIFY_KOM_LOST, resolveNotificationSetting(athlete.getEmailKomLost(), none));
        none = prefs.getString(NOTIFY_FOR_NEW_FOLLOWERS.key, null);
        editor.putValue(NOTIFY_FOR_NEW_FOLLOWERS, resolveNotificationSetting(athlete.getEmailSendFollowerNotices(), none));
        none = prefs.getString(NOTIFY_NEW_COMMENTS.key, null);
        editor.putValue(NOTIFY_NEW_COMMENTS, resolveNotificationSetting(athlete.getReceiveCommentEmails(), none));
        none = prefs.getString(NOTIFY_NEW_KUDOS.key, null);
        editor.putValue(NOTIFY_NEW_KUDOS, resolveNotificationSetting(athlete.getReceiveKudosEmails(), none));
        none = prefs.getString(NOTIFY_FRIEND_JOINED.getKey(), null);
        editor.putValue(NOTIFY_FRIEND_JOINED, resolveNotificationSetting(athlete.getEmailFacebookTwitterFriendJoins(), none));
        // True unless the athlete's global privacy equals Integer 0, so a null value also gives
        // true.
        editor.putValue(GLOBAL_PRIVACY, !new Integer(0).equals(athlete.getGlobalPrivacy()));
        editor.putValue(EMAIL_LANGUAGE, athlete.getEmailLanguage());
        editor.commit();
    }

    /**
     * Combines an email flag with the current notification value, keeping its push part. Traced:
     * email true with none or email-only gives email-only, and with push-only or both gives both.
     * Email false with none or email-only gives none, and with push-only or both gives push-only.
     */
    public static String resolveNotificationSetting(boolean email, String pref) {
        String none = context.getString(R.string.pref_notification_none);
        String emailOnly = context.getString(R.string.pref_notification_email);
        String pushOnly = context.getString(R.string.pref_notification_push);
        String both = context.getString(R.string.pref_notification_email_push);
        // An unset preference is treated as push-only, so email true gives both and email false
        // gives push-only.
        if (null == pref) pref = pushOnly;
        String ret;
        if (email) {
            ret = (none.equals(pref) || emailOnly.equals(pref)) ? emailOnly : both;
        } else if (none.equals(pref) || emailOnly.equals(pref)) {
            ret = none;
        } else {
            // A value that matches none of the four strings gives both.
            ret = (pushOnly.equals(pref) || both.equals(pref)) ? pushOnly : both;
        }
        return ret;
    }

    public static boolean isPushEnabled(StravaPreference pref) {
        String pushOnly = context.getString(R.string.pref_notification_push);
        String both = context.getString(R.string.pref_notification_email_push);
        // Reads the raw stored string without the constant's default, so an unset preference gives
        // false.
        String val = getPreferences().getString(pref.key, null);
        return ((val != null) && (val.equals(pushOnly) || val.equals(both)));
    }

    /**
     * Finds the first non-word character in the default SimpleDateFormat pattern, or "/" if there
     * is none, and caches it for the locale. For example, a pattern such as "M/d/yy h:mm a" gives
     * "/".
     */
    private static String getDateSeparator(Locale curLocale) {
        String sep = dateSeparators.get(curLocale);
        if (sep == null) {
            SimpleDateFormat sdf = new SimpleDateFormat();
            String pat = sdf.toPattern();
            Pattern regex = Pattern.compile("[^\\w]");
            java.util.regex.Matcher regexMatcher = regex.matcher(pat);
            if (regexMatcher.find())
                sep = regexMatcher.group(0);
            else
                sep = "/";

            dateSeparators.put(curLocale, sep);
        }
        return sep;
    }

    static {
        // ImmutableMap's build throws IllegalArgumentException if two constants share a key, so
        // enum loading fails on a duplicate key.
        ImmutableMap.Builder builder = ImmutableMap.builder();

        for (StravaPreference pref : StravaPreference.values()) {
            builder.put(pref.key, pref);
        }

        keyIndex = builder.build();
    }
}
