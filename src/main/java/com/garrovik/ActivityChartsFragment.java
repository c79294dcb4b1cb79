/*
 * Shows one activity chart at a time (elevation, speed/pace or heart rate) with two stats beneath
 * it, and carries the chosen metric, activity, streams and ownership flag across recreation
 * through the saved-state bundle. Data arrives through setActivity and setStreams. Those calls,
 * like view creation, run a hard refresh that may switch the default metric, push data to the
 * renderer and relabel the speed tab. Tab and button choices run a soft refresh that only changes
 * the existing renderer's mode. The view updates check rootView, so calls made before onCreateView
 * or after onDestroyView only change fields.
 */
package com.garrovik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.splits.SplitFinder;
import com.garrovik.data.Activity;
import com.garrovik.data.Split;
import com.garrovik.data.Streams;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ActivityChartController;
import com.garrovik.ui.ChartMetric;
import com.garrovik.ui.StatView;
import com.garrovik.ui.StravaTabGroup;

public class ActivityChartsFragment extends StravaBaseFragment {

    private ChartMetric chartType;
    private StravaTabGroup chartTabGroup;
    private ActivityChartController chartRenderer;
    private Activity activity;
    private Streams streams;
    /**
     * Boxed so that an unknown owner (null) survives saving; null is treated like false when
     * choosing the texts and the learn-more button.
     */
    private Boolean loggedInUserActivity;
    private View rootView;
    /**
     * Set by any explicit chart choice; once true, a hard refresh no longer forces non-ride
     * activities onto the speed chart.
     */
    private boolean userSelectedChart = false;

    /**
     * The ride type string is read back by isRideType only while no Activity is set, so the speed
     * tab label and default chart can be chosen before the activity loads.
     */
    public static ActivityChartsFragment newInstance(String rideType) {
        ActivityChartsFragment fragment = new ActivityChartsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ride_type_key", rideType);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // A fresh fragment starts on the elevation chart; a recreated one takes back all four
        // saved values, any of which may be null.
        if (inState == null) {
            chartType = ChartMetric.ELEVATION;
        } else {
            chartType = (ChartMetric) inState.getSerializable(VIEW_STATE_KEY);
            activity = (Activity) inState.getSerializable(ACTIVITY_KEY);
            streams = (Streams) inState.getSerializable(STREAM_KEY);
            loggedInUserActivity = (Boolean) inState.getSerializable(IS_LOGGED_IN_USERS_ACTIVITY_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_charts_fragment, null);

        chartTabGroup = (StravaTabGroup) rootView.findViewById(R.id.chart_tab_buttons);
        chartTabGroup.setOnCheckedChangeListener(new ChartsTabGroupListener(this));
        // With streams restored from saved state the renderer is built at once; the hard refresh
        // that follows then finds it and hands it the data through setData.
        if( streams != null ) {
            createChart();
        }
        refreshChart(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putSerializable(VIEW_STATE_KEY, chartType);
        out.putSerializable(ACTIVITY_KEY, activity);
        out.putSerializable(STREAM_KEY, streams);
        out.putSerializable(IS_LOGGED_IN_USERS_ACTIVITY_KEY, loggedInUserActivity);

        super.onSaveInstanceState(out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the root nulled, later setter calls skip all view work until the view is recreated.
        rootView = null;
    }

    private static final String STREAM_KEY = "streams_key";
    private static final String ACTIVITY_KEY = "activity_key";
    private static final String VIEW_STATE_KEY = "view_state_key";
    private static final String IS_LOGGED_IN_USERS_ACTIVITY_KEY = "isLoggedInUsersActivityKey";

    public void setLoggedInUserActivity(boolean loggedInUserActivity) {
        this.loggedInUserActivity = loggedInUserActivity;
        // Only the need-data texts depend on this flag, so no chart refresh is needed; before the
        // view exists the value is stored and applied by the next updateNeedDataView.
        if(rootView != null) {
            updateNeedDataMessage();
        }
    }

    public void setStreams(Streams s) {
        streams = s;
        refreshChart(true);
    }

    public void setActivity(Activity a) {
        activity = a;
        refreshChart(true);
    }

    public void showElevationChart() {
        userSelectedChart = true;
        chartType = ChartMetric.ELEVATION;
        refreshChart(false);
    }

    public void showSpeedChart() {
        userSelectedChart = true;
        chartType = ChartMetric.SPEED;
        refreshChart(false);
    }

    /**
     * The ordinal doubles as the tab index, as in updateTabSelection; an index outside
     * ChartMetric.values() throws ArrayIndexOutOfBoundsException.
     */
    void selectChartType(int ordinal) {
        userSelectedChart = true;
        chartType = ChartMetric.values()[ordinal];
        refreshChart(false);
    }

    private void refreshChart(boolean hard) {
        updateTabSelection();
        // A hard refresh follows new data or a new view and may change the metric and push data to
        // the renderer; a soft one only switches the existing renderer's mode.
        if (hard) {

            // Non-ride activities open on speed (labelled pace) unless the user already picked a
            // chart, so a run loaded before any tab tap moves from ELEVATION to SPEED.
            if (!isRideType() && !userSelectedChart) {
                chartType = ChartMetric.SPEED;
            }

            updateChartContent();
            if (rootView != null) {
                updateTabTitle();
            }

        } else if (chartRenderer != null) {
            chartRenderer.setMode(chartType);
        }
        updateStats();
        updateNeedDataView();
    }

    private void updateNeedDataView() {
        if(rootView != null) {
            // Missing data means the heart rate chart with loaded streams that lack a heart rate
            // stream; while streams are still null the chart area stays visible.
            boolean needHeartRate = chartType == ChartMetric.HEART_RATE && streams != null && streams.getHeartrateStream() == null;
            rootView.findViewById(R.id.activity_chart_main_window).setVisibility(needHeartRate ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.activity_chart_monitor_hr).setVisibility(needHeartRate ? View.VISIBLE : View.GONE);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.activity_need_data_image);
            imageView.setImageResource(R.drawable.hr_heart_icon);
            imageView.setVisibility(View.VISIBLE);

            updateNeedDataMessage();
        }
    }

    /**
     * Needs rootView; each caller checks it first.
     */
    private void updateNeedDataMessage() {
        int title = Boolean.TRUE.equals(loggedInUserActivity) ? R.string.activity_chart_monitor_hr_title : R.string.activity_chart_monitor_hr_title_other_athlete;
        int bodyText = Boolean.TRUE.equals(loggedInUserActivity) ? R.string.activity_chart_monitor_hr_body : R.string.activity_chart_monitor_hr_body_other_athlete;
        ((TextView) rootView.findViewById(R.id.activity_need_data_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.activity_need_data_body)).setText(bodyText);
        Button needDataButton = (Button) rootView.findViewById(R.id.activity_need_data_button);
        // Only the activity's owner gets the learn-more button; for others it becomes INVISIBLE
        // and keeps its layout space.
        if(Boolean.TRUE.equals(loggedInUserActivity)) {
            needDataButton.setText(R.string.activity_chart_learn_more);
            needDataButton.setOnClickListener(new ChartsHeartRateInfoClickListener(this));
            needDataButton.setVisibility(View.VISIBLE);
        } else {
            needDataButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTabSelection() {
        if(rootView != null) {
            chartTabGroup.setCheckedTab(chartType.ordinal());
        }
    }

    private void updateStats() {
        // Needs the activity for summary values, the streams for altitude samples and the view;
        // until all three exist the stats are left as they are.
        if (activity != null && streams != null && rootView != null) {
            StatView leftStat = (StatView) rootView.findViewById(R.id.charts_bottom_left);
            StatView rightStat = (StatView) rootView.findViewById(R.id.charts_bottom_right);

            if (chartType == ChartMetric.ELEVATION) {
                leftStat.setElevationGain(activity.getElevationGain());
                // Guava's Doubles.max rejects an empty array, so a missing or empty altitude
                // stream shows 0.0 instead.
                rightStat.setMaxElevation((streams.getAltitudeStream() != null && streams.getAltitudeStream().getData() != null && streams.getAltitudeStream().getData().length > 0) ?
                        com.google.common.primitives.Doubles.max(streams.getAltitudeStream().getData()) : 0.0);
            } else if (chartType == ChartMetric.SPEED) {
                if (activity.isRideType()) {
                    leftStat.setAverageSpeed(activity.getAverageSpeed());
                    rightStat.setMaxSpeed(activity.getMaximumSpeed());
                } else {
                    // For non-ride activities the left stat gets distance divided by moving time
                    // rather than the stored average speed.
                    leftStat.setAveragePace(activity.getDistance() / activity.getMovingTime());
                    // The splits are requested in the unit system from the user's preference; a
                    // null result or a Double.MAX_VALUE average speed leaves the right stat
                    // unchanged.
                    Split mostInterestingSplit = SplitFinder.findBest(activity.getSplits(StravaPreference.isStandardUnits()));
                    if (mostInterestingSplit != null) {
                        double mostInterestingPace = mostInterestingSplit.getAverageSpeed();
                        if (mostInterestingPace != Double.MAX_VALUE) {
                            rightStat.setFastestSplit(mostInterestingPace);
                        }
                    }
                }
            } else {
                leftStat.setAverageHeartRate(activity.getAverageHeartRate());
                rightStat.setMaxHeartRate(activity.getMaximumHeartRate());
            }
        }
    }

    private void updateChartContent() {
        // The renderer is created on the first hard refresh that has both streams and a view;
        // later ones only replace its data and mode.
        if (streams != null && rootView != null) {
            if (chartRenderer == null) {
                createChart();
            } else {
                chartRenderer.setData(activity, streams, chartType);
            }
        }
    }

    private void updateTabTitle() {
        // Only the speed tab's label varies: speed for rides, pace otherwise.
        String speedLabel = isRideType() ?
                getResources().getString(R.string.activity_charts_speed) :
                getResources().getString(R.string.activity_charts_pace);
        chartTabGroup.setTabText(ChartMetric.SPEED.ordinal(), speedLabel);
    }

    private boolean isRideType() {
        // Prefers the loaded activity; before it arrives the type string passed to newInstance
        // decides.
        return activity == null ? Activity.isNotFootType(getArguments().getString("ride_type_key")) : activity.isRideType();
    }

    private void createChart() {
        // Needs rootView, which callers check or which onCreateView has just set; hiding the
        // progress view marks that chart data has arrived.
        chartRenderer = new ActivityChartController(isRideType(), activity, streams, getActivity(), chartType);
        FrameLayout chartFrame = (FrameLayout) rootView.findViewById(R.id.chart_frame);
        chartRenderer.addViewTo(chartFrame);
        rootView.findViewById(R.id.chart_progress).setVisibility(View.GONE);
    }

}
