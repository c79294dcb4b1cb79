/*
 * Runs the ride-recording screen: it binds to StravaActivityService in onStart, unbinds in onStop,
 * and reads distance, speed or pace, elapsed time and the route from it to draw a paged stats, map
 * and splits display. onResume registers the connectivity receiver, posts the timer and refresh
 * tasks, handles NFC and extra-driven shortcuts, seeds the GPS state and starts location tracking
 * and calibration; onPause undoes each of these. GPS fixes arriving through onLocationChanged set
 * a five-pill accuracy gauge and the GPS state text. Dialogs are created once per id in
 * onCreateDialog and refreshed before each showing in onPrepareDialog. Small listener and runnable
 * classes hold this activity and call its package-private methods to start, pause, resume, finish
 * or discard a ride.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;
import com.garrovik.ui.ActivityLaunchListener;
import com.garrovik.ui.DisableableTitlePageIndicator;
import com.garrovik.ui.DisableableViewPager;
import com.garrovik.ui.FivePillGaugeView;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.RecordButtons;
import com.garrovik.ui.StatView;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLimits;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewRideActivity extends BaseStravaActivity implements LocationListener {
	/* package */ static final String TAG = "NewRideActivity";
	
	/**
	 * Upper accuracy bounds in meters for gauge values 5 down to 1 in onLocationChanged. Anything
	 * above the POOR bound shows SIGNAL_NOT_FOUND with gauge 0. For example, a 60 m fix passes the
	 * GOOD test (50) as false and the OKAY test (70) as true, so the gauge shows 3.
	 */
	private static final int GPS_ACCURACY_METERS_VERY_GOOD = 15;
	private static final int GPS_ACCURACY_METERS_GOOD = 50;
	private static final int GPS_ACCURACY_METERS_OKAY = 70;
	private static final int GPS_ACCURACY_METERS_WEAK = 100;
	private static final int GPS_ACCURACY_METERS_POOR = 150;
	
	/* package */ static final int PROVIDER_DISABLED_DIALOG = 3;
	/* package */ static final int SHARE_PROMPT_DIALOG = 7;
	/* package */ static final int CHAIR_RIDE_PROMPT_DIALOG = 8;
	/* package */ static final int SAFETY_WARNING_DIALOG = 4;
	/**
	 * Private ids for the two device warnings. They are shown only after loadDeviceName finds this
	 * device in the matching XML list.
	 */
	private static final int GPS_GREY_LISTED_WARNING_DIALOG = 5;
	private static final int GPS_NO_FIX_DEVICE_WARNING_DIALOG = 6;
	/* package */ static final int ABANDONED_RIDE_DIALOG = 2;
	
	/**
	 * Keys into the instance-state bundle. Only the pager index is read back, in
	 * onRestoreInstanceState. recordLocked is reloaded in onCreate from PREF_RECORD_LOCKED in the
	 * preferences.
	 */
	private static final String BUNDLE_PAGER_INDEX = "pager_index";
	private static final String BUNDLE_RECORD_LOCKED = "record_locked";
	
	/**
	 * Key in this activity's private preferences. setRecordLocked writes it and onCreate reads it,
	 * so the lock choice outlives this activity instance.
	 */
	private static final String PREF_RECORD_LOCKED = "NewRideActivity_Record_is_Locked";
	
	/* package */ StravaActivityService activityService = null;
	// Tracks whether the service is currently bound.
	/* package */ boolean serviceBound = false;
	/* package */ boolean nfcTogglePending = false;
	/* package */ boolean nfcAutoStart = false;
	/* package */ GpsState gpsState = null;
	// Reset to -1 once a usable fix arrives.
	/* package */ long gpsFixTimeout = -1L;
	/* package */ UnsyncedActivity abandonedRide = null;
	/* package */ int pagerIndex = 1;
	
	/* package */ DisableableViewPager viewPager;
	/* package */ TextView gpsChronText;
	/* package */ TextView gpsStateText;
	/* package */ RecordButtons recordButtons;
	private SplitsController liveStatusNotifier;
	/* package */ LocationTracker locationHelper;
	/* package */ SnakeMapController mapHelper;
	/* package */ FivePillGaugeView gpsGauge;
	/* package */ HeartRateDisplay heartRateController;
	/* package */ View infoPanel;
	/* package */ View emptyRidePrompt;
	/**
	 * Maps a color resource id to its resolved color. applyStatColor fills it lazily, so getColor
	 * runs once per id.
	 */
	private final Map<Integer, Integer> colorCache = com.google.common.collect.Maps.newHashMap();
	
	private ConnectivityReceiver connectivityReceiver;
	private Button discardButton;
	private Button resumeButton;
	private View liveHelpLayout;

	/* package */ final Handler handler = new Handler();
	/**
	 * Holds StravaPreference.isStandardUnits() as last seen. onResume compares it with the current
	 * value and refreshes the notification when the two differ.
	 */
	private boolean imperialUnits;
	private boolean recordLocked = false;

	private TextView timerText;
	private TextView distanceValueText;
	private TextView distanceUnitsText;
	private TextView speedValueText;
	private TextView speedUnitsText;
	private NewRidePagerAdapter pagerAdapter;
	private DisableableTitlePageIndicator pageIndicator;
	private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener;
	private TextView heartRateText;
	/* package */ int mapPageIndex = 2;
	
	private View livePanel;
	private View statusPanel;

	/**
	 * Device name found by checkGreyListedDevice or checkNoFixDevice. onCreateDialog formats it
	 * into the warning message, so the text is fixed when the dialog is first created.
	 */
	private String mDeviceWarningText;
	
	/**
	 * These runnables and listeners are created once per instance. Because of that,
	 * handler.removeCallbacks in onPause removes the same objects that onResume posted.
	 */
	private final Runnable updateTimerTask = new GpsStatusTimeoutTask(this);
	final GpsStatus.Listener gpsStatusListener = new GpsSatelliteListener(this);

	private final Runnable refreshTask = new BlinkRunnable(this);

	private final ServiceConnection serviceConnection = new ActivityServiceConnection(this);

	private final DialogInterface.OnClickListener warningClickListener = new LocationSettingsDialogListener(this);
	
	private final DialogInterface.OnClickListener abandonedRideClickListener = new AbandonedRideDialogListener(this);
	
	private final DialogInterface.OnClickListener safetyClickListener = new SafetyWarningDialogListener(this);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preference read and the locationHelper and liveHelpLayout assignments must come
		// before initViews. Its final refreshAllViews calls getBestLocation, which uses
		// locationHelper, and updateLiveUpsell, which uses liveHelpLayout.
		super.onCreate(savedInstanceState);
		AppLog.verbose(TAG, "onCreate");
		
		imperialUnits = StravaPreference.isStandardUnits();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		recordLocked = prefs.getBoolean(PREF_RECORD_LOCKED, recordLocked);
		
		setContentView(R.layout.new_ride);
		locationHelper = new LocationTracker(getStravaApp(), this);
		liveHelpLayout = findViewById(R.id.new_ride_live_help_layout);		
		connectivityReceiver = new ConnectivityReceiver(this);

		initViews(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLog.verbose(TAG, "onStart()");
		// Binding here and unbinding in onStop keeps the service bound only while the activity is
		// visible.
		bindStravaService();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that the NFC action and the hr_manage or
		// showLiveUpsellInfo extras are read from the new intent on the next onResume. Passing 0,
		// 0 to overridePendingTransition turns off the transition animation.
		setIntent(intent);
        overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so connectivity changes are received only
		// while the screen is resumed.
		registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// The timer task first runs after the short timeout, while the refresh task runs as soon
		// as the handler is free.
		handler.postDelayed(updateTimerTask, AppLimits.getShortTimeout());
		handler.post(refreshTask);
		
		boolean standardUnits = StravaPreference.isStandardUnits();
		// With no bound service, updateTrack gets null points and splits, so no ride track is
		// drawn.
		if (activityService==null) {
			mapHelper.updateTrack(standardUnits, null, null);
		} else {
			mapHelper.updateTrack(standardUnits, activityService.getRoutePoints(), activityService.getSplitList());
		}

		// The notification is updated only when the unit preference changed while the screen was
		// away. The field is then updated so the next resume compares against the new value.
		if (imperialUnits != standardUnits) {
			updateNotification();
			imperialUnits = standardUnits;
		}
		
		ActionBar actionbar = getSupportActionBar();
		NavigationUtils.setupActionBar(actionbar, NavTab.RECORD, this.getStravaApp(), this);
	    NavigationUtils.selectTab(actionbar, NavTab.RECORD);
	    getStravaApp().setCurrentTab(NavTab.RECORD);
		trackEvent(TrackingEvent.RECORD_ACTIVITY);
		
		// Check for grey-listed device
		checkGreyListedDevice();
		// Each check can show its own warning. Both overwrite mDeviceWarningText, and each dialog
		// formats the text when it is created.
		checkNoFixDevice();
		
		// refreshAllViews resets the record buttons to stopped. updateRecordButtons further down
		// corrects them once the service is known.
		refreshAllViews();
		if(emptyRidePrompt.getVisibility() == View.VISIBLE) {
			emptyRidePrompt.setVisibility(View.GONE);
		}
		// A record URI, or an NFC intent without data, starts a ride automatically. The toggle URI
		// sets a pending toggle instead.
		if ("android.nfc.action.NDEF_DISCOVERED".equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			// An NFC intent with no URI, or with the record URI, starts a ride automatically. Only
			// the exact toggle URI sets the pending toggle, and any other URI is ignored.
			if (uri == null || NfcUrls.recordUri.equals(uri)) {
				nfcAutoStart = true;
			} else if (NfcUrls.toggleUri.equals(getIntent().getData())) {
				nfcTogglePending = true;
			}
		}
		updateRecordButtons();
		
		updateHeartRateInfo();
		
		// The extra is removed before the info panel opens, so later resumes with the same intent
		// do not open it again.
		if (getIntent().hasExtra("hr_manage")) {
			getIntent().removeExtra("hr_manage");
			onInfoBarClick(infoPanel);
		}
		
		// Clearing gpsState forces the next state to be drawn. A fresh last location is fed
		// through onLocationChanged to set the gauge at once; otherwise the screen shows
		// calibrating until a fix arrives.
		gpsState = null;
		if (!locationHelper.isLocationStale()) {
			onLocationChanged(locationHelper.getLastLocation());
		} else {
			setGpsState(GpsState.CALIBRATING);
		}
		locationHelper.startTracking();
		startCalibrationIfStale();
		refreshMapOnPage();
	}
	
	/**
	 * Passes the service even when it is null, as onResume and refreshAllViews can call this
	 * before binding completes.
	 */
	private void updateNotification() {
		liveStatusNotifier.update(activityService);
	}
	
	/* package */ void refreshAll(boolean updateNotification, boolean refreshMapLocation) {
		// Called from the ride actions with both flags true. The map path also needs the map page
		// to be showing and a bound service.
		refreshElapsedTime();
		updateDistanceAndPace();
		
		if (updateNotification) {
			updateNotification();
		}
		if (refreshMapLocation) {
			updateMapLocation();
		}
		
		// Refresh HR view color
		if (heartRateText != null) {
			applyStatColor(heartRateText);
		}
	}
	
	private void updateDistanceAndPace() {
		// isStandardUnits() is passed as the imperial flag of both updaters, matching how every
		// other updater here calls it.
		boolean metric = StravaPreference.isStandardUnits();
		updateDistanceValue(metric);
		updateSpeedOrPace(metric);
	}

	/* package */ void updateRecordButtons() {
		// Does nothing until the service is bound. When not recording, the buttons show stopped;
		// when paused, they are forced to paused. In both cases the lock is cleared and the
		// cleared value is persisted. Only an active, unpaused ride applies the saved lock.
		if (activityService == null) {
			return;
		}
		if (!isRecording()) {
			recordButtons.stopRecording();
			setRecordLocked(false);
		} else {
			if (isServicePaused()) {
				recordButtons.forcePause();
				setRecordLocked(false);
			} else {
				recordButtons.setLocked(recordLocked);
			}
		}
	}

	/* package */ void updateMapLocation() {
		// Both checks must pass. Splits are drawn only when useMetricOverride(false) reports that
		// pace is shown; otherwise null is passed for them.
		if (viewPager.getCurrentItem() != mapPageIndex) {
			return;
		}
		if (activityService == null) {
			return;
		}

		mapHelper.drawPolyline(activityService.getRoutePoints(), useMetricOverride(false) ? activityService.getSplitList() : null);
	}

	// Menu methods
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The manual entry item is added only when the app has manual entry enabled. Super adds
		// the rest of the menu.
		if (getStravaApp().isManualEntryEnabled()) {
			getSupportMenuInflater().inflate(R.menu.new_ride_menu_additions, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selection still goes on to super after the manual entry dialog is shown.
		if (item.getItemId() == R.id.itemMenuManualEntry) {
			showDialog(CHAIR_RIDE_PROMPT_DIALOG);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// Undoes onResume. STOP_CALIBRATION is delivered as a startService intent with a
		// start-mode extra, and removeGpsStatusListener drops the satellite listener from the
		// location manager.
		AppLog.verbose(TAG, "onPause");
		super.onPause();
		
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		handler.removeCallbacks(refreshTask);
		handler.removeCallbacks(updateTimerTask);
		
		startStravaService(StravaActivityService.STOP_CALIBRATION);
		locationHelper.stopTracking();
		locationHelper.getLocationManager().removeGpsStatusListener(gpsStatusListener);
		mapHelper.stopUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.verbose(TAG, "onStop()");
		unbindStravaService();
	}
	
    /**
     * Runs only below SDK level 10 and only while the user has not accepted this warning. The
     * accept call runs whether or not a device matched, so the lookup and dialog depend on that
     * stored flag.
     */
    private void checkGreyListedDevice() {
    	
    	if(Build.VERSION.SDK_INT >= 10) {
    		return;
    	}
    	
    	if(getStravaApp().getUser().hasAcceptedGreyListedDeviceWarning()) {
    		return;
    	}
    	
    	mDeviceWarningText = loadDeviceName(R.xml.grey_listed_devices);
    	if (mDeviceWarningText != null) {
			showDialog(GPS_GREY_LISTED_WARNING_DIALOG);
		}
		
		getStravaApp().getUser().acceptGreyListedDeviceWarning();
    }
    
    /**
     * Same flow as the grey-list check, but it runs on any SDK level and reads a different device
     * list.
     */
    private void checkNoFixDevice() {
    	if(getStravaApp().getUser().hasAcceptedNoFixKnownDeviceWarning()) {
    		return;
    	}
    	
    	mDeviceWarningText = loadDeviceName(R.xml.no_fix_known_devices);
    	if (mDeviceWarningText != null) {
			showDialog(GPS_NO_FIX_DEVICE_WARNING_DIALOG);
		}
		
		getStravaApp().getUser().acceptNoFixKnownDeviceWarning();
    }

	/**
	 * Looks up the canonical name of this device Might not be fast, so use
	 * judiciously.
	 * 
	 * @return Human readable device name if this device is in the specified
	 *         list, null otherwise.
	 */
	private String loadDeviceName(int resID) {
		// Walks the XML events in order. Each name element's text, read by nextText, becomes the
		// current candidate. The first plain text node equal to Build.DEVICE returns the latest
		// candidate, so a device id must come after its name. Parse and IO errors are logged and
		// give null, and the parser is closed on every path.
		XmlResourceParser parser = getResources().getXml(resID);
		String deviceName = null;
		try {
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("name".equals(parser.getName())) {
						deviceName = parser.nextText();
					}
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					if (Build.DEVICE.equals(parser.getText())) {
						return deviceName;
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			AppLog.error(TAG, "", e);
		} catch (IOException e) {
			AppLog.error(TAG, "", e);
		} finally {
			parser.close();
		}
		return null;
	}
	
	
	/* package */ void scheduleUiUpdate() {
		// Posting to the handler defers the runnable until the current message on the main thread
		// has finished.
		handler.post(new AbandonedRideDialogRunnable(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		// Drops the managed-dialog state from the bundle after super has handled it. pagerIndex
		// falls back to 1 when the bundle has no saved index.
		super.onRestoreInstanceState(inState);
		
		if (inState.getBundle("android:savedDialogs") != null) {
			inState.remove("android:savedDialogs");
		}
		
		pagerIndex = inState.getInt(BUNDLE_PAGER_INDEX, 1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// recordLocked is written to the bundle here, while its reload comes from preferences in
		// onCreate.
		outState.putBoolean(BUNDLE_RECORD_LOCKED, recordLocked);
		outState.putInt(BUNDLE_PAGER_INDEX, pagerIndex);
	}

	/**
	 * onCreateDialog just prepares all of the dialogs, they aren't shown automatically.
	 **/
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is built once, and the platform caches the dialog and calls onPrepareDialog
		// before every showing. An unknown id returns null. Tracking events in this method
		// therefore fire per creation rather than per showing.
		Dialog dialog = null;
		String msg;
		AlertDialog.Builder builder;
		switch (id) {
		case ABANDONED_RIDE_DIALOG: {
			// Stored distance is in meters. It is converted to miles or kilometers according to
			// the unit preference and formatted with the matching unit label.
			double distance = abandonedRide.getDistance();
			boolean imperial = StravaPreference.isStandardUnits();
			if (imperial) {
				distance = GeoUtils.metersToMiles(distance);
			} else {
				distance = GeoUtils.metersToKilometers(distance);
			}
			String units = getUnitsLabel(imperial);

			msg = getString(R.string.new_ride_abandoned_ride_dialog_msg, abandonedRide.getName(),
					distance, units);
			// The dialog is not cancelable, so the user must pick save or discard. Both buttons
			// share one listener, which tells them apart by the button argument.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.new_ride_abandoned_ride_dialog_title).setMessage(msg)
					.setPositiveButton(R.string.new_ride_abandoned_ride_dialog_save_button, abandonedRideClickListener)
					.setNegativeButton(R.string.new_ride_abandoned_ride_dialog_discard_button, abandonedRideClickListener)
					.setCancelable(false).create();
			break;
		}

		case PROVIDER_DISABLED_DIALOG:
			builder = new AlertDialog.Builder(this).setMessage(R.string.gps_provider_disabled_dlg_msg);
			builder.setPositiveButton(R.string.ok, warningClickListener);
			builder.setNegativeButton(R.string.cancel, warningClickListener);
			dialog = builder.create();
			break;
		case SAFETY_WARNING_DIALOG:
			trackEvent(TrackingEvent.RECORD_SAFETY_WARNING);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.new_ride_safety_warning);
			builder.setPositiveButton(R.string.ok, safetyClickListener);
			builder.setNegativeButton(R.string.cancel, safetyClickListener);
			dialog = builder.create();
			break;
		case GPS_GREY_LISTED_WARNING_DIALOG:
			trackEvent(TrackingEvent.RECORD_GPS_WARNING);
			builder = new AlertDialog.Builder(this);
			// The string is formatted with the device name and parsed as HTML. The OK button has
			// no listener, so pressing it only closes the dialog.
			builder.setMessage(Html.fromHtml(getString(R.string.new_ride_device_warning, mDeviceWarningText)));
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;
		case GPS_NO_FIX_DEVICE_WARNING_DIALOG:
			trackEvent(TrackingEvent.RECORD_GPS_WARNING_NO_FIX);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(Html.fromHtml(
					getString(R.string.new_ride_no_known_fix_device_warning, mDeviceWarningText)));
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;
		case SHARE_PROMPT_DIALOG:
			AppLog.verbose(TAG,"mAbandonedRide.getName()="+(abandonedRide!=null?abandonedRide.getName():""));
			// The service is dereferenced here without a null check, so this case needs the
			// service to be bound when the share prompt is first created.
			AppLog.verbose(TAG,"mBoundService.getRideName()="+activityService.getActivityName());
			dialog = new SaveActivityDialog(this, new SaveRideListener(this));
			break;
		case CHAIR_RIDE_PROMPT_DIALOG:
			// onPrepareDialog casts this dialog to SaveActivityDialog, so ManualActivityDialog
			// must be that type for the cast to succeed.
			dialog = new ManualActivityDialog(this, new ManualActivitySaveListener(this));
			break;
		}

		return dialog;
	}
	
	/* package */ void trackShareSave() {
		trackEvent(TrackingEvent.SHARE_ACTIVITY, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE,"save"));
	}
	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing of a cached dialog. It recomputes the abandoned-ride message
		// and resets the save dialogs to a start timestamp.
		AppLog.verbose(TAG,"onPrepareDialog: " + id);
		switch (id) {
			case ABANDONED_RIDE_DIALOG:
				// Rebuilt here because the cached dialog would otherwise keep the name and
				// distance of an earlier abandoned ride.
				double distance = abandonedRide.getDistance();
				boolean imperial = StravaPreference.isStandardUnits();
				if (imperial) {
					distance = GeoUtils.metersToMiles(abandonedRide.getDistance());
				} else {
					distance = GeoUtils.metersToKilometers(abandonedRide.getDistance());
				}
				String units = getUnitsLabel(imperial);
	
				String msg = getString(R.string.new_ride_abandoned_ride_dialog_msg,
						abandonedRide.getName(),
						distance,
						units);
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(msg);
				break;
			case SHARE_PROMPT_DIALOG:
				SaveActivityDialog saveDialog = (SaveActivityDialog) dialog;
				// An abandoned ride's own start time takes precedence over the current service
				// ride. Without an abandoned ride, this needs a bound service.
				long timeStamp = abandonedRide != null ? abandonedRide.getStartTimestamp() : activityService.getStartTimestamp();
				saveDialog.prepareNew(timeStamp);
				break;
			case CHAIR_RIDE_PROMPT_DIALOG:
				SaveActivityDialog manualDialog = (SaveActivityDialog) dialog;
				// A manual entry starts at the current clock time, read through ClockProvider.
				long millis = ClockProvider.getClock().currentTimeMillis();
				manualDialog.prepareNew(millis);
		}
	}
	
	/**
	 * Calibration is always requested while unbound. Once bound, it is requested only when
	 * isLocationStale() returns true.
	 */
	private void startCalibrationIfStale() {
		if (activityService == null) {
			// The CALIBRATE mode is sent as a startService intent, which also creates the service
			// if it is not running.
			startStravaService(StravaActivityService.CALIBRATE);
		} else {
			if (activityService.isLocationStale()) {
				startStravaService(StravaActivityService.CALIBRATE);
			} else {
				AppLog.verbose(TAG, "Skipping calibration since last location is not stale");
			}
		}
	}
	
	/* package */ void deleteActivity(String timestamp) {
		// The unsynced activity is deleted using its timestamp string as the key. All live events
		// are deleted as well, and the abandoned ride reference is cleared.
		getStravaApp().getGateway().deleteUnsyncedActivity(timestamp);
		getStravaApp().getRepository().deleteLiveEvents();
		abandonedRide = null;
	}

	/* package */ void refreshAllViews() {
		// The order matters. updateLiveUpsell can change pagerIndex before the pager is set to it.
		// The page-change listener is then called directly, so page-specific setup runs even when
		// the pager is already on that page.
		Location lastLocation = getBestLocation();
		if (lastLocation != null) {
			mapHelper.onLocation(lastLocation);
		}
		refreshAll(true, true);
		// Buttons start from stopped on every full refresh. updateRecordButtons sets the real
		// state once the service is known.
		recordButtons.stopRecording();
		updateNotification();
		updateLiveButtonVisibility();
		
		boolean hasConnection = getStravaApp().hasConnection();
		updateSegmentMatchingIcon(isSegmentMatchingEnabled(), hasConnection);
		updateActivityStatusIcon(isActivityStatusEnabled(), hasConnection);
		updateLiveUpsell();
		
		viewPager.setCurrentItem(pagerIndex, false);
		pageChangeListener.onPageSelected(pagerIndex);
		pagerAdapter.getLiveSegmentFragment().refresh();
	}
	
	private Location getBestLocation() {
		// Prefers the tracker's last fix. Otherwise it uses the last known location of the best
		// enabled provider under coarse, low-power criteria. The result is null when no provider
		// is enabled or that provider has no fix yet.
		Location gpsLastKnown = locationHelper.getLastLocation();
	
		if (gpsLastKnown == null) {
			Criteria criteria = LocationTracker.createCoarseCriteria();
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			LocationManager locationManager = locationHelper.getLocationManager();
	
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				gpsLastKnown = locationManager.getLastKnownLocation(bestProvider);
			}
		}
		return gpsLastKnown;
	}
	
	private void startStravaService(String startMode) {
		AppLog.verbose(TAG, "Starting strava service, mode: "+startMode);
		// Every service command goes through startService with the mode in the START_MODE extra.
		// Repeated calls deliver new commands to the one service.
		Intent service = new Intent(this, StravaActivityService.class);
		service.putExtra(StravaActivityService.START_MODE, startMode);
		startService(service);
	}

	/* package */ void stopStravaService() {
		AppLog.verbose(TAG, "Stopping strava service");
		stopService(new Intent(this, StravaActivityService.class));
	}

	private void bindStravaService() {
		AppLog.verbose(TAG, "Binding strava service");
		// The bind request is skipped when already bound. The log that follows shows the flag at
		// call time, because the connection callback arrives later.
		if (!serviceBound) {
			bindService(new Intent(this, StravaActivityService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		AppLog.verbose(TAG, "Bound strava service status: "+serviceBound);
	}

	private void unbindStravaService() {
		AppLog.verbose(TAG, "Unbinding strava service");
		if (serviceBound) {
			// The service's listener is cleared before unbinding, and the flag is reset, so a
			// later onStart binds again.
			activityService.clearListener();
			unbindService(serviceConnection);
			serviceBound = false;
			AppLog.verbose(TAG, "Unbound strava service");
		} else {
			AppLog.verbose(TAG, "Not unbinding strava service since it was not bound");
		}
	}

	/**
	 * Looks up the views, wires up their listeners and refreshes them.
	 */
	private void initViews(Bundle savedState) {
		// The adapter must be set on the pager before the indicator is attached. mapHelper needs
		// the adapter's map fragment, and the pager is initialized with the last page index and
		// mapHelper.
		viewPager = (DisableableViewPager) findViewById(R.id.new_ride_view_pager);
        pagerAdapter = new NewRidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Bind the title indicator to the pager
		pageIndicator = (DisableableTitlePageIndicator) findViewById(R.id.new_ride_page_indicator);
		pageIndicator.setViewPager(viewPager);
        pageChangeListener = new PageChangeListener(this);
		pageIndicator.setOnPageChangeListener(pageChangeListener);

		mapHelper =
				new  SnakeMapController(pagerAdapter.getMapFragment(), findViewById(R.id.new_ride_map_location), handler);
		mapHelper.reset();
		viewPager.initialize(pagerAdapter.getLastIndex(), mapHelper);

		try {
			// If Play services are not available, the checked exception is rethrown as a
			// RuntimeException, which ends the activity's creation.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			throw new RuntimeException(e);
		}
		
		View segmentWidget = pagerAdapter.getStatsContainer();
		recordButtons = (RecordButtons) segmentWidget.findViewById(R.id.record_buttons_widget);
		
		resumeButton = (Button) findViewById(R.id.info_box_h_button_one);
		discardButton = (Button) findViewById(R.id.info_box_h_button_two);

		timerText = pagerAdapter.getChronometer();
		gpsChronText = (TextView) findViewById(R.id.new_ride_info_bar_gps_chron);
		distanceValueText = (TextView) pagerAdapter.getDistanceView().findViewById(R.id.stat_value);
		distanceUnitsText = (TextView) pagerAdapter.getDistanceView().findViewById(R.id.stat_units);
		((TextView)pagerAdapter.getDistanceView().findViewById(R.id.stat_label)).setText(R.string.label_distance);
		speedValueText = (TextView) pagerAdapter.getAvgSpeedView().findViewById(R.id.stat_value);
		speedUnitsText = (TextView) pagerAdapter.getAvgSpeedView().findViewById(R.id.stat_units);

		setPaceLabel(useMetricOverride(false));
        
        emptyRidePrompt = findViewById(R.id.empty_ride_prompt);
		((TextView) findViewById(R.id.info_box_h_title)).setText(R.string.empty_ride_prompt_title);
		((TextView) findViewById(R.id.info_box_h_message)).setText(R.string.empty_ride_prompt_message);
		resumeButton.setText(R.string.empty_ride_prompt_resume);
		discardButton.setText(R.string.empty_ride_prompt_discard);

        infoPanel = findViewById(R.id.new_ride_info_panel);
        ViewGroup infoBar = (ViewGroup) findViewById(R.id.new_ride_info_bar_hr_panel);
        heartRateController = new HeartRateDisplay(infoBar, infoPanel);
        
        gpsGauge = (FivePillGaugeView)findViewById(R.id.new_ride_info_bar_gps_gauge);
        gpsStateText = (TextView) findViewById(R.id.new_ride_info_bar_gps_state);

        findViewById(R.id.new_ride_info_panel_live_faq).setOnClickListener(new ActivityLaunchListener(this, LiveFaqActivity.class));
        
        livePanel = findViewById(R.id.new_ride_info_panel_live);
        TextView title = (TextView) livePanel.findViewById(R.id.new_ride_info_panel_pref_header);
        title.setText(R.string.new_ride_info_panel_live_header);
        title = (TextView) livePanel.findViewById(R.id.new_ride_info_panel_pref_subheader);
        title.setText(R.string.new_ride_info_panel_live_subheader);
        
        statusPanel = findViewById(R.id.new_ride_info_panel_status);
        title = (TextView) statusPanel.findViewById(R.id.new_ride_info_panel_pref_header);
        title.setText(R.string.new_ride_info_panel_status_header);
        title = (TextView) statusPanel.findViewById(R.id.new_ride_info_panel_pref_subheader);
        title.setText(R.string.new_ride_info_panel_status_subheader);
        
        // The safety-warning click listener is installed only for users who have not accepted the
        // warning. setListener below handles the remaining record-button events.
        if(getStravaApp().getUser().hasAcceptedSafetyWarning() == false) {
			recordButtons.setRecordButtonOnClickListener(new ShowSafetyWarningListener(this));
        }
        recordButtons.setListener(new NewRideDialogListener(this));
        
        // A long press on the speed stat is wired up only when the app enables long-click
        // toggling.
        if (getStravaApp().isLongClickToggleEnabled()) {
        	pagerAdapter.getAvgSpeedView().setOnLongClickListener(new RecordLongClickListener(this));
        }
        
        resumeButton.setOnClickListener(new ChairRideResumeListener(this));
        discardButton.setOnClickListener(new ChairRideDiscardListener(this));
        
        pagerAdapter.getPremiumUpsellView().setOnClickListener(new RecordUpsellClickListener(this));
		// This must be created before refreshAllViews, because that method calls
		// updateNotification, which uses liveStatusNotifier.
		liveStatusNotifier = new SplitsController(pagerAdapter.getSplitsView(), getBaseContext());
		
		refreshAllViews();
	}

	/* package */ void setRecordLocked(boolean recordLocked) {
		// commit writes the value synchronously, so the lock state is saved before this method
		// returns.
		this.recordLocked = recordLocked;
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_RECORD_LOCKED, recordLocked);
		editor.commit();
	}

	private void setPaceLabel(boolean shouldShowAsPace) {
		// true selects the pace-per-split label and false the average speed label.
		int label = shouldShowAsPace ? R.string.label_avg_pace_per_split : R.string.label_avg_speed;
		((TextView)pagerAdapter.getAvgSpeedView().findViewById(R.id.stat_label)).setText(label);
	}
	
	// The local override lets the user toggle between pace and speed.
	// Returns true when pace should be shown.
	/*package*/ boolean useMetricOverride(boolean toggle) {
		// The result is the stored override flag XOR isPaceDefault. With pace as the default and
		// no override, the result is true (pace). After one toggle the override is true and the
		// result is false (speed). When not recording, the stat is redrawn at once and the adapter
		// is told its data changed.
		SharedPreferences prefs = StravaPreference.getPreferences();
		boolean currentState = prefs.getBoolean("pref.record.metric.override", false);
		if (toggle) {
			currentState = !currentState;
			prefs.edit().putBoolean("pref.record.metric.override", currentState).commit();
			setPaceLabel(currentState ? !getStravaApp().isPaceDefault() : getStravaApp().isPaceDefault());
			if (!isRecording()) {
				updateSpeedOrPace(StravaPreference.isStandardUnits());
			}
			pagerAdapter.notifyDataSetChanged();
		}
		
        return currentState ? !getStravaApp().isPaceDefault() : getStravaApp().isPaceDefault(); 
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the open overlays in priority order: empty-ride prompt, info panel, live
		// help. Only when none is visible does it leave the screen.
		if(emptyRidePrompt.getVisibility() == View.VISIBLE) {
			trackEvent(TrackingEvent.CHAIR_RIDE_RESUME);
			hideChairRidePrompt();
		} else if(infoPanel.getVisibility() == View.VISIBLE) {
			hideInfoPanel();
		} else if(liveHelpLayout.getVisibility() == View.VISIBLE) {
			hideLiveHelpOverlay();
		} else {
			super.onBackPressed();
		}
	}
	
	/* package */ void setActionBarVisible(boolean visible) {
		if (visible) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
	}

	/* package */ void setPagingEnabled(boolean isEnabled) {
		viewPager.setPagingEnabled(isEnabled);
		pageIndicator.setTouchEnabled(isEnabled);
	}
	
	/**
	 * Paging stays disabled while the empty-ride prompt is shown. hideChairRidePrompt turns it
	 * back on.
	 */
	private void showChairRideNotification() {
		// make sure it's not showing:
		if(infoPanel.getVisibility() == View.VISIBLE) {
			hideInfoPanel();
		}
		
		setPagingEnabled(false);
		
		trackEvent(TrackingEvent.CHAIR_RIDE_NOTIFICATION);
        
		emptyRidePrompt.setVisibility(View.VISIBLE);
		emptyRidePrompt.startAnimation(ActivityUtils.slideInTopAnimation(this));
	}
	
	/* package */ void hideChairRidePrompt() {
		// Paging is turned back on immediately, before the slide-out animation ends.
		Animation animation = ActivityUtils.slideOutTopAnimation(this);
		animation.setAnimationListener(new NewRideHideAnimationListener(this));
		setPagingEnabled(true);
        emptyRidePrompt.startAnimation(animation);
	}

	/* package */ void setGpsState(GpsState newState) {
		updateGpsState(newState, false);
	}

	// Updates the GPS state view
	
	/* package */ void updateGpsState(GpsState newState, boolean force) {
		// Draws only when the pager is on page 1. gpsState changes only when something is drawn,
		// so a change made while another page is showing is drawn later. The OK state leaves the
		// gauge as onLocationChanged set it, while the other states zero it.
		if (viewPager.getCurrentItem() == 1 && (force || newState != gpsState)) {
			if (newState == GpsState.OK) {
				gpsStateText.setText(R.string.new_ride_gps_ok);
				gpsStateText.setTextColor(getResources().getColor(R.color.dark_text));
			} else if (newState == GpsState.CALIBRATING) {
				gpsStateText.setText(R.string.new_ride_gps_searching);
				gpsStateText.setTextColor(getResources().getColor(R.color.dark_text));
				gpsGauge.setGaugeValue(0);
			} else {
				gpsStateText.setText(R.string.new_ride_gps_no_signal);
				gpsStateText.setTextColor(getResources().getColor(R.color.red_dialog_background));
				gpsGauge.setGaugeValue(0);
			}
			gpsState = newState;
		}

	}

	/* package */ boolean isRecording() {
		// false when unbound.
		return (activityService != null) && activityService.isRecording();
	}
	
	private boolean isServicePaused() {
		return (activityService != null) && activityService.isPaused();
	}

	private void updateSpeedOrPace(boolean imperial) {
		// true from the override means pace; false means average speed.
		if (useMetricOverride(false)) {
			updatePaceValue(imperial);
		} else {
			updateSpeedValue(imperial);
		}
	}

	private void updateSpeedValue(boolean imperial) {
		// An unbound service counts as speed 0, which shows the uninitialized text. For example, 5
		// m/s in imperial units is above 0.44704 and is converted by metersPerSecondToMph to about
		// 11.18 mph.
		double speed = (activityService != null) ? activityService.getAverageSpeed() : 0;
		double displaySpeed = 0;
		String displayValue = null;
		// Speeds up to 1 mph or 1 km/h (in m/s) are shown as uninitialized
		if ((imperial && speed <= 0.44704) || (!imperial && speed <= 0.2777777777777778)) {
			displayValue = getString(R.string.stat_uninitialized);
		} else {
			displaySpeed = (imperial) ? GeoUtils.metersPerSecondToMph(speed)
					: GeoUtils.metersPerSecondToKph(speed);
			displayValue = DateFormatter.formatNumber(displaySpeed);
		}

		speedValueText.setText(displayValue);
		applyStatColor(speedValueText);
		speedUnitsText.setText((imperial) ? R.string.unit_mph : R.string.unit_kmh);
	}

	private void updatePaceValue(boolean imperial) {
		// The split average is compared against the same two thresholds as speed. Above them, it
		// is formatted by formatPace with the unit flag.
		double seconds = (activityService != null) ? activityService.getSplitAvgSpeed() : 0;
		String displayValue = null;
		// Speeds up to 1 mph or 1 km/h (in m/s) are shown as uninitialized
		if ((imperial && seconds <= 0.44704)
				|| (!imperial && seconds <= 0.2777777777777778)) {
			displayValue = getResources().getString(R.string.pace_uninitialized);
		} else {
			displayValue = DateFormatter.formatPace(seconds, imperial, getResources());
		}
		speedValueText.setText(displayValue);
		applyStatColor(speedValueText);
		speedUnitsText.setText((imperial) ? R.string.unit_per_mile : R.string.unit_per_km);
	}

	private void updateDistanceValue(boolean imperial) {
		// A new formatter is created on each call. The checked unit-type exception is rethrown
		// unchecked.
		double distance = (activityService != null) ? activityService.getDistance() : 0;

	
		UnitFormatter formatter;
		try {
			formatter = UnitFormatterFactory.getFormatter(this, StravaUnitType.DISTANCE, imperial);
			distanceValueText.setText(formatter.formatValue(distance, Precision.DECIMAL_FLOOR_VERBOSE));
		} catch (StravaUnitTypeException e) {
			throw new RuntimeException("Error trying to create formatter.", e);
		}
		
		applyStatColor(distanceValueText);
		distanceUnitsText.setText((imperial) ? R.string.unit_miles : R.string.unit_km);
	}

	private String getUnitsLabel(boolean imperial) {
		return (imperial) ? getString(R.string.unit_miles) : getString(R.string.unit_km);
	}
	
	/* package */ boolean isSegmentMatchingEnabled() {
		// Reads the shared preference, falling back to the preference's default value when the key
		// is unset.
		return StravaPreference.getPreferences().getBoolean(
				StravaPreference.SEGMENT_MATCHING.getKey(), StravaPreference.SEGMENT_MATCHING.getValueAsBoolean());
	}
	
	/* package */ boolean isActivityStatusEnabled() {
		return StravaPreference.getPreferences().getBoolean(
				StravaPreference.ACTIVITY_STATUS.getKey(), StravaPreference.ACTIVITY_STATUS.getValueAsBoolean());
	}
	
	/* package */ void setSegmentMatching(boolean doMatch) {
		// Saves the choice, then redraws the segment icon and checkbox and re-runs the upsell and
		// help choice.
		StravaPreference.edit().putValue(StravaPreference.SEGMENT_MATCHING, doMatch).commit();
		updateSegmentMatchingIcon(isSegmentMatchingEnabled(), getStravaApp().hasConnection());
		updateLiveUpsell();
	}
	
	private boolean shouldShowLiveHelp() {
		// True only for users with exactly 5 uploaded activities who have segment matching off and
		// have not yet seen the overlay.
		return !isSegmentMatchingEnabled() && !getStravaApp().getUser().hasUserSeenLiveHelpOverlay() && getStravaApp().getUser().getNumberOfUploadedActivities() == 5;
	}
	
	/* package */ void showLiveHelpOverlay(boolean delayFirstAnimation) {
		// Jumps to page 1 and locks paging. The overlay fades in at 0 or 500 ms, the segment hints
		// at 750 ms and the swipe hints at 1000 ms.
		viewPager.setCurrentItem(1, true);
		setPagingEnabled(false);
		liveHelpLayout.setVisibility(View.VISIBLE);
		
		Animation overlayAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
		if (delayFirstAnimation) {
			overlayAnim.setStartOffset(500);
		}
		Animation segmentAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
		segmentAnim.setStartOffset(750);
		Animation swipeAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
		swipeAnim.setStartOffset(1000);
		
		liveHelpLayout.setAnimation(overlayAnim);
		liveHelpLayout.findViewById(R.id.new_ride_live_help_segment_title).setAnimation(segmentAnim);
		liveHelpLayout.findViewById(R.id.new_ride_live_help_segment_copy).setAnimation(segmentAnim);
		liveHelpLayout.findViewById(R.id.new_ride_live_help_segresults_beacon).setAnimation(segmentAnim);
		liveHelpLayout.findViewById(R.id.new_ride_live_help_swipe_beacon).setAnimation(swipeAnim);
		liveHelpLayout.findViewById(R.id.new_ride_live_help_swipe_text).setAnimation(swipeAnim);
		
		overlayAnim.start();
		segmentAnim.start();
		swipeAnim.start();
		
		liveHelpLayout.setOnClickListener(new RideActionClickListener(this));
	}
	
	/* package */ void hideLiveHelpOverlay() {
		// Marks the overlay as seen, which shouldShowLiveHelp checks, and unlocks paging.
		liveHelpLayout.setVisibility(View.GONE);
		Animation hideAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
		hideAnim.setStartOffset(0);
		liveHelpLayout.setAnimation(hideAnim);
		hideAnim.start();
		setPagingEnabled(true);
		getStravaApp().getUser().markUserHasSeenLiveHelpOverlay();
	}

	private void refreshElapsedTime() {
		// Integer division turns milliseconds into whole seconds. For example, 125400 ms becomes
		// 125 s, which formatDuration then formats. The same text goes to the stats timer and the
		// info-bar chronometer.
		long seconds = (activityService == null) ? 0 : activityService.getElapsedTime() / 1000;
		String elapsedTime = DateFormatter.formatDuration(seconds);
		timerText.setText(elapsedTime);
		gpsChronText.setText(elapsedTime);
		applyStatColor(timerText);
	}

	private void applyStatColor(TextView view) {
		// Stats are drawn in dark text while the service is in its recording state and in light
		// text otherwise, including when unbound.
		int colResID = activityService != null && activityService.isRecordingState() ? R.color.dark_text : R.color.light_text;
		Integer colorValue = colorCache.get(colResID);
		if(colorValue==null) {
			colorValue = getResources().getColor(colResID);
			colorCache.put(colResID, colorValue);
		}
		view.setTextColor(colorValue);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		AppLog.verbose(TAG,"GPS Accuracy=" + location.getAccuracy());
		
		// Show the current position on the map while not actively recording.
		if (isOnMapPage() && activityService != null) {
			if (!activityService.isRecording() || activityService.isPaused()) {
				mapHelper.addPoint(GeoUtils.toLatLng(location));
			}
		}
		
		// A missing accuracy becomes -1. It fails the first test but passes the second (-1 <= 50),
		// so it shows gauge 4 and also clears the fix timeout.
		float accuracy = location.hasAccuracy() ? location.getAccuracy()
				: -1;
		// Map the fix accuracy to the gauge value
		if (accuracy >= 0 && accuracy <= GPS_ACCURACY_METERS_VERY_GOOD) {
			setGpsState(GpsState.OK);
			gpsGauge.setGaugeValue(5);
		} else if (accuracy <= GPS_ACCURACY_METERS_GOOD) {
			setGpsState(GpsState.OK);
			gpsGauge.setGaugeValue(4);
		} else if (accuracy <= GPS_ACCURACY_METERS_OKAY) {
			setGpsState(GpsState.OK);
			gpsGauge.setGaugeValue(3);
		} else if (accuracy <= GPS_ACCURACY_METERS_WEAK) {
			setGpsState(GpsState.OK);
			gpsGauge.setGaugeValue(2);
		} else if (accuracy <= GPS_ACCURACY_METERS_POOR) {
			setGpsState(GpsState.OK);
			gpsGauge.setGaugeValue(1);
		} else {
			setGpsState(GpsState.SIGNAL_NOT_FOUND);
			gpsGauge.setGaugeValue(0);
		}

		if (accuracy <= GPS_ACCURACY_METERS_POOR) {
			// We got a good fix, so no timeout needed.
			gpsFixTimeout = -1;
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		AppLog.verbose(TAG, "NewRide onProviderDisabled " + provider);
		// Each disable callback shows the settings prompt. The platform shows the cached dialog
		// only once while it is open.
		showDialog(PROVIDER_DISABLED_DIALOG);
	}

	@Override
	public void onProviderEnabled(String provider) {
		AppLog.verbose(TAG, "NewRide onProviderEnabled " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		AppLog.verbose(TAG, "NewRide onStatusChanged provider: " + provider + ", status:" + status
				+ ", bundle: " + extras);
	}

	/* package */ void discardRecording() {
		// Needs a bound service. The ride is discarded, the service is stopped, views are
		// refreshed and the track cleared, and a second refresh runs 100 ms later.
		activityService.discardRide();
		stopStravaService();
		refreshAllViews();
		mapHelper.clearTrack();
		trackEvent(TrackingEvent.UPLOAD_DISCARD);
		// Schedule another refresh after a short delay.
		handler.postDelayed(refreshTask, 100);
	}

	/* package */ void onRecordButtonClick() {
		// A paused ride resumes. With no ride, the safety warning is shown first if it has not
		// been accepted, or else a ride starts. A running, unpaused ride ignores the click.
		if (isServicePaused()) {
			resumeRecording();
		} else if (!isRecording()) {
			if (getStravaApp().getUser().hasAcceptedSafetyWarning() == false ) {
				showDialog(SAFETY_WARNING_DIALOG);
			} else {
				startNewRide();
			}
		}
	}

	/* package */ void pauseRecording() {
		// Does nothing unless a ride is recording.
		if (isRecording()) {
			activityService.pauseRide();
			refreshAll(true, true);
		}
	}

	/* package */ void resumeRecording() {
		// When not paused, this falls back to the record click, which can start a new ride.
		if (isServicePaused()) {
			activityService.resumeRide();
			refreshAll(true, true);
			updateRecordButtons();
		} else {
			onRecordButtonClick();
		}
	}
	
	/**
	 * Convenience method to determine if we are on the map tab
	 */
	private boolean isOnMapPage() {
		return viewPager.getCurrentItem()==mapPageIndex;
	}
	
	private void refreshMapOnPage() {
		if (isOnMapPage()) {
			mapHelper.startUpdates();
		}
	}

	/* package */ void finishRide() {
		if (activityService == null) {
			AppLog.warn(TAG, "mBoundService is null in handleFinishRide()");
			return;
		}
			
		// The ride is paused before the check, so it stops accruing. A ride with no accepted
		// points shows the empty-ride prompt; otherwise the save dialog opens.
		activityService.pauseRide();
		refreshAll(true, true);
		if(!activityService.hasAcceptedPoints()) {
			showChairRideNotification();
		} else {
			showDialog(SHARE_PROMPT_DIALOG);
		}
	}

	private void startNewRide() {
		// The refresh runs right after the command is sent. isRecording depends on the service's
		// state, which may not have changed yet.
		startStravaService(StravaActivityService.RECORD);
		refreshAll(true, true);
		trackEvent(TrackingEvent.RECORD_START);
	}
	
	/**
	 * Public with a View parameter so a layout click attribute can call it. It does nothing unless
	 * the service is bound and recording.
	 */
	public void playSplit(View view){
		if(activityService!=null && activityService.isRecording()) {
			activityService.announceFullSplit();
		}
	}
	
	public void updateHeartRateInfo() {
		// Heart-rate views show or hide together according to the Zephyr preference. heartRateText
		// is null when Zephyr is off, so refreshAll skips it. The display is set to CONNECTING on
		// each call, and the live panels are shown only to logged-in premium users.
		boolean enabled = StravaPreference.ZEPHYR_ENABLED.getValueAsBoolean();
		StatView view = pagerAdapter.getHeartRateView();
		if (view != null) {
			findViewById(R.id.new_ride_info_panel_hr).setVisibility(enabled ? View.VISIBLE : View.GONE);
			findViewById(R.id.new_ride_info_bar_hr_panel).setVisibility(enabled? View.VISIBLE : View.GONE);
			view.setVisibility(enabled ? View.VISIBLE : View.GONE);
			heartRateText = enabled ? (TextView) view.findViewById(R.id.stat_value) : null;
			if (heartRateText != null) {
				applyStatColor(heartRateText);
			}
			heartRateController.setValueView(heartRateText);
			((TextView)view.findViewById(R.id.stat_units)).setText(R.string.unit_bpm);
			((TextView)view.findViewById(R.id.stat_label)).setText(R.string.label_heartrate);
		}
		heartRateController.onStateChanged(ZephyrConnectionState.CONNECTING);

        boolean showLivePanel = getStravaApp().getUser().isLoggedIn() && getStravaApp().getUser().isPremium();
        statusPanel.setVisibility(showLivePanel ? View.VISIBLE : View.GONE);
        findViewById(R.id.new_ride_info_panel_live).setVisibility(showLivePanel ? View.VISIBLE : View.GONE);
        findViewById(R.id.new_ride_info_panel_div1).setVisibility(showLivePanel ? View.VISIBLE : View.GONE);
        findViewById(R.id.new_ride_info_panel_status).setVisibility(showLivePanel ? View.VISIBLE : View.GONE);
        findViewById(R.id.new_ride_info_panel_div2).setVisibility(showLivePanel ? View.VISIBLE : View.GONE);
	}

	public void onLivePrefMatchClick(View v) {
		// The view's tag holds the current state as a Boolean, set by the icon updaters. They must
		// have run first, or unboxing a null tag throws. A parent of livePanel means segment
		// matching; any other parent means activity status.
		Boolean newValue = !(Boolean) v.getTag();
		if (v.getParent() == livePanel) {
			setSegmentMatching(newValue);
		} else {
			StravaPreference.edit().putValue(StravaPreference.ACTIVITY_STATUS, newValue).commit();
			updateActivityStatusIcon(isActivityStatusEnabled(), getStravaApp().hasConnection());
		}
	}
	
	/* package */ void updateActivityStatusIcon(boolean isEnabled, boolean hasConnection) {
		ImageView statusIcon = (ImageView) findViewById(R.id.new_ride_info_bar_activity_status);
		// Disabled, enabled with a connection, and enabled without one each get a separate icon.
		// The checkbox tag stores the state for onLivePrefMatchClick.
		if (!isEnabled) {
			statusIcon.setImageResource(R.drawable.live_friends_off);
		} else if (hasConnection) {
			statusIcon.setImageResource(R.drawable.live_friends_on);
		} else {
			statusIcon.setImageResource(R.drawable.live_friends_no_service);
		}
		
		ImageView checkbox = (ImageView)statusPanel.findViewById(R.id.new_ride_info_panel_pref_checkbox);
		checkbox.setTag(isEnabled);
		if (isEnabled) {
			checkbox.setImageResource(R.drawable.form_checkbox_dark_filled);
		} else {
			checkbox.setImageResource(R.drawable.form_checkbox_dark_empty);
		}
	}

	/* package */ void updateSegmentMatchingIcon(boolean isEnabled, boolean hasConnection) {
		ImageView segmentIcon = (ImageView) findViewById(R.id.new_ride_info_bar_segment_matching);
		// Same three icon states as the status icon, and the live panel's checkbox holds the state
		// used by the click handler.
		if (!isEnabled) {
			segmentIcon.setImageResource(R.drawable.segment_tracking_off);
		} else if (hasConnection) {
			segmentIcon.setImageResource(R.drawable.segment_tracking_on);
		} else {
			segmentIcon.setImageResource(R.drawable.segment_tracking_no_service);
		}

		ImageView checkbox = (ImageView)livePanel.findViewById(R.id.new_ride_info_panel_pref_checkbox);
		checkbox.setTag(isEnabled);
		if (isEnabled) {
			checkbox.setImageResource(R.drawable.form_checkbox_dark_filled);
		} else {
			checkbox.setImageResource(R.drawable.form_checkbox_dark_empty);
		}
	}
	
	private void updateLiveButtonVisibility() {
		// The premium upsell is visible only for a logged-in user who is not premium.
		boolean hidePremiumUpsell = getStravaApp().getUser() == null || 
				!getStravaApp().getUser().isLoggedIn() || 
				getStravaApp().getUser().isPremium();
		pagerAdapter.getPremiumUpsellView().setVisibility(hidePremiumUpsell ? View.GONE : View.VISIBLE);
	}
	
	private void updateLiveUpsell() {
		// The extra or the app flag forces the upsell page (index 0), marks it seen and removes
		// the extra. Otherwise segment matching shows the live segment view. If matching is off,
		// the upsell view is shown, and it is also selected once for users with exactly one
		// uploaded activity who have not yet seen it.
		if (getIntent().getBooleanExtra("showLiveUpsellInfo", false) || getStravaApp().shouldShowLiveUpsell()) {
			pagerIndex = 0;
			pagerAdapter.showLiveUpsell();
			getStravaApp().getUser().markUserHasSeenLivePremiumUpsell();
			getIntent().removeExtra("showLiveUpsellInfo");
		} else if (isSegmentMatchingEnabled()) {
			pagerAdapter.showLiveSegment();
		} else {
			pagerAdapter.showLiveUpsell();
			
			if (!getStravaApp().getUser().hasUserSeenLivePremiumUpsell() && getStravaApp().getUser().getNumberOfUploadedActivities() == 1) {
				pagerIndex = 0;
				pagerAdapter.showLiveUpsell();
				getStravaApp().getUser().markUserHasSeenLivePremiumUpsell();
			}
		}
		
		if (shouldShowLiveHelp()) {
			showLiveHelpOverlay(true);
		} else {
			liveHelpLayout.setVisibility(View.GONE);
		}
	}
	
	public void onInfoBarClick(View v) {
		boolean showHr = StravaPreference.ZEPHYR_ENABLED.getValueAsBoolean();
		boolean showLive = getStravaApp().getUser().isLoggedIn() && getStravaApp().getUser().isPremium();
		// The click is ignored when neither heart rate nor live features apply. The status image
		// restarts Zephyr; any other view toggles the info panel.
		if (!showHr && !showLive) {
			return;
		}
		if (v.getId() == R.id.new_ride_hr_manage_status_image) {
			if (activityService != null) {
				activityService.restartZephyr();
			}
		} else {
			if (infoPanel.getVisibility() == View.VISIBLE) {
				hideInfoPanel();
			} else if (infoPanel.getVisibility() != View.VISIBLE) { 
				showInfoPanel();
			}
		}
	}
	
	private void showInfoPanel() {
        // The live FAQ rows follow the premium flag only. The arrow stays hidden and is passed to
        // ShowViewAnimationListener with the slide-in animation. Paging is locked while the panel
        // is open.
        infoPanel.setVisibility(View.VISIBLE);

        boolean showLive = getStravaApp().getUser().isPremium();

        View liveFaq = infoPanel.findViewById(R.id.new_ride_info_panel_live_faq);
        liveFaq.setVisibility(showLive ? View.VISIBLE : View.GONE);
        liveFaq = infoPanel.findViewById(R.id.new_ride_info_panel_live_faq_div);
        liveFaq.setVisibility(showLive ? View.VISIBLE : View.GONE);

        View arrow = findViewById(R.id.new_ride_info_panel_arrow);
        arrow.setVisibility(View.INVISIBLE);

        Animation slideAnimation = ActivityUtils.slideInTopAnimation(this);
        slideAnimation.setAnimationListener(new ShowViewAnimationListener(this, arrow));
        infoPanel.startAnimation(slideAnimation);
        setPagingEnabled(false);
	}
	
	private void hideInfoPanel() {
		// Closes the empty-ride prompt too if it is showing, and unlocks paging before the
		// slide-out starts.
		if(emptyRidePrompt.getVisibility() == View.VISIBLE) {
			hideChairRidePrompt();
		}
		Animation animation = ActivityUtils.slideOutTopAnimation(this);
		animation.setAnimationListener(new PanelAnimationListener(this));
		setPagingEnabled(true);
        infoPanel.startAnimation(animation);
	}
}
