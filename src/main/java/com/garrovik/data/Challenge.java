/*
 * Holds one challenge as parsed by Gson from server JSON and stored as a row in its own table. Raw
 * server strings are kept as they arrive and interpreted on demand. The type string becomes a
 * ServerChallengeType, which ChallengeType.fromChallenge combines with the segment id, the
 * hidden-goal flag and the dimension's unit type to pick one category. Start and end strings are
 * parsed into dates to count days against the current clock. getContentValues writes the id,
 * update time, JSON and the separately kept relevant flag.
 */
package com.garrovik.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateDiff;
import com.garrovik.util.DateFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents one Strava Challenge.
 */
@SuppressWarnings("UnusedDeclaration")
public class Challenge extends DbGson implements java.io.Serializable {

	public static final String TAG = "Challenge";
	public static final String TABLE_NAME = "challenges";
	/**
	 * Column holding the relevant flag beside the JSON. getTableCreateStmt and getContentValues
	 * both name it, so they must change together.
	 */
	public static final String RELEVANT_COLUMN_NAME = "relevant";

	/**
	 * Server-side type names; each constant's key is the string expected in the type field.
	 */
	enum ServerChallengeType {
		UNKNOWN("Unknown"),
		CUMULATIVE("CumulativeChallenge"),
		SINGLE_ACTIVITY("SingleActivityChallenge"),
		SEGMENT("SegmentChallenge");

		private String key;

		ServerChallengeType(String key){
			this.key = key;
		}

		/**
		 * Matches case-insensitively against the three known keys, so "cumulativechallenge" gives
		 * CUMULATIVE. A null or unrecognised string gives UNKNOWN instead of failing.
		 */
		public static ServerChallengeType challengeTypeFromString(String challengeType) {
			ServerChallengeType type = UNKNOWN;
			if (CUMULATIVE.key.equalsIgnoreCase(challengeType)) {
				type = CUMULATIVE;
			} else if (SINGLE_ACTIVITY.key.equalsIgnoreCase(challengeType)) {
				type = SINGLE_ACTIVITY;
			} else if (SEGMENT.key.equalsIgnoreCase(challengeType)) {
				type = SEGMENT;
			}
			return type;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Challenges are parsed from a rich set of server fields and the types have rules around what those fields
	 * mean. We want to simplify that as much as possible and distill these challenge types down to much simpler concepts.
	 *
	 * <ul>
	 * <li> Cumulative, single activity</li>
	 * <li> Single activity</li>
	 * <li> With or without goal</li>
	 * <li> Relating to some "atomic" measure - either time, distance, or elevation </li>
	 * <li> Applying only to a specific segment.</li>
	 * </ul>
	 */
	public enum ChallengeType {
		BLAST,
		TIMED_SEGMENT,
		CUMULATIVE_DISTANCE_VOLUME,
		CUMULATIVE_TIME_VOLUME,
		CUMULATIVE_CLIMB,
		SINGLE_ACTIVITY_CLIMB,
		SINGLE_ACTIVITY_DISTANCE,
		UNKNOWN;

		/**
		 * Checks run in a fixed order and the first match wins: any segment link, then a hidden
		 * goal on a cumulative challenge, then the dimension's unit type paired with the server
		 * type. For example, type "CumulativeChallenge" with a visible goal, no segment id and a
		 * DISTANCE dimension gives CUMULATIVE_DISTANCE_VOLUME. The same challenge with a hidden
		 * goal gives BLAST.
		 */
		public static ChallengeType fromChallenge(final Challenge challenge) {
			ChallengeType challengeType;
			ServerChallengeType serverType = challenge.getServerChallengeType();

			// A segment id alone is enough, so a cumulative or single-activity challenge that
			// carries one is still TIMED_SEGMENT.
			if (serverType == ServerChallengeType.SEGMENT || challenge.getSegmentId() != null) {
				// Segment challenges, and any challenge tied to a segment
				challengeType = ChallengeType.TIMED_SEGMENT;
			} else if (challenge.isGoalHidden() && serverType == ServerChallengeType.CUMULATIVE) {
				// BLAST is what we call a "without goal", cumulative, segment-less challenge
				challengeType = ChallengeType.BLAST;
			} else {

				StravaUnitType unitType = challenge.getDimensionUnitType();

				if (unitType == StravaUnitType.ELEVATION) {
					if (serverType == ServerChallengeType.CUMULATIVE) {
						return ChallengeType.CUMULATIVE_CLIMB;
					} else if (serverType == ServerChallengeType.SINGLE_ACTIVITY) {
						return ChallengeType.SINGLE_ACTIVITY_CLIMB;
					}
				}

				if (unitType == StravaUnitType.DISTANCE) {
					if (serverType == ServerChallengeType.CUMULATIVE) {
						return ChallengeType.CUMULATIVE_DISTANCE_VOLUME;
					} else if (serverType == ServerChallengeType.SINGLE_ACTIVITY) {
						return ChallengeType.SINGLE_ACTIVITY_DISTANCE;
					}
				}

				// Time counts only for cumulative challenges. A single-activity time challenge, an
				// UNKNOWN server type, or any other unit type ends as UNKNOWN.
				if (unitType == StravaUnitType.TIME
					&& serverType == ServerChallengeType.CUMULATIVE) {
					challengeType = ChallengeType.CUMULATIVE_TIME_VOLUME;
				} else {
					challengeType = ChallengeType.UNKNOWN;
				}

			}
			return challengeType;
		}
	}

	private static final long serialVersionUID = 6108087875955555650L;

	private int id;

	/**
	 * -1 means no resource state was set; getResourceState turns it into null instead of passing
	 * it to ResourceState.fromInt.
	 */
	@SerializedName("resource_state")
	private int resourceState = -1;

	@SerializedName("activity_type")
	private String activityType;

	private String color;

	@SerializedName("mobile_description")
	private String mobileDescription;

	private String dimension;

	@SerializedName("end_date")
	private String endDate;

	/**
	 * A zero goal makes getPercentComplete return 0 instead of dividing by it.
	 */
	private float goal;

	@SerializedName("additional_info")
	private String additionalInfo;

	@SerializedName("rules")
	private String rules;

	@SerializedName("prizes")
	private String prizes;

	@SerializedName("goal_hidden")
	private boolean goalHidden;

	private boolean joined;

	@SerializedName("logo_url")
	private String logoUrl;

	@SerializedName("measurement_unit")
	private String measurementUnit;

	@SerializedName("milestone_count")
	private int milestoneCount;

	private String name;

	/**
	 * Boxed, like completedCount and totalDimension, so an absent count stays null instead of
	 * reading as zero.
	 */
	@SerializedName("attempt_count")
	private Integer attemptCount;

	@SerializedName("completed_count")
	private Integer completedCount;

	@SerializedName("participant_count")
	private int participantCount;

	/**
	 * Null means the challenge is tied to no segment; any non-null value makes getChallengeType
	 * return TIMED_SEGMENT.
	 */
	@SerializedName("segment_id")
	private Integer segmentId;

	@SerializedName("start_date")
	private String startDate;

	private String teaser;

	@SerializedName("twitter_hashtag")
	private String twitterHashtag;

	private String type;

	private String url;

	@SerializedName("total_dimension")
	private Double totalDimension;

	/** The current athlete's entry in this challenge's leaderboard. */
	@SerializedName("athlete_leaderboard_entry")
	private LeaderboardEntry leaderboardEntry;

	/** Whether this challenge is relevant; kept in its own column rather than in the JSON. */
	private transient boolean relevant;

	/**
	 * One athlete's standing. goalProgress is the numerator in getPercentComplete, and latestBadge
	 * takes precedence over the logo in getBadgeOrLogoUrl.
	 */
	public static class LeaderboardEntry implements java.io.Serializable {

		private static final long serialVersionUID = 1023446423672856540L;

		@SerializedName("athlete_id")
		private int athleteId;

		@SerializedName("rank")
		private int rank;

		@SerializedName("goal_progress")
		private float goalProgress;

		@SerializedName("leaderboard_count")
		private int leaderboardCount;

		@SerializedName("latest_badge")
		String latestBadge;

		public int getAthleteId() {
			return athleteId;
		}

		public int getRank() {
			return rank;
		}

		public float getGoalProgress() {
			return goalProgress;
		}

		public int getLeaderboardCount() {
			return leaderboardCount;
		}

		public String getLatestBadge() {
			return latestBadge;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LeaderboardEntry that = (LeaderboardEntry) o;

			// Float.compare makes NaN equal to itself and separates 0.0 from -0.0, matching the
			// boxed Float that hashCode hashes.
			return athleteId == that.athleteId && Float.compare(that.goalProgress, goalProgress) == 0 && leaderboardCount == that.leaderboardCount && Objects.equal(latestBadge, that.latestBadge) && rank == that.rank;

		}

		@Override
		public int hashCode() {
			return Objects.hashCode(athleteId, rank, goalProgress, leaderboardCount, latestBadge);
		}
	}

	/**
	 * Stores the date as a formatted string, like server data; getEndDateAsDate parses it back on
	 * each call.
	 */
	protected void setEndDate(Date endDate) {
		this.endDate = DateFormatter.formatDate(endDate);
	}

	protected void setStartDate(Date startDate) {
		this.startDate = DateFormatter.formatDate(startDate);
	}

	protected void setType(String type) {
		this.type = type;
	}

	protected void setGoalHidden(boolean goalHidden) {
		this.goalHidden = goalHidden;
	}

	public int getId() {
		return id;
	}

	public ResourceState getResourceState() {
		return resourceState == -1 ? null : ResourceState.fromInt(resourceState);
	}

	public boolean hasJoined() {
		return joined;
	}

	/**
	 * Get the {@link UnitSystem} from the measurement unit provided for this challenge.
	 * If parsing fails, log it and fall back to the unit system chosen in the preferences.
	 */
	public UnitSystem getUnitSystem() {
		UnitSystem unitSystem;
		try {
			unitSystem = UnitSystem.unitSystemFromString(measurementUnit);
		} catch (UnitSystemException e) {
			AppLog.warn(TAG, "Failed to parse unit system in challenge", e);
			// Fallback: the standard-units preference chooses IMPERIAL, otherwise METRIC. The
			// parse failure is logged, not rethrown.
			unitSystem = StravaPreference.isStandardUnits() ? UnitSystem.IMPERIAL : UnitSystem.METRIC;
		}
		return unitSystem;
	}

	/**
	 * Recomputed from the type string on every call; nothing is cached.
	 */
	final ServerChallengeType getServerChallengeType() {
		return ServerChallengeType.challengeTypeFromString(type);
	}

	public String getActivityType() {
		return activityType;
	}

	public String getColor() {
		return color;
	}

	public String getDimension() {
		return dimension;
	}

	/**
	 * Convenience method to return the {@link StravaUnitType} for this challenge's dimension.
	 */
	public StravaUnitType getDimensionUnitType() {
		return StravaUnitType.unitTypeFromString(dimension);
	}

	public String getEndDate() {
		return endDate;
	}

	public Date getEndDateAsDate() {
		return DateFormatter.parseDate(endDate);
	}

	public LeaderboardEntry getLeaderboardEntry() {
		return leaderboardEntry;
	}

	public float getGoal() {
		return goal;
	}

	public boolean isGoalHidden() {
		return goalHidden;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Returns the latest badge url in preference to the logo url, if a badge exists.
	 */
	public String getBadgeOrLogoUrl() {
		// TextUtils.isEmpty treats null and "" alike, so a badge with either value falls back to
		// logoUrl, as does a missing entry.
		if (leaderboardEntry != null && !TextUtils.isEmpty(leaderboardEntry.latestBadge)) {
			return leaderboardEntry.latestBadge;
		}
		return logoUrl;
	}

	public String getMeasurementUnit() {
		return measurementUnit;
	}

	public int getMilestoneCount() {
		return milestoneCount;
	}

	public String getName() {
		return name;
	}

	public int getParticipantCount() {
		return participantCount;
	}

	public Integer getSegmentId() {
		return segmentId;
	}

	public String getStartDate() {
		return startDate;
	}

	public Date getStartDateAsDate() {
		return DateFormatter.parseDate(startDate);
	}

	public String getTeaser() {
		return teaser;
	}

	public String getTwitterHashtag() {
		return twitterHashtag;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getMobileDescription() {
		return mobileDescription;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public String getRules() {
		return rules;
	}

	public String getPrizes() {
		return prizes;
	}

	/**
	 * Helper to calculate the percentage of the challenge goal complete.
	 * It is calculated based on the progress of the current athlete raw goal,
	 * and not the milestone progress.
	 */
	public float getPercentComplete() {
		// Example: goal 200 and goalProgress 50 give 25.0. Progress past the goal gives more than
		// 100, as nothing clamps it. A zero goal, hidden goal or missing entry gives 0.
		return (goal != 0 && !goalHidden && leaderboardEntry != null) ?
			(leaderboardEntry.getGoalProgress() / goal) * 100 : 0;
	}

	/**
	 * A challenge is underway if the start date is in the past and the end date is in the
	 * future.
	 */
	public boolean isUnderway() {
		// Both bounds are inclusive, so a start count of 0 and an end count of 0 both count as
		// underway. Each half reads the clock separately.
		return getDaysUntilStart() <= 0 && getDaysUntilEnd() >= 0;
	}

	public boolean isCumulative() {
		// Goes through the derived type. A cumulative server type tied to a segment
		// (TIMED_SEGMENT), or with an unrecognised dimension (UNKNOWN), is not counted as
		// cumulative.
		ChallengeType challengeType = getChallengeType();
		return challengeType == ChallengeType.BLAST
				|| challengeType == ChallengeType.CUMULATIVE_CLIMB
				|| challengeType == ChallengeType.CUMULATIVE_DISTANCE_VOLUME
				|| challengeType == ChallengeType.CUMULATIVE_TIME_VOLUME;
	}

	public boolean hasStarted() {
		return getDaysUntilStart() <= 0;
	}

	/**
	 * @return true if the goal is hidden or this is a segment challenge.
	 */
	public boolean isIndeterminate() {
		// Tests only the server type, not segmentId. A non-segment challenge carrying a segment id
		// is TIMED_SEGMENT in getChallengeType, yet is indeterminate here only if its goal is
		// hidden.
		return isGoalHidden() || getServerChallengeType() == ServerChallengeType.SEGMENT;
	}

	/**
	 * @return the number of days until this challenge starts. If already started, this value will be negative.
	 */
	public int getDaysUntilStart() {
		// Measured from the current time to the parsed start date, so the sign turns negative once
		// the start has passed.
		return DateDiff.daysBetween(Calendar.getInstance().getTime(), getStartDateAsDate());
	}

	/**
	 * @return the number of days until this challenge ends.
	 */
	public int getDaysUntilEnd() {
		return DateDiff.daysBetween(Calendar.getInstance().getTime(), getEndDateAsDate());
	}

	public Double getTotalDimension() {
		return totalDimension;
	}

	public Integer getAttemptCount() {
		return attemptCount;
	}

	public Integer getCompletedCount() {
		return completedCount;
	}

	public ChallengeType getChallengeType() {
		// Not cached: each call re-runs the classification over the current fields.
		return ChallengeType.fromChallenge(this);
	}

	/**
	 * Must be set before getContentValues for the stored row to carry it, because the JSON omits
	 * it.
	 */
	public void setRelevant(final boolean relevant) {
		this.relevant = relevant;
	}

	public boolean isRelevant() {
		return relevant;
	}

	@Override
	public int getDatabaseId() {
		return id;
	}

	@Override
	public String getTablename() {
		return TABLE_NAME;
	}

	/**
	 * Builds its own statement instead of DbGson's shared one to add the NOT NULL relevant column.
	 * The id column uses DbGson's autoincrement key text.
	 */
	public static String getTableCreateStmt() {
		return "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ ID
				+ AUTO_PRIMARY_KEY
				+ JSON
				+ " TEXT NOT NULL, "
				+ UPDATED_AT
				+ " INTEGER NOT NULL, "
				+ RELEVANT_COLUMN_NAME
				+ " BOOLEAN NOT NULL)";
	}

	@Override
	public ContentValues getContentValues() {
		// Repeats DbGson's three columns and adds relevant, which the JSON from toJson leaves out.
		ContentValues values = new ContentValues();
		values.put(ID, getDatabaseId());
		values.put(UPDATED_AT, getUpdatedAt());
		values.put(JSON, toJson());
		values.put(RELEVANT_COLUMN_NAME, isRelevant());
		return values;
	}

	@Override
	public boolean equals(Object o) {
		// Uses instanceof rather than a class comparison, so subclasses can compare equal.
		if (o == null || !(o instanceof Challenge)) {
			return false;
		} else {
			final Challenge challenge = (Challenge) o;
			// Compares the same fields hashCode hashes, including relevant. resourceState,
			// attemptCount, completedCount and totalDimension are left out, so challenges
			// differing only there are equal. goal is compared with plain float ==.
			return (id == challenge.id
					&& Objects.equal(activityType, challenge.activityType)
					&& Objects.equal(name, challenge.name)
					&& Objects.equal(color, challenge.color)
					&& Objects.equal(dimension, challenge.dimension)
					&& Objects.equal(endDate, challenge.endDate)
					&& goal == challenge.goal
					&& goalHidden == challenge.goalHidden
					&& joined == challenge.joined
					&& Objects.equal(logoUrl, challenge.logoUrl)
					&& Objects.equal(measurementUnit, challenge.measurementUnit)
					&& milestoneCount == challenge.milestoneCount
					&& participantCount == challenge.participantCount
					&& Objects.equal(segmentId, challenge.segmentId)
					&& Objects.equal(startDate, challenge.startDate)
					&& Objects.equal(teaser, challenge.teaser)
					&& Objects.equal(twitterHashtag, challenge.twitterHashtag)
					&& Objects.equal(type, challenge.type)
					&& Objects.equal(url, challenge.url)
					&& Objects.equal(leaderboardEntry, challenge.leaderboardEntry)
					&& Objects.equal(mobileDescription, challenge.mobileDescription)
					&& Objects.equal(additionalInfo, challenge.additionalInfo)
					&& Objects.equal(rules, challenge.rules)
					&& Objects.equal(prizes, challenge.prizes)
					&& relevant == challenge.relevant);
		}
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares; a field added to one must be added to the
		// other.
		return Objects.hashCode(id, activityType, name,
				color, dimension, endDate, goal,
				goalHidden, joined, logoUrl, measurementUnit,
				milestoneCount, participantCount, segmentId, startDate,
				teaser, twitterHashtag, type, url, leaderboardEntry,
				relevant, mobileDescription, additionalInfo, rules, prizes);
	}

	@Override
	public String toString() {
		// Shows only name, activityType and type.
		return MoreObjects.toStringHelper(Challenge.class)
				.add("name", name)
				.add("activityType", activityType)
				.add("type", type)
				.toString();
	}
}
