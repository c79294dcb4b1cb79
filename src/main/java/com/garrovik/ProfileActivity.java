package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Athlete;
import com.garrovik.data.Gear;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.AthleteSocialButton;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.FaceQueueView;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.StatFollowersView;
import com.garrovik.ui.StatView;
import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

/**
 * An athlete's profile: header with follow counts, the athletes both follow, stats and gear for
 * the sport of the selected tab. Opened with an "athleteId" extra, or without one for the user's
 * own profile; a logged-out user is offered signup.
 */
public abstract class ProfileActivity extends BaseStravaActivity {

    Gateway gateway;
    int athleteId;
    Athlete athlete;
    DialogPanel dialogPanel;
    SportType activityType;
    DetachableResultReceiver athleteReceiver;
    StatView bothFollowingStat;
    FaceQueueView bothFollowingFaces;
    View.OnClickListener followingClickListener;

    private DetachableResultReceiver followingsReceiver;
    private DetachableResultReceiver socialReceiver;
    private StatsTable statsTable;
    private StravaTabGroup tabs;

    /** The listener of the sport tabs; it calls setActivityType and refreshContent. */
    protected abstract TabGroupListener createTabListener();

    protected abstract SportType getDefaultActivityType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.profile);

        gateway = getStravaApp().getGateway();
        activityType = getDefaultActivityType();
        dialogPanel = (DialogPanel) findViewById(R.id.dialog_panel);
        bothFollowingStat = (StatView) findViewById(R.id.profile_both_following);
        bothFollowingFaces = (FaceQueueView) findViewById(R.id.profile_both_following_faces);
        followingClickListener = new AthleteListClickListener(this);

        Handler handler = new Handler();
        athleteReceiver = new DetachableResultReceiver(handler);
        followingsReceiver = new DetachableResultReceiver(handler);
        socialReceiver = new DetachableResultReceiver(handler);

        findViewById(R.id.profile_followers).setOnClickListener(followingClickListener);
        findViewById(R.id.profile_following).setOnClickListener(followingClickListener);
        findViewById(R.id.profile_activities_button).setOnClickListener(new AthleteFeedClickListener(this));
        findViewById(R.id.profile_signup_button).setOnClickListener(new GoProfileSignupListener(this));

        tabs = (StravaTabGroup) findViewById(R.id.profile_tabs);
        tabs.setOnCheckedChangeListener(createTabListener());
        tabs.setCheckedTab(activityType == SportType.CYCLING ? 1 : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("com.garrovik.fromNavTab", false)) {
            NavigationUtils.setupActionBar(getSupportActionBar(), NavTab.PROFILE, getStravaApp(), this);
            NavigationUtils.selectTab(getSupportActionBar(), NavTab.PROFILE);
            getStravaApp().setCurrentTab(NavTab.PROFILE);
        } else {
            getSupportActionBar().setNavigationMode(0);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        boolean loggedIn = getStravaApp().isLoggedIn();
        findViewById(R.id.profile_logged_out).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_scrollview).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            athleteId = getIntent().getIntExtra("athleteId", getStravaApp().getUser().getAthleteId());
            athleteReceiver.setTarget(new ProfileAthleteCallback(this));
            followingsReceiver.setTarget(new FollowingsCallback(this));
            socialReceiver.setTarget(new AthleteRefreshCallback(this));
            gateway.getAthlete(athleteId, athleteReceiver, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        athleteReceiver.clearTarget();
        followingsReceiver.clearTarget();
        socialReceiver.clearTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Follows may have changed in the athlete lists.
        if (requestCode == 234) {
            gateway.getAthlete(athleteId, athleteReceiver, true);
        }
    }

    private boolean isOwnProfile() {
        return athleteId == getStravaApp().getUser().getAthleteId();
    }

    void showProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    void hideProgress() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    void setActivityType(SportType activityType) {
        this.activityType = activityType;
    }

    /**
     * Binds the header to the athlete, then the stats and gear of the selected sport.
     */
    void updateHeaderViews() {
        getSupportActionBar().setTitle(athlete.getFullname());
        ActivityUtils.loadAvatar(this, (RemoteImageView) findViewById(R.id.profile_avatar), athlete);
        ((TextView) findViewById(R.id.profile_name)).setText(athlete.getFullname());
        ((TextView) findViewById(R.id.profile_location)).setText(athlete.getCityAndState());

        StatFollowersView followers = (StatFollowersView) findViewById(R.id.profile_followers);
        followers.setStat(DateFormatter.formatNumber(count(athlete.getFollowerCount()), 0), R.string.unit_empty,
                R.string.profile_stats_followers_label);
        followers.setNumFollowingRequests(isOwnProfile() ? athlete.getFollowerRequestCount() : null);
        ((StatView) findViewById(R.id.profile_following)).setStat(
                DateFormatter.formatNumber(count(athlete.getFriendCount()), 0), R.string.unit_empty,
                R.string.profile_stats_following_label);

        ((AthleteSocialButton) findViewById(R.id.profile_social_button)).bind(athlete, null, socialReceiver,
                2 | 4 | 8 | 16, false, getStravaApp().getUser().getAthleteId(), null);

        View upsell = findViewById(R.id.profile_premium_upsell);
        upsell.setVisibility(getStravaApp().getUser().isPremium() ? View.GONE : View.VISIBLE);
        upsell.setOnClickListener(new UpsellClickListener(this, isOwnProfile()));

        refreshContent();
    }

    private static int count(Integer count) {
        return count == null ? 0 : count;
    }

    /**
     * Another athlete's followings give the athletes that both the user and they follow.
     */
    void loadFollowingsIfNeeded() {
        if (isOwnProfile()) {
            setFollowingViewsVisibility(View.GONE);
        } else {
            gateway.getFollowings(athleteId, followingsReceiver);
        }
    }

    void setFollowingViewsVisibility(int visibility) {
        bothFollowingStat.setVisibility(visibility);
        bothFollowingFaces.setVisibility(visibility);
    }

    /**
     * Fills the stats table and the gear list for the selected sport.
     */
    void refreshContent() {
        if (athlete == null) {
            return;
        }
        if (statsTable == null) {
            statsTable = new StatsTable(this, athlete, activityType);
        } else {
            statsTable.setSportType(activityType);
            statsTable.setAthlete(athlete);
        }
        TableLayout table = (TableLayout) findViewById(R.id.profile_stats_table);
        table.removeAllViews();
        for (int row = 0; row < statsTable.getRowCount(); row++) {
            TableRow tableRow = new TableRow(this);
            for (String value : statsTable.getRowValues(row)) {
                tableRow.addView(createCell(value));
            }
            tableRow.setVisibility(statsTable.getRowVisibility(row));
            table.addView(tableRow);
        }

        GearListAdapter gear = new GearListAdapter(this);
        LinearLayout gearList = (LinearLayout) findViewById(R.id.profile_gear_list);
        gearList.removeAllViews();
        for (int i = 0; i < gear.getCount(); i++) {
            Gear item = gear.getGear(i);
            LinearLayout row = new LinearLayout(this);
            row.addView(createCell(item.getName()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(createCell(formatDistance(item.getDistance())));
            gearList.addView(row);
        }
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTextColor(getResources().getColor(R.color.dark_text));
        cell.setPadding(0, 4, 16, 4);
        return cell;
    }

    /** A distance in meters in the preferred unit; empty when unknown. */
    String formatDistance(Double meters) {
        return meters == null ? "" : DateFormatter.formatDistance(getResources(), meters, 1);
    }

    /** An elevation in meters in the preferred unit; empty when unknown. */
    String formatElevation(Double meters) {
        if (meters == null) {
            return "";
        }
        return StravaPreference.isStandardUnits()
                ? getString(R.string.stat_ft, DateFormatter.formatElevation(GeoUtils.metersToFeet(meters)))
                : getString(R.string.stat_m, DateFormatter.formatElevation(meters));
    }
}
