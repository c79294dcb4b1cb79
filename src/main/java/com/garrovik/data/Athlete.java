/*
 * Holds one athlete's profile, relationship state, account plan, email flags and activity totals
 * as a Gson-mapped model that reports its numeric id and table name to its DbGson parent. Most
 * getters replace null with a default (empty string, "M" for sex, EMPTY totals, 0.0 weight), so
 * callers can format values without null checks, while setters store what they are given
 * unchanged. Premium status has two inputs, the premium flag and an expiration timestamp checked
 * against the start of the current day in GMT-07, and the plan predicates combine the plan string
 * with that date check. Units are translated between the server's "feet"/"meters" strings and app
 * string resources read through the preference context, the same pair AthleteSettings uses.
 * Equality, hashing and ordering rest on the id, the raw names, the relationship strings and the
 * two profile URLs.
 */
package com.garrovik.data;

import android.text.TextUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class Athlete extends DbGson
    implements BasicContact, Serializable, Comparable<Athlete>
{
    private static final long serialVersionUID = 7048574395650868949L;
    public static final String TABLE_NAME = "athletes";
    public static final String TAG = "Athlete";

    /**
     * Builds a sparse athlete from a leaderboard entry: only the id and both profile URL fields
     * are set, and both URLs get the entry's single profile value. Names, plan and totals keep
     * their defaults, so getFullname on the result yields a single space and every totals getter
     * yields EMPTY.
     */
    public static Athlete fromSegmentLeaderboardEntry(SegmentLeaderboard.Entry theEntry)
    {
        Athlete athlete = new Athlete();

        athlete.id = theEntry.getAthleteId();
        athlete.profile = theEntry.getAthleteProfile();
        athlete.profile_medium = theEntry.getAthleteProfile();

        return athlete;
    }

    /**
     * Raw names may be null; getFirstname and getLastname turn null into "", but equals and
     * hashCode compare the raw values, so null and "" count as different.
     */
    protected String firstname;
    protected String lastname;

    /**
     * Starts at 0 rather than null, so getDatabaseId can unbox it before deserialization or setId
     * fills it.
     */
    protected Integer id = 0;

    protected String profile;

    protected String profile_medium;
    /**
     * Relationship strings: the is... checks below recognise only "accepted" and "pending", so any
     * other value, including null, reads as neither a friend nor pending.
     */
    protected String friend;
    protected String follower;

    /**
     * Only one of the two premium inputs; isPremium also accepts a future expiration date when
     * this flag is false.
     */
    protected boolean premium;

    protected Integer resourceState;
    protected boolean approveFollowers;

    protected IdName[] clubs;

    /**
     * Start as empty arrays rather than null.
     */
    private Gear[] bikes = new Gear[0];
    private Gear[] shoes = new Gear[0];

    /**
     * Matched literally against fixed plan names in the isOn... predicates, so any unlisted or
     * null value makes every plan predicate false.
     */
    private String plan;
    private Double fiveMinuteWatts = 0.0;
    private Double tenMinuteWatts = 0.0;
    private Double maxWatts = 0.0;
    private Double biggestClimbElevationGain = 0.0;
    private Double biggestRideDistance = 0.0;
    /**
     * Pins the JSON key for this field to the snake_case name given, whatever naming the Gson
     * instance applies to the other fields.
     */
    @SerializedName("offer_in_app_payment")
    private boolean offerInAppPayment;
    /**
     * Treated as seconds since the epoch: isPremium multiplies it by 1000 before comparing with a
     * millisecond clock. Null means no date-based premium.
     */
    private Long premiumExpirationDate;
    private Integer followerCount;
    private Integer followerRequestCount;
    private Integer friendCount;

    private Integer globalPrivacy;

    private Double weight;
    private String state;
    private String city;
    /**
     * Server form of the unit choice; only "feet" selects standard units in
     * getMeasurementPreference, and any other value, including null, selects metric.
     */
    private String measurementPreference;
    private boolean emailKomLost;
    private boolean emailSendFollowerNotices;
    private boolean emailFacebookTwitterFriendJoins;
    private String sex;
    private String dateofbirth;
    @SerializedName("instagram_username")
    private String instagramUsername = null;
    private String description;
    private String email;
    private String username;
    private Long lastModified;
    private boolean receiveCommentEmails;
    private boolean receiveFollowerFeedEmails;
    private boolean receiveKudosEmails;
    private boolean receiveNewsletter;
    private Integer maxHeartrate;
    private long sampleRaceTime;
    private int sampleRaceDistance;
    private boolean agreedToTerms;
    private String emailLanguage;
    private boolean superUser;

    /**
     * Any of these may be null after deserialization or clearStats; each getter then substitutes
     * JsonActivityStatsG.EMPTY.
     */
    private JsonActivityStatsG allRideTotals;
    private JsonActivityStatsG recentRideTotals;
    private JsonActivityStatsG allRunTotals;
    private JsonActivityStatsG recentRunTotals;
    private JsonActivityStatsG ytdRideTotals;
    private JsonActivityStatsG ytdRunTotals;

    /**
     * Unboxes id, so it relies on id being non-null; it starts at 0 but setId(null) would leave
     * nothing to unbox.
     */
    @Override
    public int getDatabaseId()
    {
        return getId();
    }

    @Override
    public String getTablename()
    {
        return TABLE_NAME;
    }

    /**
     * Built from the null-safe getters, so missing parts leave the separator in place: first name
     * "Ana" with no last name gives "Ana ".
     */
    @Override
    public String getFullname()
    {
        return getFirstname() + ' ' + getLastname();
    }

    /**
     * Trims both parts and joins them only when both are non-empty. For example, city " Lyon "
     * with state "" gives "Lyon", city "A" with state "B" gives "A, B", and both blank gives "".
     */
    public String getCityAndState() {
        String city = getCity().trim();
        String state = getState().trim();
        String combo = "";

        if (!(city.length() == 0 && state.length() == 0)) {
            if (city.length() == 0) {
                combo = state;
            } else if (state.length() == 0) {
                combo = city;
            } else {
                combo = city + ", " + state;
            }
        }
        return combo;
    }

    public boolean getAgreedToTerms()
    {
        return agreedToTerms;
    }

    public void setAgreedToTerms(boolean agreedToTerms)
    {
        this.agreedToTerms = agreedToTerms;
    }

    public void setEmailKomLost(boolean emailKomLost) {
        this.emailKomLost = emailKomLost;
    }

    public boolean getEmailKomLost() {
        return emailKomLost;
    }

    public Double getBiggestClimbElevationGain() {
        return biggestClimbElevationGain;
    }

    public void setBiggestClimbElevationGain(Double biggestClimbElevationGain) {
        this.biggestClimbElevationGain = biggestClimbElevationGain;
    }

    public Double getBiggestRideDistance() {
        return biggestRideDistance;
    }

    public void setBiggestRideDistance(Double biggestRideDistance) {
        this.biggestRideDistance = biggestRideDistance;
    }

    public String getCity() {
        return Strings.nullToEmpty(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Settings getDefaultSettings() {
        return this.defaultSettings;
    }

    public void setDefaultSettings(Settings defaultSettings)
    {
        this.defaultSettings = defaultSettings;
    }

    public String getEmail()
    {
        return Strings.nullToEmpty(email);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public boolean getEmailSendFollowerNotices()
    {
        return emailSendFollowerNotices;
    }

    public void setEmailSendFollowerNotices(boolean emailSendFollowerNotices)
    {
        this.emailSendFollowerNotices = emailSendFollowerNotices;
    }

    @Override
    public String getFirstname()
    {
        return Strings.nullToEmpty(firstname);
    }

    public void setFirstname(String firstname)
    {
        this.firstname = firstname;
    }

    public Double getFiveMinuteWatts()
    {
        return fiveMinuteWatts;
    }

    public void setFiveMinuteWatts(Double fiveMinuteWatts)
    {
        this.fiveMinuteWatts = fiveMinuteWatts;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    @Override
    public String getLastname()
    {
        return Strings.nullToEmpty(lastname);
    }

    public void setLastname(String lastname)
    {
        this.lastname = lastname;
    }

    public Double getMaxWatts()
    {
        return maxWatts;
    }

    public void setMaxWatts(Double maxWatts)
    {
        this.maxWatts = maxWatts;
    }

    public String getProfile()
    {
        return Strings.nullToEmpty(profile);
    }

    @Override
    public String getProfileMedium()
    {
        return Strings.nullToEmpty(profile_medium);
    }

    public void setProfile(String profile)
    {
        this.profile = profile;
    }

    public void setProfileMedium(String profileMedium)
    {
        this.profile_medium = profileMedium;
    }

    public boolean getReceiveCommentEmails()
    {
        return receiveCommentEmails;
    }

    public void setReceiveCommentEmails(boolean receiveCommentEmails)
    {
        this.receiveCommentEmails = receiveCommentEmails;
    }

    public boolean getReceiveFollowerFeedEmails()
    {
        return receiveFollowerFeedEmails;
    }

    public void setReceiveFollowerFeedEmails(boolean receiveFollowerFeedEmails)
    {
        this.receiveFollowerFeedEmails = receiveFollowerFeedEmails;
    }

    public boolean getReceiveKudosEmails()
    {
        return receiveKudosEmails;
    }

    public void setReceiveKudosEmails(boolean receiveKudosEmails)
    {
        this.receiveKudosEmails = receiveKudosEmails;
    }

    public boolean getReceiveNewsletter()
    {
        return receiveNewsletter;
    }

    public void setReceiveNewsletter(boolean receiveNewsletter)
    {
        this.receiveNewsletter = receiveNewsletter;
    }

    public boolean getEmailFacebookTwitterFriendJoins() {
        return emailFacebookTwitterFriendJoins;
    }

    /**
     * Defaults to "M" when unset, so isFemale is true only for an explicit "F".
     */
    public String getSex()
    {
        return sex == null ? "M" : sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getState()
    {
        return Strings.nullToEmpty(state);
    }

    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * True only when the stored username is neither null nor empty, as judged by
     * TextUtils.isEmpty.
     */
    public boolean hasLinkedToInstagram()
    {
        return !TextUtils.isEmpty(instagramUsername);
    }

    public void setInstagramName(String instagramUsername)
    {
        this.instagramUsername = instagramUsername;
    }

    public boolean getSuperUser()
    {
        return superUser;
    }

    public void setSuperUser(boolean superUser)
    {
        this.superUser = superUser;
    }

    public Double getTenMinuteWatts()
    {
        return tenMinuteWatts;
    }

    public void setTenMinuteWatts(Double tenMinuteWatts)
    {
        this.tenMinuteWatts = tenMinuteWatts;
    }

    public String getDateofbirth()
    {
        return dateofbirth;
    }

    public void setDateofbirth(String dateofbirth)
    {
        this.dateofbirth = dateofbirth;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Long getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Long lastModified)
    {
        this.lastModified = lastModified;
    }

    public Integer getMaxHeartrate()
    {
        return maxHeartrate;
    }

    public void setMaxHeartrate(Integer maxHeartrate)
    {
        this.maxHeartrate = maxHeartrate;
    }

    public long getRacePaceTime()
    {
        return sampleRaceTime;
    }

    public void setRacePaceTime(long sampleRaceTime)
    {
        this.sampleRaceTime = sampleRaceTime;
    }

    public int getRacePaceDistance()
    {
        return sampleRaceDistance;
    }

    public void setRacePaceDistance(int sampleRaceDistance)
    {
        this.sampleRaceDistance = sampleRaceDistance;
    }

    public boolean getOfferInAppPayment()
    {
        return offerInAppPayment;
    }

    public void setOfferInAppPayment(boolean offerInAppPayment)
    {
        this.offerInAppPayment = offerInAppPayment;
    }

    public Long getPremiumExpirationDate()
    {
        return premiumExpirationDate;
    }

    public void setPremiumExpirationDate(Long premiumExpirationDate)
    {
        this.premiumExpirationDate = premiumExpirationDate;
    }

    public Integer getGlobalPrivacy() {
        return globalPrivacy;
    }

    public void setGlobalPrivacy(int globalPrivacy) {
        this.globalPrivacy = globalPrivacy;
    }

    public Integer getResourceState()
    {
        return resourceState;
    }

    public void setResourceState(Integer resourceState)
    {
        this.resourceState = resourceState;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public Double getWeight() {
        return getWeight(false);
    }

    /**
     * Null weight gives 0.0 whether or not display formatting is requested; otherwise the flag
     * chooses between the stored value and DateFormatter.toDisplayWeight of it.
     */
    public Double getWeight(boolean formatForUi) {
        return weight != null ? (formatForUi ? DateFormatter.toDisplayWeight(weight) : weight) : 0.0;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    /**
     * The inverse of getWeight(true): when fromUi is set, the value goes through
     * DateFormatter.fromDisplayWeight before it is stored.
     */
    public void setWeight(Double weight, boolean fromUi) {
        this.weight = fromUi ? DateFormatter.fromDisplayWeight(weight) : weight;
    }

    /**
     * Read and written only through getDefaultSettings and setDefaultSettings, and left out of
     * equals and hashCode.
     */
    private Settings defaultSettings;

    public JsonActivityStatsG getYTDRideTotals() {
        return ytdRideTotals == null ? JsonActivityStatsG.EMPTY : ytdRideTotals;
    }

    public JsonActivityStatsG getYTDRunTotals() {
        return ytdRunTotals == null ? JsonActivityStatsG.EMPTY : ytdRunTotals;
    }

    public JsonActivityStatsG getAllRideTotals() {
        return allRideTotals == null ? JsonActivityStatsG.EMPTY : allRideTotals;
    }

    public JsonActivityStatsG getAllRunTotals() {
        return allRunTotals == null ? JsonActivityStatsG.EMPTY : allRunTotals;
    }

    public JsonActivityStatsG getRecentRideTotals() {
        return recentRideTotals == null ? JsonActivityStatsG.EMPTY : recentRideTotals;
    }

    public JsonActivityStatsG getRecentRunTotals() {
        return recentRunTotals == null ? JsonActivityStatsG.EMPTY : recentRunTotals;
    }

    /**
     * Compares against the getSex result, so a null sex defaults to "M" and gives false.
     */
    public boolean isFemale()
    {
        return getSex().equals("F");
    }

    /**
     * Maps the server string to the app's string resource: "feet" gives pref_uom_standard, and
     * anything else gives pref_uom_metric. Needs the preference context to be available.
     */
    public String getMeasurementPreference() {
        return "feet".equals(measurementPreference) ? StravaPreference.getContext().getString(R.string.pref_uom_standard) : StravaPreference.getContext().getString(R.string.pref_uom_metric);
    }

    /**
     * Inverse of getMeasurementPreference: only the exact pref_uom_standard string maps to "feet",
     * and every other input, including null, maps to "meters".
     */
    public static String serverFormatForUnitOfMeasure(String uomPref) {
        return (StravaPreference.getContext().getString(R.string.pref_uom_standard).equals(uomPref)) ? "feet" : "meters";
    }

    public boolean isFriend()
    {
        return "accepted".equals(friend);
    }

    public boolean isFriendRequestPending()
    {
        return "pending".equals(friend);
    }

    public boolean isFollower()
    {
        return "accepted".equals(follower);
    }

    public boolean isFollowerRequestPending() {
        return "pending".equals(follower);
    }

    public boolean requiresFollowerApproval() {
        return approveFollowers;
    }

    public IdName[] getClubs() {
        return clubs;
    }

    /**
     * Delegates to the table-name overload with this class's TABLE_NAME.
     */
    public static String getTableCreateStmt()
    {
        return getTableCreateStmt(TABLE_NAME);
    }

    public Integer getFollowerCount()
    {
        return followerCount;
    }

    public void setFollowerCount(Integer followerCount)
    {
        this.followerCount = followerCount;
    }

    public Integer getFollowerRequestCount()
    {
        return followerRequestCount;
    }

    public void setFollowerRequestCount(Integer followerRequestCount)
    {
        this.followerRequestCount = followerRequestCount;
    }

    public Integer getFriendCount()
    {
        return friendCount;
    }

    public void setFriendCount(Integer friendCount)
    {
        this.friendCount = friendCount;
    }

    public String getEmailLanguage() {
        return emailLanguage;
    }

    public void setEmailLanguage(String emailLanguage) {
        this.emailLanguage = emailLanguage;
    }

    public String getPlan()
    {
        return plan;
    }

    public void setPlan(String theplan)
    {
        plan = theplan;
    }

    /**
     * True for either of the two Android plan literals; the iOS and web checks below use separate
     * literals, so at most one platform group matches a given plan.
     */
    public boolean isOnAndroidPlan()
    {
        return isOnAndroidRidePlan() || isOnAndroidRunPlan();
    }

    public boolean isOnAndroidRidePlan()
    {
        return "google-play-ride".equals(plan);
    }

    public boolean isOnAndroidRunPlan()
    {
        return "google-play-run".equals(plan);
    }

    public boolean isOnIosPlan()
    {
        return "ios-ride".equals(plan) || "ios-run".equals(plan);
    }

    /**
     * "paid" plan, OR a 'free' plan with an expiration date set in the future
     */
    public boolean isOnWebPlan()
    {
        // Because && binds tighter than ||, this reads as "paid" OR ("free" AND the date check
        // passes); the premium flag plays no part.
        return "paid".equals(plan) || "free".equals(plan) && isPremiumBasedOnExpirationDate();
    }

    public boolean isOnFreePlan()
    {
        // Splits "free" plans with isOnWebPlan: a "free" plan is here only when the date check
        // fails, and in isOnWebPlan and isWebDowngrading only when it passes.
        return "free".equals(plan) && !isPremiumBasedOnExpirationDate();

    }

    /**
     * Either input is enough: a false flag with a future expiration still counts as premium.
     */
    public boolean isPremium()
    {
        return isPremiumBasedOnFlag() || isPremiumBasedOnExpirationDate();
    }

    public boolean isPremiumBasedOnFlag()
    {
        return premium;
    }

    public boolean isPremiumBasedOnExpirationDate()
    {
        return isPremium(premiumExpirationDate);
    }

    /**
     * Returns true only for a non-null date strictly after today's midnight in GMT-07. An
     * expiration of 1,700,000,000 seconds becomes 1,700,000,000,000 ms and is compared with that
     * midnight; a value equal to midnight fails, and any later instant of the current day passes.
     */
    public static boolean isPremium(Long premiumExpirationDate)
    {
        boolean isPremium = false;

        if (premiumExpirationDate != null)
        {
            // The fixed GMT-07 offset, not the device zone, decides where "today" starts, so the
            // result does not change with the phone's time zone setting.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-07"));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long startDate = cal.getTimeInMillis();

            if (premiumExpirationDate * 1000 > startDate)
            {
                isPremium = true;
            }
        }

        return isPremium;
    }

    /**
     * always ignores the premium flag; expiration date only matters here
     */
    public boolean isWebDowngrading()
    {
        // Same test as the free half of isOnWebPlan, and the exact complement of isOnFreePlan
        // within "free" plans.
        return "free".equals(plan) && isPremiumBasedOnExpirationDate();
    }

    public Gear[] getBikes() {
        return bikes;
    }

    public Gear[] getShoes() {
        return shoes;
    }

    /**
     * Boxes otherId for the comparison, so a null id never matches, and friendship alone is enough
     * whatever the id.
     */
    public boolean isFriendOrSpecifiedId(int otherId)
    {
        return isFriend() || Objects.equal(otherId, id);
    }

    /**
     * Nulls all six totals, after which each totals getter returns EMPTY until new totals are
     * deserialized.
     */
    public void clearStats() {
        recentRideTotals = null;
        allRideTotals = null;
        recentRunTotals = null;
        allRunTotals = null;
        ytdRideTotals = null;
        ytdRunTotals = null;
    }


    /**
     * Hashes the same seven raw fields that equals compares, keeping equal athletes in the same
     * hash bucket.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(id, firstname, lastname, friend, follower, profile, profile_medium);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares raw fields, not the null-to-empty getters, and ignores plan, settings and
        // totals, so two copies differing only in stats are equal.
        if (obj instanceof Athlete)
        {
            Athlete other = (Athlete) obj;
            return Objects.equal(id, other.id)
                && Objects.equal(firstname, other.firstname)
                && Objects.equal(lastname, other.lastname)
                && Objects.equal(friend, other.friend)
                && Objects.equal(follower, other.follower)
                && Objects.equal(profile, other.profile)
                && Objects.equal(profile_medium, other.profile_medium);
        }
        else
        {
            return false;
        }
    }

    /**
     * This sets natural ordering as descending by ID.
     */
    @Override
    public int compareTo(Athlete another)
    {
        // Returns 0 for equal athletes and also for unequal ones with the same id. Otherwise ids 5
        // (this) and 9 (another) give 4, so the higher id sorts first.
        return equals(another) ? 0 : another.id - this.id;
    }

    @Override
    public String toString()
    {
        // Shows only the full name and id, using the null-safe getFullname.
        return MoreObjects.toStringHelper(getClass())
                      .add("fullname", getFullname())
                      .add("athleteId", id)
                      .toString();
    }
}
