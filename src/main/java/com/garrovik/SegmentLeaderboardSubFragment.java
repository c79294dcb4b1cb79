/*
 * Shows one segment's leaderboard as a table, with a filter summary button, the logged-in
 * athlete's rank and a warning panel for hazardous segments. Leaderboard data arrives in one of
 * two ways: the host pushes it through setLeaderboard and setSegment, or loadLeaderboard sends a
 * request whose reply comes back through searchReceiver. populateTable draws nothing until both
 * segment and leaderboard are set. Each drawn row is added twice, visibly to the contents table
 * and invisibly to the header table, and clearTable removes both sets. Segment, leaderboard and
 * current filter are saved across recreation, and a restored filter starts a fresh request.
 */
package com.garrovik;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gender;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.SegmentLeaderboard.Entry;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.LeaderboardAgeCategory;
import com.garrovik.persistence.LeaderboardTimeCategory;
import com.garrovik.persistence.LeaderboardWeightCategory;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.StatView;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;

public class SegmentLeaderboardSubFragment extends StravaBaseFragment {

    private static final String TAG = "SegmentLeaderboardSubFragment";

    private static final String DEFAULT_SEARCH_GENDER_KEY = "DEFAULT_SEARCH_GENDER_KEY";
    private static final String SEGMENT_ID_KEY = "SEGMENT_ID_KEY";
    private static final String RIDE_TYPE_KEY = "rideType";
    /**
     * Whether the activity type is a ride is worked out once at creation, so onCreateView only
     * reads a boolean; it chooses speed or pace for the header and for each row's formatting.
     */
    private static final String IS_RIDE_TYPE_KEY = "is_ride_type_key";
    private static final String FOLLOWING_MODE_KEY = "FOLLOWING_MODE_KEY";
    
	private static final String SEARCH_PARAMS_KEY = "search_params_key";
	private static final String LEADERBOARD_KEY = "segment_leaderboard_key";
	private static final String SEGMENT_KEY = "segment_key";

    private View rootView;
	private View button;
	private TextView buttonSubheader;
	private View progressSpinner;
	private View hazardousView;
	private StatView rankStat;

	private TableLayout headerTable;
	private TableLayout contentsTable;

    private Segment segment;
    /**
     * Stays null until the host, the saved state or a finished request supplies a leaderboard.
     */
    private SegmentLeaderboard leaderboard = null;
	private LeaderboardFilter searchParams;
	Athlete athlete = null;
	/**
	 * Set only when a filter was restored from saved state; while true, setLeaderboard ignores
	 * results pushed by the host, so the restored filter's own request decides what is shown.
	 */
	boolean hasSearchParams = false;
	private boolean isRideType;

	private DetachableResultReceiver searchReceiver;
    private DetachableResultReceiver athleteReceiver;
    private Handler handler;

	/**
	 * Following mode stays off here because its key is absent and is read with a default of false;
	 * the given gender becomes the default filter's gender.
	 */
	public static SegmentLeaderboardSubFragment newInstance(String rideType, int segmentID, Gender defaultSearchGender)
    {
        SegmentLeaderboardSubFragment fragment = new SegmentLeaderboardSubFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_RIDE_TYPE_KEY, ActivityType.getTypeFromKey(rideType).isRideType());
        args.putString(RIDE_TYPE_KEY, rideType);
        args.putInt(SEGMENT_ID_KEY, segmentID);
        args.putSerializable(DEFAULT_SEARCH_GENDER_KEY, defaultSearchGender);

        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * No default gender is stored, so the default filter gets a null gender; this mode shows
     * avatars in rows and makes onCreateView request the leaderboard at once instead of waiting
     * for the host.
     */
    public static SegmentLeaderboardSubFragment newFollowingInstance(String rideType, int segmentID)
    {
        SegmentLeaderboardSubFragment fragment = new SegmentLeaderboardSubFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_RIDE_TYPE_KEY, ActivityType.getTypeFromKey(rideType).isRideType());
        args.putString(RIDE_TYPE_KEY, rideType);
        args.putInt(SEGMENT_ID_KEY, segmentID);
        args.putBoolean(FOLLOWING_MODE_KEY, true);

        fragment.setArguments(args);
        return fragment;
    }

    private final ResultListener searchListener = new LeaderboardCallback(this);
	private final ResultListener athleteListener = new LeaderboardAthleteCallback(this);

	private LayoutInflater inflater;
	/**
	 * One listener serves every row; rows tell it which entry was tapped through the activity id
	 * that addRow stores as the row tag.
	 */
	private final View.OnClickListener entryClickListener = new LeaderboardProfileClickListener(this);
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restored before the branches below so that setSegment and populateTable can draw from
        // them.
        if (savedInstanceState != null)
        {
            leaderboard = (SegmentLeaderboard) savedInstanceState.getSerializable(LEADERBOARD_KEY);
            segment = (Segment) savedInstanceState.getSerializable(SEGMENT_KEY);
        }

        // A no-argument Handler binds to the looper of the thread running onCreateView, so
        // receiver replies are posted back to that thread.
        handler = new Handler();
        athleteReceiver = new DetachableResultReceiver(handler);

        isRideType = getArguments().getBoolean(IS_RIDE_TYPE_KEY, false);
        
    	this.inflater = inflater;
        rootView = inflater.inflate(R.layout.segment_leaderboard_sub_fragment, null);
        
        headerTable = (TableLayout)rootView.findViewById(R.id.segment_leaderboard_fragment_table);
        headerTable.getChildAt(0).setBackgroundResource(R.color.new_table_odd_bg);
        contentsTable = (TableLayout)rootView.findViewById(R.id.segment_leaderboard_fragment_table_contents);
		rankStat = (StatView) rootView.findViewById(R.id.segment_leaderboard_fragment_position);

		boolean followingMode = getArguments().getBoolean(FOLLOWING_MODE_KEY, false);
		//Pace header	
        TextView headerSpeed = (TextView) headerTable.findViewById(R.id.segment_leaderboard_fragment_row_speed);
        headerSpeed.setText(isRideType ?
                R.string.segment_leaderboard_header_speed : R.string.segment_leaderboard_header_pace);

		// Placeholder rank until populateTable reports the real one.
		rankStat.setStat(getResources().getString(R.string.rank_uninitialized), R.string.unit_empty, R.string.unit_empty);

		button = rootView.findViewById(R.id.segment_leaderboard_fragment_button);
		button.setOnClickListener(new LeaderboardRetryClickListener(this));
		// The retry button stays inert until populateTable has drawn a leaderboard once.
		button.setClickable(false);
		buttonSubheader = (TextView)rootView.findViewById(R.id.segment_leaderboard_fragment_button_subheader);

		Handler handler = new Handler();
		searchReceiver = new DetachableResultReceiver(handler);
		searchReceiver.setTarget(searchListener);
		
		progressSpinner = rootView.findViewById(R.id.segment_leaderboard_fragment_progress_spinner);
		hazardousView = rootView.findViewById(R.id.segment_leaderboard_fragment_hazardous);
		
		// Three start paths: a saved filter is reloaded, a hazardous segment gets only the
		// warning, and anything else builds the default all-categories filter.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(SEARCH_PARAMS_KEY))
		{
			searchParams = (LeaderboardFilter) savedInstanceState.getSerializable(SEARCH_PARAMS_KEY);

			// setSegment redraws the restored leaderboard at once because rootView is already set;
			// loadLeaderboard then clears it and shows the spinner while the new request runs.
			if (savedInstanceState.containsKey(SEGMENT_KEY))
				setSegment(segment);

			hasSearchParams = true;
			loadLeaderboard(searchParams);
		} else if (segment != null && segment.isHazardous())
		{
			showHazardous();
		}
		else
		{
		    Gender defaultSearchGender = (Gender)getArguments().getSerializable(DEFAULT_SEARCH_GENDER_KEY);
            searchParams = new LeaderboardFilter(LeaderboardAgeCategory.ALL,
					LeaderboardWeightCategory.ALL,
					LeaderboardTimeCategory.ALL,
					defaultSearchGender,
					null, followingMode);		    
			
		    // Following mode requests immediately; a leaderboard already held is drawn again while
		    // that request is outstanding.
		    if (followingMode)
            {
                loadLeaderboard(searchParams);
                if (leaderboard != null)
					populateTable();
            }
			else {
				// Outside following mode no request is made here; rows appear when the host calls
				// setLeaderboard, and the subheader only describes the default filter.
				searchParams = new LeaderboardFilter(LeaderboardAgeCategory.ALL,
												LeaderboardWeightCategory.ALL,
												LeaderboardTimeCategory.ALL,
												defaultSearchGender,
												null, followingMode);

				if (leaderboard != null)
					populateTable();

				buttonSubheader.setText(searchParams.describe(getResources()));
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The athlete is fetched only for a logged-in user; the value returned directly is kept
		// and later handed to the filter dialog.
		if (getStravaApp().getUser().isLoggedIn()) {
            athleteReceiver.setTarget(athleteListener);
            athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser().getAthleteId(),
                    athleteReceiver, false);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with setTarget in onResume, so the athlete listener is attached only while the
        // fragment is resumed.
        athleteReceiver.clearTarget();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with setTarget in onCreateView, so the search listener is attached only while the
		// view exists.
		searchReceiver.clearTarget();
		rootView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three values are what onCreateView reads back on recreation.
		outState.putSerializable(SEARCH_PARAMS_KEY, searchParams);
		outState.putSerializable(SEGMENT_KEY, segment);
		outState.putSerializable(LEADERBOARD_KEY, leaderboard);
		super.onSaveInstanceState(outState);
	}

	void updateSearchParams(LeaderboardFilter filter)
	{
		// An equal filter sends no request, so re-applying the current choice leaves the table as
		// it is.
		if (!filter.equals(searchParams))
			loadLeaderboard(filter);
	}

	private void loadLeaderboard(LeaderboardFilter filter)
	{
		// A hazardous segment never gets a request; the warning panel replaces the table.
		if (segment != null && segment.isHazardous())
		{
			showHazardous();
			return;
		}
		
		buttonSubheader.setText(filter.describe(getResources()));
		// Stored before the request so that populateTable's default-filter check for the KOM icon
		// sees the new filter.
		searchParams = filter;

		clearTable();
		progressSpinner.setVisibility(View.VISIBLE);

		// Asks for 50 entries, the same cut-off that populateTable checks at index 50; the reply
		// goes to searchReceiver.
		getStravaApp().getGateway().getSegmentLeaderboard(getArguments().getInt(SEGMENT_ID_KEY),
								filter.gender,
								filter.weightCategory,
								filter.ageCategory,
								filter.clubId,
								filter.timeCategory,
								searchParams.excludeMine,
								 50,
								getActivity(),
								searchReceiver);
	}
	
	final void showFilterDialog()
	{
		// The dialog receives the current filter and the athlete, which is null if the user isn't
		// logged in or onResume hasn't fetched it yet.
		new SegmentLeaderboardFilterDialog(getActivity(),
				new LeaderboardRowListener(this),
				searchParams, athlete).show();
	}

	/**
	 * Does nothing until both leaderboard and segment are set, so whichever arrives second
	 * triggers the drawing.
	 */
	private void populateTable() {
        if ((leaderboard == null) || ( segment == null))
            return;

        button.setClickable(true);
        SegmentLeaderboard.Entry myEntry = null;
        Entry[] entries = null;

        int athleteId = getStravaApp().getUser().getAthleteId();
        entries = leaderboard.getEntries();
        boolean useStandardUnits = StravaPreference.isStandardUnits();

        clearTable();
        // Drawing a result replaces both the loading spinner and the hazardous panel.
        progressSpinner.setVisibility(View.INVISIBLE);
        hazardousView.setVisibility(View.GONE);

        if (entries == null) {
            // With null entries the table stays empty, but the header and the rank stat below are
            // still shown.
            Log.w(TAG, "entries was null. Probably an error request.");
        }
        else {

            if (entries.length == 0) {
                // no results - add a dummy row to let the user know that there aren't any results
                contentsTable.addView(inflater.inflate(R.layout.segment_leaderboard_fragment_row_no_results, null));
            }

            for (int i = 0; i < entries.length; i++) {

                Entry currentEntry = entries[i];

                // the leaderboard is cut off at 50 entries. Put a buffer in between
                if (i == 50 && currentEntry.getRank().intValue() != 51)
                {
                    if (!currentEntry.getRank().equals(entries[i - 1].getRank()))
                    {
                        // Rank -1 is the marker createRow turns into the buffer text with empty
                        // cells.
                        addRow(-1, null, currentEntry.getActivityId(), currentEntry.getAthleteProfile(),
                                0, 0, false, false, useStandardUnits, null);
                    }
                }

                boolean isMine = false;

                // Remembers the logged-in athlete's entry for the rank stat and bolds that row.
                if (athleteId == currentEntry.getAthleteId()) {
                    myEntry = currentEntry;
                    isMine = true;
                }

                // the first entry of an unfiltered leaderboard gets the KOM icon
                boolean isKomRace = (i == 0) && searchParams.isDefault();

                //generates a row for the table
                addRow(currentEntry.getRank().intValue(), currentEntry.getAthleteName(), currentEntry.getActivityId(),
                        currentEntry.getAthleteProfile(), (segment.getDistance()/currentEntry.getElapsedTime()),
                        currentEntry.getElapsedTime(),isKomRace, isMine, useStandardUnits, currentEntry.getAthleteGender());
            }
        }

        // The header table is shown even when the result was empty or failed.
        headerTable.setVisibility(View.VISIBLE);

        // Report the rank
        if (myEntry == null) {
            // Without an entry of the user's, the stat shows the no-efforts message with the total
            // effort count.
            String noRankString = getString(R.string.rank_no_efforts_out_of,
                    Integer.valueOf(leaderboard.getEffort_count()));
            rankStat.setStat(noRankString, R.string.unit_empty, R.string.label_current_rank);
        } else {
            // Example: rank 12 out of 340 efforts is shown as "12/340".
            rankStat.setStat(myEntry.getRank() + "/" + leaderboard.getEffort_count(), R.string.unit_empty,
                    R.string.label_current_rank);
        }

    }

    private TableRow createRow(int rank, String athleteName, String athleteProfile, double speed, long elapsedTime,
                               boolean isKomRace, boolean isMine, boolean useStandardUnits, String gender) {
        TableRow row = (TableRow)inflater.inflate(R.layout.segment_leaderboard_fragment_row, null);

        // Colours alternate by the number of rows already in the contents table, so the first row
        // gets the odd background.
        row.setBackgroundResource((contentsTable.getChildCount() % 2 == 0) ?
                R.drawable.selectable_table_odd_bg : R.drawable.selectable_table_even_bg);

        TextView rankText = (TextView)row.findViewById(R.id.segment_leaderboard_fragment_row_rank);
        TextView name = (TextView)row.findViewById(R.id.segment_leaderboard_fragment_row_name);
        TextView speedText = (TextView)row.findViewById(R.id.segment_leaderboard_fragment_row_speed);
        TextView eTime = (TextView)row.findViewById(R.id.segment_leaderboard_fragment_row_time);
        RemoteImageView art =(RemoteImageView)row.findViewById(R.id.segment_leaderboard_fragment_avatar);
        // Avatars appear only in following mode, and only when a profile path is present.
        if (getArguments().getBoolean(FOLLOWING_MODE_KEY, false))
        {
            art.setVisibility(View.VISIBLE);
            if (!com.google.common.base.Strings.isNullOrEmpty(athleteProfile))
                loadAvatar(getActivity(), art, athleteProfile);
        }
        else
            art.setVisibility(View.GONE);

        // The buffer row shows only the buffer text and blanks the other cells.
        if (rank == -1) {
            rankText.setText(R.string.row_buffer);
            name.setText("");
            speedText.setText("");
            eTime.setText("");
        } else {

            // Rank 1 and the user's own row are bolded.
            if ((rank == 1) || isMine) {
                rankText.setTypeface(null, Typeface.BOLD);
                name.setTypeface(null, Typeface.BOLD);
                speedText.setTypeface(null, Typeface.BOLD);
                eTime.setTypeface(null, Typeface.BOLD);
            }

            // When rank is 1 but the filter isn't the default, neither branch runs, so the rank
            // cell keeps the layout's text and only the bold type marks it.
            if (isKomRace)
                rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_kom, 0, 0, 0);
            else if (rank != 1)                                                     //LEAVE EMPTY IF KOM
                rankText.setText(String.valueOf(rank));

            name.setText(athleteName);
            speedText.setText(DateFormatter.formatSpeed(speed, isRideType, useStandardUnits, getResources()));
            eTime.setText(DateFormatter.formatDuration(elapsedTime));
        }

        return row;
    }

    /**
     * Each entry is built twice with the same arguments, once for the contents table and once as
     * an invisible copy for the header table.
     */
    private void addRow(int rank, String athleteName, int activityId, String athleteProfile, double speed, long elapsedTime,
                        boolean isKomRace, boolean isMine, boolean useStandardUnits, String gender) {

        TableRow row = createRow(rank, athleteName, athleteProfile, speed, elapsedTime, isKomRace, isMine, useStandardUnits, gender);

        // set the activity ID on the view
        row.setTag(activityId);

        // Rows respond to taps only when the application object allows viewing athletes.
        if (getStravaApp().canViewAthletes()) {
            row.setOnClickListener(entryClickListener);
        }

        //add row to contents table
        contentsTable.addView(row);

        //add an invisible copy to the header table
        TableRow invisibleRow = createRow(rank, athleteName, athleteProfile, speed, elapsedTime, isKomRace, isMine, useStandardUnits, gender);
        // The copy takes up space but stays hidden, so the header table's columns size to the same
        // content as the contents table and line up with it.
        invisibleRow.setVisibility(View.INVISIBLE);
        headerTable.addView(invisibleRow);
    }

	/**
	 * The segment is stored even before the view exists; drawing happens only once rootView is
	 * set.
	 */
	public void setSegment(Segment s)
	{
		segment = s;
		
		if (rootView != null)
		{
			if (segment != null && segment.isHazardous())
			{
				showHazardous();
			} else
			{
				populateTable();
			}
		}
	}
	
	/**
	 * Only the header table and spinner are hidden here; contentsTable keeps its visibility.
	 */
	private void showHazardous()
	{
		headerTable.setVisibility(View.GONE);
		progressSpinner.setVisibility(View.GONE);
		hazardousView.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike setLeaderboard, this takes the result whatever hasSearchParams says.
	 */
	void updateLeaderboard(SegmentLeaderboard result)
	{
		leaderboard = result;

		if (leaderboard != null && (rootView != null))
			populateTable();
	}

	/**
	 * Results pushed by the host are dropped once a restored filter has taken over.
	 */
	public void setLeaderboard(SegmentLeaderboard result)
	{
		if (!hasSearchParams)
		{
			leaderboard = result;

			if (leaderboard != null && (rootView != null))
				populateTable();
		}
	}

	private void clearTable()
	{
		contentsTable.removeAllViews();
		
		int headerCount = headerTable.getChildCount();
		
		// The first three header children from the layout are kept; everything after them, the
		// invisible row copies from addRow, is removed.
		if (headerCount > 2) {
			headerTable.removeViews(3, headerCount - 3);
		}
	}

	/**
	 * Returns the dialog panel present in the host activity.
	 */
	final DialogPanel getDialogPanel()
	{
		FragmentActivity activity = getActivity();
		// Returns null when the fragment is detached from its activity.
		if (activity == null)
		{
			return null;
		}
		
		return (DialogPanel)activity.findViewById(R.id.segment_leaderboard_fragment_dialog);
	}

    public static void loadAvatar(Context context, RemoteImageView profile, String athleteProfile)
    {

        // Leaves the image unchanged when there is no view, no profile path or no network.
        if ((profile == null) || (com.google.common.base.Strings.isNullOrEmpty(athleteProfile)) || !ActivityUtils.isNetworkAvailable(context))
            return;

        // This fixed path is shown with the bundled avatar drawable instead of being fetched.
        if ("avatar/athlete/large.png".equals(athleteProfile))
        {
            profile.setImageResource(R.drawable.avatar);
        }
        else
        {
            profile.setImageURL(athleteProfile);
        }
    }
}
