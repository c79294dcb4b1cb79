/*
 * Shows an activity's pace or power zone breakdown, or a panel asking for more data or for
 * premium. The setters for activity, zones and the logged-in-user flag, plus view creation, all
 * lead into refreshData and refreshChart. Those call selectZoneType, which picks a ZoneMode from
 * the zones, the activity and the user's premium state and sets up the matching views. For the two
 * chart modes, refreshChart then fills the chart, the basis caption and the bottom stats. Saved
 * state keeps the activity, zones and flag across recreation, and onDestroyView clears view
 * references so later refresh calls do nothing until a new view exists.
 */
package com.garrovik;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Activity;
import com.garrovik.data.ActivityType;
import com.garrovik.data.RacepaceDistance;
import com.garrovik.data.Zones;
import com.garrovik.run.R;
import com.garrovik.ui.LabelledItem;
import com.garrovik.ui.PaceZoneBarChart;
import com.garrovik.ui.PowerZonesChart;
import com.garrovik.ui.StatView;
import com.garrovik.ui.TabLikeTitle;
import com.garrovik.ui.ZoneButtons;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;

import java.util.List;

public class ActivityPacePowerZonesFragment extends StravaBaseFragment {
    PaceZoneBarChart paceChart;
    ZoneButtons zoneButtons;
    protected Activity activity;
    protected Zones zones;
    private StatView bottomLeftStat;
    private StatView bottomRightStat;
    private TabLikeTitle topTitle;
    private PowerZonesChart powerChart;
    private TextView basisText;
    /**
     * Boxed so that null can mean "not yet set"; updateBasisText does nothing while it is null,
     * and setLoggedInUsersActivity treats null as a change.
     */
    private Boolean loggedInUsersActivity;
    /**
     * Current display mode, chosen by selectZoneType; stays null until a mode has been selected,
     * and showNeedPremium can also set it.
     */
    private ZoneMode zoneType;
    private View progressBar;
    private ViewGroup rootView;
    /**
     * Both listeners are built once for this fragment and shared by the basis caption and the
     * need-data button, so attaching them again only swaps references.
     */
    private final View.OnClickListener powerClickListener = new PacePowerZonesProfileClickListener(this);
    private final View.OnClickListener paceClickListener = new PowerZonesProfileClickListener(this);

    public ActivityPacePowerZonesFragment() {
    }

    /**
     * The ride type stored under "ride_type_key" is read back only by showNeedPremium to pick pace
     * or power upsell content.
     */
    public static ActivityPacePowerZonesFragment newInstance(String str) {
        ActivityPacePowerZonesFragment activityPacePowerZonesFragment = new ActivityPacePowerZonesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ride_type_key", str);
        activityPacePowerZonesFragment.setArguments(bundle);
        return activityPacePowerZonesFragment;
    }

    /**
     * Does nothing unless zones, mode, ownership flag and basisText are all known; basisText is
     * looked up only for the pace and power modes, so other modes leave the caption untouched.
     */
    private void updateBasisText(Zones zones) {
        if (zones != null && zoneType != null && loggedInUsersActivity != null && basisText != null) {
            basisText.setVisibility(View.VISIBLE);
            switch (zoneType) {
                case POWER:
                    String basisTextValue;
                    // Sensor-based power takes priority over ownership, so even the owner gets a
                    // caption with no click listener in this case.
                    if (zones.getPowerZone().getSensorBased()) {
                        basisTextValue = getResources().getString(R.string.activity_pace_power_zones_fragment_based_on_power_meter);
                        basisText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_power_icon, 0);
                        basisText.setOnClickListener(null);
                    } else if (Boolean.TRUE.equals(loggedInUsersActivity)) {
                        basisTextValue = getResources().getString(R.string.activity_pace_power_zones_fragment_based_on_weight, DateFormatter.formatWeight(getResources(), zones.getPowerZone().getAthleteWeight()));
                        basisText.setOnClickListener(powerClickListener);
                        basisText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon, 0);
                        basisText.setBackgroundResource(R.drawable.graph_ruler_background_selectable);
                    } else {
                        basisTextValue = getResources().getString(R.string.activity_pace_power_zones_fragment_based_on_weight_average);
                        basisText.setOnClickListener(null);
                        basisText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        basisText.setBackgroundResource(R.color.graph_ruler_background_color);
                    }
                    basisText.setText(basisTextValue);
                    break;
                case PACE:
                    String basisTextPace;
                    if (Boolean.TRUE.equals(loggedInUsersActivity)) {
                        // The sample race distance is truncated to an int before lookup, so for
                        // example 5000.9 becomes 5000.
                        int raceDistance = (int) zones.getPaceZone().getSampleRaceDistance();
                        basisTextPace = getResources().getString(
                                R.string.activity_pace_power_zones_fragment_based_on_race_time,
                                RacepaceDistance.getDisplayStringFromMeters(getResources(), raceDistance),
                                DateFormatter.formatDuration(zones.getPaceZone().getSampleRaceTime()));
                        basisText.setOnClickListener(paceClickListener);
                        basisText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon, 0);
                        basisText.setBackgroundResource(R.drawable.graph_ruler_background_selectable);
                    } else {
                        basisTextPace = getResources().getString(R.string.activity_pace_power_zones_fragment_based_on_race_time_average);
                        basisText.setOnClickListener(null);
                        basisText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        basisText.setBackgroundResource(R.color.graph_ruler_background_color);
                    }
                    basisText.setText(basisTextPace);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Selects the appropriate zone type from the zones, the activity and the premium state.
     * It then sets up the views for that zone type (pace, power, premium without data, or not premium).
     *
     * @return false if no zone type could be selected, true otherwise.
     */
    private boolean selectZoneType() {
        // Power wins when both zone kinds exist; PREMIUM_NO_DATA needs a non-null activity because
        // showNeedDataState reads its type.
        if (zones != null) {
            if (zones.getPowerZone() != null) {
                zoneType = ZoneMode.POWER;
            } else if (zones.getPaceZone() != null) {
                zoneType = ZoneMode.PACE;
            } else {
                if (activity == null) {
                    return false;
                }
                zoneType = ZoneMode.PREMIUM_NO_DATA;
            }
        } else {
            // With no zones yet, a premium user gets false and nothing is shown, while a
            // non-premium user is moved straight to the upsell state.
            if (getStravaApp().getUser().isPremium()) {
                return false;
            } else {
                zoneType = ZoneMode.NOT_PREMIUM;
            }
        }
        switch (zoneType) {
            case POWER:
                basisText = (TextView) rootView.findViewById(R.id.activity_pace_power_zones_fragment_basis_text);
                rootView.findViewById(R.id.activity_need_premium).setVisibility(View.GONE);
                rootView.findViewById(R.id.activity_need_data).setVisibility(View.GONE);
                rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart_body).setVisibility(View.VISIBLE);

                topTitle.setTitle(R.string.activity_pace_power_zones_fragment_power_header);
                // The power chart is built only once per view and reused on later refreshes;
                // clearing paceChart makes the pace branch rebuild its chart if the mode switches
                // back.
                if (powerChart == null) {
                    powerChart = new PowerZonesChart(getActivity());
                    FrameLayout container = (FrameLayout) rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart);
                    container.setVisibility(View.VISIBLE);
                    container.removeAllViews();
                    container.addView(powerChart);

                    paceChart = null;
                }
                break;
            case PACE:
                basisText = (TextView) rootView.findViewById(R.id.activity_pace_power_zones_fragment_basis_text);
                rootView.findViewById(R.id.activity_need_premium).setVisibility(View.GONE);
                rootView.findViewById(R.id.activity_need_data).setVisibility(View.GONE);
                rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart_body).setVisibility(View.VISIBLE);

                topTitle.setTitle(R.string.activity_pace_power_zones_fragment_pace_header);
                // Built only on the first pace refresh: the chart replaces the container content
                // and a ZoneButtons row is appended below it, with callbacks from chart and
                // buttons linking the two.
                if (paceChart == null) {
                    paceChart = new PaceZoneBarChart(getActivity());
                    FrameLayout container = (FrameLayout) rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart);
                    container.removeAllViews();
                    container.setVisibility(View.VISIBLE);
                    container.addView(paceChart);
                    zoneButtons = new ZoneButtons(getActivity());

                    // Full width, wrap-content height and zero weight, so the buttons take only
                    // the height they need.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart_linear_container);
                    linearLayout.addView(zoneButtons, params);

                    paceChart.setZoneSelectedCallback(new PowerZonesPowerListener(this));
                    zoneButtons.setButtonSelectedCallback(new PowerZonesPaceListener(this));
                }
                break;
            case PREMIUM_NO_DATA:
                // Only an explicit TRUE counts as the owner's activity; null or FALSE hides the
                // button.
                showNeedDataState(Boolean.TRUE.equals(this.loggedInUsersActivity));
                break;
            case NOT_PREMIUM:
                // Has no break and falls through into the default case, which does nothing.
                showNeedPremium();
            default:
                break;
        }

        return true;
    }

    /**
     * Callers must guarantee that activity is non-null; selectZoneType returns false earlier when
     * it is null.
     */
    private void showNeedDataState(boolean isLoggedInusersActivity) {
        rootView.findViewById(R.id.activity_pace_power_zones_fragment_chart_body).setVisibility(View.GONE);
        rootView.findViewById(R.id.activity_need_premium).setVisibility(View.GONE);
        rootView.findViewById(R.id.activity_need_data).setVisibility(View.VISIBLE);
        TextView needDataTitle = (TextView) rootView.findViewById(R.id.activity_need_data_title);
        TextView needDataText = (TextView) rootView.findViewById(R.id.activity_need_data_body);
        needDataTitle.setText(R.string.activity_pace_power_zones_need_data_header);

        Button dataButton = (Button) rootView.findViewById(R.id.activity_need_data_button);
        if (isLoggedInusersActivity) {
            dataButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between owner and non-owner.
            dataButton.setVisibility(View.INVISIBLE);
        }
        // Run activities get pace wording, graphic and listener; every other type gets the power
        // versions.
        if (activity.getActivityType() == ActivityType.RUN) {
            topTitle.setTitle(R.string.activity_pace_power_zones_fragment_pace_header);
            ImageView bgImage = (ImageView) rootView.findViewById(R.id.activity_need_data_text_bg_image);
            bgImage.setImageResource(R.drawable.pace_info_graph);
            needDataText.setText(R.string.activity_pace_power_zones_need_data_pace_text);
            dataButton.setText(R.string.activity_pace_power_zones_need_data_pace_button);
            dataButton.setOnClickListener(paceClickListener);
        } else {
            topTitle.setTitle(R.string.activity_pace_power_zones_fragment_power_header);
            ImageView bgImage = (ImageView) rootView.findViewById(R.id.activity_need_data_text_bg_image);
            bgImage.setImageResource(R.drawable.power_info_graph);
            needDataText.setText(R.string.activity_pace_power_zones_need_data_power_text);
            dataButton.setText(R.string.activity_pace_power_zones_need_data_power_button);
            dataButton.setOnClickListener(powerClickListener);
        }
    }

    /**
     * The mode is recorded even with no view, so a later refreshChart still sees NOT_PREMIUM; the
     * views are changed only while the root view exists.
     */
    public void showNeedPremium() {
        this.zoneType = ZoneMode.NOT_PREMIUM;
        if (this.rootView != null) {
            this.progressBar.setVisibility(View.GONE);
            final ViewGroup viewGroup = this.rootView;
            viewGroup.findViewById(R.id.activity_pace_power_zones_fragment_chart_body).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.activity_need_data).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.activity_need_premium).setVisibility(View.VISIBLE);
            // The panel's own title is hidden and the premium title goes into the top tab title
            // instead.
            viewGroup.findViewById(R.id.activity_need_premium_title).setVisibility(View.GONE);
            ((TabLikeTitle) viewGroup.findViewById(R.id.activity_pace_power_zones_top_text)).setTitle(R.string.activity_need_premium_title);
            final int paceTextRes = R.string.activity_need_premium_pace_text;
            final String string = this.getArguments().getString("ride_type_key");
            int upsellTextRes;
            // Foot types (isNotFootType false) get pace text, the pace tracking event, the "pace"
            // label and the pace image; all other types get the power set.
            if (!Activity.isNotFootType(string)) {
                upsellTextRes = paceTextRes;
            }
            else {
                upsellTextRes = R.string.activity_need_premium_power_text;
            }
            ActivityUtils.bindNeedPremiumView(this.rootView, this.getActivity(), this.getStravaApp().getUser(), upsellTextRes, -1 , 0, (!Activity.isNotFootType(string)) ? TrackingEvent.UPSELL_PACE_CLICK : TrackingEvent.UPSELL_POWER_CLICK, (!Activity.isNotFootType(string)) ? "pace" : "power", (!Activity.isNotFootType(string)) ? R.drawable.premium_pace_analysis_upsell : R.drawable.premium_power_analysis_upsell);
        }
    }

    /**
     * Synchronized with refreshChart; runs only when view, activity and zones are all present and
     * a mode could be chosen, updating the stats before the chart.
     */
    public synchronized void refreshData() {
        if (rootView != null && activity != null && zones != null && selectZoneType()) {
            updateStats();
            if (zones != null) {
                refreshChart();
            }
        }
    }

    private void updateStats() {
        // Only the two chart modes fill the bottom stats; the upsell and need-data modes leave
        // them unchanged.
        switch (this.zoneType) {
            case POWER:
                bottomLeftStat.setEnergyOutput(activity.getKilojoules());
                bottomRightStat.setAveragePower(activity.getAverageWatts());
                return;
            case PACE:
                // Average pace is distance divided by moving time, for example 10000 and 2500 give
                // 4.
                bottomLeftStat.setAveragePace(activity.getDistance() / activity.getMovingTime());
                bottomRightStat.setDistance(activity.getDistance());
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values are restored before inflation so the refresh calls below can use them right
        // away.
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            activity = (Activity) savedInstanceState.getSerializable("activity_key");
            zones = (Zones) savedInstanceState.getSerializable("zones_key");
            loggedInUsersActivity = (Boolean) savedInstanceState.getSerializable("isLoggedInUsersActivityKey");
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_pace_power_zones_fragment, null);
        bottomLeftStat = (StatView) rootView.findViewById(R.id.activity_pace_power_zones_bottom_left_stat);
        bottomRightStat = (StatView) rootView.findViewById(R.id.activity_pace_power_zones_bottom_right_stat);
        topTitle = (TabLikeTitle) rootView.findViewById(R.id.activity_pace_power_zones_top_text);
        progressBar = rootView.findViewById(R.id.activity_pace_power_zones_progress_bar);

        // refreshData needs the zones, while refreshChart also covers the non-premium case where
        // zones are still null, so both are called.
        refreshData();
        refreshChart();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Activity and Zones are stored as Serializable, so both must stay serializable for this
        // to work.
        outState.putSerializable("zones_key", zones);
        outState.putSerializable("activity_key", activity);
        outState.putSerializable("isLoggedInUsersActivityKey", loggedInUsersActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView makes every later refresh a no-op until onCreateView runs again, and
        // clearing the charts forces them to be rebuilt into the new view.
        super.onDestroyView();
        powerChart = null;
        paceChart = null;
        zoneButtons = null;
        rootView = null;
    }

    public void setLoggedInUsersActivity(boolean loggedInUsersActivity) {
        // The parameter is unboxed for the comparison; the chart is redrawn only on the first
        // value or a real change, so repeating the same value costs nothing.
        if (this.loggedInUsersActivity == null || this.loggedInUsersActivity != loggedInUsersActivity) {
            this.loggedInUsersActivity = loggedInUsersActivity;
            refreshChart();
        }
    }

    /**
     * Only the chart is refreshed here; the bottom stats are still updated through refreshChart's
     * final updateStats call.
     */
    public void setZones(Zones zones) {
        this.zones = zones;
        refreshChart();
    }

    /**
     * Setting the activity may be what completes refreshData's preconditions, so both refresh
     * paths run.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        refreshData();
        refreshChart();
    }

    /**
     * Synchronized because refreshData and the setters can call it repeatedly; selectZoneType runs
     * first on every call and may rebuild views or switch panels.
     */
    public synchronized void refreshChart() {

        if (rootView != null && selectZoneType()) {
            if (ZoneMode.PACE.equals(zoneType) || ZoneMode.POWER.equals(zoneType)) {
                switch (zoneType) {
                    case POWER:
                        // Without an activity there is no moving time, so it returns early,
                        // leaving the progress bar up and skipping updateStats.
                        if (activity == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        powerChart.setZone(zones.getPowerZone(), activity.getMovingTime());
                        updateBasisText(zones);
                        break;
                    case PACE:
                        if (activity == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        paceChart.setZone(zones.getPaceZone(), activity.getMovingTime());

                        // Guava creates the list of button labels, filled in the same order as the
                        // distribution buckets.
                        List<LabelledItem> ruleSeries = com.google.common.collect.Lists.newArrayList();
                        Zones.Zone.DistributionBucket[] distributionBuckets = zones.getPaceZone().getDistributionBuckets();
                        TypedArray paceZoneColors = getResources().obtainTypedArray(R.array.pace_zone_colors);
                        // Builds one LabelledItem per distribution bucket, in bucket order, and
                        // hands the list to the zone buttons.
                        for (int i = 0, distributionBucketsLength = distributionBuckets.length; i < distributionBucketsLength; i++) {
                            Zones.Zone.DistributionBucket distributionBucket = distributionBuckets[i];
                            int color;
                            // Buckets beyond the configured colors reuse the last color
                            if (i >= paceZoneColors.length()) {
                                color = paceZoneColors.getColor(paceZoneColors.length() - 1, Color.BLACK);
                            } else {
                                color = paceZoneColors.getColor(i, Color.BLACK);
                            }
                            LabelledItem ruleSerie = new LabelledItem(color);
                            // The chart writes each bucket's label text into the item, and the
                            // item already carries its color.
                            paceChart.bindButtonLabels(distributionBucket, ruleSerie);
                            ruleSeries.add(ruleSerie);
                        }
                        zoneButtons.setButtonInformation(ruleSeries);
                        updateBasisText(zones);
                        break;
                    default:
                        break;
                }
            } else if (ZoneMode.NOT_PREMIUM.equals(zoneType)) {
                // NOT_PREMIUM can be reached with null zones, so the spinner is hidden here as
                // well; PREMIUM_NO_DATA leaves it as it is.
                progressBar.setVisibility(View.GONE);
            }
            // Reached for every mode once selectZoneType succeeds, but only the pace and power
            // modes change the stats.
            updateStats();
        }

    }
}
