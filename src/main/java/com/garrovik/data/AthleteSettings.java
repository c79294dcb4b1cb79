/*
 * Collects the athlete's unit, email notification, language and privacy choices into a flat
 * settings object with plain getters and setters. newFromPreferences fills it from the stored
 * preferences: the unit string is converted to the server's "feet"/"meters" form through Athlete,
 * the notification preferences contribute only their email half, and the boolean privacy
 * preference becomes 0 or 1.
 */
package com.garrovik.data;

import com.garrovik.prefs.StravaPreference;

public class AthleteSettings {
    private String measurementPreference;
    private boolean emailKomLost;
    private boolean emailFacebookTwitterFriendJoins;
    private boolean emailSendFollowerNotices;
    /**
     * Never set by newFromPreferences, so it stays null unless setDatePreference is called.
     */
    private String datePreference;
    private boolean receiveCommentEmails;
    private boolean receiveFollowerFeedEmails;
    private boolean receiveKudosEmails;
    private boolean receiveNewsletter;
    private String emailLanguage;
    /**
     * Held as an int: newFromPreferences stores 1 for an enabled preference and 0 otherwise.
     */
    private int globalPrivacy;

    public String getDatePreference() {
        return this.datePreference;
    }

    public void setDatePreference(String datePreference) {
        this.datePreference = datePreference;
    }

    public boolean getEmailSendFollowerNotices() {
        return this.emailSendFollowerNotices;
    }

    public void setEmailSendFollowerNotices(boolean emailSendFollowerNotices) {
        this.emailSendFollowerNotices = emailSendFollowerNotices;
    }

    public String getMeasurementPreference() {
        return this.measurementPreference;
    }

    public String getEmailLanguage() {
        return this.emailLanguage;
    }

    public void setEmailLanguage(String emailLanguage) {
        this.emailLanguage = emailLanguage;
    }

    public void setMeasurementPreference(String measurementPreference) {
        this.measurementPreference = measurementPreference;
    }

    public boolean getReceiveCommentEmails() {
        return this.receiveCommentEmails;
    }

    public void setReceiveCommentEmails(boolean receiveCommentEmails) {
        this.receiveCommentEmails = receiveCommentEmails;
    }

    public boolean getReceiveFollowerFeedEmails() {
        return this.receiveFollowerFeedEmails;
    }

    public void setReceiveFollowerFeedEmails(boolean receiveFollowerFeedEmails) {
        this.receiveFollowerFeedEmails = receiveFollowerFeedEmails;
    }

    public boolean getReceiveKudosEmails() {
        return this.receiveKudosEmails;
    }

    public void setReceiveKudosEmails(boolean receiveKudosEmails) {
        this.receiveKudosEmails = receiveKudosEmails;
    }

    public boolean getEmailFacebookTwitterFriendJoins() {
        return this.emailFacebookTwitterFriendJoins;
    }

    public void setEmailFacebookTwitterFriendJoins(boolean emailFacebookTwitterFriendJoins) {
        this.emailFacebookTwitterFriendJoins = emailFacebookTwitterFriendJoins;
    }

    public boolean getReceiveNewsletter() {
        return this.receiveNewsletter;
    }

    public void setReceiveNewsletter(boolean receiveNewsletter) {
        this.receiveNewsletter = receiveNewsletter;
    }

    /**
     * Despite the "is" prefix, returns the int value, 0 or 1 when the object was built by
     * newFromPreferences.
     */
    public int isGlobalPrivacy() {
        return this.globalPrivacy;
    }

    public void setGlobalPrivacy(int globalPrivacy) {
        this.globalPrivacy = globalPrivacy;
    }

    public void setEmailKomLost(boolean emailKomLost) {
        this.emailKomLost = emailKomLost;
    }

    public boolean getEmailKomLost() {
        return this.emailKomLost;
    }

    /**
     * Creates a settings object out of all the values currently stored in the preferences
     * @return A settings object filled from the preferences
     */
    public static AthleteSettings newFromPreferences() {
        // Starts from default field values, so any setting not assigned below keeps its default
        // (false, 0 or null).
        AthleteSettings settings = new AthleteSettings();
        // The stored unit preference is an app resource string;
        // Athlete.serverFormatForUnitOfMeasure turns the standard-units string into "feet" and
        // anything else, including an unset value, into "meters".
        settings.setMeasurementPreference(Athlete.serverFormatForUnitOfMeasure(StravaPreference.UNIT_OF_MEASURE.getValueAsString()));
        // The two BOOL prefs are read as booleans; each notification LIST pref gives its email half.
        settings.setReceiveFollowerFeedEmails(StravaPreference.RECEIVE_DAILY_ACTIVITY_DIGEST.getValueAsBoolean());
        settings.setReceiveNewsletter(StravaPreference.EMAIL_UPDATES_AND_TIPS.getValueAsBoolean());
        settings.setEmailSendFollowerNotices(StravaPreference.NOTIFY_FOR_NEW_FOLLOWERS.isEmailNotificationOn());
        settings.setReceiveCommentEmails(StravaPreference.NOTIFY_NEW_COMMENTS.isEmailNotificationOn());
        settings.setReceiveKudosEmails(StravaPreference.NOTIFY_NEW_KUDOS.isEmailNotificationOn());
        settings.setEmailKomLost(StravaPreference.NOTIFY_KOM_LOST.isEmailNotificationOn());
        settings.setEmailFacebookTwitterFriendJoins(StravaPreference.NOTIFY_FRIEND_JOINED.isEmailNotificationOn());
        // Copied as stored, with no conversion, unlike the unit and privacy values.
        settings.setEmailLanguage(StravaPreference.EMAIL_LANGUAGE.getValueAsString());
        settings.setGlobalPrivacy(StravaPreference.GLOBAL_PRIVACY.getValueAsBoolean() ? 1 : 0); // returns bool, needs int
        return settings;
    }

}
