/*
 * Shows a map of either one segment or one recorded activity, picked from the launching intent's
 * extras, and offers directions, sharing and Facebook posting for it. onCreate reads the target id
 * and restores the map type and camera from saved state. onResume asks the gateway for the data,
 * with results delivered through a handler-backed receiver whose target listener is attached on
 * resume and cleared on pause. Once data arrives, showActivity or the segment path calls
 * redrawMap, which draws the track and markers and then fits the camera. The options menu wires
 * the share items, and updateShareButtons is called again whenever the data or the menu becomes
 * available.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Activity;
import com.garrovik.data.Effort;
import com.garrovik.data.Segment;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.FilteredShareActionProvider;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.ui.ViewHelper;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.MapMenuInitializer;
import com.garrovik.util.PolylineOptionsFactory;

import java.util.List;
import java.util.Map;

public class MapActivity extends BaseStravaActivity {
    static final int[] categoryIconIds = {
        R.drawable.icon_cat0,
        R.drawable.icon_cat1,
        R.drawable.icon_cat2,
        R.drawable.icon_cat3,
        R.drawable.icon_cat4,
        R.drawable.icon_cathc
    };

    /**
     * Data source for the activity, segment and Facebook requests, taken from the app in onCreate.
     */
    protected Gateway gateway;
    /**
     * One receiver serves both data requests; onResume points it at the segment listener or the
     * activity listener depending on which id was given.
     */
    protected DetachableResultReceiver activityReceiver;
    /**
     * Receives the result of the Facebook post started in shareToFacebook.
     */
    private DetachableResultReceiver facebookReceiver;

    // package-private so the map listeners can reach these
    Map<String, Effort> effortsByMarkerId;

    /**
     * Null until onCreateOptionsMenu runs, which is what updateShareButtons checks before touching
     * either share item.
     */
    private MenuItem shareItem;
    private MenuItem facebookItem;

    /** The camera position as restored from savedInstanceState. */
    private CameraPosition cameraPosition;

    /** Reference to the map fragment. */
    private SupportMapFragment mapFragment = null;

    /** The activity, if being viewed. */
    Activity activity = null;

    /** The segment, if being viewed. */
    Segment segment = null;

    /** The ride's type, if viewing an activity. */
    String activityType = null;

    /** The segment's type, if being viewed. */
    private String segmentType = null;

    /** The id of the 'directions' menu item. */
    private int directionsItemId = -1;

    /** The activity's distance, if being viewed. */
    private Double distance = null;

    /** The id of the segment, if being viewed. */
    private int segmentId = -1;

    /** The id of the activity, if being viewed. */
    private int rideId = -1;

    /**
     * Created once per instance and reattached to the receivers on every resume, because onPause
     * clears the targets.
     */
    private final ResultListener activityListener = new ActivityResultHandler(this);
    private final ResultListener segmentListener = new SegmentResultHandler(this);
    private final ResultListener facebookListener = new FacebookShareResultHandler(this);

    /** Has the camera been centered on the given activity or segment? */
    private boolean cameraFitted = false;

    /**
     * Map type comes from saved state when there is any, so a user's layer choice survives a
     * rotation; otherwise the normal map is used.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.map);

        GoogleMapOptions options = new GoogleMapOptions().zoomControlsEnabled(false);
        if (bundle == null) {
            options = options.mapType(
                    GoogleMap.MAP_TYPE_NORMAL);
        } else {
            cameraPosition = bundle.getParcelable("camera_position");
            options = options.mapType(bundle.getInt("map_type"));
        }

        mapFragment = SupportMapFragment.newInstance(options);
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.map_container, mapFragment)
                .commit();

        // A segment id takes precedence over a ride id; an explicit -1 or neither key finishes the
        // activity.
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("extra_segment_id")) {
            segmentId = extras.getInt("extra_segment_id", -1);
            if (segmentId == -1) {
                finish();
                return;
            }

            // The literal "Segment" is checked later to choose the action bar title and the
            // analytics event.
            activityType = "Segment";
            segmentType = extras.getString("extra_segment_type");
        } else if (extras.containsKey("rideId")) {
            rideId = extras.getInt("rideId");
            activityType = extras.getString("rideType");

            if (rideId == -1) {
                finish();
                return;
            }
        } else {
            finish();
        }

        gateway = getStravaApp().getGateway();

        // Create the result receiver on the UI thread
        Handler handler = new Handler();
        activityReceiver = new DetachableResultReceiver(handler);
        facebookReceiver = new DetachableResultReceiver(handler);

        if ("Segment".equals(activityType)) {
            getSupportActionBar().setTitle(R.string.segment_header);
        } else {
            getSupportActionBar().setTitle(DateFormatter.getActivityTypeName(getResources(), activityType));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        effortsByMarkerId = com.google.common.collect.Maps.newHashMap();
    }

    /**
     * Runs on every resume, so requests are reissued after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The segment is requested only until it has loaded. The activity is requested only when
        // no segment is shown.
        if (segmentId != -1 && segment == null) {
            activityReceiver.setTarget(segmentListener);
            gateway.getSegment(segmentId, this, activityReceiver, false);
        } else if (segmentId == -1) {
            activityReceiver.setTarget(activityListener);
            // A non-null return is drawn at once; a result delivered later through
            // activityReceiver reaches activityListener instead.
            final Activity cachedActivity = gateway.getActivity(rideId, activityReceiver, false);
            if (cachedActivity != null) {
                showActivity(cachedActivity);
            }
        }

        // Reattached here because onPause clears it.
        facebookReceiver.setTarget(facebookListener);

        // Track this event for analytics
        if (segmentId == -1) {
            // The type is left out when null because Guava's ImmutableMap.of rejects null values.
            if (activityType == null) {
                trackEvent(TrackingEvent.ACTIVITY_MAP);
            } else {
                trackEvent(TrackingEvent.ACTIVITY_MAP, com.google.common.collect.ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, activityType));
            }
        } else {
            trackEvent(TrackingEvent.SEGMENT_MAP);
        }

        // The listener is added on each resume, after the fragment added in onCreate has a view.
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new MapLayoutListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the targets set in onResume, so each resume sets them again before any callback
        // is wanted.
        activityReceiver.clearTarget();
        facebookReceiver.clearTarget();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Both values are read back in onCreate under these same keys.
        GoogleMap map = mapFragment.getMap();
        bundle.putParcelable("camera_position", map.getCameraPosition());
        bundle.putInt("map_type", map.getMapType());

        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_REPOST_FACEBOOK is the request code shareToFacebook uses to start the permission screen. Passing
        // false here stops the permission flow from launching again in a loop.
        if (requestCode == ActivityActivity.REQUEST_CODE_REPOST_FACEBOOK) {
            // We may have been forced to re-authorize with FB. Try again.
            shareToFacebook(false /* Don't relaunch permissions activity. */);
        }
    }

    /**
     * Caches type and distance from the loaded activity, then redraws and refreshes sharing, since
     * both depend on this data.
     */
    void showActivity(Activity activity) {
        this.activity = activity;
        this.activityType = this.activity.getType();
        this.distance = this.activity.getDistance();

        redrawMap();
        updateShareButtons();
    }

    /**
     * Needs either activity or segment to be set: with no activity it takes the segment's
     * waypoints.
     */
    final void redrawMap() {
        GoogleMap map = mapFragment.getMap();
        // Clearing the map removes old markers, so the marker-to-effort map is emptied too to keep
        // only ids of markers drawn now.
        map.clear();

        boolean isStandardUnits = StravaPreference.isStandardUnits();

        effortsByMarkerId.clear();
        List<Waypoint> waypoints = (activity == null)
                ? segment.getWaypoints()
                : activity.getWaypoints();

        if (!waypoints.isEmpty()) {
            PolylineOptions polylineOptions = PolylineOptionsFactory.buildPolylineOptions(
                    getResources(),
                    R.color.track,
                    4.0f,
                    GeoUtils.toLatLngList(waypoints));

            map.addPolyline(polylineOptions);

            // With three waypoints the start marker sits at index 0 and the finish at index 2; a
            // single waypoint puts both markers on the same spot.
            final Waypoint firstWaypoint = waypoints.get(0);
            final Waypoint lastWaypoint = waypoints.get(waypoints.size() - 1);

            // Anchor 0.5, 0.5 centres the icon on the point instead of placing its bottom edge
            // there.
            map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_start_marker))
                .position(new LatLng(firstWaypoint.getLatitude(), firstWaypoint.getLongitude()))
                .anchor(0.5f, 0.5f));
            map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_finish_marker))
                .position(new LatLng(lastWaypoint.getLatitude(), lastWaypoint.getLongitude()))
                .anchor(0.5f, 0.5f));
        }

        if (activity != null && activity.getSegmentEfforts() != null) {
            for (Effort effort : activity.getSegmentEfforts()) {
                // This local shadows the segment field and refers only to the effort's own
                // segment.
                Segment segment = effort.getSegment();
                Marker marker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_segment_marker))
                    .position(new LatLng(segment.getStartLatitude(), segment.getStartLongitude())));
                // The stored effort lets the info window adapter and click listener look up which
                // effort a tapped marker belongs to.
                effortsByMarkerId.put(marker.getId(), effort); // Store marker -> effort mapping
            }

            // Listeners for the segment markers
            map.setInfoWindowAdapter(new MapCalloutAdapter(this, isStandardUnits));
            map.setOnInfoWindowClickListener(new SegmentMarkerClickListener(this));
        }

        // Called after every redraw, but fitCamera moves the camera only while cameraFitted is
        // false.
        fitCamera();
    }

    /**
     * Fits the camera to the bounds of this ride's waypoints.
     */
    final void fitCamera() {
        // Does nothing until the map view has a nonzero height, because recentering uses the
        // view's width and height.
        if (!cameraFitted) {
            GoogleMap map = mapFragment.getMap();
            if (mapFragment.getView().getHeight() > 0) {
                // A restored camera position wins over recentering, so rotation keeps the user's
                // view; cameraFitted is set only after recentering on the activity or segment.
                if (cameraPosition != null) {
                    map.moveCamera(
                            CameraUpdateFactory.newCameraPosition(
                                    cameraPosition));
                } else if (activity != null) {
                    ViewHelper.recenterOnActivity(map,
                            activity,
                            mapFragment.getView().getWidth(),
                            mapFragment.getView().getHeight());
                    cameraFitted = true;
                } else if (segment != null) {
                    ViewHelper.recenterOnSegment(map,
                            segment,
                            mapFragment.getView().getWidth(),
                            mapFragment.getView().getHeight());
                    cameraFitted = true;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The directions item exists only when viewing a segment; otherwise directionsItemId stays
        // -1.
        if (segmentId != -1) {
            MenuItem directionsItem = menu.add(R.string.menu_directions);
            directionsItem.setIcon(android.R.drawable.ic_menu_directions);
            directionsItemId = directionsItem.getItemId();
        }

        shareItem = menu.findItem(R.id.itemMenuShare);
        FilteredShareActionProvider shareActionProvider =
                (FilteredShareActionProvider) shareItem.getActionProvider();
        shareActionProvider.setOnShareTargetSelectedListener(new ShareTargetListener(this));
        facebookItem = menu.findItem(R.id.itemMenuFacebook);
        // Called here because data may have loaded before the menu existed, in which case the
        // earlier call found shareItem null.
        updateShareButtons();
        MapMenuInitializer.attach(mapFragment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Directions open at the segment start, and only after the segment has loaded.
        if (item.getItemId() == directionsItemId) {
            if (segment != null) {
                ActivityUtils.openDirectionsInMaps(this,
                        segmentType,
                        segment.getStartLatitude(),
                        segment.getStartLongitude());
            }
            handled = true;
        } else if (item.getItemId() == android.R.id.home) {
            Intent intent = null;

            // The live-segment flag means the screen was opened from a dropdown, so it just
            // finishes; intent stays null and no up navigation happens.
            if ((getIntent().getBooleanExtra("extra_segment_live", false))) {
                // Was started from live segment dropdown -- should just finish and return to previous activity.
                finish();
            } else if (segmentId != -1) {
                intent = new Intent(MapActivity.this, SegmentActivity.class);
                intent.putExtra("segmentId", segmentId);
                intent.putExtra("segmentType", segmentType);
            } else if (rideId != -1) {
                intent = new Intent(MapActivity.this, ActivityActivity.class);
                intent.putExtra("rideId", rideId);
                intent.putExtra("rideType", activityType);
                if (activity != null) {
                    // Passed only once the activity has loaded, since the count comes from it.
                    intent.putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", activity.getAchievementCount());
                }
            }

            if (intent != null) {
                NavUtils.navigateUpTo(this, intent);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Enables or disables the share menu items and sets their share intents
     * for the viewed segment or activity.
     * <p>
     * Must be called after {@link #activity} or {@link #segment} is
     * initialized and the UI is ready to go.
     */
    final synchronized void updateShareButtons() {
        // Make sure we have a menu to play with
        if (shareItem != null) {
            String facebookPackage = getString(R.string.facebook_package_name);
            // Facebook sharing needs both the menu item and the Facebook app installed on the
            // device.
            boolean hasFacebookShareCapabilities = facebookItem != null
                    && getStravaApp().isPackageInstalled(facebookPackage);

            // Segments can always be shared; the Facebook item gets a copy of the segment share
            // intent limited to the Facebook package.
            if (segment != null) {
                MenuItemVisibility.setItemEnabledState(shareItem, true);
                MenuItemVisibility.setItemEnabledState(facebookItem, true);
                ((FilteredShareActionProvider) shareItem.getActionProvider()).setShareIntent(
                        ActivityUtils.createShareSegmentIntent(getResources(), segment));

                if (hasFacebookShareCapabilities) {
                    MenuItemVisibility.setItemEnabledState(facebookItem, true);
                    Intent shareIntent = ActivityUtils.createShareSegmentIntent(getResources(), segment);
                    shareIntent.setPackage(facebookPackage);
                    facebookItem.setOnMenuItemClickListener(new MenuIntentClickListener(this, shareIntent));
                } else {
                    MenuItemVisibility.setItemEnabledState(facebookItem, false);
                }
            } else if (Activity.canShareActivity(activity, getStravaApp().getUser().getAthleteId())) {
                MenuItemVisibility.setItemEnabledState(shareItem, true);
                ((FilteredShareActionProvider) shareItem.getActionProvider()).setShareIntent(
                        ActivityUtils.createShareActivityIntent(getResources(),
                                activity.getActivityId(),
                                activity.getActivityType(),
                                activity.getDistance()));

                if (hasFacebookShareCapabilities) {
                    facebookItem.setOnMenuItemClickListener(new ConfirmMenuClickListener(this));
                } else {
                    MenuItemVisibility.setItemEnabledState(facebookItem, false);
                }
            } else {
                // Nothing is shareable yet, for example before the data loads or when the activity
                // may not be shared.
                MenuItemVisibility.setItemEnabledState(shareItem, false);
                MenuItemVisibility.setItemEnabledState(facebookItem, false);
            }
        }
    }

    /**
     * Posts to the activity to the logged in athlete's Facebook Timeline.
     *
     * @param launchPermissionFlow If true, redirect the user to
     * {@link FacebookPermissionsStubActivity} to authorize FB use.
     */
    void shareToFacebook(boolean launchPermissionFlow) {
        // Without publish permission, a first attempt opens the permission screen whose result
        // comes back to onActivityResult, and a retry with false shows an error toast instead of
        // looping.
        if (!getStravaApp().getUser().hasPublishFacebookPermissions()) {
            if (launchPermissionFlow) {
                Intent intent = new Intent(MapActivity.this, FacebookPermissionsStubActivity.class);
                startActivityForResult(intent, ActivityActivity.REQUEST_CODE_REPOST_FACEBOOK);
            } else {
                Toast.makeText(MapActivity.this,
                               getString(R.string.activity_share_dialog_facebook_account_error),
                               Toast.LENGTH_SHORT).show();
            }
        } else {
            // Posts by rideId, so the result arrives through facebookReceiver to facebookListener.
            gateway.postActivityToFacebookOpenGraph(rideId, facebookReceiver);
        }
    }

}
