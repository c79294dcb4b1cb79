/*
 * Builds the rows of both tabs from one Activity. setActivity may arrive before or after the view
 * exists, so the activity is stored in a field. onCreateView binds it again once rootView is set,
 * and onDestroyView clears rootView so that later calls only store it. Binding clears the effort
 * list and the split rows first, so repeated calls replace rows instead of adding to them. Effort
 * rows carry their Effort as tag and split rows their Split, which is what the shared click
 * listeners read.
 */
package com.garrovik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garrovik.data.Activity;
import com.garrovik.data.BestEffort;
import com.garrovik.data.Effort;
import com.garrovik.data.Split;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.HorizontalPercentageView;
import com.garrovik.ui.StravaTabGroup;
import com.garrovik.util.DateFormatter;

/**
 * Achievements page of one activity. Its tabs flip between the segment efforts, each opening its
 * segment, followed by the best efforts, and the splits table, whose rows toggle a detail overlay.
 */
public class ActivityAchievementsSegmentsFragment extends StravaBaseFragment {

    /** Children in tab order: 0 segment efforts, 1 splits. */
    ViewFlipper viewFlipper;
    /**
     * Kept so that onCreateView can bind an activity that was set while no view existed.
     */
    Activity activity;
    /**
     * Non-null only between onCreateView and onDestroyView; every bind checks it first.
     */
    View rootView;
    /**
     * Read from the activity at each bind; it decides whether the heart rate column is collapsed.
     */
    boolean hasHeartRate;
    private StravaTabGroup tabGroup;
    /**
     * One listener serves every segment effort row; it tells rows apart by their Effort tag.
     */
    private final View.OnClickListener effortClickListener = new SegmentEffortClickListener(this);

    /**
     * The ride type goes only into the arguments bundle, under "ride_type_key".
     */
    public static ActivityAchievementsSegmentsFragment newInstance(String rideType) {
        ActivityAchievementsSegmentsFragment fragment = new ActivityAchievementsSegmentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ride_type_key", rideType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout root's parent-dependent layout params are not
        // applied against the container.
        rootView = inflater.inflate(R.layout.activity_achievements_segments_fragment, null);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.activity_achievements_flipper);
        tabGroup = (StravaTabGroup) rootView.findViewById(R.id.activity_achievements_tabs);
        tabGroup.setOnCheckedChangeListener(new AchievementsTabListener(this));
        rootView.findViewById(R.id.activity_achievements_learn_more).setOnClickListener(new SegmentsLearnMoreClickListener(this));
        // Binds whatever activity arrived before the view existed, or the one kept when the view
        // was recreated.
        setActivity(activity);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView gone, setActivity only stores the activity and showAchievements does
        // nothing.
        rootView = null;
    }

    /** Stores the activity; the rows are built only while the view exists. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // A null activity is stored as well, but it leaves any rows already built in place.
        if (rootView == null || activity == null) {
            return;
        }
        hasHeartRate = activity.hasHeartRate();
        bindEfforts();
        bindSplits();
    }

    /** Turns to the segment efforts tab. */
    public void showAchievements() {
        if (rootView != null) {
            // tabGroup is set in onCreateView together with rootView, so it is non-null whenever
            // rootView is.
            tabGroup.setCheckedTab(0);
        }
    }

    private void bindEfforts() {
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.activity_achievements_efforts);
        // Clears the rows of an earlier bind, best efforts included, before adding new ones.
        list.removeAllViews();
        Effort[] efforts = activity.getSegmentEfforts();
        // A null array and an empty array are handled the same way: the no-efforts message shows
        // and no segment rows are added.
        boolean empty = efforts == null || efforts.length == 0;
        rootView.findViewById(R.id.activity_achievements_no_efforts).setVisibility(empty ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (!empty) {
            for (Effort effort : efforts) {
                View row = addEffortRow(inflater, list, effort);
                // The click listener reads the Effort from this tag.
                row.setTag(effort);
                row.setOnClickListener(effortClickListener);
            }
        }
        // Best efforts carry the summary's achievement icon and open nothing.
        BestEffort[] bestEfforts = activity.getBestEfforts();
        // Best efforts are added whether or not there are segment efforts, so they can appear
        // under the no-efforts message.
        if (bestEfforts != null) {
            for (BestEffort effort : bestEfforts) {
                ImageView icon = (ImageView) addEffortRow(inflater, list, effort).findViewById(R.id.activity_achievements_effort_icon);
                icon.setImageResource(ActivitySummaryFragment.getAchievementIcon(effort));
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one row and adds it to the list before returning it, so callers only decorate it.
     */
    private View addEffortRow(LayoutInflater inflater, ViewGroup list, Effort effort) {
        View row = inflater.inflate(R.layout.activity_achievements_effort_row, list, false);
        ((TextView) row.findViewById(R.id.activity_achievements_effort_name)).setText(effort.getDisplayName(getResources()));
        ((TextView) row.findViewById(R.id.activity_achievements_effort_time)).setText(DateFormatter.formatDuration(effort.getElapsedTime()));
        TextView rank = (TextView) row.findViewById(R.id.activity_achievements_effort_rank);
        // The overall rank wins over the PR rank: KOM rank 3 with PR rank 1 shows the overall
        // line. Both at 0 or below leave the rank empty.
        if (effort.getKOMRank() > 0) {
            rank.setText(getString(R.string.activity_achievements_overall_rank, effort.getKOMRank()));
        } else if (effort.getPRRank() > 0) {
            rank.setText(getString(R.string.activity_achievements_pr_rank, effort.getPRRank()));
        } else {
            rank.setText(null);
        }
        list.addView(row);
        return row;
    }

    private void bindSplits() {
        TableLayout table = (TableLayout) rootView.findViewById(R.id.activity_achievements_splits_table);
        // The first child is the header row.
        table.removeViews(1, table.getChildCount() - 1);
        // Hides any open detail overlay, since the row it described is about to be replaced.
        rootView.findViewById(R.id.activity_details_splits_overlay).setVisibility(View.INVISIBLE);
        // The same unit choice drives the distance header, the split list requested and the pace
        // text, so all three agree.
        boolean standardUnits = StravaPreference.isStandardUnits();
        ((TextView) rootView.findViewById(R.id.activity_achievements_splits_header_distance))
                .setText(standardUnits ? R.string.unit_caps_mile_long : R.string.unit_caps_km);
        // Column 5 collapses when the activity has no heart rate.
        table.setColumnCollapsed(5, !hasHeartRate);
        Split[] splits = activity.getSplits(standardUnits);
        // With no splits, the table keeps only its header.
        if (splits == null) {
            return;
        }
        // Bar scales: the slowest pace in seconds per km, the largest climb or drop, the highest
        // heart rate.
        double maxPace = 0;
        // Elevation and heart rate scales start at 1, not 0, so all-flat splits or absent heart
        // rate still give a nonzero max. Pace starts at 0, because any real pace exceeds it.
        double maxElevation = 1;
        double maxHeartRate = 1;
        for (Split split : splits) {
            // With speed in metres per second, 2.5 m/s gives 400 s/km and 4 m/s gives 250, so
            // maxPace is 400 and the slower split fills its bar.
            maxPace = Math.max(maxPace, 1000 / split.getAverageSpeed());
            // The absolute value lets a drop set the scale as well; the bar itself receives the
            // signed difference at setValue.
            maxElevation = Math.max(maxElevation, Math.abs(split.getElevationDifference()));
            maxHeartRate = Math.max(maxHeartRate, split.getAverageHeartrate());
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A new listener per table, since it keeps the overlay of the view it first sees.
        View.OnClickListener splitClickListener = new SplitRowClickListener(this);
        for (Split split : splits) {
            View row = inflater.inflate(R.layout.activity_details_splits_row, table, false);
            ((TextView) row.findViewById(R.id.activity_details_splits_row_distance)).setText(String.valueOf(split.getSplit()));
            ((TextView) row.findViewById(R.id.activity_details_splits_row_pace)).setText(
                    DateFormatter.formatPace(split.getAverageSpeed(), standardUnits, getResources()));
            HorizontalPercentageView paceBar = (HorizontalPercentageView) row.findViewById(R.id.activity_details_splits_row_pace_bar);
            paceBar.setMax(maxPace);
            // Same formula as the scan, so the slowest split's bar reaches exactly its max.
            paceBar.setValue(1000 / split.getAverageSpeed());
            HorizontalPercentageView elevation = (HorizontalPercentageView) row.findViewById(R.id.activity_details_splits_row_elev);
            elevation.setMax(maxElevation);
            elevation.setValue(split.getElevationDifference());
            HorizontalPercentageView heartRate = (HorizontalPercentageView) row.findViewById(R.id.activity_details_splits_row_hr);
            heartRate.setMax(maxHeartRate);
            heartRate.setValue(split.getAverageHeartrate());
            // The split click listener reads the Split from this tag.
            row.setTag(split);
            row.setOnClickListener(splitClickListener);
            table.addView(row);
        }
    }
}
