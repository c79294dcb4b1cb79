package com.garrovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.common.base.Objects;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.Effort;
import com.garrovik.data.Gender;
import com.garrovik.data.Segment;
import com.garrovik.data.User;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.FilteredShareActionProvider;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.ViewHelper;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;

import java.util.List;

public class SegmentActivity extends BaseStravaActivity {

	private static final String TAG = "SegmentActivity";

	/**
	 * Stays -1 until onCreate resolves it from the URI or the extras.
	 */
	int segmentId = -1;     // The main ID:  this will be the segment ID.
	int segmentTime;        // The effort time (for this effort, passed in as extra) -- -1 if not applicable.
	int segmentCategory;    // The category passed in as extra, or -1 if none was.
	int komStolenByAthleteId = -1;  // The athlete ID of who stole the KOM, or -1 if none was.

	/**
	 * The type of activity for the segment, defaulting to a ride.  This is an {@link com.garrovik.data.ActivityType} key.
	 */
	String activityType;

	Segment segment;
    Effort effort;

	Gender athleteGender;

	Gateway gateway;

	private DetachableResultReceiver segmentReceiver;
	DetachableResultReceiver auxReceiver;

	private MenuItem shareMenuItem;
	private MenuItem facebookMenuItem;

    private ViewPager pager;

    ImageView summaryButton;
    ImageView effortsButton;
    ImageView leaderboardButton;

    private SupportMapFragment mapFragment;
    View mapContainer;
    private View mapSubstitute;
    // Keep track of this so we do not redraw the map to save cycles.
    private Pair<Integer, Integer> mapDimensions = null;
    private List<LatLng> mapPoints = null;

    private FragmentPagerAdapter pagerAdapter;

	// Result listeners
	private final ResultListener resultListener = new SegmentLoadCallback(this);
	final ResultListener fetchListener = new SegmentLeaderboardCallback(this);

	/**
	 * The menu ID for the directions menu item.  Set when options are initially created -- until then, is
	 * invalid.
	 */
	private int directionsMenuId;

	

	/**
	 * An intent that carries its ID only in a data URI reads -1 here, and segmentId is never -1
	 * once onCreate has succeeded, so such an intent always relaunches instead of reusing this
	 * instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		// If the intent is for another segment or another stolen KOM, start it as a new activity and end the
		// current one.
		if (segmentId != intent.getIntExtra("segmentId", -1) ||
		    komStolenByAthleteId != intent.getIntExtra("kom_stolen_by_athlete_id", -1)) {
			startActivity(intent);
			finish();
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		segmentReceiver = new DetachableResultReceiver(new Handler());
		auxReceiver = new DetachableResultReceiver(new Handler());
		gateway = getStravaApp().getGateway();

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.segment);

		Intent intent = getIntent();
		Uri data = intent.getData();
		// A segment ID parsed from the URI takes precedence; the extra is consulted only when the
		// URI is absent or yields -1.
		if (data != null) {
			segmentId = ActivityUtils.parseIdFromUri(data);
		}

		// If this was not started by hitting a URL, then look to see if there was a segment ID.
		// If there is still not segment ID by this point, that's an error -- nothing to show!
		if (segmentId == -1) {
			segmentId = intent.getIntExtra("segmentId", -1);
			// Without any segment ID there is nothing to load, so the activity closes before any
			// view setup.
			if (segmentId == -1) {
				showInternalError();
				finish();
				return;
			}
		}

		// Set up the action buttons
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.segment_header);

		// Set up the tab-bar
        summaryButton = (ImageView) findViewById(R.id.segment_summary_button);
        summaryButton.setSelected(true);
        effortsButton = (ImageView) findViewById(R.id.segment_efforts_button);
        leaderboardButton = (ImageView) findViewById(R.id.segment_leaderboard_button);

		// Use the female gender only if the stored athlete of the user is female.
		Athlete athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), null, false);
		// A missing athlete or any sex code other than female leaves the gender null.
		if (athlete != null && Gender.FEMALE.getCode().equals(athlete.getSex())) {
			athleteGender = Gender.FEMALE;
		} else {
			athleteGender = null;
		}

		segmentTime = intent.getIntExtra("segmentTime", -1);

		// The ride default applies only when the extra is absent; an extra that is present but
		// null stays null.
		activityType =
				intent.hasExtra("segmentType") ? intent.getStringExtra("segmentType") : ActivityType.RIDE.getKey();

		segmentCategory = intent.getIntExtra("segmentCategory", -1);

		if (intent.hasExtra("segmentEffort")) {
			effort = (Effort) intent.getSerializableExtra("segmentEffort");
        }

		komStolenByAthleteId = intent.getIntExtra("kom_stolen_by_athlete_id", -1);

        // Setup swipe view
        pager = (ViewPager) findViewById(R.id.segment_pager);
        pagerAdapter = new SegmentPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so the fragment
        // getters below get the existing fragments back.
        pager.setOffscreenPageLimit(2); // Keep all three pages loaded
        pager.setOnPageChangeListener(new SegmentTabPageListener(this));

		// Set up the map view
		mapContainer = findViewById(R.id.segment_map_container);
		//noinspection ConstantConditions
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.segment_map_fragment);
		// The map stays hidden, with its substitute shown, until updateSegmentMap has points to
		// draw.
		mapFragment.getView().setVisibility(View.GONE);
		MapUtils.configureMap(mapFragment.getMap());
		mapSubstitute = findViewById(R.id.segment_map_substitute);
		// Clearing the cache forces the first updateSegmentMap call to draw.
		mapDimensions = null;
		mapPoints = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Track that we're viewing this segment.
        trackEvent(TrackingEvent.SEGMENT, com.google.common.collect.ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, activityType));

		// Load the segment.
		setSupportProgressBarIndeterminateVisibility(true);
		setMenuItemsEnabled(false);
		// The target is attached before the request, so a result that comes back quickly still
		// reaches the listener.
		segmentReceiver.setTarget(resultListener);
		gateway.getSegment(segmentId, this, segmentReceiver, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching both receivers keeps results that arrive while paused away from the listeners;
		// onResume reattaches and reloads.
		segmentReceiver.clearTarget();
		auxReceiver.clearTarget();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem directionsItem = menu.add(R.string.menu_directions);
		directionsItem.setIcon(android.R.drawable.ic_menu_directions);
		// Item IDs generated by menu.add are known only here, so this is compared against in
		// onOptionsItemSelected.
		directionsMenuId = directionsItem.getItemId();
		shareMenuItem = menu.findItem(R.id.itemMenuShare);
		facebookMenuItem = menu.findItem(R.id.itemMenuFacebook);
		updateMenuItems();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == directionsMenuId) {
			if (segment != null) {
				ActivityUtils.openDirectionsInMaps(this, activityType, segment.getStartLatitude(),
						segment.getStartLongitude());
			}
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			Intent intent;
			// Up leads to the activity the effort belongs to when one was passed in, otherwise to
			// the current main tab.
			if (effort != null) {
				intent = new Intent(this, ActivityActivity.class);
				intent.putExtra("rideId", effort.getActivity().getId());
				intent.putExtra("rideType", activityType);
			} else {
				intent = NavigationUtils.createCurrentTabIntent(getStravaApp());
			}

			// When this activity sits in another app's task, such as one opened from a URL, a
			// fresh back stack is built instead of navigating within that task.
			if (NavUtils.shouldUpRecreateTask(this, intent)) {
				TaskStackBuilder.from(this)
					.addNextIntent(intent)
					.startActivities();
				finish();
			} else {
				NavUtils.navigateUpTo(this, intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackClick(View view) {
		super.onBackPressed();
		// Going back hides the upsell at once, without the slide-out animation.
		hideLiveUpsell(false);
	}

    public void onSummaryClick(View view) {
        pager.setCurrentItem(0, true);
    }

    public void onEffortsClick(View view) {
        pager.setCurrentItem(1, true);
    }

    public void onLeaderboardClick(View view) {
        pager.setCurrentItem(2, true);
    }

	public void showInternalError() {
		showErrorMessage(R.string.internal_error);
	}

	public void showErrorMessage(int msgId) {
		// Errors hide the upsell with animation before the toast appears.
		hideLiveUpsell(true);
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the live upsell if the user should see it and the effort is the user's own on a non-hazardous
	 * segment; hides it otherwise.
	 */
	final void maybeShowLiveUpsell() {
		final User user = getStravaApp().getUser();

		// The upsell appears only for the user's own effort on a loaded, non-hazardous segment,
		// and it is marked as seen before it is shown.
		if (user.shouldSeeLiveSegmentUpsell() && (effort != null) &&
				(effort.getAthlete().getId() == user.getAthleteId()) && (segment != null) &&
				!segment.isHazardous()) {
			user.markHasSeenLiveSegmentUpsell();
			showLiveUpsell();
		} else {
			hideLiveUpsell(false);
		}
	}

	/**
	 * Shows the summary opt-in panel layer.
	 */
	private void showLiveUpsell() {
		// Find the view, inflating the stub if it has not been inflated yet.
		View upsell = findViewById(R.id.segment_live_upsell);
		// The stub is inflated only the first time; after that the inflated layout is found under
		// its own ID.
		if (upsell == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub_segment_live_upsell);
			upsell = stub.inflate();
		}

		View pane = upsell.findViewById(R.id.segment_live_upsell_pane);
		// Giving the pane its own click listener makes it take taps, so they don't reach the glass
		// behind it.
		pane.setOnClickListener(new NoOpClickListener(this));

		// The semi-transparent glass behind the pane.
		View glass = upsell.findViewById(R.id.segment_live_upsell_glass);
		glass.setOnClickListener(new SegmentToggleClickListener(this));
		glass.setVisibility(View.VISIBLE);

		// Title:
		TextView headerTitle = (TextView) pane.findViewById(R.id.info_box_h_title);
		headerTitle.setText(getString(R.string.segment_summary_live_upsell_title));

		// Message:
		TextView message = (TextView) pane.findViewById(R.id.info_box_h_message);
		message.setText(getString(R.string.segment_summary_live_upsell_message));

		// Title Image
		ImageView icon = (ImageView) pane.findViewById(R.id.info_box_h_title_image);
		icon.setImageResource(R.drawable.icon_live_seg_upsell);
		icon.setVisibility(View.VISIBLE);

		// Positive button -- shown as the orange variant.
		Button buttonTwo = (Button) pane.findViewById(R.id.info_box_h_button_two);
		Button buttonTwoOrange = (Button) pane.findViewById(R.id.info_box_h_button_two_orange);
		// The layout holds two variants of the positive button; only the orange one is shown here.
		buttonTwo.setVisibility(View.GONE);
		buttonTwoOrange.setVisibility(View.VISIBLE);
		buttonTwoOrange.setText(getString(R.string.segment_summary_live_upsell_positive));
		buttonTwoOrange.setOnClickListener(new SegmentUpsellClickListener(this));

		// Negative button
		Button buttonOne = (Button) pane.findViewById(R.id.info_box_h_button_one);
		buttonOne.setText(getString(R.string.segment_summary_live_upsell_negative));
		buttonOne.setOnClickListener(new SegmentExpandClickListener(this));

		// Animate this in from the top.
		animateUpsellIn(pane, upsell);
	}

	private void animateUpsellIn(View pane, View upsell) {
		// Set up the animation
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		ShowViewOnStartAnimationListener showAnimationListener = new ShowViewOnStartAnimationListener(this, upsell);
		animation.setAnimationListener(showAnimationListener);
		// This matches the 400 ms used for the slide-out in hideLiveUpsell.
		animation.setDuration(400L);

		pane.startAnimation(animation);
	}

	/** Hide the segment summary opt-in panel */
	void hideLiveUpsell(boolean animate) {
		View upsell = findViewById(R.id.segment_live_upsell);
		if (upsell != null) {
			// Hide the glass so the activity behind the upsell can be used again
			upsell.findViewById(R.id.segment_live_upsell_glass).setVisibility(View.GONE);

			View pane = upsell.findViewById(R.id.segment_live_upsell_pane);
			// A pane that is not visible has nothing to animate out, so the whole layer is hidden
			// at once.
			if (pane.getVisibility() != View.VISIBLE) {
				upsell.setVisibility(View.GONE);
			} else if (animate) {
				// Animate this out to the top.
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
				HideViewAnimationListener hideAnimationListener = new HideViewAnimationListener(this, upsell);
				animation.setAnimationListener(hideAnimationListener);
				animation.setDuration(400L);

				pane.startAnimation(animation);
			} else {
				upsell.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Menu items may still be null here if the options menu has not been created yet;
	 * onCreateOptionsMenu calls this again once they exist.
	 */
	final synchronized void updateMenuItems() {
		if (segment == null) {
			setSupportProgressBarIndeterminateVisibility(true);
			setMenuItemsEnabled(false);
		} else {
			setSupportProgressBarIndeterminateVisibility(false);
			// Share
			Intent shareRideIntent = ActivityUtils.createShareSegmentIntent(getResources(), segment);
			if (shareMenuItem != null) {
				MenuItemVisibility.setItemEnabledState(shareMenuItem, true);
				FilteredShareActionProvider actionProvider =
						(FilteredShareActionProvider) shareMenuItem.getActionProvider();
				actionProvider.setShareIntent(shareRideIntent);
			} else {
				MenuItemVisibility.setItemEnabledState(shareMenuItem, false);
			}

			// Facebook native sharing
			StravaApplication stravaApplication = (StravaApplication) getApplicationContext();
			String facebookPackage = getString(R.string.facebook_package_name);
			// Facebook sharing is enabled only when its app is installed on the device.
			if (facebookMenuItem != null && stravaApplication.isPackageInstalled(facebookPackage)) {
				MenuItemVisibility.setItemEnabledState(facebookMenuItem, true);
				Intent facebookShare = ActivityUtils.createShareSegmentIntent(getResources(), segment);
				facebookShare.setPackage(facebookPackage);
				facebookMenuItem.setOnMenuItemClickListener(new MenuItemIntentListener(this, facebookShare));
			} else {
				MenuItemVisibility.setItemEnabledState(facebookMenuItem, false);
			}
		}
	}

	/** Sets the enabled state of all of the menu items for the Activity. */
	private void setMenuItemsEnabled(boolean isEnabled) {
		MenuItemVisibility.setItemEnabledState(shareMenuItem, isEnabled);
		MenuItemVisibility.setItemEnabledState(facebookMenuItem, isEnabled);
	}

	/**
	 * Note the parameter order is height then width, while mapDimensions stores width first: a
	 * call with height 300 and width 600 stores the pair (600, 300), and the redraw check compares
	 * width with first and height with second.
	 */
	public void updateSegmentMap(int height, int width) {
		GoogleMap map = mapFragment.getMap();
		if (map == null || segment == null) {
			return;
		}
		List<Waypoint> waypoints = segment.getWaypoints();
		// Without waypoints the map stays hidden and the substitute stays visible.
		if (waypoints == null || waypoints.isEmpty()) {
			return;
		}
		List<LatLng> points = GeoUtils.toLatLngList(waypoints);

		// If there is no change (coords and size), then don't redraw.
		if (mapDimensions != null && width == mapDimensions.first && height == mapDimensions.second && Objects.equal(mapPoints, points)) {
			AppLog.verbose(TAG, "Not updating map");
			return;
		}

		mapFragment.getView().setVisibility(View.VISIBLE);
		AppLog.verbose(TAG, "Updating segment map, dimensions are " + height + " x " + width);
		// Size the map container to the given dimensions.
		ViewGroup.LayoutParams layoutParams = mapContainer.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			// Missing Play services surfaces as an unchecked exception from this method.
			throw new RuntimeException(e);
		}
		// Clear any existing content from the map.
		map.clear();
		// Add the route polyline to the map.
		map.addPolyline(PolylineOptionsFactory.buildPolylineOptions(getResources(), R.color.track, 4.0F, points));
		// Fit the segment into the map.
		ViewHelper.recenterOnSegment(map, segment, width, height);
		// Keep some private info for the next time this is called.
		mapDimensions = Pair.create(width, height);
		// Show the map.
		mapSubstitute.setVisibility(View.GONE);
		mapPoints = points;

		// Invalidate the map on a later post.
		new Handler().post(new SegmentInvalidateTask(this));
    }

    /**
     * The page indices 0, 1 and 2 match the tab buttons; the fragment is created only if the
     * adapter does not already hold it.
     */
    final SegmentSummaryFragment getSummaryFragment() {
        return (SegmentSummaryFragment) pagerAdapter.instantiateItem(pager, 0);
    }

    final SegmentEffortsFragment getEffortsFragment() {
        return (SegmentEffortsFragment) pagerAdapter.instantiateItem(pager, 1);
    }

    final SegmentLeaderboardFragment getLeaderboardFragment() {
        return (SegmentLeaderboardFragment) pagerAdapter.instantiateItem(pager, 2);
    }
}
