/*
 * Shows a map of segments around the user or a searched place and reloads them when filters change
 * or the map moves. onCreate builds the map fragment and restores camera and input state, while
 * onResume and onPause start and stop location updates, map listeners and a bounds watcher. A
 * refresh task posted on the handler fetches results. showResults then clears the map, draws a
 * route per segment, pins the first ten and fills segmentsByMarkerId, which the marker, callout
 * and click listeners read. lastMapMoveTime separates marker-driven camera moves from user pans,
 * and hasUserInput, once set, stops onResume from requesting location updates.
 */
package com.garrovik;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Objects;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActivityType;
import com.garrovik.data.ISegment;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.data.SegmentExploreArray;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ActivityLaunchListener;
import com.garrovik.ui.CategoryFilterLayout;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.SegmentedRadioGroup;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.Clock;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.MapMenuInitializer;
import com.garrovik.util.PolylineOptionsFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SegmentExploreActivity extends SherlockBaseLiveActivity {
    static final String LOG_TAG = "SegmentExploreActivity";

    /**
     * CalloutAdapter indexes this by a segment's climb-category value. The six entries cover
     * values 0 through 5, and the callout only uses values above 0.
     */
    static final int[] CATEGORY_ICONS = {
            R.drawable.icon_cat0,
            R.drawable.icon_cat1,
            R.drawable.icon_cat2,
            R.drawable.icon_cat3,
            R.drawable.icon_cat4,
            R.drawable.icon_cathc,
    };

    /**
     * Lettered pin icons chosen by result position. showResults gives a marker only to as many
     * results as there are icons here, which is ten.
     */
    private static final int[] EXPLORE_PIN_ICONS = {
            R.drawable.explore_pin_a,
            R.drawable.explore_pin_b,
            R.drawable.explore_pin_c,
            R.drawable.explore_pin_d,
            R.drawable.explore_pin_e,
            R.drawable.explore_pin_f,
            R.drawable.explore_pin_g,
            R.drawable.explore_pin_h,
            R.drawable.explore_pin_i,
            R.drawable.explore_pin_j,
    };

    /**
     * Initial camera target on a fresh start when the network provider has no last known location.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(37.781013, -122.395945);
    /**
     * The latest result set, kept for the list view. It stays null until showResults first runs.
     */
    private SegmentExploreArray searchResults = null;

    /**
     * Held by cancelRefresh while the pending refresh task is removed from the handler.
     */
    final Object callbackLock = new Object();

    SupportMapFragment mapFragment;

    /**
     * Marker id to segment. showResults clears and refills it on every render, and the marker,
     * callout and callout-click listeners read it.
     */
    Map<String, ISegment> segmentsByMarkerId;
    /**
     * Route of the currently tapped segment, drawn by MarkerClickListener. It is removed on the
     * next tap, and the reference is dropped when showResults clears the map.
     */
    Polyline selectedPolyline;

    Gateway gateway;

    /**
     * Set when the user pans or searches and saved across recreation. While true, onResume
     * requests no location updates.
     */
    boolean hasUserInput = false;

    private GoogleMap.OnMapClickListener mapListener;
    private GoogleMap.OnCameraChangeListener cameraChangeListener;
    private Runnable mapBoundsWatcher;

    DetachableResultReceiver resultReceiver;
    Handler handler;
    /**
     * Elapsed-realtime milliseconds of the last marker click, or null. Resetting it to null makes
     * the next camera change count as user movement.
     */
    Long lastMapMoveTime;

    /**
     * Recorded after a marker-driven camera move and reset to null by markUserMoved.
     */
    LatLngBounds visibleBounds;
    /**
     * previousBounds and currentBounds are compared in onResume. A non-null previous value that
     * differs from the current one triggers a refresh.
     */
    LatLngBounds previousBounds;
    LatLngBounds currentBounds;
    private View filterPanel;
    CategoryFilterLayout categoryFilter;
    DialogPanel dialogPanel;

    SegmentExploreTourController tourController;

    private List<Marker> markers;

    /**
     * Set through an overridable method in the field initializer, so a subclass can start on a
     * different type.
     */
    RunOrCycleActivityType activityType = defaultActivityType();

    EditText searchEditText;
    private MenuItem searchMenuItem;
    /**
     * True when onCreate got saved state. A restored activity skips the automatic first refresh
     * that onResume runs when location providers exist.
     */
    private boolean wasRestored;

    /**
     * A single instance is reused so that removeCallbacks in cancelRefresh can find and drop any
     * pending post of it.
     */
    private final SegmentExploreSearchTask refreshTask = new SegmentExploreSearchTask(this);

    LocationListener locationListener;
    LocationManager locationManager;

    private final Object resultsLock = new Object();

    /**
     * Supplies elapsedRealtime for stamping marker clicks and for checking the one-second window.
     */
    Clock clock = ClockProvider.getClock();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setContentView(R.layout.segment_explore);
        locationListener = new SegmentExploreLocationListener(this);

        GoogleMapOptions options = new GoogleMapOptions()
                .rotateGesturesEnabled(false)
                .compassEnabled(false)
                .tiltGesturesEnabled(false);

        // A fresh start centers on the last network location, or the default, at zoom 11 with map
        // type 1. A restore reuses the saved camera, map type and input flag under the same keys
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            final Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            final LatLng latLng = lastKnownLocation != null ? GeoUtils.toLatLng(lastKnownLocation) : DEFAULT_LOCATION;
            options = options.mapType(1).camera(CameraPosition.fromLatLngZoom(latLng, 11));
        } else {
            hasUserInput = savedInstanceState.getBoolean("has_user_input_key");
            CameraPosition cameraPosition = savedInstanceState.getParcelable("camera_position");
            options = options.mapType(savedInstanceState.getInt("map_type")).camera(cameraPosition);
        }

        // The fragment's map may not exist yet. Map listeners are therefore attached in onResume,
        // and every use checks getMap() for null.
        mapFragment = SupportMapFragment.newInstance(options);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.segment_explore_map_container, mapFragment)
                .commit();


        mapListener = new MapCameraIdleListener(this);
        cameraChangeListener = new CameraChangeListener(this);
        gateway = getStravaApp().getGateway();

        Drawable drawable = getResources().getDrawable(R.drawable.track_segment_marker);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        handler = new Handler();
        // Results are delivered on this handler. onPause and marker-driven camera moves call
        // clearTarget to detach delivery.
        resultReceiver = new DetachableResultReceiver(handler);

        dialogPanel = (DialogPanel) findViewById(R.id.segment_explore_dialog_panel);
        filterPanel = findViewById(R.id.explore_type_toggle);
        mapBoundsWatcher = new MapBoundsWatcher(this);

        // The tour controller is built from saved state before the launch intent is checked for a
        // request to show the tour.
        tourController = new SegmentExploreTourController(this, savedInstanceState);
        handleTourIntent(getIntent());

        // Read by onResume to decide whether to run the first automatic refresh.
        wasRestored = savedInstanceState != null;

        SegmentedRadioGroup segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_explore_type_radio_group);
        segmentedRadioGroup.setOnCheckedChangeListener(createTypeListener());
        categoryFilter = (CategoryFilterLayout) findViewById(R.id.category_filter);
        // Category paging schedules a delayed refresh through BoundaryChangeListener.
        categoryFilter.setBoundaryChangeListener(new BoundaryChangeListener(this));

        com.garrovik.ui.ActivityLaunchListener signUpButtonListener =
            new com.garrovik.ui.ActivityLaunchListener(this, SignupActivity.class);

        Bundle signUpButtonExtras = new Bundle();
        // The sign-up button opens SignupActivity with this boolean extra set.
        signUpButtonExtras.putBoolean("extra_go_segment_explore", true);
        signUpButtonListener.setExtras(signUpButtonExtras);
        findViewById(R.id.segment_explore_cta_button).setOnClickListener(signUpButtonListener);

        // showResults clears and refills these. They must exist before any result arrives.
        segmentsByMarkerId = com.google.common.collect.Maps.newHashMap();
        markers = com.google.common.collect.Lists.newArrayListWithCapacity(10);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getStravaApp().setCurrentTab(NavTab.EXPLORE);

        // Cleared so that the first camera change after resuming goes through markUserMoved, not
        // the marker-click path.
        lastMapMoveTime = null;

        tourController.refreshTourState();
        // The bounds watcher starts 100 ms after resume and is removed in onPause. postDelayed
        // returns false only when the handler's looper is quitting.
        if (!handler.postDelayed(mapBoundsWatcher, 100)) {
            AppLog.error(LOG_TAG, "mMapBoundsWatcher could not be postDelayed()");
        }

        /*
         * Refresh the segments if this Activity was not restored and location
         * providers are available, or if the previous and current bounds differ.
         */
        if ( (!wasRestored && GeoUtils.hasLocationProviders(this))
                || (previousBounds != null
                    && !Objects.equal(previousBounds, currentBounds)) ) {
            refreshSegments();
        }

        updateFilterTab();
        setLoadingVisible(false);
        collapseOverlays();

        if (getStravaApp().isLoggedIn() || tourController.isTourVisible()) {
            // hide the sign-up button if the tour is shown, or if there's an existing session
            hideCtaPanel();
        } else {
            showCtaPanel();
        }

        // Listeners and the my-location layer are attached on every resume because the map can
        // still be null at onCreate. onPause turns the layer back off.
        GoogleMap googleMap = mapFragment.getMap();

        if (googleMap == null) {
            AppLog.warn(LOG_TAG, "Map is null in onResume()");
        } else {
            googleMap.setOnMapClickListener(mapListener);
            googleMap.setOnCameraChangeListener(cameraChangeListener);
            googleMap.setMyLocationEnabled(true);
        }

        // Location updates are requested only until the user has panned or searched. The best
        // enabled low-power coarse provider is asked for updates at minimums of 5 ms and 5 m, and
        // no request is made if none is enabled.
        if (!hasUserInput) {
            Criteria criteria = LocationTracker.createCoarseCriteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String locationProvider = locationManager.getBestProvider(criteria, true);
            if (locationProvider != null) {
                locationManager.requestLocationUpdates(locationProvider, 5 /* ms */, 5 /* meters */, locationListener);
            }
        }

        trackEvent(TrackingEvent.SEGMENT_EXPLORE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume in step: it turns off the my-location layer, stops location updates,
        // detaches result delivery and stops the bounds watcher.
        GoogleMap googleMap = mapFragment.getMap();
        if (googleMap == null) {
            AppLog.warn(LOG_TAG, "Map is null in onPause()");
        } else {
            googleMap.setMyLocationEnabled(false);
        }

        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        resultReceiver.clearTarget();
        handler.removeCallbacks(mapBoundsWatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        GoogleMap googleMap = mapFragment.getMap();
        if (googleMap != null) {
            // onCreate reads these keys back. When the map is null, only has_user_input_key is
            // written.
            outState.putParcelable("camera_position", googleMap.getCameraPosition());
            outState.putInt("map_type", googleMap.getMapType());
        }
        outState.putBoolean("has_user_input_key", hasUserInput);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // don't animate
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // searchMenuItem and searchEditText stay null until this runs, which is why collapseSearch
        // and onBackPressed check searchMenuItem for null.
        searchMenuItem = addSearchAction(menu);

        MapMenuInitializer.attach(mapFragment, menu);

        return true;
    }

    /**
     * Returns the lat/lng box the map currently shows, taken from its projection, or null when the
     * map is unavailable.
     */
    final LatLngBounds getVisibleBounds() {
        LatLngBounds bounds = null;

        GoogleMap googleMap = mapFragment.getMap();
        if (googleMap == null) {
            AppLog.warn(LOG_TAG, "Returning null in getCurrentMap change because map is null - probably the user left the Activity");
        } else {
            bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        }

        return bounds;
    }

    /**
     * Adds an always-shown search item whose collapsible action view holds the text field, a
     * hidden progress view and a close button. It wires the clear, expand, editor-action and
     * text-change listeners to them and returns the item for searchMenuItem.
     */
    private MenuItem addSearchAction(Menu menu) {
        MenuItem actionMenu = menu
                .add(0, com.garrovik.run.R.id.athlete_list_action_search_menu_item_id, 1, R.string.segment_explore_search_area)
                .setIcon(com.garrovik.run.R.drawable.actionbar_search)
                .setActionView(com.garrovik.run.R.layout.search_edit_text)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        //Set up the Action View
        ViewGroup actionViewLayout = (ViewGroup) actionMenu.getActionView();
        // RequestFocusRunnable and performSearch read this field. It is assigned only here.
        searchEditText = (EditText) actionViewLayout.findViewById(R.id.search_edit_text_field);
        searchEditText.setHint(R.string.segment_explore_search_hint);

        View progress = actionViewLayout.findViewById(R.id.search_edit_text_progress);
        progress.setVisibility(View.GONE);
        View closeButton = actionViewLayout.findViewById(R.id.search_edit_text_close);
        closeButton.setOnClickListener(new SearchClearListener(this));

        actionMenu.setOnActionExpandListener(new SearchExpandListener(this));

        searchEditText.setOnEditorActionListener(new ExploreSearchEditorActionListener(this));

        searchEditText.addTextChangedListener(new ExploreSearchTextWatcher(this, closeButton));


        return actionMenu;
    }


    /*
     * Called on onClick of the search menu/action bar button
     */
    public void onSearchAreaClick(View view) {
        // Toggles the search view. It needs searchMenuItem, which onCreateOptionsMenu sets.
        if ( searchMenuItem.isActionViewExpanded() ) {
            searchMenuItem.collapseActionView();
        } else {
            searchMenuItem.expandActionView();
        }
    }

    /*
     * Called on onClick of the filter menu/action bar button
     */
    public void onFilterClick(View view) {
        // Cleared so wasMapMovedRecently is false and the next camera change goes through
        // markUserMoved, which closes the overlays again.
        lastMapMoveTime = null;
        // Opening the panel also sets the category rows by activity type, collapses search and
        // logs an event. Closing only hides it. The filter tab is refreshed in both cases.
        if ( View.GONE == filterPanel.getVisibility() ) {
            filterPanel.setVisibility(View.VISIBLE);
            updateCategoryVisibility();
            collapseSearch();
            trackEvent(TrackingEvent.SEGMENT_EXPLORE_FILTER);
        } else {
            filterPanel.setVisibility(View.GONE);
        }

        updateFilterTab();
    }

    /**
     * Returns true only when the panel was visible and has just been hidden. onBackPressed uses
     * this to consume the back press.
     */
    private boolean hideFilterPanelIfShown() {
        boolean wasShown = false;

        if ( View.VISIBLE == filterPanel.getVisibility() ) {
            filterPanel.setVisibility(View.GONE);
            updateFilterTab();
            wasShown = true;
        }
        return wasShown;
    }

    @Override
    public boolean onSearchRequested() {
        onSearchAreaClick(null);
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back collapses an expanded search first, then closes the filter panel, and only then
        // leaves the activity.
        if ( searchMenuItem != null && searchMenuItem.isActionViewExpanded() ) {
            collapseSearch();
        } else if (hideFilterPanelIfShown()) {
            // do nothing
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The sign-up call-to-action and its divider are always hidden and shown together.
     */
    final void hideCtaPanel() {
        findViewById(R.id.segment_explore_cta_panel).setVisibility(View.GONE);
        findViewById(R.id.segment_explore_cta_panel_divider).setVisibility(View.GONE);
    }

    final void showCtaPanel() {
        findViewById(R.id.segment_explore_cta_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.segment_explore_cta_panel_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Closes both overlays. onResume and markUserMoved call it.
     */
    private void collapseOverlays() {
        hideFilterPanelIfShown();
        collapseSearch();
    }

    private void collapseSearch() {
        if ( searchMenuItem != null ) {
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Trims and checks the query before geocoding. Blank input, or no network, shows an error in
     * the dialog panel instead.
     */
    public void performSearch() {
        String query = searchEditText.getText().toString().trim();
        if ( query.equals("") ) {
            dialogPanel.showError(
                    R.string.explore_area_search_error_title,
                    R.string.explore_area_search_empty_string
                    );
        } else if ( !ActivityUtils.isNetworkAvailable(this) ) {
            dialogPanel.showError(R.string.error_no_internet_title, R.string.error_no_data_message);
        } else {
            geocodeSearch(query);
        }
    }

    private void geocodeSearch(String query) {
        if ( com.google.common.base.Strings.isNullOrEmpty( query ) ) {
            return;
        }

        // getFromLocationName runs synchronously on the calling thread and is asked for at most
        // one match.
        Geocoder geoCoder = new Geocoder(this);

        List<Address> addresses;

        try {
            addresses = geoCoder.getFromLocationName(query, 1);
        } catch (IOException e) {
            AppLog.error(LOG_TAG, "Error geocoding " + query, e);
            dialogPanel.showErrorMessage(
                    R.string.explore_area_search_error_title,
                    getResources().getString(R.string.explore_area_search_error_geocoding, query));
            return;
        }

        // An empty list means nothing matched the query.
        if (addresses.isEmpty()) {
            dialogPanel.showErrorMessage(
                    R.string.explore_area_search_error_title,
                    getResources().getString(R.string.explore_area_search_no_geocoding_found, query));
        } else {
            Address address = addresses.get( 0 );

            GoogleMap googleMap = mapFragment.getMap();
            if (googleMap == null) {
                AppLog.warn(LOG_TAG, "Ignored search change because map is null - probably the user left the Activity");
            } else {
                // Jumps to the first match at zoom 11, the same zoom as the initial camera.
                // Setting hasUserInput keeps later resumes from requesting location updates.
                // Clearing lastMapMoveTime sends the resulting camera change through
                // markUserMoved.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( address.getLatitude(), address.getLongitude() ), 11));
                hasUserInput = true;
                lastMapMoveTime = null;

                ActivityUtils.hideKeyboard(this, searchEditText);
            }
        }
    }


    /**
     * Overridable factory for the listener on the segmented run/ride toggle.
     */
    protected RadioGroup.OnCheckedChangeListener createTypeListener() {
        return new SegmentTypeCheckListener(this);
    }

    /**
     * Called from a field initializer, so it runs before any subclass fields are set. An override
     * must not depend on them.
     */
    protected RunOrCycleActivityType defaultActivityType() {
        return RunOrCycleActivityType.CYCLING;
    }


    /**
     * Updates the filter tab icon and the category rows but does not reload.
     * SegmentTypeCheckListener calls refreshSegments right after.
     */
    protected void setActivityType(RunOrCycleActivityType type) {
        activityType = type;
        updateFilterTab();
        updateCategoryVisibility();
    }


    private void updateCategoryVisibility() {
        // Acts only while the filter panel is open. Running hides the climb-category filter and
        // its title, and cycling shows them. onFilterClick applies the same rule when the panel
        // opens.
        if (filterPanel.getVisibility() == View.VISIBLE) {
            int visibility = RunOrCycleActivityType.RUN.equals(activityType) ? View.GONE : View.VISIBLE;

            findViewById(R.id.category_filter).setVisibility(visibility);
            findViewById(R.id.category_title).setVisibility(visibility);
        }
    }

    /**
     * Cancels any pending run, then posts the task to run next on the handler.
     * refreshSegmentsDelayed waits 800 ms instead, so three calls 300 ms apart end in a single run
     * 800 ms after the last one.
     */
    protected void refreshSegments() {
        cancelRefresh();
        handler.post(refreshTask);
    }

    protected void refreshSegmentsDelayed() {
        cancelRefresh();
        handler.postDelayed(refreshTask, 800L);
    }

    protected void cancelRefresh() {
        synchronized (callbackLock) {
            handler.removeCallbacks(refreshTask);
        }
    }

    final boolean wasMapMovedRecently() {
        // True only within 1000 ms of a marker click. With a click at 5000 ms, a camera change at
        // 5600 ms gives 600 < 1000 and counts as marker-driven, while one at 6200 ms counts as the
        // user's.
        return lastMapMoveTime != null && clock.elapsedRealtime() - lastMapMoveTime < 1000L;
    }

    /**
     * Records that the user moved the map. It stops later location-update requests, closes the
     * overlays and forgets the marker-driven bounds.
     */
    final void markUserMoved() {
        hasUserInput = true;
        collapseOverlays();
        visibleBounds = null;
    }


    private void updateFilterTab() {
        ImageView filterButton = (ImageView) findViewById(R.id.explore_tab_filter);

        // The tab is drawn as selected exactly while the filter panel is visible.
        if (View.VISIBLE == filterPanel.getVisibility()) {
            filterButton.setSelected(true);
        } else  {
            filterButton.setSelected(false);
        }

        // Show the shoe or bike icon
        filterButton.setImageResource(
                RunOrCycleActivityType.RUN.equals(activityType) ?
                        R.drawable.explore_run_selector : R.drawable.explore_bike_selector);
    }

    private void setLoadingVisible(boolean visible) {
        // Showing the spinner also hides any open dialog. Hiding the spinner leaves the dialog as
        // it is.
        if (visible) {
            findViewById(R.id.explore_loading_progress).setVisibility(View.VISIBLE);
            dialogPanel.hide();

        } else {
            findViewById(R.id.explore_loading_progress).setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on both the activity and resultsLock, so two deliveries render one after the
     * other. Without a map, the results are dropped and the old markers stay.
     */
    synchronized void showResults(SegmentExploreArray results, RunOrCycleActivityType runOrCycleActivityType) {
        synchronized (resultsLock) {
            GoogleMap googleMap = mapFragment.getMap();
            if (googleMap == null) {
                AppLog.warn(LOG_TAG, "results dropped because map is null - probably the user left the Activity before results were rendered");
            } else {
                // The reference is nulled because clear removes every polyline and marker,
                // including the highlighted route.
                selectedPolyline = null;
                googleMap.clear();
                segmentsByMarkerId.clear();
                markers.clear();

                searchResults = results;

                com.google.common.base.Preconditions.checkNotNull(searchResults);
                // The results must not be null. The array is copied into a list for indexed access
                // by position.
                final List<ISegment> segmentResults = com.google.common.collect.Lists.newArrayListWithCapacity(searchResults.getSegments().length);
                Collections.addAll(segmentResults, searchResults.getSegments());

                AppLog.verbose(LOG_TAG, segmentResults.size() + " segment results received.");

                // Every segment gets a faint route, but only the first ten get a lettered pin and
                // a marker-map entry. With 14 results, the last 4 show routes with no marker and
                // no callout.
                for (int i = 0; i < segmentResults.size(); i++) {
                    final ISegment segment = segmentResults.get(i);
                    googleMap.addPolyline(PolylineOptionsFactory.buildPolylineOptions(getResources(), R.color.transparent_track, 4.0f, GeoUtils.toLatLngList(segment.getWaypoints())));

                    if (i < EXPLORE_PIN_ICONS.length) {
                        // add marker to the map
                        final MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(EXPLORE_PIN_ICONS[i]))
                                .position(segment.getStartLatLng());
                        Marker marker = googleMap.addMarker(markerOptions);

                        // put this in a hash so we can perform an onClick for this
                        segmentsByMarkerId.put(marker.getId(), segment);
                        markers.add(marker);
                    }
                }

                // The listeners are reattached after each render, so the callout uses the current
                // units preference and the activity type these results were fetched for.
                googleMap.setInfoWindowAdapter(createCalloutAdapter(StravaPreference.isStandardUnits(), runOrCycleActivityType));
                googleMap.setOnInfoWindowClickListener(createCalloutClickListener());
                googleMap.setOnMarkerClickListener(createMarkerClickListener(googleMap));

                // An empty result shows the no-segments info message. Otherwise any shown dialog
                // is hidden.
                if (searchResults.getSegments().length == 0) {
                    dialogPanel.showInfo(R.string.explore_no_segments_found_title, R.string.explore_no_segments_found_message,
                            -1);
                } else {
                    dialogPanel.hide();
                }
            }
        }
    }

    /**
     * Decides whether moving from the old bounds to the new ones warrants a new search. A null old
     * box is always significant. Otherwise it is significant when the center shifts by more than
     * 40% of the old span on either axis, or either span changes by more than 40%. For an old box
     * 0.1° tall, a 0.05° center shift gives 0.5 and counts, while zooming to 0.13° gives 0.3 and
     * does not on its own.
     */
    static boolean isSignificantChange(LatLngBounds previousBounds, LatLngBounds currentBounds) {
        if (previousBounds == null) { // all changes are significant if we have no baseline
            return true;
        } else {
            LatLng prevCenter = GeoUtils.midpoint(previousBounds.northeast, previousBounds.southwest);
            LatLng currCenter = GeoUtils.midpoint(currentBounds.northeast, currentBounds.southwest);

            double previousLatDelta = GeoUtils.latitudeDelta(previousBounds.northeast, previousBounds.southwest);
            double previousLngDelta = GeoUtils.longitudeDelta(previousBounds.northeast, previousBounds.southwest);

            double currentLatDelta = GeoUtils.latitudeDelta(currentBounds.northeast, currentBounds.southwest);
            double currentLngDelta = GeoUtils.longitudeDelta(currentBounds.northeast, currentBounds.southwest);

            double latDifference = Math.abs(prevCenter.latitude - currCenter.latitude);
            double lngDifference = Math.abs(prevCenter.longitude - currCenter.longitude);

            // The chained conditionals act as an OR of the four ratio tests, all taken against the
            // previous spans.
            return latDifference / previousLatDelta > 0.4
                    ? true : lngDifference / previousLngDelta > 0.4
                    ? true : Math.abs(currentLatDelta - previousLatDelta) / previousLatDelta > 0.4
                    ? true : Math.abs(currentLngDelta - previousLngDelta) / previousLngDelta > 0.4;
        }

    }

    /**
     * Called on onClick of list view button
     */
    public void onListViewClick(View view) {
        // Does nothing until a non-empty result set exists. Otherwise it passes the whole result
        // object and the ride/run key to the list screen.
        if (searchResults == null || searchResults.getSegments() == null || searchResults.getSegments().length <= 0) {
            return;
        }

        Intent listIntent = new Intent(this, SegmentExploreListActivity.class);
        listIntent.putExtra("results", searchResults);
        listIntent.putExtra("segmentType", getSegmentTypeKey());

        startActivity(listIntent);
    }

    final String getSegmentTypeKey() {
        // Cycling maps to the ride key. Any other type maps to the run key.
        return RunOrCycleActivityType.CYCLING.equals(activityType) ? ActivityType.RIDE.getKey() : ActivityType.RUN.getKey();
    }

    /**
     * showResults calls these factories after every render, so each map gets fresh listeners bound
     * to this activity.
     */
    private GoogleMap.InfoWindowAdapter createCalloutAdapter(boolean useMiles, RunOrCycleActivityType runOrCycleActivityType) {
        return new CalloutAdapter(this, useMiles, runOrCycleActivityType);
    }

    private GoogleMap.OnInfoWindowClickListener createCalloutClickListener() {
        return new CalloutClickListener(this);
    }

    private GoogleMap.OnMarkerClickListener createMarkerClickListener(GoogleMap googleMap) {
        return new MarkerClickListener(this, googleMap);
    }

    /**
     * Helper method for our onClick Tour Actions
     */
    public void actionClicked(View view) {
        tourController.actionClicked();
    }


    /**
     * The tour paging buttons forward to the tour controller, which keeps the tour's position.
     */
    public void navTourLeft(View view) {
        tourController.navTourLeft();
    }

    public void navTourRight(View view) {
        tourController.navTourRight();
    }

    /**
     * Only the launching intent in onCreate is checked. When show_tour is true, the tour event is
     * logged and the tour is marked shown before onResume reads the tour state.
     */
    private void handleTourIntent(Intent intent) {
        final boolean showTour = intent.getBooleanExtra("show_tour", false);
        if (showTour) {
            trackEvent(TrackingEvent.TOUR_GET_STARTED);
            tourController.markTourShown();
        }
    }

    /**
     * Builds a center-cropped image view for a tour page from a drawable resource.
     */
    View createTourImage(int icon) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(icon);
        return imageView;
    }


}
