/*
 * Inflates every page layout once, at construction, and hands the same view objects to the
 * ViewPager each time. useMetricOverride(false) decides the page set. With it there are four pages
 * and the map is at index 3; without it there are three pages and the map is at index 2. That
 * index is written to the activity's mapPageIndex, which PageChangeListener compares against.
 * Getters find gauges inside the stats view and fragments through the activity, and showLiveUpsell
 * and showLiveSegment switch the live page between the upsell board and the live fragment.
 */
package com.garrovik;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.garrovik.run.R;
import com.garrovik.ui.LiveSegmentFragment;
import com.garrovik.ui.StatView;

/**
 * Pages between the live, stats, optional splits and map screens of a ride.
 */
class NewRidePagerAdapter extends PagerAdapter {
    /**
     * The array always has four slots, but only the first getCount() are filled. In the three-page
     * case titles[3] stays null.
     */
    private final String[] titles = new String[4];
    private final View statsView;
    private final View mapView;
    private final View splitsView;
    private final View liveView;
    private final View waterboardView;
    private final View liveFragmentView;
    final NewRideActivity activity;
    private final View[] pages;


    NewRidePagerAdapter(NewRideActivity activity) {
        this.activity = activity;
        Resources res = activity.getResources();

        titles[0] = res.getString(R.string.new_ride_page_title_live);
        titles[1] = res.getString(R.string.new_ride_page_title_stats);

        statsView = View.inflate(activity, R.layout.new_ride_stats_page, null);
        mapView = View.inflate(activity, R.layout.new_ride_map_page, null);
        // splitsView is inflated even when it is not paged, so getSplitsView always has a view to
        // return.
        splitsView = View.inflate(activity, R.layout.new_ride_splits_page, null);
        liveView = View.inflate(activity, R.layout.new_ride_live_page, null);
        waterboardView = liveView.findViewById(R.id.live_segment_waterboard);
        liveFragmentView = liveView.findViewById(R.id.new_ride_live_fragment);

        // For example, with the override on, the pages are live, stats, splits and map, and
        // mapPageIndex becomes 3.
        if (activity.useMetricOverride(false)) {
            activity.mapPageIndex = 3;
            pages = new View[]{liveView, statsView, splitsView, mapView};

            titles[2] = res.getString(R.string.new_ride_page_title_splits);
            titles[3] = res.getString(R.string.new_ride_page_title_map);

        } else {
            activity.mapPageIndex = 2;
            pages = new View[]{liveView, statsView, mapView};

            titles[2] = res.getString(R.string.new_ride_page_title_map);
        }

    }

    /**
     * With three pages this returns 2, which is the map page.
     */
    public int getLastIndex() {
        return getCount() - 1;
    }

    @Override
    public int getCount() {
        // Follows the pages array, which was sized from the override setting at construction.
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position past the end falls back to the stats page at index 1.
        if (position >= getCount()) {
            position = 1;
        }

        // The view serves as the key object, and isViewFromObject matches it by identity.
        // destroyItem removes the same view, so it can be added again later.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Each getter searches the stats view by id on every call; nothing is cached.
     */
    final TextView getChronometer() {
        return (TextView) statsView.findViewById(R.id.new_ride_gauges_chronometer);
    }

    final StatView getAvgSpeedView() {
        return (StatView) statsView.findViewById(R.id.new_ride_gauges_avg_speed);
    }

    final StatView getDistanceView() {
        return (StatView) statsView.findViewById(R.id.new_ride_gauges_distance);
    }

    final StatView getHeartRateView() {
        return (StatView) statsView.findViewById(R.id.new_ride_gauges_hr);
    }

    final View getPremiumUpsellView() {
        return statsView.findViewById(R.id.new_stats_premium_upsell);
    }

    /**
     * Both fragments are found by id through the activity's support fragment manager, not inside
     * the page views.
     */
    final SupportMapFragment getMapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.new_ride_map_page_map);
    }

    public LiveSegmentFragment getLiveSegmentFragment() {
        return (LiveSegmentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.new_ride_live_fragment);
    }

    /**
     * Shows the board, hides the live fragment and the action bar, then sets up the buttons.
     * Premium users get "try now", no later button and the warning text. Other users get "go
     * premium" and a later button that jumps to the stats page.
     */
    public void showLiveUpsell() {
        waterboardView.setVisibility(View.VISIBLE);
        liveFragmentView.setVisibility(View.GONE);
        activity.setActionBarVisible(false);

        final TextView upsellWarningText = (TextView) waterboardView.findViewById(R.id.live_segment_upsell_warning_text);
        final Button laterButton = (Button) waterboardView.findViewById(R.id.live_segment_upsell_later_button);
        final Button upsellButton = (Button) waterboardView.findViewById(R.id.live_segment_upsell_button);

        if (activity.getStravaApp().getUser().isPremium()) {
            upsellButton.setText(R.string.live_segment_button_try_now);
            laterButton.setVisibility(View.GONE);
            upsellWarningText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) upsellButton.getLayoutParams();
            // The left margin is cleared when the later button is hidden. The cast requires the
            // button to sit inside a LinearLayout.
            btnParams.leftMargin = 0;
            upsellButton.setLayoutParams(btnParams);
        } else {
            upsellButton.setText(R.string.live_segment_button_go_premium);
            laterButton.setVisibility(View.VISIBLE);
            upsellWarningText.setVisibility(View.GONE);
            laterButton.setOnClickListener(new PagerSwitchClickListener(this));
        }

        // A new listener is set on every call, and it checks premium status again at click time.
        upsellButton.setOnClickListener(new LiveSegmentUpsellClickListener(this));
    }


    public void showLiveSegment() {
        liveFragmentView.setVisibility(View.VISIBLE);
        waterboardView.setVisibility(View.GONE);
    }

    final ViewGroup getStatsContainer() {
        return (ViewGroup) statsView;
    }

    final View getSplitsView() {
        return splitsView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the position inside the four-slot array. For example, with three pages,
        // positions 0 to 2 map to themselves.
        return titles[position % titles.length];
    }
}
