package com.garrovik.data;

import android.content.Context;
import android.location.Location;

import com.facebook.Session;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.util.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Contains all per-user data.
 */
public class User {
    /** Log tag. */
    public static final String TAG = "User";

    public static final int LOGGED_OUT_ATHLETE_ID = 0;

    private boolean superUser = false;
    private int athleteId = LOGGED_OUT_ATHLETE_ID;
    private String accessToken = null;
    private String email;
    private String prevLogin = null; //Login of the user previously logged in at this device

    //Facebook access token; mFbAccessTokenUnprocessed is set whenever a new one is stored
    private String mFbAccessToken = null;
    private boolean mFbAccessTokenUnprocessed = false;

    private boolean acceptedSafetyWarning = false;
    private boolean acceptedGreyListedDevice = false;
    private boolean acceptedNoFixKnownDevice = false;
    private boolean hasBeenPromptedToRateOrHasRated = false;
    private boolean hasBeenShownFriendAwareness = false;
    private boolean hasBeenWarnedAboutStoreLanguage = false;
    private boolean didUserUpgradeToCompatibleLiveVersion = false;
    private boolean hasUserSeenLivePremiumUpsell = false;
    private boolean hasSeenLiveSegmentUpsell = false;
    private boolean hasUserSeenLiveHelpOverlay = false;
    private boolean defaultToFacebookSharing = false;
    private boolean hasSeenFirstTimeTrainingVideoPanel = false;
    private int numberOfTimesPromptedAboutPrivateActivities = 0;
    private int numberOfUploadedActivities = 0;
    private boolean tourDismissed = false;
    private int numQualifiedActivities = 0;

    private boolean premiumPurchaseInitiated = false;
    private Long premiumExpirationDate;
    private Long dismissedPremiumExpirationNotice;
    private String plan;

    // Id of the club most recently selected by the user, or null.
    private Integer mostRecentlySelectedClubId;

    private boolean needsRefreshFromNetwork;

    /** The backing file where the user data will be saved. */
    private transient File mFile;

    //Don't serialize the following fields
    private transient Location mLocation;
    private transient String mFirstname;
    private transient String mLastname;
    private transient String mGender;
    private transient String mAthleteType;
    private transient String mWeight;
    private transient String mBirthday;

    /**
     * Loads the user from the given file, or creates a new user if the file
     * is missing or can't be read.
     */
    public static User load(File file) {
        // Returns a usable User in every case: a missing file, an IOException or a parse that
        // yields null all fall through to a fresh, logged-out user.
        User user = null;
        BufferedReader reader = null;
        try {
            // Start by attempting to load the logged in user file.
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                // Lines are joined without separators, so the stored JSON must not depend on line
                // breaks.
                final StringBuilder credentialBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    credentialBuilder.append(line);
                }
                // Parse the stored user.
                user = GsonUtil.fromJson(credentialBuilder.toString(), User.class);
            }
        } catch (IOException e) {
            AppLog.error(TAG, "", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {}
            }
        }
        // An empty file can also leave user null here, so it is covered by the same fallback.
        if (user == null) {
            user = new User();
        }
        // mFile is transient and never comes back from the JSON, so it must be set after every
        // parse, or save() has no file to write to.
        user.setFile(file);
        return user;
    }


    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    /**
     * Persist the user data into an on-disk file on the file system.
     */
    public void save() {
        BufferedWriter writer = null;
        try {
            // Overwrites the whole file with the current state, so a later load sees only the most
            // recent save.
            writer = new BufferedWriter(new FileWriter(mFile));
            writer.write(GsonUtil.toJson(this));
            writer.flush();
        } catch (IOException e) {
            // A write failure surfaces as a RuntimeException, so every setter that calls save()
            // can throw one.
            throw new RuntimeException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Get access token (if logged in)
     *
     * @return token if loged in, <code>null</code> otherwise.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns <code>true</code> if user has logged in, <code>false</code>
     * otherwise.
     */
    public boolean isLoggedIn() {
        // Login state depends only on the access token. athleteId can still be
        // LOGGED_OUT_ATHLETE_ID while this is true, which needsRefreshFromNetwork() checks for.
        return (getAccessToken() != null);
    }

    /**
     * Is a user's current login same as what we had stored as the previous login.
     */
    public boolean isPreviousLoginSame() {
        // With no stored previous login there is nothing to compare against, so the login counts
        // as the same.
        if (prevLogin == null ||
                prevLogin.equals("")) {
            return true; // We're not able to get the current user's login
        } else if (prevLogin.equalsIgnoreCase(email)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If logged in returns the athlete id
     *
     * @return athlete id if logged in, <code>LOGGED_OUT_ATHLETE_ID</code> otherwise.
     */
    public int getAthleteId() {
        return athleteId;
    }

    /**
     * Sets the athlete id and saves the user to disk.
     *
     * @param athleteId The athlete id to set.
     */
    public void setAthleteId(int athleteId) {
        this.athleteId = athleteId;
        save();
    }

    /**
     * Returns <code>true</code> if user is super-user, <code>false</code>
     * otherwise.
     */
    public boolean isSuperUser() {
        return superUser;
    }

    /**
     * Set super-user status.
     */
    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
        save();
    }

    public String getEmail() {
        return email;
    }

    /**
     * Resets the user information to the anonymous user if user is logged in
     */
    public void logout() {
        // A logged-out user is left untouched, so calling this twice neither overwrites prevLogin
        // nor saves again.
        if (isLoggedIn()) {
            // Remember current email as prev email
            prevLogin = email;

            // Update fields
            accessToken = null;
            // Device-level choices survive logout: the grey-list, no-fix and rate prompts, the
            // live help overlay, the segment upsell, the Facebook sharing default and tour
            // dismissal are not reset here.
            mFbAccessToken = null;
            mFbAccessTokenUnprocessed = false;
            athleteId = LOGGED_OUT_ATHLETE_ID;
            acceptedSafetyWarning = false;
            premiumExpirationDate = null;
            dismissedPremiumExpirationNotice = null;
            didUserUpgradeToCompatibleLiveVersion = false;
            hasUserSeenLivePremiumUpsell = false;
            plan = null;
            superUser = false;
            needsRefreshFromNetwork =  false;
            premiumPurchaseInitiated = false;
            numberOfTimesPromptedAboutPrivateActivities = 0;
            numberOfUploadedActivities = 0;
            hasBeenShownFriendAwareness = false;
            hasBeenWarnedAboutStoreLanguage = false;
            numQualifiedActivities = 0;
            mostRecentlySelectedClubId = null;
            hasSeenFirstTimeTrainingVideoPanel = false;

            // And save
            save();
        }
    }

    /**
     * User accepts safety warning.
     */
    public void acceptSafetyWarning() {
        acceptedSafetyWarning = true;
        save();

    }

    /**
     * Whether user has accepted the safety warning or not
     * @return true if accepted, false otherwise.
     */
    public boolean hasAcceptedSafetyWarning() {
        return acceptedSafetyWarning;
    }

    /**
     * User accepts special greylisting of device.
     */
    public void acceptGreyListedDeviceWarning() {
        acceptedGreyListedDevice = true;
        save();

    }

    /**
     * Whether user has accepted the device greylisting or not.
     * @return true if accepted, false otherwise.
     */
    public boolean hasAcceptedGreyListedDeviceWarning() {
        return acceptedGreyListedDevice;
    }

    /**
     * User accepts "no fix" warning on device
     */
    public void acceptNoFixKnownDeviceWarning() {
        acceptedNoFixKnownDevice = true;
        save();
    }

    /**
     * Whether user as accepted "no fix" known devices warning
     * @return true if accepted, false otherwise.
     */

    public boolean hasAcceptedNoFixKnownDeviceWarning() {
        return acceptedNoFixKnownDevice;
    }


    /**
     * Like the other one-shot flags below, this is set once and saved at once. Only logout() or
     * resetState() clear it.
     */
    public void promptToRateOrRate() {
        hasBeenPromptedToRateOrHasRated = true;
        save();

    }

    public boolean hasBeenPromptedToRateOrHasRated() {
        return hasBeenPromptedToRateOrHasRated;
    }

    public boolean shouldShowFriendAwareness() {
        return !hasBeenShownFriendAwareness;
    }

    public void setShownFriendAwareness() {
        hasBeenShownFriendAwareness = true;
        save();
    }

    public boolean hasBeenWarnedAboutStoreLanguage() {
        return hasBeenWarnedAboutStoreLanguage;
    }

    public void setHasBeenWarnedAboutStoreLanguage() {
        hasBeenWarnedAboutStoreLanguage = true;
        save();
    }


    public void markUserDidUpgradeToLiveCompatibleVersion() {
        didUserUpgradeToCompatibleLiveVersion = true;
        save();
    }

    public boolean didUserUpgradeToCompatibleLiveVersion() {
        return didUserUpgradeToCompatibleLiveVersion;
    }

    public void markUserHasSeenLivePremiumUpsell() {
        hasUserSeenLivePremiumUpsell = true;
        save();
    }

    public boolean hasUserSeenLivePremiumUpsell() {
        return hasUserSeenLivePremiumUpsell;
    }

    public void markUserHasSeenLiveHelpOverlay() {
        hasUserSeenLiveHelpOverlay = true;
        save();
    }

    public boolean hasUserSeenLiveHelpOverlay() {
        return hasUserSeenLiveHelpOverlay;
    }

    public void setDefaultToFacebookSharing(boolean val) {
        defaultToFacebookSharing = val;
        save();
    }

    public boolean shouldDefaultToFacebookSharing() {
        return defaultToFacebookSharing;
    }

    public void markHasSeenLiveSegmentUpsell() {
        hasSeenLiveSegmentUpsell = true;
        save();
    }

    // The live segment upsell is only shown to logged-in users who are not premium and have not seen it yet.
    public boolean shouldSeeLiveSegmentUpsell() {
        return isLoggedIn() && !hasSeenLiveSegmentUpsell && !isPremium();
    }

    public void promptAboutPrivateActivities() {
        ++numberOfTimesPromptedAboutPrivateActivities;
        save();

    }

    public boolean shouldPromptAboutPrivateActivities() {
        // Allows three prompts in total. With the counter at 0, 1 and 2 this is true, and at 3 it
        // becomes false.
        return numberOfTimesPromptedAboutPrivateActivities < 3;
    }

    public void onSuccessfulActivityUpload() {
        ++numberOfUploadedActivities;
        save();
    }

    public int getNumberOfUploadedActivities() {
        return numberOfUploadedActivities;
    }

    public boolean isPremiumPurchaseInitiated() {
        return premiumPurchaseInitiated;
    }

    public void setPremiumPurchaseInitiated(boolean premiumPurchaseInitiated) {
        this.premiumPurchaseInitiated = premiumPurchaseInitiated;
        save();
    }

    public void incrementNumberOfQualifiedActivities() {
        // Unlike the other counters this one is not saved, so it persists only when some later
        // call saves the user.
        ++numQualifiedActivities;
    }

    public int getNumQualifiedActivities() {
        return numQualifiedActivities;
    }

    /**
     * Updates access token with a new value.
     *
     * @param newToken The new access token
     */
    public void updateToken(String newToken) {
        // The token is not saved here. It reaches disk with the next save() from another setter.
        accessToken = newToken;
    }


    public SignupData getSignupData() {
        return new SignupData(this);
    }

    public LoginData getFacebookLoginData() { return new LoginData(this); }

    public LoginData getLoginData() {
        return new LoginData(this);
    }

    public void setCredentials(CharSequence username, CharSequence password) {
        // Only email is serialized. The password is transient and lives only in memory.
        this.email = (username == null) ? null : username.toString();
        this.mPassword = (password == null) ? null : password.toString();
    }

    @Override
    public String toString() {
        // Produces the same JSON that save() writes, so transient fields are absent.
        return GsonUtil.toJson(this);
    }

    //These don't need to be serialized.
    private transient String mPassword;

    public String getPassword() {
        return mPassword;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public String getFbAccessToken() {
        return mFbAccessToken;
    }

    /**
     * Marks the token as unprocessed but does not save, so the flag is lost if nothing else saves
     * before the next load.
     */
    public void setFbAccessToken(String token) {
        mFbAccessToken = token;
        mFbAccessTokenUnprocessed = true;
    }

    public boolean isFbAccessTokenUnprocessed() {
        return mFbAccessTokenUnprocessed;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public void setFirstname(String firstname) {
        this.mFirstname = firstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public void setLastname(String lastname) {
        this.mLastname = lastname;
    }

    /**
     * Defaults to true and is transient, so after every load it is true again until set.
     */
    private transient boolean mEmailOptOut = true;

    public boolean getEmailOptOut() {
        return mEmailOptOut;
    }

    public void setEmailOptOut(boolean emailOptOut) {
        this.mEmailOptOut = emailOptOut;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getAthleteType() {
        return mAthleteType;
    }

    public void setTourDismissed(boolean b) {
        tourDismissed = b;
        save();
    }

    public boolean isTourDismissed() {
        return tourDismissed;
    }

    public boolean hasPublishFacebookPermissions() {
        Session fbSession = Session.getActiveSession();
        // Uses only the already-active session. It does not fall back to the cache the way
        // hasUserFriendsFacebookPermissions() does.
        return fbSession != null && fbSession.isOpened()
               && fbSession.getPermissions().contains("publish_actions");
    }

    /**
     * Return true if user has granted access to their Facebook friends
     * @param context context
     * @return true if we have permission, false otherwise
     */
    public boolean hasUserFriendsFacebookPermissions(Context context) {
        Session fbSession = Session.getActiveSession();
        if (fbSession == null) {
            // Reopens a cached session when none is active, so this check can change the active
            // Facebook session as a side effect.
            fbSession = Session.openActiveSessionFromCache(context);
        }

        return fbSession != null && fbSession.isOpened()
               && fbSession.getPermissions().contains("user_friends");
    }

    /**
     * Resets the per-user flags and counters and saves the user.
     */
    public void resetState() {
        // Note: leaves the prevLogin field alone.

        tourDismissed = false;
        // Unlike logout(), this leaves accessToken, athleteId, email, plan and superUser
        // untouched, so the user stays logged in as the same athlete.
        acceptedSafetyWarning = false;
        acceptedGreyListedDevice = false;
        acceptedNoFixKnownDevice = false;
        hasBeenPromptedToRateOrHasRated = false;
        didUserUpgradeToCompatibleLiveVersion = false;
        hasUserSeenLivePremiumUpsell = false;
        hasUserSeenLiveHelpOverlay = false;
        defaultToFacebookSharing = false;
        premiumExpirationDate = null;
        premiumPurchaseInitiated = false;
        dismissedPremiumExpirationNotice = null;
        numberOfTimesPromptedAboutPrivateActivities = 0;
        numberOfUploadedActivities = 0;
        hasBeenShownFriendAwareness = false;
        hasBeenWarnedAboutStoreLanguage = false;
        hasSeenLiveSegmentUpsell = false;
        defaultToFacebookSharing = false;
        hasSeenFirstTimeTrainingVideoPanel = false;

        // clear out last selected club
        mostRecentlySelectedClubId = null;

        // commit to file
        save();
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String weight) {
        mWeight = weight;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    /**
     * The value is in seconds, and null means no premium expiration is known. isPremium() passes
     * it to Athlete.isPremium as is.
     */
    public void setPremiumExpirationDateInSeconds(Long premiumExpirationDateInSeconds) {
        premiumExpirationDate = premiumExpirationDateInSeconds;
        save();
    }

    public Long getPremiumExpirationDateInSeconds() {
        return premiumExpirationDate;
    }

    public Long getDismissedPremiumExpirationNoticeDateInSeconds() {
        return dismissedPremiumExpirationNotice;
    }

    public void setDismissedPremiumExpirationNoticeDateInSeconds(Long dismissedPremiumExpiration) {
        dismissedPremiumExpirationNotice = dismissedPremiumExpiration;
        save();
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        // This does not save by itself. In updateSettingsFrom() the following premium setter saves
        // the plan along with it.
        this.plan = plan;
    }

    public boolean isPremium() {
        return Athlete.isPremium(premiumExpirationDate);
    }

    public Integer getMostRecentlySelectedClubId() {
        return mostRecentlySelectedClubId;
    }

    public void setMostRecentlySelectedClubId(Integer mostRecentlySelectedClubId) {
        this.mostRecentlySelectedClubId = mostRecentlySelectedClubId;
        save();
    }

    public boolean needsRefreshFromNetwork() {
        // A logged-in user with no plan, no athlete id or the explicit flag set needs a refresh. A
        // logged-out user never does.
        return isLoggedIn() && (plan == null || athleteId == LOGGED_OUT_ATHLETE_ID || needsRefreshFromNetwork);
    }

    public void setNeedsRefreshFromNetwork(boolean needsRefresh) {
        // Not saved here, but the field is serialized, so it reaches disk with the next save().
        needsRefreshFromNetwork = needsRefresh;
    }

    public void updateSettingsFrom(Athlete athlete) {
        // A null athlete leaves every setting unchanged.
        if (athlete != null) {
            AppLog.verbose(TAG, "Athlete is non null. Athlete id is: " + athlete.getId());
            // Each setter except setPlan saves, so this writes the file three times. Keep a saving
            // call after setPlan, or the plan is not persisted.
            this.setAthleteId(athlete.getId());
            this.setSuperUser(athlete.getSuperUser());
            this.setPlan(athlete.getPlan());
            this.setPremiumExpirationDateInSeconds(athlete.getPremiumExpirationDate());
        } else {
            AppLog.verbose(TAG, "Athlete is null.");
        }
    }


    public boolean hasSeenFirstTimeTrainingVideoPanel() {
        return hasSeenFirstTimeTrainingVideoPanel;
    }

    public void setHasSeenFirstTimeTrainingVideoPanel(boolean hasSeenFirstTimeTrainingVideoPanel) {
        this.hasSeenFirstTimeTrainingVideoPanel = hasSeenFirstTimeTrainingVideoPanel;
        save();
    }
}
