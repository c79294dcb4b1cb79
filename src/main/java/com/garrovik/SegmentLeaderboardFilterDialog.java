/*
 * Shows a dialog for choosing leaderboard criteria, seeded from an initial LeaderboardFilter and
 * reported back through a LeaderboardFilterCallback. Each current choice is held only as the text
 * of a TextView. The picker listeners read the matching options list, write the chosen string into
 * that view and call updateSubheader. buildFilter later maps those display strings back to
 * categories and a club id. Age and weight pickers are wired up only for premium users, and the
 * club picker only when the athlete has clubs.
 */
package com.garrovik;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gender;
import com.garrovik.data.IdName;
import com.garrovik.persistence.LeaderboardAgeCategory;
import com.garrovik.persistence.LeaderboardTimeCategory;
import com.garrovik.persistence.LeaderboardWeightCategory;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;

import java.util.List;

public class SegmentLeaderboardFilterDialog extends Dialog {
	
	final LeaderboardFilterCallback listener;
	final Context context;
	/**
	 * These views and option lists are package-private because the picker listeners read and write
	 * them directly.
	 */
	TextView genderText;
	TextView ageText;
	TextView weightText;
	TextView timeText;
	TextView clubText;
	final Athlete athlete;
	List<? extends CharSequence> genderOptions;
	/**
	 * ageOptions and weightOptions stay null unless the user is premium, and clubOptions stays
	 * null unless the athlete has clubs.
	 */
	List<? extends CharSequence> ageOptions;
	List<? extends CharSequence> weightOptions;
	List<? extends CharSequence> timeOptions;
	List<String> clubOptions;
	
	private TextView subheaderText;
	private final BaseStravaApplication session;
	private final Resources resources;
	/**
	 * Kept so setupClubPicker can show the starting club and buildFilter can carry excludeMine
	 * over.
	 */
	private final LeaderboardFilter initialFilter;

	public SegmentLeaderboardFilterDialog(Context context, LeaderboardFilterCallback listener, LeaderboardFilter initialFilter, Athlete athlete) {
		
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.segment_leaderboard_fragment_filter_options);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		this.context = context;
		// The context must implement StravaAppHolder, and it is later cast to BaseStravaActivity
		// as well; any other context fails with a ClassCastException.
		this.session = ((StravaAppHolder)context).getStravaApp();
		this.resources = this.context.getResources();
		this.initialFilter = initialFilter;
		this.listener = listener;
		this.athlete = athlete;		
				
		// Runs after session and resources are set, since bindViews reads both. The initial values
		// that follow require initialFilter and its three categories to be non-null.
		bindViews();
		
		// Set the initial values
		ageText.setText(initialFilter.ageCategory.mDisplayStringId);
		weightText.setText(initialFilter.weightCategory.mDisplayStringId);
		timeText.setText(initialFilter.timeCategory.mDisplayStringId);
		// A null gender is displayed as the all-genders string.
		genderText.setText(initialFilter.gender == null ? context.getString(R.string.gender_all) : initialFilter.gender.getDisplayString(context.getResources()));
		
		// Setup need info
		subheaderText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_subheader);
		// The need-info prompt is considered only for premium users; otherwise its view is left as
		// laid out.
		if (((BaseStravaActivity)this.context).getStravaApp().getUser().isPremium()) {			
			showNeedInfo();
		}
		
		updatePremiumViews();
		
		setupClubPicker(athlete);
				
		// Repeated after the initial values and the club text are set, because the call inside
		// bindViews ran before them.
		updateSubheader();
	}


	/**
	 * Finds the text views, loads the gender and time options, and attaches the click listeners.
	 * Age and weight options and their pickers are set up only for premium users.
	 */
	private void bindViews() {
		
		// Setup the ok and cancel buttons
		findViewById(R.id.segment_leaderboard_fragment_filter_options_confirm).setOnClickListener(new FilterConfirmClickListener(this));
		findViewById(R.id.segment_leaderboard_fragment_filter_options_cancel).setOnClickListener(new FilterCancelClickListener(this));

		// Get the text views
		subheaderText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_subheader);
		genderOptions = ImmutableList.copyOf(context.getResources().getStringArray(R.array.filter_options_genders));
		genderText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_gender_text);
		
		// Set button listener
		findViewById(R.id.segment_leaderboard_fragment_filter_options_gender_selector).setOnClickListener(new GenderPickerClickListener(this));
						
		// Setup the age, weight, time and club pickers
		ageText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_age_text);
		weightText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_weight_text);
		timeText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_time_text);
		clubText = (TextView) findViewById(R.id.segment_leaderboard_fragment_filter_options_club_text);
		timeOptions = LeaderboardTimeCategory.getDisplayStrings(context.getResources());
		findViewById(R.id.segment_leaderboard_fragment_filter_options_time_selector).setOnClickListener(new TimePickerClickListener(this));
		if (session.getUser().isPremium()) {
			
			ageOptions = LeaderboardAgeCategory.getDisplayStrings(resources);
			// The units preference chooses between the standard and metric range labels.
			weightOptions = StravaPreference.isStandardUnits() ? LeaderboardWeightCategory.getStandardRangeDisplays(resources) : LeaderboardWeightCategory.getMetricRangeDisplays(resources);
			
			// Set button listeners
			findViewById(R.id.segment_leaderboard_fragment_filter_options_age_selector).setOnClickListener(new AgePickerClickListener(this));
			findViewById(R.id.segment_leaderboard_fragment_filter_options_weight_selector).setOnClickListener(new WeightPickerClickListener(this));
		}
		
		updateSubheader();
	}


	// create the subheader summarizing the current criteria
	final void updateSubheader() {
		
		// Each text view is compared with the display string for that criterion's all or none
		// value, and any mismatch adds that criterion's capitalized label. For example, gender
		// left at the all string with a non-all time choice gives just the time label. If nothing
		// differs, the select-all string is shown.
		List<CharSequence> sections = Lists.newArrayList();
		
		// Show the gender category if it's not "All"
		if (! (resources.getString(R.string.gender_all).equals(genderText.getText()))) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_gender_caps));
		}
		
		// Show the age category if it's not "All"
		if (! (resources.getString(LeaderboardAgeCategory.ALL.mDisplayStringId).equals(ageText.getText()))) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_age_caps));
		}
		
		// Show the weight category if it's not "All"
		if (! (resources.getString(LeaderboardWeightCategory.ALL.mDisplayStringId).equals(weightText.getText()))) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_weight_caps));
		}
		
		// Show the time category if it's not "All"
		if (! (resources.getString(LeaderboardTimeCategory.ALL.mDisplayStringId).equals(timeText.getText()))) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_time_caps));
		}
		
		// Show the club if one is selected
		if (! (resources.getString(R.string.segment_leaderboard_fragment_filter_options_none).equals(clubText.getText()))) {
			sections.add(resources.getString(R.string.segment_leaderboard_fragment_filter_options_club_caps));
		}
				
		if (sections.isEmpty()) {
			subheaderText.setText(R.string.segment_leaderboard_fragment_filter_options_select_all);
		} else {
			subheaderText.setText(Joiner.on(", ").join(sections));
		}
	}


	// create a leaderboard filter based on the currently selected options
	final LeaderboardFilter buildFilter() {		
		
		// Every criterion starts at ALL, a null gender or a null club. Each one is looked up only
		// when its text differs from its default's display string.
		LeaderboardAgeCategory age = LeaderboardAgeCategory.ALL;
		LeaderboardWeightCategory weight = LeaderboardWeightCategory.ALL;
		LeaderboardTimeCategory time = LeaderboardTimeCategory.ALL;
		
		Gender filterGender = null;
		
		// Figure out what the gender is
		if (! genderText.getText().equals(context.getString(R.string.gender_all))) {
			filterGender = Gender.getGenderByDisplayString(resources, genderText.getText().toString());
		}
		
		// Figure out what the age category is
		if (! ageText.getText().equals(context.getString(LeaderboardAgeCategory.ALL.mDisplayStringId))) {
			
			age = LeaderboardAgeCategory.getByDisplayString(resources, ageText.getText().toString());
		}
		
		// Figure out what the weight category is
		if (! weightText.getText().equals(resources.getString(LeaderboardWeightCategory.ALL.mDisplayStringId))) {
			weight = LeaderboardWeightCategory.getByDisplayString(resources, weightText.getText().toString());
		}
		
		// Figure out what the time category is
		if (! timeText.getText().equals(resources.getString(LeaderboardTimeCategory.ALL.mDisplayStringId))) {
			time = LeaderboardTimeCategory.getByDisplayString(resources, timeText.getText().toString());
		}
		
		// Figure out the club
		Integer clubId = null;
		if (! clubText.getText().equals(resources.getString(R.string.segment_leaderboard_fragment_filter_options_none))) {
			// findClubId turns the club name back into an id; a name that matches none of the
			// athlete's clubs gives null.
			clubId = findClubId(clubText.getText().toString());
		}
						
		// This dialog has no control for excludeMine, so it is copied from the initial filter.
		return new LeaderboardFilter(age, weight, time, filterGender, clubId, initialFilter.excludeMine);
	}


	/**
	 * Shows the need-info link when the athlete's weight is null or 0.0, or the birth date is null
	 * or empty. Otherwise it hides the link, including when athlete is null.
	 */
	private void showNeedInfo() {
		
		final View needViews = findViewById(R.id.segment_leaderboard_fragment_filter_options_need_info_text);
		if (athlete != null && (athlete.getWeight() == null || athlete.getWeight() == 0.0 || Strings.isNullOrEmpty(athlete.getDateofbirth()))) {
			
			needViews.setVisibility(View.VISIBLE);
			needViews.setClickable(true);
			needViews.setOnClickListener(new NeedInfoClickListener(this));
			
		} else {
			
			needViews.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Returns the none label at index 0, followed by every club name in the athlete's order. An
	 * athlete with two clubs gives three entries; a missing athlete or club array gives just the
	 * none label.
	 */
	public List<String> buildClubList(String none) {
		
		List<String> clubs;
		
		if (athlete == null || athlete.getClubs() == null) {
			clubs = Lists.newArrayListWithCapacity(1);
			clubs.add(none);
		} else {
		
			clubs = Lists.newArrayListWithCapacity(athlete.getClubs().length + 1);
			clubs.add(none);
			for (IdName club : athlete.getClubs()) {
				clubs.add(club.getName());
			}
		}
		
		return clubs;
	}
	
	
	/**
	 * Returns the id of the first club whose name equals clubName, so duplicate names resolve to
	 * the earliest club. No athlete, no clubs or no match give null. clubName must be non-null.
	 */
	public Integer findClubId(String clubName) {
		
		if (athlete == null || athlete.getClubs() == null)
			return null;
		
		for (IdName club : athlete.getClubs()) {
			if (clubName.equals(club.getName())) {
				return club.getId();
			}
		}
		
		return null;
	}
	
	
	/**
	 * Looks up a club name by id, the reverse of findClubId. clubId must be non-null, and any miss
	 * yields an empty string rather than null.
	 */
	private String findClubName(Integer clubId) {
		
		if (athlete == null || athlete.getClubs() == null)
			return "";
		
		for (IdName club : athlete.getClubs()) {
			if (club.getId() == clubId.intValue()) {
				return club.getName();
			}
		}
		
		return "";
	}
	
	
	private void updatePremiumViews() {
		
		// The premium views need a user who is both logged in and premium. The age and weight
		// selectors are shown in the opposite case from the upsell views.
		boolean isPremium = session.getUser().isLoggedIn() && session.getUser().isPremium();
		findViewById(R.id.segment_leaderboard_fragment_filter_options_age_selector).setVisibility(isPremium ? View.VISIBLE : View.GONE);
		findViewById(R.id.segment_leaderboard_fragment_filter_options_weight_selector).setVisibility(isPremium ? View.VISIBLE : View.GONE);
		findViewById(R.id.activity_need_premium_text).setVisibility(isPremium ? View.GONE : View.VISIBLE);
		findViewById(R.id.activity_need_premium_spacer2).setVisibility(isPremium ? View.GONE : View.VISIBLE);
		findViewById(R.id.activity_need_premium_text).setVisibility(isPremium ? View.GONE : View.VISIBLE);
		findViewById(R.id.activity_need_premium_button).setVisibility(isPremium ? View.GONE : View.VISIBLE);
		
		if (!isPremium) {
		
			ActivityUtils.bindNeedPremiumView(
					findViewById(R.id.segment_leaderboard_fragment_filter_options_root),
					context,
					session.getUser(),
					R.string.segment_leaderboard_fragment_filter_need_premium_text,
					-1,
					2,
					TrackingEvent.UPSELL_LEADERBOARD_CLICK,
					"leaderboard",
					-1);
		}
	}


	/**
	 * Makes the club selector visible and clickable only when the athlete has at least one club.
	 * Otherwise the selector is left as the layout defines it, and clubOptions stays null.
	 */
	private void setupClubPicker(Athlete athlete) {
		
		if (athlete != null) {
			IdName[] clubs = athlete.getClubs();
			if (clubs != null && clubs.length > 0) {
				
				findViewById(R.id.segment_leaderboard_fragment_filter_options_club_selector).setVisibility(View.VISIBLE);
				
				clubOptions = buildClubList(resources.getString(R.string.segment_leaderboard_fragment_filter_options_none));
				// An initial club id that is not among the athlete's clubs sets an empty text,
				// which updateSubheader then counts as a selected club.
				if (initialFilter.clubId != null) {
					clubText.setText(findClubName(initialFilter.clubId));
				}
				
				findViewById(R.id.segment_leaderboard_fragment_filter_options_club_selector).setOnClickListener(new ClubPickerClickListener(this));
			}
		}
	}
}
