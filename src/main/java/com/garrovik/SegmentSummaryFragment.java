/*
 * Shows a summary of one segment: its name, distance, elevation, grade and climb category, its
 * effort count or a recent effort time, the logged-in athlete's best time and rank, and a preview
 * of the leaderboard in six fixed table rows. Segment and leaderboard arrive through setSegment
 * and setLeaderboard or from saved state. Each is drawn only when the view exists, and
 * onCreateView draws whatever was set before it ran. populateSegment also makes the map frame
 * clickable and passes the frame's measured size to the host SegmentActivity. On mid-density
 * screens the preview table is hidden, and the leaderboard supplies only the rank and best time.
 */
package com.garrovik;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garrovik.data.ActivityType;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.SegmentLeaderboard.Entry;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.StatView;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

public class SegmentSummaryFragment extends StravaBaseFragment {

    private static final String SEGMENT_TYPE_KEY = "segment_type_key";
    private static final String SEGMENT_TIME_KEY = "segment_time_key";
    private static final String SEGMENT_CAT_KEY = "segment_category_key";

    private static final String LEADERBOARD_KEY = "segment_leaderboard_key";
    private static final String SEGMENT_KEY = "segment_key";

    /**
     * Indexed by the segment's climb category value; index 0 is never read because populateSegment
     * skips category 0, so values 1 to 5 give icon_cat4, icon_cat3, icon_cat2, icon_cat1 and
     * icon_cathc.
     */
    private static final int[] climbIcons = new int[] {R.drawable.icon_cat0, R.drawable.icon_cat4,
        R.drawable.icon_cat3, R.drawable.icon_cat2, R.drawable.icon_cat1, R.drawable.icon_cathc};

    private View rootView;

    String segmentType;
    Segment segment;
    /**
     * -1 means no recent effort time was given; only values above 0 are shown as a duration.
     */
    private Integer segmentTime = -1;
    private boolean isRide = false;

    private SegmentLeaderboard leaderboard = null;

    private View mapFrame;
    private TextView titleView;
    private TextView climbCategoryText;
    private View climbDivider;
    private StatView distanceStat;
    private StatView elevationStat;
    private StatView gradeStat;
    private StatView effortsStat;
    private StatView bestTimeStat;
    private StatView rankStat;
    private View leaderboardDivider;
    private TableLayout leaderboardTable = null;

    /**
     * The category passed here only decides whether the climb category cell starts hidden;
     * populateSegment later decides again from the segment itself.
     */
    public static SegmentSummaryFragment newInstance(String segmentType, int segmentTime, int segmentCategory)
    {
        SegmentSummaryFragment fragment = new SegmentSummaryFragment();

        Bundle args = new Bundle();
        args.putString(SEGMENT_TYPE_KEY, segmentType);
        args.putInt(SEGMENT_TIME_KEY, segmentTime);
        args.putInt(SEGMENT_CAT_KEY, segmentCategory);

        fragment.setArguments(args);
        return fragment;
    }

    //ids of the leaderboard result rows, used to fill with data when populate leaderboard is called
    private static final int[] rowIds = { R.id.segment_leaderboard_table_row0,
            R.id.segment_leaderboard_table_row1,
            R.id.segment_leaderboard_table_row2,
            R.id.segment_leaderboard_table_row3,
            R.id.segment_leaderboard_table_row4,
            R.id.segment_leaderboard_table_row5 };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Saved state replaces any segment or leaderboard set on the fields before the view was
        // built.
        if (savedInstanceState != null)
        {
            segment = (Segment) savedInstanceState.getSerializable(SEGMENT_KEY);
            leaderboard = (SegmentLeaderboard) savedInstanceState.getSerializable(LEADERBOARD_KEY);
        }

        segmentType = getArguments().getString(SEGMENT_TYPE_KEY);
        isRide = ActivityType.getTypeFromKey(segmentType).isRideType();
        segmentTime = getArguments().getInt(SEGMENT_TIME_KEY, -1);

        rootView = inflater.inflate(R.layout.segment_summary_fragment, null);

        mapFrame = rootView.findViewById(R.id.segment_summary_fragment_map_frame);

        titleView = (TextView)rootView.findViewById(R.id.segment_summary_fragment_title);

        climbCategoryText = (TextView)rootView.findViewById(R.id.segment_summary_fragment_main_0_0);
        climbDivider = rootView.findViewById(R.id.segment_summary_fragment_main_divider_0_0);
        // The climb cell starts hidden for non-ride types and for category 0.
        if (!isRide || getArguments().getInt(SEGMENT_CAT_KEY, -1) == 0) {
            climbCategoryText.setVisibility(View.GONE);
            climbDivider.setVisibility(View.GONE);
        }
        distanceStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_0_1);
        elevationStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_0_2);
        gradeStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_0_3);
        effortsStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_1_0);
        bestTimeStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_1_1);
        rankStat = (StatView)rootView.findViewById(R.id.segment_summary_fragment_main_1_2);

        int headerTextColor = getResources().getColor(R.color.dark_text);
        leaderboardTable = (TableLayout) rootView.findViewById(R.id.segment_leaderboard_table);
        leaderboardDivider = rootView.findViewById(R.id.segment_summary_leaderboard_div);

        // On mid-density screens the preview table and its divider are hidden, which
        // populateLeaderboard detects through the table's visibility.
        if (ActivityUtils.isMidDensityScreen(getResources())) {
            leaderboardDivider.setVisibility(View.GONE);
            leaderboardTable.setVisibility(View.GONE);
        } else {
            // set header colors
            leaderboardTable.getChildAt(0).setBackgroundResource(R.color.new_table_odd_bg);
            View summaryView = rootView.findViewById(R.id.segment_leaderboard_table_row5);
            // Row five gets 10 pixels of padding above and below.
            summaryView.setPadding(0,10,0,10);

            TextView headerName = (TextView)leaderboardTable. findViewById(R.id.segment_leaderboard_row_name);
            TextView headerSpeed = (TextView) leaderboardTable.findViewById(R.id.segment_leaderboard_row_speed);
            TextView headerTime = (TextView)leaderboardTable.findViewById(R.id.segment_leaderboard_row_time);
            headerName.setText(R.string.segment_leaderboard_header_name);
            headerName.setTextColor(headerTextColor);
            headerSpeed.setText(isRide ?
                    R.string.segment_leaderboard_header_speed : R.string.segment_leaderboard_header_pace);
            headerSpeed.setTextColor(headerTextColor);
            headerTime.setText(R.string.segment_leaderboard_header_time);
            headerTime.setTextColor(headerTextColor);
        }

        // Placeholder rank until populateLeaderboard reports the real one.
        rankStat.setStat(getResources().getString(R.string.rank_uninitialized), R.string.unit_empty, R.string.unit_empty);

        // Data set before the view existed is drawn here; setSegment and setLeaderboard handle
        // anything that arrives later.
        if (segment != null)
            populateSegment();

        if (leaderboard != null)
            populateLeaderboard();

        // The layout listener is given this fragment; reportMapSize waits until the map frame has
        // a size.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new SegmentSummaryLayoutListener(this));

        return rootView;
    }

    /**
     * Does nothing before layout, while the frame's height or width is still 0; otherwise the host
     * activity must be a SegmentActivity for the cast below.
     */
    final void reportMapSize()
    {
        if (segment != null && mapFrame != null) {
            int mapHeight = mapFrame.getHeight();
            int mapWidth = mapFrame.getWidth();
            if (mapHeight == 0 || mapWidth == 0)
                return;
            ((SegmentActivity)getActivity()).updateSegmentMap(mapHeight, mapWidth);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SEGMENT_KEY, segment);
        outState.putSerializable(LEADERBOARD_KEY, leaderboard);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires segment to be non-null; setSegment and onCreateView check this before calling.
     */
    public void populateSegment()
    {
        //initialize map
        enableMapClick();
        reportMapSize();

        // A hazardous segment still gets its title and stats; only the leaderboard preview is
        // replaced by the warning panel.
        if(segment.isHazardous()){
            showHazardous();
        }

        //set title
        titleView.setText(segment.getName());

        //efforts field shows the recent effort time when one is given,
        //otherwise shows total number of rides on the segment
        if(segmentTime > 0){
            effortsStat.setStat(com.garrovik.util.DateFormatter.formatDuration(segmentTime.intValue()), R.string.unit_empty, R.string.label_recent_effort);
        }
        else{
            //populate efforts
            effortsStat.setRidden(segment.getEffortCount(), segmentType);
        }

        //use standard units?
        boolean isStandardUnits = StravaPreference.isStandardUnits();

        //populate climb category display
        if (isRide && segment.getClimbCategoryDescription() != 0) {
            // Example: a category value of 4 selects icon_cat1, drawn above the text.
            int catIcon = climbIcons[segment.getClimbCategoryDescription()];
            climbCategoryText.setCompoundDrawablesWithIntrinsicBounds(0, catIcon, 0, 0);
            climbCategoryText.setVisibility(View.VISIBLE);
            climbDivider.setVisibility(View.VISIBLE);
        } else {
            climbCategoryText.setVisibility(View.GONE);
            climbDivider.setVisibility(View.GONE);
        }

        //fill the stats
        distanceStat.setDistanceWithUnits(segment.getDistance(), isStandardUnits);
        elevationStat.setElevationDiff(segment.getElevationDifference(), isStandardUnits);
        gradeStat.setAverageGrade(segment.getAverageGrade());
    }

    private void showHazardous()
    {
        leaderboardTable.setVisibility(View.GONE);
        leaderboardDivider.setVisibility(View.GONE);

        DialogPanel hazardousDialog = (DialogPanel)rootView.findViewById(R.id.segment_summary_fragment_dialog_panel);
        hazardousDialog.showErrorFor(R.string.segment_summary_fragment_hazardous_title,
                R.string.segment_summary_fragment_hazardous_body, -1);
    }

    /**
     * Requires leaderboard to be non-null; setLeaderboard and onCreateView check this before
     * calling. The method is synchronized on the fragment instance.
     */
    public synchronized void populateLeaderboard()
    {
        Entry myEntry = null;
        Entry[] entries = null;

        int athleteId = getStravaApp().getUser().getAthleteId();
        entries = leaderboard.getEntries();
        boolean useStandardUnits = StravaPreference.isStandardUnits();

        // With the preview hidden, the entries are only scanned for the user's own entry.
        if (leaderboardTable.getVisibility() == View.GONE)
        {
            //don't show leaderboard table, still get the user's entry from the leaderboard
            if (entries != null)
            {
                for (int i = 0; i < entries.length; i++)
                {
                    Entry currentEntry = entries[i];

                    if (athleteId == currentEntry.getAthleteId())
                    {
                        myEntry = currentEntry;
                    }
                }
            }
        } else {
            if (entries == null) {
                AppLog.warn("SegmentSummaryFragment", "entries was null. Probably an error request.");
            } else {
                // Counts table rows already filled, which can run ahead of the entry index because
                // of the buffer row.
                int position = 0;
                for (int i = 0; i < entries.length; i++)
                {
                    Entry currentEntry = entries[i];

                    boolean isMine = false;
                    if (athleteId == currentEntry.getAthleteId())
                    {
                        myEntry = currentEntry;
                        isMine = true;
                    }

                    // Only the first four entries plus the user's own entry become rows, so at
                    // most four, a buffer and the user's row fill the six rows.
                    if (isMine || i < 4)
                    {
                        // the user's own row shows a fixed label instead of the athlete name
                        String name = isMine ? getString(R.string.segment_summary_fragment_logged_in_user_name) :
                                currentEntry.getAthleteName();

                        // Example: a user ranked 12 fills row 4 with the buffer and row 5 with
                        // their own entry; a user ranked 5 goes straight into the next row with no
                        // buffer.
                        if (isMine && currentEntry.getRank().intValue() > 5)
                        {
                            fillRow(position, 0, null, 0, 0, false, false, true);
                            position++;
                        }

                        //populate the row
                        fillRow(position, currentEntry.getRank().intValue(), name, (segment.getDistance()/currentEntry.getElapsedTime()),
                                currentEntry.getElapsedTime(),isMine, useStandardUnits, false);
                        position++;
                    }
                }
            }

            leaderboardTable.setVisibility(View.VISIBLE);
        }

        //last view is stats view, populate rank and best effort
        if (myEntry != null)
        {
            // Best time is set only when the user has an entry; otherwise the stat keeps its
            // earlier value.
            bestTimeStat.setStat(com.garrovik.util.DateFormatter.formatDuration(myEntry.getElapsedTime()),
                    R.string.unit_empty, R.string.label_best_time);

            rankStat.setStat(myEntry.getRank() + "/" + leaderboard.getEffort_count(), R.string.unit_empty,
                    R.string.label_current_rank);
        } else {
            // Without an entry of the user's, the rank stat shows the no-efforts message with the
            // total effort count.
            String noRankString = getString(R.string.rank_no_efforts_out_of, Integer.valueOf(leaderboard.getEffort_count()));
            rankStat.setStat(noRankString, R.string.unit_empty, R.string.label_current_rank);

        }
    }

    /**
     * Fills the preview row at position pos; the row is made visible only here, so rows never
     * filled keep the visibility the layout gives them.
     */
    private void fillRow(int pos, int rank, String athleteName, double speed, long elapsedTime, boolean isMine, boolean isStandardUnits, boolean isBuffer)
    {
        View row = rootView.findViewById(rowIds[pos]);
        boolean isKom = rank == 1;
        // Backgrounds alternate by row position, so row 0 gets the even colour.
        int rowBg = (pos % 2 == 0) ? R.color.new_table_even_bg : R.color.new_table_odd_bg;
        row.setBackgroundResource(rowBg);

        TextView rankText = (TextView)row.findViewById(R.id.segment_leaderboard_row_rank);
        TextView name = (TextView)row.findViewById(R.id.segment_leaderboard_row_name);
        TextView speedText = (TextView)row.findViewById(R.id.segment_leaderboard_row_speed);
        TextView eTime = (TextView)row.findViewById(R.id.segment_leaderboard_row_time);


        // The buffer row shows only the buffer text and blanks the other cells.
        if (isBuffer)
        {
            rankText.setText(R.string.row_buffer);
            name.setText("");
            speedText.setText("");
            eTime.setText("");
        }
        else
        {
            if (isKom)
            {
                // golden row
                rankText.setTypeface(null, Typeface.BOLD);
                name.setTypeface(null, Typeface.BOLD);
                speedText.setTypeface(null, Typeface.BOLD);
                eTime.setTypeface(null, Typeface.BOLD);

                // The rank text is cleared for rank 1, and the KOM icon appears only when that row
                // is the top row.
                rankText.setText(null);
                if (pos == 0)
                    rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_kom, 0, 0, 0);
            }
            // highlight current user
            else if (isMine)
            {
                rankText.setTypeface(null, Typeface.BOLD);
                name.setTypeface(null, Typeface.BOLD);
                speedText.setTypeface(null, Typeface.BOLD);
                eTime.setTypeface(null, Typeface.BOLD);

                rankText.setText(String.valueOf(rank));
            }
            else
            {
                rankText.setText(String.valueOf(rank));
            }

            name.setText(athleteName);

            speedText.setText(com.garrovik.util.DateFormatter.formatSpeed(speed, isRide, isStandardUnits, getResources()));
            eTime.setText(com.garrovik.util.DateFormatter.formatDuration(elapsedTime));
        }

        // show the view
        row.setVisibility(View.VISIBLE);
    }

    /**
     * The click listener is given this fragment; the frame is enabled as well as made clickable so
     * it accepts taps.
     */
    protected void enableMapClick()
    {
        mapFrame.setClickable(true);
        mapFrame.setEnabled(true);
        mapFrame.setOnClickListener(new SegmentSummaryMapClickListener(this));
    }

    /**
     * The segment is stored even when null or before the view exists; drawing waits for both to be
     * present.
     */
    public void setSegment(Segment s)
    {
        segment = s;


        if (segment != null && (rootView != null) )
        {
            populateSegment();
        }
    }

    /**
     * The leaderboard is stored even when null or before the view exists; drawing waits for both
     * to be present.
     */
    public void setLeaderboard(SegmentLeaderboard result)
    {
        leaderboard = result;

        if (leaderboard != null && (rootView != null) )
        {
            populateLeaderboard();
        }
    }
}
