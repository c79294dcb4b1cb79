package com.garrovik;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Objects;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.data.UnitSystem;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ViewHelper;
import com.garrovik.util.AppLog;
import com.garrovik.util.FormatStyle;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

import java.util.List;

/**
 * Shows the leaderboard for a particular segment.
 */
public class LiveSegmentLeaderboardActivity extends BaseStravaActivity {

    /** Listener for result of retrieving segment. */
    private final DialogGatewayListener<Segment> segmentCallback = new SegmentDialogLoader(this);

    /** All these views should be populated when the activity is created. */
    private TextView nameTextView, distanceTextView, elevationTextView, gradeTextView;
    /** The segment to show the leaderboard for */
    Segment segment;
    /** The receiver for handling segment results */
    private DetachableResultReceiver segmentReceiver;
    /** The receiver for handling leaderboard results */
    private DetachableResultReceiver leaderboardReceiver;

    /** Number of syncs in progress */
    int syncCount;

    private SupportMapFragment mapFragment; // a reference to the map fragment
    private View mapSubstitute; // a view shown until the map is drawn

    private View mapContainer;

    private int segmentId = -1;

    boolean segmentLoaded = false;
    boolean leaderboardLoaded = false;
    /** If the map is showing a route, we need to keep track of the points so that we can check if an update to the segment contains a new route */
    private List<LatLng> routePoints = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this activity uses an indeterminate progress bar to show that the
        // segment/leaderboard are loading
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.live_segment_leaderboard);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.live_segments_leaderboard_title);

        nameTextView = (TextView)findViewById(R.id.live_segment_leaderboard_name_textview);
        distanceTextView = (TextView)findViewById(R.id.live_segment_leaderboard_distance_textview);
        elevationTextView = (TextView)findViewById(R.id.live_segment_leaderboard_elevation_textview);
        gradeTextView = (TextView)findViewById(R.id.live_segment_leaderboard_grade_textview);

        segment = null;

        // Created during onCreate on the main thread, so both receivers deliver their results on
        // the UI thread.
        Handler mainThreadHandler = new Handler();
        segmentReceiver = new DetachableResultReceiver(mainThreadHandler);
        leaderboardReceiver = new DetachableResultReceiver(mainThreadHandler);

        syncCount = 0;

        // The id is read from the intent only while it still holds the -1 sentinel. A missing
        // "segmentId" extra also yields -1 and finishes the activity, but finish() only schedules
        // the close, so the rest of onCreate still runs.
        if(segmentId == -1) {
            // Grab the requested segment id from the intent that was used to create this activity
            segmentId = getIntent().getIntExtra("segmentId", -1); // using a default value of -1
            if(segmentId == -1) {
                AppLog.verbose("LiveSegmentLeaderboardActivity", "Error: could not load the segmented ID from the activity intent!");
                finish();
            }
        }

        // The fragment view stays GONE until drawRouteOnMap draws a non-empty route. Until then,
        // mapSubstitute is shown in its place.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.live_segment_leaderboard_map_fragment);

        // initially hide the map until a route has been drawn on it
        mapFragment.getView().setVisibility(View.GONE);
        mapContainer = findViewById(R.id.live_segment_leaderboard_map_container);

        MapUtils.configureMap(mapFragment.getMap());
        mapSubstitute = findViewById(R.id.live_segment_leaderboard_map_substitute);

        // With no remembered route, the first non-empty route after creation always differs from
        // this one and is drawn.
        routePoints = null;

        View touchOverlay = findViewById(R.id.live_segment_leaderboard_touchable_overlay);
        touchOverlay.setClickable(true);
        touchOverlay.setOnClickListener(new SegmentMapClickListener(this, this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // when resuming, reattach receivers
        segmentReceiver.setTarget(segmentCallback);
        leaderboardReceiver.setTarget(leaderboardCallback);

        // clear any old rows from the leaderboard table before adding new entries
        ((ViewGroup)findViewById(R.id.live_segment_leaderboard_results_layout)).removeAllViews();

        // show the 'sync' spinner
        setSupportProgressBarIndeterminateVisibility(true);

        // initiate the load of the segment and leaderboard
        getStravaApp().getGateway().getSegment(segmentId, getBaseContext(), segmentReceiver, false);
        // Both requests are sent on every resume. The spinner turned on above is hidden only once
        // both the segment and the leaderboard flags are true.
        getStravaApp().getGateway().getLiveSegmentLeaderboard(segmentId, leaderboardReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        segmentReceiver.clearTarget();
        leaderboardReceiver.clearTarget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up in the action bar closes this activity instead of starting a new parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sync up the segment information from the segment
     */
    final void updateSegmentViews() {
        if(segment == null) {
            AppLog.verbose("LiveSegmentLeaderboardActivity", "WARNING: Tried to sync segment data with a null segment!");
        } else {
            nameTextView.setText(segment.getName());

            try {
                Float elevationDifference = segment.getElevationDifference();
                // The standard-units preference maps to imperial formatting; otherwise values are
                // shown in metric.
                UnitSystem unitSystem = StravaPreference.isStandardUnits() ? UnitSystem.IMPERIAL : UnitSystem.METRIC;
                UnitFormatter distanceFormatter = UnitFormatterFactory.getFormatter(this, StravaUnitType.DISTANCE, unitSystem);
                UnitFormatter elevationFormatter = UnitFormatterFactory.getFormatter(this, StravaUnitType.ELEVATION, unitSystem);
                UnitFormatter gradeFormatter = UnitFormatterFactory.getFormatter(this, StravaUnitType.GRADE, unitSystem);
                distanceTextView.setText(distanceFormatter.formatValueWithUnit(segment.getDistance(), Precision.DECIMAL, FormatStyle.SHORT));
                elevationTextView.setText(elevationFormatter.formatValueWithUnit(elevationDifference, Precision.INTEGRAL, FormatStyle.SHORT));
                gradeTextView.setText(gradeFormatter.formatValueWithUnit(segment.getAverageGrade(), Precision.DECIMAL, FormatStyle.SHORT));
            } catch (StravaUnitTypeException e) {
                AppLog.error("LiveSegmentLeaderboardActivity", "Failed to format segment leaderboard data", e);
            }

            // A zero width or height means the container has not been laid out yet. Drawing then
            // waits for the pre-draw listener, because recentering the map needs real pixel
            // dimensions.
            if (mapContainer.getWidth() == 0 || mapContainer.getHeight() == 0) {
                // If this view is not yet laid out, we postpone the drawing of the waypoints.
                mapContainer.getViewTreeObserver().addOnPreDrawListener(new LeaderboardPreDrawListener(this));
            } else {
                drawRouteOnMap();
            }
        }
    }


    /**
     * Hides the spinner only when both loads have finished. Either one alone leaves it spinning.
     */
    final synchronized void updateProgressIndicator() {

        if(leaderboardLoaded && segmentLoaded) {
            // hide the progress spinner when we're done loading the leaderboard
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Draws the segment route only when the map exists, the segment is set, the container has
     * non-zero size and the waypoint list is non-empty. A route equal to the one already drawn is
     * skipped. Objects.equal handles the null routePoints before the first draw, so that first
     * comparison counts as a change.
     */
    final void drawRouteOnMap() {
        int mapMeasuredHeight = mapContainer.getHeight();
        int mapMeasuredWidth = mapContainer.getWidth();

        // now that we have valid dimensions, set up the map with the data we have
        GoogleMap map = mapFragment.getMap();

        if(map != null && segment != null && mapMeasuredHeight != 0 && mapMeasuredWidth != 0) {
            List<Waypoint> previewWaypoints = segment.getWaypoints();
            // Avoid drawing an empty route.
            if (previewWaypoints != null) {
                List<LatLng> newRoutePoints = GeoUtils.toLatLngList(previewWaypoints);
                if (!previewWaypoints.isEmpty() && !Objects.equal(routePoints, newRoutePoints)) {
                    // Once we have valid dimensions on the map, return it to normal so it will show up.
                    mapFragment.getView().setVisibility(View.VISIBLE);

                    // Initialize the maps library before drawing on the map.
                    try {
                        MapsInitializer.initialize(this);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Without Play Services the map cannot be drawn, so the checked exception
                        // is rethrown unchecked.
                        throw new RuntimeException(e);
                    }

                    // Removes the previously drawn polyline so that only the current route is
                    // shown.
                    map.clear();

                    map.addPolyline(
                            PolylineOptionsFactory.buildPolylineOptions(getResources(), R.color.track, 4, newRoutePoints));

                    // Uses the measured container size, which is why zero dimensions are rejected
                    // above.
                    ViewHelper.recenterOnSegment(map, segment, mapMeasuredWidth, mapMeasuredHeight);
                    mapSubstitute.setVisibility(View.GONE);

                    // Remember the new route in case it is updated after the segment detail is fetched.
                    routePoints = newRoutePoints;
                }
            }
        }
    }

    /** Listener for result of retrieving leaderboard. */
    private final DialogGatewayListener<SegmentLeaderboard> leaderboardCallback = new LeaderboardDialogLoader(this);

    /** Listener to start segment activity for the row the user tapped. */
    final View.OnClickListener touchOverlayListener = new LeaderboardRowClickListener( this );
}
