/*
 * Holds one immutable set of leaderboard criteria: age, weight and time categories, an optional
 * gender and club id, and an excludeMine flag. equals and hashCode cover all six fields, so two
 * filters built from the same selections compare equal. describe turns the criteria that differ
 * from their defaults into a short comma-separated summary, leaving a null gender or club id out.
 */
package com.garrovik;

import android.content.res.Resources;

import com.google.common.collect.Lists;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.garrovik.data.Gender;
import com.garrovik.persistence.LeaderboardAgeCategory;
import com.garrovik.persistence.LeaderboardTimeCategory;
import com.garrovik.persistence.LeaderboardWeightCategory;
import com.garrovik.run.R;

import java.io.Serializable;
import java.util.List;

// basic object to encapsulate a filter for the Leaderboard
// consists of age, weight, time, gender and club criteria
public class LeaderboardFilter implements Serializable {

	public final LeaderboardAgeCategory ageCategory;
	public final LeaderboardWeightCategory weightCategory;
	public final LeaderboardTimeCategory timeCategory;
	public final Gender gender;
	public final Integer clubId;
	public final boolean excludeMine;

	/**
	 * Package-private; the values are stored as given, with no null checks.
	 */
	LeaderboardFilter(LeaderboardAgeCategory lac, LeaderboardWeightCategory rag, LeaderboardTimeCategory ltc, Gender gender, Integer clubId, boolean excludeMine) {
		
		this.ageCategory = lac;
		this.weightCategory = rag;
		this.timeCategory = ltc;
		this.gender = gender;
		this.clubId = clubId;
		this.excludeMine = excludeMine;
	}
	
	@Override
	public boolean equals(Object other) {
		
		boolean equal = false;
		if (other != null) {
			
			// The check uses getClass, so an instance of any subclass never equals a plain
			// LeaderboardFilter.
			if (this == other) {
				equal = true;
			} else if (getClass() == other.getClass()){
				
				// Objects.equal is null-safe, so two null genders or two null club ids count as
				// equal.
				equal = 
						Objects.equal(gender, ((LeaderboardFilter)other).gender) &&
						Objects.equal(ageCategory, ((LeaderboardFilter)other).ageCategory) &&
						Objects.equal(timeCategory, ((LeaderboardFilter)other).timeCategory) &&
						Objects.equal(clubId, ((LeaderboardFilter)other).clubId) &&
						Objects.equal(weightCategory, ((LeaderboardFilter)other).weightCategory) &&
						Objects.equal(excludeMine, ((LeaderboardFilter)other).excludeMine);				
			}
		}
		
		return equal;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal filters have equal hash codes.
		return Objects.hashCode(gender, ageCategory, weightCategory, clubId, timeCategory, excludeMine);
	}


	/**
	 * True only when no club is set, time, weight and age are ALL, and excludeMine is false;
	 * gender is not examined.
	 */
	public boolean isDefault() {
		
		return clubId == null && timeCategory == LeaderboardTimeCategory.ALL && weightCategory == LeaderboardWeightCategory.ALL && ageCategory == LeaderboardAgeCategory.ALL && !excludeMine;
	}


	/**
	 * Builds the summary from capitalized labels in the fixed order gender, age, weight, time,
	 * club. For example, a filter with a gender and a club yields the gender label, a comma and a
	 * space, then the club label. excludeMine never appears in it.
	 */
	public String describe(Resources resources) {
		
		List<CharSequence> sections = Lists.newArrayList();
		
		// Show the gender category if it's not "All"
		if (gender != null) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_gender_caps));
		}
		
		// Show the age category if it's not "All"
		if (ageCategory != LeaderboardAgeCategory.ALL) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_age_caps));
		}
		
		// Show the weight category if it's not "All"
		if (weightCategory != LeaderboardWeightCategory.ALL) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_weight_caps));
		}
		
		// Show the time category if it's not "All"
		if (timeCategory != LeaderboardTimeCategory.ALL) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_time_caps));
		}
		
		// Show the club if one is selected
		if (clubId != null) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_club_caps));
		}
				
		// When no criterion is set, this returns the select-all string instead of an empty
		// summary.
		if (sections.isEmpty()) {
			return resources.getString(R.string.segment_leaderboard_fragment_filter_options_select_all);
		} else {
			return Joiner.on(", ").join(sections);
		}
	}
	
}
