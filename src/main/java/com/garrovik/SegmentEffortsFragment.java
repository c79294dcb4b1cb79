package com.garrovik;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garrovik.data.Activity;
import com.garrovik.data.Effort;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ChartItem;
import com.garrovik.ui.SegmentChartModel;
import com.garrovik.ui.StackedChartView;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.FormatStyle;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatterFactory;

import java.util.Comparator;
import java.util.List;

/**
 * A fragment representing a segment's efforts
 */
public class SegmentEffortsFragment extends StravaBaseFragment {
	/**
	 * Kept after onDestroyView ends; every method that touches views checks it for null first.
	 */
	private View rootView;
	private Segment segment;
	/**
	 * Kept so createRow can inflate rows outside onCreateView.
	 */
	private LayoutInflater inflater;

	/**
	 * Created in onCreateView and detached in onDestroyView; in single-set modes it targets
	 * resultListener.
	 */
	private DetachableResultReceiver resultReceiver;

	/** Second result receiver used when we wish to load two sets of efforts at once */
	private DetachableResultReceiver secondResultReceiver;

	/** Cached data used in populating the charts for the efforts */
	private SegmentChartModel[] chartDataCache;

	/** The entries the chart data cache was built from */
	private SegmentLeaderboard.Entry[] chartDataCacheEntries;

	/**
	 * Keys for the arguments bundle. KOM_STOLEN_BY and SEGMENT_EFFORT are stored only when given,
	 * and their presence alone switches modes.
	 */
	final private static String SEGMENT_TYPE = "segment_type_key";
	final private static String SEGMENT_TIME = "segment_time_key";
	final private static String SEGMENT_ID = "segment_id_key";
	final private static String SEGMENT_EFFORT = "segment_effort_id_key";
	final private static String KOM_STOLEN_BY = "kom_stolen_by_id"; // user id of person who stole the kom

	/** When clicked on a effort entry row, we show the effort's associated chart */
	private View.OnClickListener rowClickListener = new EffortSelectClickListener(this);

	/** The currently selected chart data/rows */
	private SegmentChartModel currentChartData = null;

	/** The segment leaderboard data retrieved from API */
	SegmentLeaderboard.Entry[] entries;

	/** Pattern to compare efforts against */
	final Comparator<SegmentLeaderboard.Entry> entryComparator = new ElapsedTimeComparator(this);

	/**
	 * Receives the result whenever only one set of efforts is requested.
	 */
	private ResultListener resultListener = new EffortsArrayCallback(this);

	/**
	 * Factory method
	 *
	 * @param segmentType run or ride
	 * @param time the segment time
	 * @param segmentId the strava segment id
	 * @return an instance of SegmentEffortsFragment containing the params requested
	 */
	public static SegmentEffortsFragment newInstance(String segmentType, int time, int segmentId) {
		// With no effort and no KOM id, neither optional key is stored, so the user's own efforts
		// are loaded.
		return newInstanceForEffort(segmentType, time, segmentId, null);
	}

	/**
	 * Factory method
	 *
	 * @param segmentType run or ride
	 * @param time the segment time
	 * @param segmentId the strava segment id
	 * @param komId the kom thief
	 * @return an instance of SegmentEffortsFragment containing the params requested
	 */
	public static SegmentEffortsFragment newInstanceWithKomId(String segmentType, int time, int segmentId, int komId) {
		// No effort is passed, so KOM mode is used unless SEGMENT_EFFORT is added later.
		return newInstanceFull(segmentType, time, segmentId, null, komId);
	}

    /**
     * Factory method that specifies an effort.
     *
     * @param segmentType run or ride
     * @param time the segment time
     * @param segmentId the strava segment id
     * @param effort the {@link Effort} to startup with.
     * @return an instance of SegmentEffortsFragment containing the params requested
     */
    public static SegmentEffortsFragment newInstanceForEffort(String segmentType, int time, int segmentId, Effort effort) {
        // -1 keeps KOM_STOLEN_BY out of the bundle.
        return newInstanceFull(segmentType, time, segmentId, effort, -1);
    }

    /**
     * Factory method - a kom id of -1 means no kom thief
     */
    public static SegmentEffortsFragment newInstanceFull(String segmentType, int time, int segmentId, Effort effort, int komId) {
		SegmentEffortsFragment instance = new SegmentEffortsFragment();

		Bundle args = new Bundle();
		args.putString(SEGMENT_TYPE, segmentType);
		args.putInt(SEGMENT_TIME, time);
		args.putInt(SEGMENT_ID, segmentId);
        // Absence and -1 mean the same to loadEfforts, which reads with a default of -1. createRow
        // tests containsKey, so storing -1 here would switch on crown mode.
        if (komId != -1) {
            args.putInt(KOM_STOLEN_BY, komId);
        }
        // When present, single-effort mode wins over a KOM id in loadEfforts.
        if (effort != null) {
            args.putSerializable(SEGMENT_EFFORT, effort);
        }
		instance.setArguments(args);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		rootView = this.inflater.inflate(R.layout.segment_efforts_fragment, null);

		// The Handler binds to the calling thread's looper, the main thread here, so results are
		// delivered there.
		Handler h = new Handler();
		resultReceiver = new DetachableResultReceiver(h);
        secondResultReceiver = new DetachableResultReceiver(h);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getStravaApp().isLoggedIn()) {
			setViewState(LoadState.LOADING);
			loadEfforts();
			// Redraws at once if entries survive from an earlier load; otherwise it returns and
			// the result callback shows them later.
			showResults(); // Does nothing until the efforts have been loaded
		} else {
			setViewState(LoadState.NO_RESULTS);
			TextView results = (TextView) rootView.findViewById(R.id.segment_efforts_no_results);
			results.setText(R.string.segment_efforts_please_log_in);
			updatePremiumPrompt();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches both receivers so late responses don't reach listeners whose views are gone. A
		// null rootView makes the view methods return early.
		resultReceiver.clearTarget();
        secondResultReceiver.clearTarget();
		rootView = null;
	}

	/**
	 * Set the segment for which this will display efforts.
	 */
	public void setSegment(Segment segment) {
		this.segment = segment;
		// Before onCreateView there are no receivers to load with. onResume loads anyway once the
		// view exists.
		if (segment != null && rootView != null) {
			loadEfforts();
		}
	}

	/**
	 * Fetch the results from the web API.
	 */
	private void loadEfforts() {
		// If we have an effort id, use it to show a single effort
		int komId = getArguments().getInt(KOM_STOLEN_BY, -1);
		// Order matters: a specific effort takes precedence, then a KOM id, then the user's own
		// efforts.
		if (getArguments().containsKey(SEGMENT_EFFORT)) {
			resultReceiver.setTarget(resultListener);
			Effort effort = (Effort) getArguments().getSerializable(SEGMENT_EFFORT);
			int myAthleteId = getStravaApp().getUser().getAthleteId();
			// 3 when the effort belongs to the signed-in athlete, otherwise 1.
			int viewType = effort.getAthlete().getId() == myAthleteId ? 3 : 1;
			getStravaApp().getGateway().getAthleteSegmentEfforts(getArguments().getInt(SEGMENT_ID), myAthleteId, effort.getId(), viewType, resultReceiver);

		// If we are trying to show the KOM thief
		} else if (komId != -1) {
			// Fetch both the KOM holder's efforts and the user's own efforts
			if (getStravaApp().getUser().isLoggedIn() && getStravaApp().getUser().isPremium()) {
				// Each receiver targets its own loader callback, so the two responses are told
				// apart and handled by the same loader.
				LeaderboardEntryLoader loader = new LeaderboardEntryLoader(this);
				resultReceiver.setTarget(loader.getFirstCallback());
				secondResultReceiver.setTarget(loader.getSecondCallback());
				int athleteId = getStravaApp().getUser().getAthleteId();
				// KOM holder's efforts on the first receiver, the user's own on the second.
				getStravaApp().getGateway().getAthleteSegmentEfforts(getArguments().getInt(SEGMENT_ID), komId, -2L, 1, resultReceiver);
				getStravaApp().getGateway().getAthleteSegmentEfforts(getArguments().getInt(SEGMENT_ID), athleteId, -2L, 1, secondResultReceiver);
			} else { // Otherwise only the KOM holder's efforts are fetched
				resultReceiver.setTarget(resultListener);
				getStravaApp().getGateway().getAthleteSegmentEfforts(getArguments().getInt(SEGMENT_ID), komId, -2L, 1, resultReceiver);
			}

		// If just fetching one person's results
		} else {
			resultReceiver.setTarget(resultListener);
			int athleteId = getStravaApp().getUser().getAthleteId();
			getStravaApp().getGateway().getAthleteSegmentEfforts(getArguments().getInt(SEGMENT_ID), athleteId, resultReceiver);
		}
	}

	/**
	 * Display the loaded efforts, show a message if empty.
	 */
	final void showResults() {
		// entries stays null until a load has returned; rootView is null after onDestroyView.
		if (entries == null || rootView == null) {
			// Nothing to do. Wait until next time this is called once we can display results
		} else if (entries.length == 0) {
			// Show error mesg, no efforts found
			setViewState(LoadState.NO_RESULTS);
			TextView results = (TextView) rootView.findViewById(R.id.segment_efforts_no_results);
			results.setText(R.string.segment_efforts_no_results);
		} else {
			setViewState(LoadState.DISPLAY_RESULTS);
			// Cleared first so a repeated load replaces rows instead of appending to them.
			clearTable();
			populateTable();
			scrollToSelectedEffort();
			updatePremiumPrompt();
        }
	}

	/** 
	 * If the viewer is a user that isn't premium, show a prompt to upgrade to view different efforts
	 * Hide it otherwise.
	 */
	private void updatePremiumPrompt() {
		if (rootView == null) {
			return;
		}
		View prompt = rootView.findViewById(R.id.click_for_info);
		// Logged-out users get no prompt here; onResume calls this after setting their log-in
		// message.
		if (getStravaApp().getUser().isLoggedIn() && !getStravaApp().getUser().isPremium()) {
			prompt.setBackgroundColor(getResources().getColor(R.color.panel));
			((ImageView) prompt.findViewById(R.id.click_for_info_image)).setImageResource(R.drawable.premium_shield);
			((TextView) prompt.findViewById(R.id.click_for_info_text2)).setText(R.string.segment_efforts_need_premium_text1);
			((TextView) prompt.findViewById(R.id.click_for_info_text1)).setText(R.string.segment_efforts_need_premium_text2);
			prompt.findViewById(R.id.click_for_info_arrow).setVisibility(View.VISIBLE);
			// Once a purchase has started, the prompt stays visible but ignores taps, so the
			// upsell is not launched twice.
			if (getStravaApp().getUser().isPremiumPurchaseInitiated()) {
				prompt.setClickable(false);
			} else {
				prompt.setClickable(true);
				prompt.setOnClickListener(new EffortsUpsellClickListener(this));
			}
			prompt.setVisibility(View.VISIBLE);
		} else {
			prompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the row selected and selects and scrolls to it
	 */
	private void scrollToSelectedEffort() {
		if (entries == null || entries.length == 0 || rootView == null) {
			return;
		}

		// Falls back to the first row when no effort was passed or its id is not among the
		// entries.
		int entryPos = 0;
		Effort selectedEffort = (Effort) getArguments().getSerializable(SEGMENT_EFFORT);

		// Hunt for the selected effort position
		if (selectedEffort != null) {
			for (int position = 0; position < entries.length; position++) {
				if (entries[position].getEffortId() == selectedEffort.getId()) {
					entryPos = position;
					break;
				}
			}
		}

		final int position = entryPos;
		// Posted so it runs after the current pass, once the rows just added are in the hierarchy.
		rootView.post(new EffortSortRunnable(this, position));
	}

	/**
	 * Clear the leaderboard table.
	 */
	private void clearTable() {
		if (rootView != null) {
			// Get column parent.
			TableLayout table = (TableLayout) rootView.findViewById(R.id.segment_efforts_inner_table);
			table.removeAllViews();
		}
	}

	/**
	 * Populate the table with segment effort data
	 */
	private void populateTable() {
		if (rootView != null && entries != null) {
			TableLayout table = (TableLayout) rootView.findViewById(R.id.segment_efforts_inner_table);
			// We'll shade the rows alternating to differentiate them
			boolean shaded = false;
			Effort specificEffort = (Effort) getArguments().getSerializable(SEGMENT_EFFORT);
			// True for the user's own list (no effort passed) or when the passed effort is the
			// user's.
			boolean myOwn = specificEffort == null || specificEffort.getAthlete().getId() == getStravaApp().getUser().getAthleteId();
			for (int i = 0; i < entries.length; i++) {
				table.addView(createRow(entries[i], i, shaded, myOwn));
				shaded = shaded ? false : true;
			}
		}
	}

	/**
	 * Set text-only rank alert
	 */
	private void setRankText(View row, String rankStr) {
		ImageView indicator = (ImageView) row.findViewById(R.id.segment_efforts_row_rank_img);
		TextView indicatorText = (TextView) row.findViewById(R.id.segment_efforts_row_rank_text);
		indicatorText.setText(rankStr);
		indicatorText.setVisibility(View.VISIBLE);
		indicator.setImageResource(R.drawable.achievement_pr);
		// INVISIBLE rather than GONE, so the image still takes up its space beside the text.
		indicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show the correct rank indicator icon.
	 */
	private void setRankImage(View row, int resource) {
		ImageView indicator = (ImageView) row.findViewById(R.id.segment_efforts_row_rank_img);
		indicator.setImageResource(resource);
		indicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a table row for a single effort entry.
	 *
	 * @param pos is used for tagging which entry goes where and granting a listener to each row through a click listener adapter
	 * @param isShaded whether the row we're creating should be shaded or not
	 * @param myOwn whether this segment is for yourself or not
	 * @return a row with segment effort data. 
	 */
	private View createRow(SegmentLeaderboard.Entry entry, int pos, boolean isShaded, boolean myOwn) {
		// Add row to list and attach listener
		View row = inflater.inflate(R.layout.segment_efforts_row, null);
		// The position tag is matched by highlightRow with equals on the boxed Integer, so it must
		// stay an Integer.
		row.setTag(pos);
		row.setBackgroundResource(isShaded ? R.drawable.table_even_selectable_bg : R.drawable.table_odd_selectable_bg);
		row.setClickable(true);
		row.setOnClickListener(rowClickListener);
		// In KOM mode the rank is ignored: row 0 gets the crown and every other row is labelled as
		// the user's PR.
		if (getArguments().containsKey(KOM_STOLEN_BY)) { // Kom stolen by mode
			if (pos == 0) {
				setRankImage(row, R.drawable.achievement_crown);
			} else {
				setRankText(row, getString(R.string.segment_efforts_my_pr));
			}
		} else if (entry.getRank() != null) {
            int rank = entry.getRank();
            // Only ranks 1 to 3 get an indicator. Rank 1 shows the PR icon only when viewing the
            // user's own efforts.
            if (rank == 1) {
                if (myOwn) {
                    setRankImage(row, R.drawable.achievement_pr);
                } else {
                    setRankText(row, getString(R.string.segment_efforts_my_pr));
                }
            } else if (rank == 2) {
                setRankImage(row, R.drawable.achievement_pr_2);
            } else if (rank == 3) {
                setRankImage(row, R.drawable.achievement_pr_3);
            }
        } else if (getArguments().containsKey(SEGMENT_EFFORT)) {
            setRankText(row, getString(R.string.segment_efforts_this_effort));
        } else { // Recent efforts
            setRankText(row, getString(R.string.segment_efforts_recent_effort));
		}

		TextView dateText = (TextView) row.findViewById(R.id.segment_efforts_row_date);
		dateText.setText(StravaPreference.getDateFormat().format(entry.getStartDate()));

		// Conversions for speed
		boolean isStandardUnits = StravaPreference.isStandardUnits();
		TextView speedText = (TextView) row.findViewById(R.id.segment_efforts_row_speed);
		if (segment != null) {
			// Speed is distance over elapsed time, e.g. a distance of 1000 over 200 gives 5.
			// Without a segment the speed cell stays blank.
			speedText.setText(DateFormatter.formatSpeed(segment.getDistance() / entry.getElapsedTime(), isRideSegment(), isStandardUnits, getResources()));
		}

		// Athlete HR
		Float heartRate = entry.getAverageHR();
		String hrString = "";

		// Sets athlete time
		String timeString = "";
		
		// Both formatters share one try, so if either lookup fails, any string not yet set stays
		// empty.
		try {
            hrString = UnitFormatterFactory.getFormatter(getActivity(), StravaUnitType.HEARTRATE, isStandardUnits)
                    .formatValueWithUnit(heartRate, Precision.INTEGRAL, FormatStyle.SHORT);
            timeString = UnitFormatterFactory.getFormatter(getActivity(), StravaUnitType.TIME, isStandardUnits)
                    .formatValueWithUnit(entry.getElapsedTime(), Precision.INTEGRAL, FormatStyle.NONE);
        } catch (StravaUnitTypeException e) {
            AppLog.error("SegmentEffortsFragment", "Failed to retrieve formatter", e);
        }
        TextView heartRateText = (TextView) row.findViewById(R.id.segment_efforts_row_hr);
		heartRateText.setText(hrString);
        TextView timeText = (TextView) row.findViewById(R.id.segment_efforts_row_time);
        timeText.setText(timeString);
		return row;
	}

	/**
	 * Check if this is a bike or run segment - a convenience method.
	 *
	 * @return true if the segment type is not a foot type
	 */
	private boolean isRideSegment() {
		return Activity.isNotFootType(getArguments().getString(SEGMENT_TYPE));
	}

	/**
	 * Set the visibility of the effort elements in the view
	 *
	 * @param currentState the state we want to set for the segments efforts fragments
	 */
	private void setViewState(LoadState currentState) {
		// Needs a non-null rootView; callers check for it or run only while the view exists.
		ViewGroup parent = (ViewGroup)rootView.findViewById(R.id.segment_efforts_fragment_relativelayout);
		View loadingElement = rootView.findViewById(R.id.segment_efforts_loading);
		View noResultsElement = rootView.findViewById(R.id.segment_efforts_no_results);

		int loadingState = currentState == LoadState.LOADING ? View.VISIBLE : View.GONE;
		int noResultsState = currentState == LoadState.NO_RESULTS ? View.VISIBLE : View.GONE;
		int normalState = currentState == LoadState.DISPLAY_RESULTS ? View.VISIBLE : View.GONE;

		// Show or hide each child according to the state
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v == loadingElement) {
				v.setVisibility(loadingState);
			} else if (v == noResultsElement) {
				v.setVisibility(noResultsState);
			} else if (v.getId() == R.id.click_for_info) {
				// Do nothing - show/hide separately
			} else {
				v.setVisibility(normalState);
			}
		}
	}

	/**
	 * Called when a row is tapped. We want to show the data for this corresponding row. The tag represents which position the row was tapped at
	 *
	 * @param position the position of the row that was tapped
	 */
	void selectEffort(int position) {
		// Show the selected data
		SegmentChartModel chartData = getChartData(position);
		showChart(chartData);
		highlightRow(position);
	}

	private void highlightRow(int position) {
		if (rootView == null) {
			return;
		}
		TableLayout table = (TableLayout) rootView.findViewById(R.id.segment_efforts_inner_table);
		View selected = null;
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			if (row.getTag() != null && row.getTag().equals(position)) {
				row.setSelected(true);
				selected = row;
			} else {
				row.setSelected(false);
			}
		}

		// Make sure selected view is in viewable area
		if (selected != null) {
			Rect r = new Rect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
			table.requestRectangleOnScreen(r);
		}
	}

	/**
	 * Display the chart for this segment
	 */
	private void showChart(SegmentChartModel chartData) {
		if (rootView == null) {
			return;
		}

		StackedChartView chartView = (StackedChartView) rootView.findViewById(R.id.segment_efforts_chart);

		// Cleared so switching rows replaces the series instead of stacking them.
		chartView.clearSeries();

		// Without a distance stream the chart stays empty, yet this model still becomes the
		// current one.
		if (chartData.hasDistanceStream()) {
			chartView.setDomain(chartData.distanceSamples());

			// Name X axis
			if (segment != null) {
				String xAxisTitle = getString(StravaPreference.isStandardUnits() ? R.string.stat_miles : R.string.stat_km,
								DateFormatter.formatNumber(GeoUtils.toDisplayDistance(segment.getDistance())));
				chartView.setDomainLabel(xAxisTitle);
			}

			for (ChartItem series: chartData.getSeries()) {
				chartView.addSeries(series);
			}
		}

		// If chart contained data before maintain state
		if (currentChartData != null) {
			// Runs before currentChartData is replaced, because the old model is the source of the
			// carried-over state.
			copyChartState(currentChartData, chartData);
		}

		currentChartData = chartData;
	}

	/**
	 * Copy the state of the old chart data to retain customizations to display
	 */
	private void copyChartState(SegmentChartModel oldChartData, SegmentChartModel newChartData) {
		// Carry over each series' state from the old chart data
		List<ChartItem> oldSeries = oldChartData.getSeries();
		List<ChartItem> newSeries = newChartData.getSeries();

		// Series are paired by index; extra series in either list are left alone.
		for (int i = 0; i < oldSeries.size() && i < newSeries.size(); i++) {
			newSeries.get(i).setSelected(oldSeries.get(i).isSelected());
		}
	}

	/**
	 * SegmentEffort charts are generated from an entry effort and stored in a cache.
	 */
	private SegmentChartModel getChartData(int row) {
		// Populate the cache so we have a place to store this data
		if (chartDataCache == null || chartDataCacheEntries != entries) {
			// Sized to entries on first use and rebuilt when entries are reloaded. Each row's
			// model is built once and reused on later taps.
			chartDataCache = new SegmentChartModel[entries.length];
			chartDataCacheEntries = entries;
		}

		SegmentChartModel model = chartDataCache[row];
		if (model == null) {
			model = new SegmentChartModel(entries[row], isRideSegment());
			chartDataCache[row] = model;
		}

		return model;
	}
}
