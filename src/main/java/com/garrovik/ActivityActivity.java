/*
 * Displays one recorded activity: the id comes from the intent's data URI or its "rideId" extra,
 * and the activity, its zones and its streams are requested from the gateway. Each request uses
 * its own DetachableResultReceiver. The callback is attached on resume and detached on pause, or
 * on stop for zones, so results only reach a live screen. A five-page ViewPager (summary,
 * achievements, charts, heart rate zones, pace/power zones) is fed from the loaded data. Several
 * predicates decide which tabs show, from ownership, premium status, activity type and loaded
 * zones. A map fragment draws the route, and menu items offer edit, share and Facebook posting
 * while analytics events record views and page changes.
 */
package com.garrovik;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Activity;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.Streams;
import com.garrovik.data.Waypoint;
import com.garrovik.data.Zones;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.FilteredShareActionProvider;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.PhotosDialogFragment;
import com.garrovik.ui.ViewHelper;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;

import java.util.List;
import java.util.Map;

public class ActivityActivity extends BaseStravaActivity {

    private static final String LOG_TAG = "ActivityActivity";
    // id as taken from intent
    int activityId = -1;
    /**
     * When non-null this takes precedence over both the loaded activity's type and the "rideType"
     * extra in getActivityTypeKey.
     */
    String typeOverride;

    private static final int DIALOG_ACTIVITY_EDIT = 1;

    /**
     * Request code for the Facebook permission screen; onActivityResult retries the post with
     * prompting off, so a user still lacking permission sees an error instead of being sent back
     * to that screen.
     */
    public static final int REQUEST_CODE_REPOST_FACEBOOK = 43981;
    
    Gateway gateway;
    DetachableResultReceiver activityReceiver;
    Activity activity;
    /**
     * Attached to activityReceiver on every resume and detached on every pause.
     */
    final ActivityLoadCallback activityCallback = new ActivityLoadCallback(this);

    private DetachableResultReceiver zonesReceiver;
    private Zones zones;

    private DetachableResultReceiver streamsReceiver;

    private DetachableResultReceiver postReceiver;
    /**
     * Target for postReceiver, which carries the result of posting to Facebook; it is attached in
     * onResume and cleared in onPause.
     */
    private final ActivityFacebookPostTask zonesCallback = new ActivityFacebookPostTask(this);
    
    Handler handler;
    /**
     * Null is treated like false: refreshAllFragments calls updateSidePanels only when this is
     * Boolean.TRUE.
     */
    Boolean autoShowZones;
    /**
     * Passed to gateway.getActivity on each resume; it starts false, so a cached activity may be
     * returned.
     */
    boolean forceRefresh = false;
    int counter = 0;

    private String rideType;
    private MenuItem editMenuItem;
    private MenuItem shareMenuItem;
    private MenuItem facebookMenuItem;

    /**
     * Read from the launching intent, defaulting to 0 when the extra is absent.
     */
    int expectedAchievementCount;

    ImageView summaryButton;
    ImageView achievementsButton;
    ImageView chartsButton;
    ImageView heartRateButton;
    ImageView pacePowerButton;

    private ViewPager pager;
    private ActivityDetailPagerAdapter pagerAdapter; 
    private DialogPanel dialogPanel;
    
    private View panel;
    private View panelDivider;
    private SupportMapFragment mapFragment;
    private View mapContainer;
    private View mapSubstitute;
    /**
     * Size and route of the last successful map draw, used by updateMap to skip redrawing
     * identical content; both start null so the first call always draws.
     */
    private Pair<Integer,Integer> lastMapSize;
    private List<LatLng> lastRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity);

        
        handler = new Handler();
        // All four receivers share one Handler created here in onCreate, so their callbacks are
        // posted to this same thread.
        activityReceiver = new DetachableResultReceiver(handler);
        zonesReceiver = new DetachableResultReceiver(handler);
        streamsReceiver = new DetachableResultReceiver(handler);
        postReceiver = new DetachableResultReceiver(handler);
        gateway = getStravaApp().getGateway();
        
        expectedAchievementCount = getIntent().getIntExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", 0);
        rideType = getIntent().getStringExtra("rideType");
        
        activityId = activityIdFrom(getIntent());
        // With an unusable id the screen shows a toast and finishes, and none of the views below
        // are looked up, so pager, panel and the buttons stay null.
        if (activityId < 0) {
            showInternalError();
            finish();
        } else {
            pager = (ViewPager) findViewById(R.id.activity_pager);
            dialogPanel = (DialogPanel) findViewById(R.id.activity_activity_dialog_panel);

            pagerAdapter = new ActivityDetailPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count so every page stays alive; the fragment
            // getters fetch pages by index through instantiateItem at any time, not only the
            // visible one.
            pager.setOffscreenPageLimit(pagerAdapter.getCount());
            pager.setOnPageChangeListener(new ActivityTabPageListener(this));
            mapContainer = findViewById(R.id.activity_map_container);
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_fragment);
            // The map stays hidden, with mapSubstitute showing instead, until updateMap has a
            // route to draw.
            mapFragment.getView().setVisibility(View.GONE);
            MapUtils.configureMap(mapFragment.getMap());
            mapSubstitute = findViewById(R.id.activity_map_substitute);
            lastMapSize = null;
            lastRoute = null;

            achievementsButton = (ImageView) findViewById(R.id.activity_achievements_button);
            summaryButton = (ImageView) findViewById(R.id.activity_summary_button);
            summaryButton.setSelected(true);
            chartsButton = (ImageView) findViewById(R.id.activity_charts_button);
            heartRateButton = (ImageView) findViewById(R.id.activity_heart_rate_zones_button);
            pacePowerButton = (ImageView) findViewById(R.id.activity_pace_power_zones_button);

            panelDivider = findViewById(R.id.activity_panel_divider);
            panel = findViewById(R.id.activity_panel);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            
            // Tab visibility is set before any data arrives; with activity still null,
            // hasZonePanel falls back to the type key from the "rideType" extra.
            setPacePowerTabEnabled(hasZonePanel());
            setHeartRateTabEnabled(shouldShowHeartRateZones());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The target is attached before the request so that a result delivered through the
        // receiver reaches the callback; whatever getActivity returns replaces the field, and
        // later methods check it for null.
        activityReceiver.setTarget(activityCallback);
        activity = gateway.getActivity(activityId, activityReceiver, forceRefresh);

        postReceiver.setTarget(zonesCallback);

        // trackActivityView and updateEditMenu only act if an activity is already set at this
        // point, for example one returned straight from the gateway.
        loadStreams();
        refreshZones();
        trackActivityView();
        updateEditMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results arriving while paused are not passed to callbacks; each target is set again in
        // onResume or its load method.
        activityReceiver.clearTarget();
        streamsReceiver.clearTarget();
        postReceiver.clearTarget();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Zones keep their callback through pause and are only detached once the screen is no
        // longer visible.
        zonesReceiver.clearTarget();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null while no activity is loaded; manual activities get ManualActivityDialog and
        // recorded ones SaveActivityDialog, both sharing dialogListener.
        Dialog dialog;
        switch (id) {
            case DIALOG_ACTIVITY_EDIT:
                if (activity == null) {
                    dialog = null;
                } else if (activity.isManualActivity()) {
                    dialog = new ManualActivityDialog(this, dialogListener);
                } else {
                    dialog = new SaveActivityDialog(this, dialogListener);
                }
                break;
            
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ACTIVITY_EDIT:
                // Runs every time the dialog is shown, so the fields reflect the current activity
                // rather than the one present when the dialog was first created.
                SaveActivityDialog saveActivityDialog = (SaveActivityDialog)dialog;
                saveActivityDialog.populateFrom(activity);
                break;
        }
    }

    /**
     * Called when activity already on top intercepts new intent.
     * We should just reload with the new activity if the new intent is a different activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A different valid id restarts the screen with the new intent and finishes this one; for
        // example, showing 12 and receiving 34 relaunches, while receiving 12 or an intent with no
        // id falls through to super.
        int newActivityId = activityIdFrom(intent);
        if (newActivityId != -1 && newActivityId != activityId) {
            startActivity(intent);
            finish();
            
        } else {
            super.onNewIntent(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; postToFacebook(false) re-reads the permission itself and
        // either posts or shows an error.
        if (requestCode == REQUEST_CODE_REPOST_FACEBOOK) {
            postToFacebook(false);
        }
    }


    /**
     * Does nothing until the activity, the map and a non-empty waypoint list all exist. A second
     * call with the same width, height and an equal LatLng list returns early, so repeated layout
     * passes at, say, 720 by 400 draw once.
     */
    public void updateMap(int height, int width) {
        if (activity == null) {
            return;
        }
        GoogleMap googleMap = mapFragment.getMap();
        if (googleMap == null) {
            return;
        }
        List<Waypoint> waypoints = activity.getWaypoints();
        if (waypoints == null || waypoints.isEmpty()) {
            return;
        }
        final List<LatLng> route = GeoUtils.toLatLngList(waypoints);
        if (lastMapSize != null && width == lastMapSize.first && height == lastMapSize.second
                && Objects.equal(lastRoute, route)) {
            return;
        }
        mapFragment.getView().setVisibility(View.VISIBLE);

        // The container's layout params are changed in place to the requested size before drawing.
        ViewGroup.LayoutParams params = mapContainer.getLayoutParams();
        params.height = height;
        params.width = width;

        try {
            // Map initialisation must succeed before polylines are built; unavailable Play
            // services is rethrown as an unchecked exception.
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            throw new RuntimeException(e);
        }
        // Clearing first keeps only one route polyline on the map after a redraw.
        googleMap.clear();
        PolylineOptions poly = PolylineOptionsFactory.buildPolylineOptions(getResources(), R.color.track, 4.0f, route);
        googleMap.addPolyline(poly);
        ViewHelper.recenterOnActivity(googleMap, activity, width, height);

        // The cache is updated only after a complete draw, so an early return leaves the previous
        // values in place.
        lastMapSize = Pair.create(width, height);
        mapSubstitute.setVisibility(View.GONE);
        lastRoute = route;

    }


    /**
     * The data URI is tried first; if it is absent or parses to a negative id, the "rideId" extra
     * is used, and -1 results when neither gives an id.
     */
    private int activityIdFrom(Intent intent) {
        int id = -1;
        Uri activityUri = intent.getData();
        if (activityUri != null) {
            id = ActivityUtils.parseIdFromUri(activityUri);
        }
        if (id < 0) {
            id = intent.getIntExtra("rideId", -1);
        }
        return id;
    }

    /**
     * Called from both onResume and onCreateOptionsMenu because either may run first; the item is
     * visible only when it exists and the loaded activity belongs to the signed-in athlete.
     */
    final void updateEditMenu() {
        if (activity != null &&  activity.getAthleteId() == getStravaApp().getUser().getAthleteId()
                && editMenuItem != null) {
            editMenuItem.setVisible(true);
        } else {
            if (editMenuItem != null) {
                editMenuItem.setVisible(false);
            }
        }
    }

    /**
     * A fresh callback is attached on every call, and zones returned straight from the gateway are
     * applied at once without waiting for the receiver.
     */
    final void refreshZones() {
        zonesReceiver.setTarget(new ZonesLoadCallback(this));
        Zones maybeZones = gateway.loadZones(activityId, zonesReceiver, true);
        if (maybeZones != null) {
            updateZones(maybeZones);
        }
    }

    private void loadStreams() {
        streamsReceiver.setTarget(new ActivityStreamsCallback(this));
        // Streams returned straight from the gateway go directly to the charts page; otherwise the
        // callback handles them later.
        Streams maybeStreams = gateway.loadStreams(activityId, streamsReceiver);
        if (maybeStreams != null) {
            getChartsFragment().setStreams(maybeStreams);
        }
    }

    final void refreshAllFragments() {
        // Tab flags are recomputed before the fragments receive the activity, because they now
        // depend on the loaded owner and type.
        setPanelVisible(isNonManualActivity());
        setPacePowerTabEnabled(hasZonePanel());
        setHeartRateTabEnabled(shouldShowHeartRateZones());

        // Dereferences activity, so this must only be called once an activity has loaded.
        final boolean loggedInUserIsOwner = activity.getAthleteId() == getStravaApp().getUser().getAthleteId();

        getSummaryFragment().setActivity(activity);
        getAchievementsFragment().setActivity(activity);

        final ActivityChartsFragment chartsFragment = getChartsFragment();
        chartsFragment.setLoggedInUserActivity(loggedInUserIsOwner);

        final ActivityPacePowerZonesFragment paceZonesFragment = getPacePowerZonesFragment();
        paceZonesFragment.setLoggedInUsersActivity(loggedInUserIsOwner);
        paceZonesFragment.setActivity(activity);

        getHeartRateZonesFragment().setLoggedInUser(loggedInUserIsOwner);

        
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The title switches from hidden to the localised name of the current type key once data
        // is present.
        getSupportActionBar().setTitle(DateFormatter.getActivityTypeName(getResources(), getActivityTypeKey()));
        
        if (Boolean.TRUE.equals(autoShowZones)) {
            updateSidePanels();
        }
    }

    final void refreshFragmentsAfterLoad() {
        setPanelVisible(isNonManualActivity());
        // Unlike refreshAllFragments this only pushes the activity to the pages and the panel,
        // leaving tab flags and the title unchanged.
        ActivityPacePowerZonesFragment pacePowerZonesFragment = getPacePowerZonesFragment();
        if (pacePowerZonesFragment != null) {
            getPacePowerZonesFragment().setActivity(activity);
        }

        getSummaryFragment().setActivity(activity);
        getAchievementsFragment().setActivity(activity);
        getChartsFragment().setActivity(activity);
    }

    void updateZones(Zones zones) {
        // Stored before the tab predicates run, since hasZonePanel and shouldShowHeartRateZones
        // read this field.
        this.zones = zones;
        setPacePowerTabEnabled(hasZonePanel());
        setHeartRateTabEnabled(shouldShowHeartRateZones());
        getHeartRateZonesFragment().setZones(zones);
        getPacePowerZonesFragment().setZones(zones);
    }

    final void updateSidePanels() {
        if (activity != null) {
            final long currentAthleteId = getStravaApp().getUser().getAthleteId();
            
            // For the owner both zone pages show their premium prompt; for anyone else both zone
            // tabs are hidden.
            if (activity.getAthleteId() == currentAthleteId) {
                getPacePowerZonesFragment().showNeedPremium();
                getHeartRateZonesFragment().showNeedPremium();
            } else {
                setHeartRateTabEnabled(false);
                setPacePowerTabEnabled(false);
            }
        }
    }

    private ActivityHeartRateZonesFragment getHeartRateZonesFragment() {
        // Page indexes are fixed: 0 summary, 1 achievements, 2 charts, 3 heart rate zones, 4
        // pace/power zones; the click handlers and trackCurrentPage use the same numbers.
        return (ActivityHeartRateZonesFragment) pagerAdapter.instantiateItem(pager, 3);
    }

    final ActivityChartsFragment getChartsFragment() {
        return (ActivityChartsFragment) pagerAdapter.instantiateItem(pager, 2);
    }

    private ActivityAchievementsSegmentsFragment getAchievementsFragment() {
        return (ActivityAchievementsSegmentsFragment) pagerAdapter.instantiateItem(pager, 1);
    }

    private ActivityPacePowerZonesFragment getPacePowerZonesFragment() {
        return (ActivityPacePowerZonesFragment) pagerAdapter.instantiateItem(pager, 4);
    }

    private ActivitySummaryFragment getSummaryFragment() {
        return (ActivitySummaryFragment) pagerAdapter.instantiateItem(pager, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_menu_additions, menu);
        // editMenuItem must be assigned before updateEditMenu runs, otherwise the visibility
        // update is skipped.
        editMenuItem = menu.findItem(R.id.activity_edit_menu_item);
        updateEditMenu();
        super.onCreateOptionsMenu(menu);
        
        shareMenuItem = menu.findItem(R.id.itemMenuShare);
        // Share targets chosen from this provider go to ActivityShareListener; updateShareMenu
        // then decides whether share and Facebook are enabled.
        FilteredShareActionProvider shareProvider = (FilteredShareActionProvider) shareMenuItem.getActionProvider();
        shareProvider.setOnShareTargetSelectedListener(new ActivityShareListener(this));
        facebookMenuItem = menu.findItem(R.id.itemMenuFacebook);
        updateShareMenu();
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // getCallingActivity is only non-null when this screen was started for a result; a
            // caller from the app's own package is simply returned to with finish.
            final ComponentName callingActivity = getCallingActivity();
            String callingActivityClassName = null;

            if (callingActivity != null) {
                callingActivityClassName = callingActivity.getClassName();
            }

            if (callingActivityClassName != null && callingActivityClassName.startsWith("com.garrovik.")) {
                finish();
                handled = true;

            } else {
                // Otherwise up leads to the owner's athlete feed, with a profile screen as its
                // parent: the profile tab for the signed-in athlete, or the home activity class
                // with the athleteId extra for anyone else.
                if (activity != null && activity.getAthleteId() >= 0) {
                    int athleteId = activity.getAthleteId();

                    Intent parentSingleAthleteIntent = new Intent(this, SingleAthleteFeedActivity.class);
                    parentSingleAthleteIntent.putExtra("athleteId", athleteId);

                    Intent parentProfileIntent;
                    if (activity.getAthleteId() == getStravaApp().getUser().getAthleteId()) {
                        parentProfileIntent = NavigationUtils.createTabIntent(NavTab.PROFILE, getStravaApp());

                    } else {
                        Class<?> profileClass = getStravaApp().getHomeActivityClass();
                        parentProfileIntent = new Intent(this, profileClass);
                        parentProfileIntent.putExtra("athleteId", athleteId);
                    }

                    if (NavUtils.shouldUpRecreateTask(this, parentSingleAthleteIntent)) {
                        // Create backstack from the Activity tab root, append intents for the profile tab root and the
                        // SingleAthleteFeedActivity, then start all the activities with a single call
                        TaskStackBuilder.from(this)
                                .addNextIntent(NavigationUtils.createTabIntent(NavTab.ACTIVITY, getStravaApp()))
                                .addNextIntent(parentProfileIntent)
                                .addNextIntent(parentSingleAthleteIntent).startActivities();

                    } else {
                        NavUtils.navigateUpTo(this, parentSingleAthleteIntent);
                    }
                    
                } else {
                    // Without a known owner id, up goes to the default parent chosen by
                    // NavigationUtils.
                    NavigationUtils.navigateUp(getStravaApp(), this);
                }
                
                handled = true;
            }

        } else if (itemId == R.id.activity_edit_menu_item) {
            if (activity == null) {
                // Only logged; showDialog still runs and onCreateDialog returns no dialog while
                // activity is null.
                AppLog.warn(LOG_TAG, "onOptionsItemSelected to edit activity, but activity was null");
            }
            showDialog(DIALOG_ACTIVITY_EDIT);
            handled = true;
            
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onSummaryClick(View view) {
        pager.setCurrentItem(0, true);
    }
    

    public void showAchievementsPanel() {
        // Switches to page 1 first, then asks the page to show its achievements list.
        onAchievementsClick(null);
        getAchievementsFragment().showAchievements();
    }

    public void onAchievementsClick(View view) {
        pager.setCurrentItem(1, true);
    }

    public void onHeartRateZonesClick(View view) {
        pager.setCurrentItem(3, true);
    }

    public void onPacePowerZonesClick(View view) {
        pager.setCurrentItem(4, true);
    }

    public void onChartsClick(View view) {
        pager.setCurrentItem(2, true);
    }

    public void showChartsPanel() {
        // Both chart helpers move to page 2; this one then shows the elevation chart and
        // showChartsPanelAndReset the speed chart.
        onChartsClick(null);
        getChartsFragment().showElevationChart();
    }

    public void showChartsPanelAndReset() {
        onChartsClick(null);
        getChartsFragment().showSpeedChart();
    }

    /**
     * @return Key for description of activity type.
     */
     final String getActivityTypeKey() {
        // Priority is typeOverride, then the loaded activity's type, then the "rideType" extra, so
        // the title and tabs have a type before the activity loads; null if all three are missing.
        String activityTypeKey;
        if (typeOverride != null) {
            activityTypeKey = typeOverride;
        } else if (activity != null) {
            activityTypeKey = activity.getType();
        } else {
            activityTypeKey = rideType;
        }
        return activityTypeKey;
    }
    
    private boolean isNonManualActivity() {
        // A missing activity counts as non-manual, so the side panel is shown while loading and
        // hidden only for a loaded manual activity.
        return activity == null || !activity.isManualActivity();
    }

    /**
     * @return true if the pace/power zone tab should be shown
     */
    private boolean hasZonePanel() {
        // Before loading, the tab shows for an unknown type or any type that can have zones. Once
        // loaded, any power or pace zone shows it; without those it needs a zone-capable type plus
        // an owner viewer or a premium athlete. Example: loaded, zones null, zone-capable type,
        // another non-premium athlete gives false.
        boolean value;
        if (activity == null) {
            value = getActivityTypeKey() == null || hasZoneSupport(getActivityTypeKey());
        } else if ((zones == null) || (zones.getPowerZone() == null && zones.getPaceZone() == null)) {
            if (hasZoneSupport(getActivityTypeKey()) && (activity.getAthleteId() == getStravaApp().getUser().getAthleteId() || isPremiumAthlete())) {
                value = true;
            } else {
                value = false;
            }
        } else {
            //zones with power or pace data
            value = true;
        }
        return value;
    }

    private boolean hasZoneSupport(String activityType) {
        return activityType != null && ActivityType.getTypeFromKey(activityType).canHaveZones();
    }

    private boolean shouldShowHeartRateZones() {
        boolean value;
        // Heart rate is shown unless all four hold: no pace/power tab, activity loaded, viewer not
        // the owner, athlete not premium. Then zones decide: null zones give false, while a heart
        // rate, pace or power zone gives true.
        if (!hasZonePanel() && activity != null && (activity.getAthleteId() != getStravaApp().getUser().getAthleteId()) && !isPremiumAthlete()) {
            if (zones != null) {
                boolean hasZoneBenefit = (zones.getHeartRateZone() != null) || (zones.getPaceZone() != null) || (zones.getPowerZone() != null);
                value = hasZoneBenefit;
            } else {
                value = false;
            }
        } else {
            value = true;
        }
        return value;
    }

    private boolean isPremiumAthlete() {
        // Dereferences activity; both callers reach this only after activity has been checked
        // non-null.
        return activity.getAthlete() != null && activity.getAthlete().isPremium();
    }

    private void setPanelVisible(boolean requestedVisibility) {
        // The adapter's hasLoadedActivity flag doubles as the current state, so views change only
        // on a real transition and the flag is updated with them.
        if (requestedVisibility != pagerAdapter.hasLoadedActivity ) {
            pagerAdapter.setHasLoadedActivity(requestedVisibility);
            final int visibility = requestedVisibility ? View.VISIBLE : View.GONE;
            panel.setVisibility(visibility);
            panelDivider.setVisibility(visibility);
        }
    }

    private void setPacePowerTabEnabled(boolean newValue) {
        // Adapter flag and button visibility are always changed together so the tab and its
        // shortcut stay in step.
        pagerAdapter.setShowPaceZones(newValue);
        pacePowerButton.setVisibility(newValue ?View.VISIBLE :View.GONE);
    }
    
    private void setHeartRateTabEnabled(boolean newValue) {
        pagerAdapter.setShowHeartRateZones(newValue);
        heartRateButton.setVisibility(newValue ?View.VISIBLE :View.GONE);
    }

    
    public void showInternalError() {
        showMessage(R.string.internal_error);
    }

    public void showMessage(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    final synchronized void updateShareMenu() {
        // Share is enabled when Activity.canShareActivity accepts the activity for the signed-in
        // athlete, and its intent carries id, type and distance; Facebook additionally requires
        // the Facebook package to be installed.
        if (Activity.canShareActivity(activity, getStravaApp().getUser().getAthleteId())) {
            if (shareMenuItem != null) {
                MenuItemVisibility.setItemEnabledState(shareMenuItem, true);
                
                FilteredShareActionProvider shareProvider = (FilteredShareActionProvider) shareMenuItem.getActionProvider();
                shareProvider.setShareIntent(ActivityUtils.createShareActivityIntent(getResources(), activity.getActivityId(), activity.getActivityType(), activity.getDistance()));
            } else {
                MenuItemVisibility.setItemEnabledState(shareMenuItem, false);
            }
            if (facebookMenuItem != null && getStravaApp().isPackageInstalled(getString(R.string.facebook_package_name))) {
                MenuItemVisibility.setItemEnabledState(facebookMenuItem, true);
                facebookMenuItem.setOnMenuItemClickListener(new ActivityMenuClickListener(this));
            } else {
                MenuItemVisibility.setItemEnabledState(facebookMenuItem, false);
            }
        } else {
            MenuItemVisibility.setItemEnabledState(shareMenuItem, false);
            MenuItemVisibility.setItemEnabledState(facebookMenuItem, false);    
        }
    }

    /**
     * @param promptFacebookLogin if True, will prompt user to grant permissions if they have not.
     * If false, will show an alert only if they do not have permissions.
     */
     final void postToFacebook(boolean promptFacebookLogin) {

        // With publish permission the post goes through the gateway and its result arrives on
        // postReceiver.
        if (!getStravaApp().getUser().hasPublishFacebookPermissions()) {
            if (promptFacebookLogin) {
                Intent intent = new Intent(this, FacebookPermissionsStubActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REPOST_FACEBOOK);
            } else {
                getDialogPanel().showError(R.string.activity_share_dialog_facebook_account_error, -1);
            }
        } else {
            gateway.postActivityToFacebookOpenGraph(activityId, postReceiver);
        }
    }

     final DialogPanel getDialogPanel() {
        // Looks up the same view id as the dialogPanel field on each call.
        return (DialogPanel) findViewById(R.id.activity_activity_dialog_panel);
    }

    public void onSocialClick(View v) {
        if (activity != null) {
            Intent intent = new Intent(this, CommentsActivity.class);
            // The comments screen receives activity id, owner id and kudos count so it can start
            // with them.
            intent.putExtra("rideId", activity.getActivityId());
            intent.putExtra("athleteId", activity.getAthleteId());
            intent.putExtra("com.garrovik.activity.kudoCount", activity.getKudosCount());
            startActivity(intent);
        }
    }

    public void onRelatedClick(View v) {
        if (activity != null) {
            Intent intent = new Intent(this, AthleteListActivity.class);
            // The related-athletes list gets the activity id and the current type key along with
            // the list type array.
            intent.putExtra("athlete_list_type_extra", new int[] { 1 });
            intent.putExtra("rideId", activity.getActivityId());
            intent.putExtra("rideType", getActivityTypeKey());

            startActivity(intent);
        }
    }

    public void onPhotoClick(View v) {
        if (activity != null) {
            PhotosDialogFragment.newInstance(activity.getActivityId(), "activity")
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    final void trackActivityView() {
        // Tracks only when an activity is already present; onResume is its caller here.
        if (activity != null) {
            trackActivityEvent(TrackingEvent.ACTIVITY);
        }
    }

    void trackActivityEvent(TrackingEvent event) {
        // OWNER and ACTIVITY_TYPE are left out of the properties when they cannot be determined,
        // rather than sent as null.
        Map<PropertyKey, String> properties = Maps.newHashMap();
        final String ownerAnalyticsString = getOwnerAnalyticsString();
        if (ownerAnalyticsString != null) {
            properties.put(PropertyKey.OWNER, ownerAnalyticsString);
        }
        final String activityTypeKey = getActivityTypeKey();
        if (activityTypeKey != null) {
           properties.put(PropertyKey.ACTIVITY_TYPE, activityTypeKey);
        }
        trackEvent(event, properties);
    }

     final String getOwnerAnalyticsString() {
        // Owner id comes from the athlete object if present, else from getAthleteId unless it is
        // -1; "me" when it matches the signed-in athlete, "other" otherwise, and null when no
        // activity or id is available.
        String ownerAnalyticsString = null;
        if (activity == null) {
            AppLog.warn(LOG_TAG, "getAnalyticsOwnerString() called with a null activity");
        } else {
            final Athlete athlete = activity.getAthlete();
            int ownerId;
            if (athlete != null) {
                ownerId = athlete.getId();
            } else if (activity.getAthleteId() != -1) {
                ownerId = activity.getAthleteId();
            } else {
                AppLog.warn(LOG_TAG, "getAnalyticsOwnerString() called with no way to get the athlete id.");
                return ownerAnalyticsString;
            }
            
            ownerAnalyticsString = (ownerId == getStravaApp().getUser().getAthleteId()) ? "me" : "other";
        }
        return ownerAnalyticsString;
    }
    
    /**
     * Tracks the page currently shown in the pager.
     */
    final void trackCurrentPage() {
        // Maps the pager index to an event; for page 4 ride types give the power event and RUN the
        // pace event, while any other type sends nothing.
        if (activity != null) {
            final int currentPage = pager.getCurrentItem();
            TrackingEvent pageEvent = null;
            switch(currentPage) {
                case 0:
                    pageEvent = TrackingEvent.ACTIVITY_SUMMARY;
                    break;
                case 1:
                    pageEvent = TrackingEvent.ACTIVITY_SEGMENTS;
                    break;
                case 2:
                    pageEvent = TrackingEvent.ACTIVITY_PERFORMANCE;
                    break;
                case 3:
                    pageEvent = TrackingEvent.ACTIVITY_HEARTRATE_PANEL;
                    break;
                case 4:
                    final ActivityType currentActivityType = ActivityType.getTypeFromKey(getActivityTypeKey());
                    if (currentActivityType.isRideType()) {
                        pageEvent = TrackingEvent.ACTIVITY_POWER_PANEL;
                    } else if (currentActivityType == ActivityType.RUN) {
                        pageEvent = TrackingEvent.ACTIVITY_PACE_PANEL;
                    }
                    break;
            }
            if (pageEvent != null) {
                trackActivityEvent(pageEvent);
            }
        }
    }

    /**
     * Initialised at construction, so it already exists when onCreateDialog builds either edit
     * dialog.
     */
    private final DialogItemListener dialogListener = new ActivityEditListener(this);
	
}
