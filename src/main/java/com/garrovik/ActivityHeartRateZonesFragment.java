/*
 * Shows the heart rate breakdown of an activity: a donut of time per zone, zone buttons,
 * points-in-red views, a suffer score with a label and a max-HR note. Without zone data it shows a
 * need-data panel, or a premium upsell for non-premium users. setZones drives this: it stores the
 * zones and, once the view exists, picks one of three panels, binds its views and fills them.
 * Zones and the ownership flag are saved in the bundle and reapplied in onCreateView, and
 * setLoggedInUser reruns setZones when the flag changes. updateZoneBucket fills the info bubble
 * for one zone from the total time that setZones took from the donut chart.
 */
package com.garrovik;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Zones;
import com.garrovik.data.Zones.Zone;
import com.garrovik.data.Zones.Zone.DistributionBucket;
import com.garrovik.run.R;
import com.garrovik.ui.HRZoneDonutChartView;
import com.garrovik.ui.HRZonePointsInRedNumberView;
import com.garrovik.ui.HRZonePointsInRedView;
import com.garrovik.ui.LabelledItem;
import com.garrovik.ui.ZoneButtons;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;

import java.util.List;

public class ActivityHeartRateZonesFragment extends StravaBaseFragment {

    /**
     * The three panels that share the screen; hideOtherPanels hides all but the one being shown.
     */
    private final int[] panelIds = {R.id.activity_heart_rate_zones_suffer_score_panel, R.id.activity_need_data, R.id.activity_need_premium};
    /**
     * Null until data arrives; its heart rate zone may be null too, which leads to the need-data
     * or premium panel.
     */
    protected Zones zones;
    HRZoneDonutChartView donutChart;
    ZoneButtons zoneButtons;
    private View rootView;
    private TextView zoneInfoText;
    private TextView timeInfoText;
    private TextView percentInfoText;
    private HRZonePointsInRedView pointsInRedView;
    private HRZonePointsInRedNumberView pointsInRedNumberView;
    private TextView maxHrText;
    private Boolean loggedInUser;
    /**
     * Total time over all buckets as returned by the donut chart; it is the denominator of the
     * percentage in updateZoneBucket and stays 0 until zones with a heart rate zone are shown.
     */
    private int totalTime = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Saved state is read here, just before the view is rebuilt, so setZones below can fill
        // the new view from it.
        if (savedInstanceState != null) {
            zones = (Zones) savedInstanceState.getSerializable(ZONE_KEY);
            loggedInUser = (Boolean) savedInstanceState.getSerializable(IS_LOGGED_IN_USERS_ACTIVITY_KEY);
        }

        rootView = inflater.inflate(R.layout.activity_heart_rate_zones_fragment, null);

        // Zones set before the view existed, or restored above, are applied now.
        if(zones != null) {
            setZones(zones);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putSerializable(ZONE_KEY, zones);
        out.putSerializable(IS_LOGGED_IN_USERS_ACTIVITY_KEY, loggedInUser);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private static final String ZONE_KEY = "zone_key";
    private static final String IS_LOGGED_IN_USERS_ACTIVITY_KEY = "isLoggedInUsersActivityKey";

    public void setLoggedInUser(boolean loggedInUser) {
        // Because ! binds to booleanValue() before ==, the test means old differs from new;
        // repeating the current value does nothing, and the first call always applies.
        if( this.loggedInUser == null || ! this.loggedInUser.booleanValue() == loggedInUser ) {
            this.loggedInUser = loggedInUser;
            // Both calls do nothing until views are bound: updateMaxHrText returns while maxHrText
            // is null, and setZones only stores the zones while rootView is null.
            updateMaxHrText(zones);
            if( zones != null ) {
                setZones(zones);
            }
        }
    }

    private void hideOtherPanels(int keepId) {
        for (int id : panelIds) {
            if (id != keepId) {
                // Panels that are not yet in the view tree give a null lookup and are skipped.
                View v = rootView.findViewById(id);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    // Shows the stub (or the already inflated panel) and hides the other panels; returns whether a panel was shown.
    private boolean showPanel(int inflateId, int showId) {
        hideOtherPanels(showId);
        View panel = rootView.findViewById(inflateId);
        if (panel == null) {
            panel = rootView.findViewById(showId);
        }
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private void initSufferScoreViews() {
        // Runs on every setZones call that has a heart rate zone and rebinds all view fields; if
        // no panel is found the fields keep their earlier values.
        if (showPanel(R.id.stub_activity_heart_rate_zones_suffer_score, R.id.activity_heart_rate_zones_suffer_score_panel)) {
            donutChart = (HRZoneDonutChartView) rootView.findViewById(R.id.activity_heart_rate_zones_donut);
            pointsInRedView = (HRZonePointsInRedView) rootView.findViewById(R.id.activity_heart_rate_zones_pir);
            pointsInRedNumberView = (HRZonePointsInRedNumberView) rootView.findViewById(R.id.activity_heart_rate_zones_pir_number);

            // The three custom views get the screen density from the display metrics of the
            // hosting activity.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            donutChart.setDensity(dm.densityDpi);
            pointsInRedView.setDensity(dm.densityDpi);
            pointsInRedNumberView.setDensity(dm.densityDpi);

            zoneInfoText = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_info_bubble_zone);
            timeInfoText = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_info_bubble_time);
            percentInfoText = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_info_bubble_percent);

            zoneButtons = (ZoneButtons) rootView.findViewById(R.id.activity_heart_rate_zones_fragment_zones);
            zoneButtons.setButtonSelectedCallback(new HeartRateZonesPrimaryListener(this));

            donutChart.setZoneSelectedCallback(new HeartRateZonesSecondaryListener(this));

            maxHrText = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_max_hr);
        }
    }

    private String zoneLabel(int zoneNum) {
        // Buckets are numbered from 0 but shown from 1, so index 2 becomes z3.
        return "z" + (zoneNum + 1);
    }

    final void updateZoneBucket(int zoneNum/*base 0*/) {
        if (zones != null) {
            // zoneNum must index an existing bucket, and the bubble text views must already be
            // bound by initSufferScoreViews.
            DistributionBucket bucket = zones.getHeartRateZone().getDistributionBuckets()[zoneNum];
            zoneInfoText.setText(zoneLabel(zoneNum));
            timeInfoText.setText(DateFormatter.formatDuration(bucket.getTime()));
            // The percentage is truncated to an int: a bucket time of 90 out of a 600 total gives
            // 15%, and 100 out of 300 gives 33%.
            int percent = (int) (100.0 * ((double) bucket.getTime() / (double) totalTime));
            percentInfoText.setText(percent + "%");
        }
    }

    public void showNeedPremium() {
        if (rootView != null) {
            // Loading is over whichever panel ends up shown, so the progress indicator is hidden
            // before the upsell appears.
            rootView.findViewById(R.id.activity_heart_rate_zones_fragment_zones_progress).setVisibility(View.GONE);
        }
        if (showPanel(R.id.stub_activity_heart_rate_zones_need_premium, R.id.activity_need_premium)) {
            // The upsell is bound only when its panel was found; the other arguments pick the
            // heart rate text, example value, image and click tracking event.
            ActivityUtils.bindNeedPremiumView(rootView, getActivity(), getStravaApp().getUser(), R.string.activity_need_premium_hr_text, R.string.premium_suffer_score_example_value,
                    1, TrackingEvent.UPSELL_HEARTRATE_CLICK, "heart rate", R.drawable.premium_suffer_score_upsell);
        }
    }

    public void setZones(Zones z) {
        this.zones = z;
        if (rootView != null) {
            rootView.findViewById(R.id.activity_heart_rate_zones_fragment_zones_progress).setVisibility(View.GONE);
            // A Zones object without a heart rate zone is handled like no zones at all.
            Zone zone = zones == null ? null : zones.getHeartRateZone();
            if (zones != null && zone != null) {
                initSufferScoreViews();
                updateMaxHrText(zones);

                // updateBuckets returns the index of the button to select first and the total
                // time, which is kept for updateZoneBucket.
                Pair<Integer, Integer> defaultButtonAndTotalTime = donutChart.updateBuckets(zone);
                totalTime = defaultButtonAndTotalTime.second;

                pointsInRedView.setZones(zone);

                List<LabelledItem> buttonInfo = com.google.common.collect.Lists.newArrayList();
                // Colours are taken from a resource array by bucket position, with black as the
                // default passed to getColor.
                TypedArray colors = getResources().obtainTypedArray(R.array.heart_rate_zone_colors);
                int index = 0;
                for (DistributionBucket bucket : zone.getDistributionBuckets()) {
                    LabelledItem item = new LabelledItem(colors.getColor(index++, Color.BLACK));
                    setButtonRangeText(bucket, item);
                    buttonInfo.add(item);
                }
                zoneButtons.setButtonInformation(buttonInfo);

                // The index refers to the list just set, so the buttons must be filled before one
                // is selected.
                zoneButtons.selectButton(defaultButtonAndTotalTime.first);

                HRZonePointsInRedNumberView pts = (HRZonePointsInRedNumberView) rootView.findViewById(R.id.activity_heart_rate_zones_pir_number);
                pts.setPir(zone.getPoints());

                TextView number = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_ss_number);
                TextView label = (TextView) rootView.findViewById(R.id.activity_heart_rate_zones_ss_label);
                // Score and label are shown only from RESOURCE_STATE_DETAILS upward. Below that the
                // label is hidden and the number text is left unchanged.
                if (zone.getResourceState() >= Zones.Zone.RESOURCE_STATE_DETAILS) {
                    label.setVisibility(View.VISIBLE);
                    number.setText(DateFormatter.formatNumber(zone.getScore(), 0));
                    String labelText = "";
                    Resources res = getActivity().getResources();
                    // Score bands: above 249 epic, above 149 extreme, above 99 tough, otherwise
                    // empty; a score of 180 reads as extreme.
                    if (zone.getScore() > 249) {
                        labelText = res.getString(R.string.activity_hr_ss_epic);
                    } else if (zone.getScore() > 149) {
                        labelText = res.getString(R.string.activity_hr_ss_extreme);
                    } else if (zone.getScore() > 99) {
                        labelText = res.getString(R.string.activity_hr_ss_tough);
                    }

                    // The sufferfest suffix is added only to a score above 99 whose points in red
                    // exceed three quarters of it, so it always follows one of the three band
                    // labels.
                    if( zone.getPoints() > 0 && zone.getScore() > 99 && zone.getPoints() / zone.getScore() > 0.75 ) {
                        labelText += res.getString(R.string.activity_hr_ss_sufferfest_postfix);
                    }

                    label.setText(labelText);
                } else {
                    label.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a heart rate zone, premium users are told data is missing; others see
                // the premium upsell.
                if (getStravaApp().getUser().isPremium()) {
                    if (showPanel(R.id.stub_activity_heart_rate_zones_need_data, R.id.activity_need_data)) {
                        ((ImageView) rootView.findViewById(R.id.activity_need_data_text_bg_image))
                                .setImageResource(R.drawable.activity_heart_rate_need_info_bg);
                        // A null owner flag counts as another athlete's activity and gets the
                        // other-athlete title and body.
                        int title = Boolean.TRUE.equals(loggedInUser) ? R.string.activity_chart_monitor_hr_title : R.string.activity_chart_monitor_hr_title_other_athlete;
                        int bodyText = Boolean.TRUE.equals(loggedInUser) ? R.string.activity_chart_monitor_hr_body : R.string.activity_hr_ss_no_hr_data_other_athlete;
                        ((TextView) rootView.findViewById(R.id.activity_need_data_title)).setText(title);
                        ((TextView) rootView.findViewById(R.id.activity_need_data_body)).setText(bodyText);
                        Button needDataButton = (Button) rootView.findViewById(R.id.activity_need_data_button);
                        // Only the owner gets the learn-more button; for others it becomes
                        // INVISIBLE and keeps its layout space.
                        if(Boolean.TRUE.equals(loggedInUser)) {
                            needDataButton.setVisibility(View.VISIBLE);
                            needDataButton.setText(R.string.activity_chart_learn_more);
                            needDataButton.setOnClickListener(new HeartRateZonesInfoClickListener(this));
                        } else {
                            needDataButton.setVisibility(View.INVISIBLE);

                        }
                    }
                } else {
                    showNeedPremium();
                }
            }
        }
    }

    private void updateMaxHrText(Zones zones) {
        // Returns early until initSufferScoreViews has bound maxHrText, so calls before the suffer
        // score panel exists do nothing.
        if( zones == null || zones.getHeartRateZone() == null || maxHrText == null ) {
            return;
        }

        Zone zone = zones.getHeartRateZone();

        if(Boolean.TRUE.equals(loggedInUser)) {
            maxHrText.setVisibility(View.VISIBLE);
            // With custom zones the note shows fixed text, drops its trailing icon and stops
            // responding to taps; otherwise it shows zone.getMax() with the icon, and setting the
            // click listener makes it clickable again.
            if( zone.isCustomZones() ) {
                maxHrText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                maxHrText.setText(R.string.activity_hr_ss_based_on_custom_zones);
                maxHrText.setOnClickListener(null);
                maxHrText.setClickable(false);
            } else {
                maxHrText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.activity_heart_rate_zones_max_hr, 0);
                maxHrText.setText(getResources().getString(R.string.activity_hr_ss_based_on_max_hr, zone.getMax()));
                maxHrText.setOnClickListener(new HeartRateZonesProfileClickListener(this));
            }
        } else {
            // Activities of other athletes, or of an unknown owner, hide the note entirely.
            maxHrText.setVisibility(View.GONE);
        }
    }

    private void setButtonRangeText(DistributionBucket bucket, LabelledItem button) {
        Resources res = getActivity().getResources();
        // A min of 0 marks the lowest bucket and a max of -1 the open top bucket, each shown on
        // one line, so 0 to 120 reads as less than 120. Middle buckets use two lines, and values
        // are cast to int, so 142.7 shows as 142.
        if (bucket.getMin() == 0.0) {
            button.setTitle(res.getString(R.string.activity_zone_buttons_range_less_than, (int) bucket.getMax()));
            button.setSubtitle(null);
        } else if (bucket.getMax() == -1) {
            button.setTitle(res.getString(R.string.activity_zone_buttons_range_greater_than, (int) bucket.getMin()));
            button.setSubtitle(null);
        } else {
            button.setTitle(res.getString(R.string.activity_zone_buttons_range_line_1, (int) bucket.getMin()));
            button.setSubtitle(res.getString(R.string.activity_zone_buttons_range_line_2, (int) bucket.getMax()));
        }
    }

}
