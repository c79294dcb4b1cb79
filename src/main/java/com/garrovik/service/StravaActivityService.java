/*
 * Records a workout inside a long-running Android service, fed by location fixes, heart-rate
 * readings and bound-client commands. Each location fix is handed to a single-thread executor and,
 * under stateLock, added to the current ActiveActivity. Accepted points then drive split audio
 * announcements, the in-memory route for the map and live updates. The state field (STOPPED,
 * CALIBRATING, RECORDING or PAUSED) decides what happens to each fix and heart-rate reading.
 * Intent extras in onStartCommand and public methods called through the binder move that state.
 * While recording, the service holds a partial wake lock and a foreground notification, and
 * endRide gives both up.
 */
package com.garrovik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.LocationTracker;
import com.garrovik.SplashActivity;
import com.garrovik.StravaApplication;
import com.garrovik.ZephyrConnectionState;
import com.garrovik.ZephyrListener;
import com.garrovik.ZephyrManager;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActiveActivity;
import com.garrovik.data.ActiveSplitList;
import com.garrovik.data.ActivityType;
import com.garrovik.data.HeartRate;
import com.garrovik.data.IRepository;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.Gateway;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.util.AppLimits;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.GeoUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the listener for preference changes and heart-rate events, and passes itself
 * to the location tracker, so all three kinds of callback arrive on this one object.
 */
public class StravaActivityService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, LocationListener,
    ZephyrListener {

    private static final String TAG = "StravaActivityService";

    /**
     * Intent extra key read in onStartCommand; its value is compared against the three mode
     * strings below, and any other value or a missing extra changes nothing and returns
     * START_NOT_STICKY.
     */
    public static String START_MODE = "start_mode";
    public static String RECORD = "record";
    public static String CALIBRATE = "calibrate";
    public static String STOP_CALIBRATION = "stop_calibration";


    /**
     * Counts onCreate calls across every instance, for logging only; getAndIncrement logs the
     * value before the increment, so the first creation logs 0.
     */
    private static AtomicInteger createCount = new AtomicInteger(0);

    /**
     * Started and stopped through startMonitor and stopMonitor as the service enters and leaves
     * recording or calibration; it also answers isLocationStale.
     */
    private LocationTracker serviceMonitor;
    private ZephyrManager zephyrConnection;
    /**
     * The one bound client that receives forwarded heart-rate and connection-state callbacks; null
     * when no client has called setListener, and replaced by each new call.
     */
    private ZephyrListener listener;

    private NotificationManager notificationManager;


	private LiveManager liveUpdater;
	private AudioUpdater audioAnnouncer;

	/**
	 * Created lazily by acquireWakeLock and set back to null on release, so the next recording
	 * gets a fresh lock.
	 */
	private PowerManager.WakeLock wakeLock;
	private BatteryReceiver batteryReceiver;

    private Gateway gateway = null;
    private IRepository repository = null;


    private StravaApplication getStravaApplication() {
        return (StravaApplication)getApplication();
    }

    /**
     * Null when no activity exists; set by startRecording, by resuming an abandoned activity in
     * onStartCommand, or by startSimulatedRide, and cleared by endRide and clearState.
     */
    private ActiveActivity currentActivity = null;

    /**
     * Guards state changes and point processing; isPaused, isRecordingState and isCalibrating read
     * state without taking it, while isRecording does.
     */
    final Object stateLock = new Object();
    ServiceState state = ServiceState.STOPPED;

    /**
     * One worker thread, so location fixes are processed one at a time in the order they were
     * submitted, away from the thread that delivers them.
     */
    private final ExecutorService locationExecutor = Executors.newSingleThreadExecutor();
    final Handler handler = new Handler();

    /**
     * recordedPoints counts fixes accepted by the activity and filteredPoints those it rejected;
     * both are reset to zero at each startRecording.
     */
    private int recordedPoints = 0;
    private int filteredPoints = 0;
    /**
     * Elapsed-realtime clock value of the last fix processed, updated even for fixes that are
     * skipped.
     */
    long lastLocationTime = SystemClock.elapsedRealtime();

    /**
     * Copy-on-write so that readers of getRoutePoints can iterate while the executor thread
     * appends; it is created in onCreate and only emptied, never replaced, by endRide.
     */
    private List<LatLng> routePoints;
    private final Timer timer = new Timer();
    /**
     * Scheduled once in onCreate and stopped in onDestroy; a TimerTask cannot be scheduled twice,
     * which holds here because each service instance owns its own task.
     */
    private final TimerTask statusTask = new ServiceTimerTask(this);
    private final IBinder binder = new LocalBinder(this);



    @Override
    public void onCreate() {
        // Sets up collaborators in dependency order: the repository and gateway are fetched before
        // the live updater that needs them, and the audio updater is built before the live updater
        // that receives it.
        AppLog.verbose(TAG, "StravaService onCreate(): " + StravaActivityService.createCount.getAndIncrement());
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        final StravaApplication stravaApplication = getStravaApplication();

        serviceMonitor = new LocationTracker(stravaApplication, this);

        gateway = stravaApplication.getGateway();
        repository = stravaApplication.getRepository();

        // The first status run comes 30000 ms after creation, then one every 60000 ms.
        timer.schedule(statusTask, 30000L, 60000L);

        audioAnnouncer = new AudioUpdater(this);
        liveUpdater = new LiveManager(stravaApplication, repository, gateway, audioAnnouncer);

        // Connects the heart-rate sensor only if its preference is already enabled; later changes
        // arrive through onSharedPreferenceChanged.
        startZephyr();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(
            this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);

        batteryReceiver = new BatteryReceiver();
        // Registered on the application context, so onDestroy must unregister from that same
        // context.
        getApplicationContext().registerReceiver(batteryReceiver, filter);
        routePoints = new CopyOnWriteArrayList<LatLng>();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent means the system restarted the service after killing it under
        // START_STICKY. In that case it resumes the most recent in-progress activity, but only if
        // one exists, was not cut off by a reboot and stopped receiving points recently enough.
        // Otherwise it stops itself and returns START_NOT_STICKY so it is not restarted again for
        // nothing. With an intent, the START_MODE extra chooses record, calibrate or stop
        // calibration; RECORD and CALIBRATE keep START_STICKY.
        AppLog.info(TAG, "Received start id " + startId + ": " + intent);

        // If we get killed, after returning from here, restart
        int startCode = START_STICKY;

        if (intent == null) {

            boolean resume = false;

            final ActiveActivity abandonedActivity = findAbandonedActivity();

            if (abandonedActivity == null) {
                AppLog.verbose(TAG, "Not resuming activity because no activity found");
            }
            else if (abandonedActivity.getStartElapsedTime() < 0) {
                AppLog.warn(TAG, "Not resuming activity because system was rebooted.");
            }
            else {

                final long activityInterval = abandonedActivity.getTimeSinceLastPoint();
                final int maxInterval = AppLimits.getTimeout();
                final String intervalMessage = "Interval between service start and abandoned activity: "
                    + activityInterval + ", max allowed interval is " + maxInterval;

                AppLog.verbose(TAG, intervalMessage);
                // Example: if getTimeout returned 300000 and the last point was 400000 ms ago, the
                // activity is left unresumed and the service stops itself.
                if (activityInterval > maxInterval) {
                    AppLog.verbose(TAG, "Not resuming activity because interval is too long: " + activityInterval
                        + " ms");
                }
                else {
                    resume = true;
                }
            }

            if (resume) {
                AppLog.verbose(TAG, "Resuming abandoned activity: " + abandonedActivity.getGuid());
                // Setting currentActivity before startRecording makes startRecording reuse this
                // activity instead of creating a new one.
                currentActivity = abandonedActivity;
                startRecording();
            }
            else {
                stopSelf();
                startCode = START_NOT_STICKY;
            }
        }
        else {
            final String startMode = intent.getStringExtra(START_MODE);
            AppLog.info(TAG, "Requested startMode = " + startMode);
            if (RECORD.equals(startMode)) {
                // isRecording also counts PAUSED, so a record request during a pause is ignored as
                // well.
                if (isRecording()) {
                    AppLog.info(TAG, "Ignoring start recording command since recording is already in progress for ride: " + getActivityGuid());
                }
                else {
                    startRecording();
                }
            }
            else if (CALIBRATE.equals(startMode)) {
                if (isRecording()) {
                	AppLog.verbose(TAG, "Ignoring start calibrate command since recording is already in progress for ride: " + getActivityGuid());
                }
                else {
                	AppLog.verbose(TAG, "Starting calibration command since there is no recording in process");
                    startCalibration();
                }
            }
            else if (STOP_CALIBRATION.equals(startMode)) {
                if (isCalibrating()) {
                	AppLog.verbose(TAG, "Stopping calibration per service start request...");
                    stopCalibration();
                }
                else {
                	AppLog.verbose(TAG, "Ignoring stop calibrate command since there is no active calibration");
                }
                // Stop-calibration requests never ask to be restarted, whether or not a
                // calibration was running.
                startCode = START_NOT_STICKY;
            }
            else {
                startCode = START_NOT_STICKY;
            }
        }

        return startCode;
    }

    @Override
    public void onDestroy() {
        AppLog.info(TAG, "StravaService onDestroy");

        // Make sure our notification is gone.
        state = ServiceState.STOPPED;
        // Uses the same id that showNotification passes to startForeground.
        notificationManager.cancel(R.string.strava_service_started);

        stopMonitor();

        releaseWakeLock();

        clearState();

        timer.cancel();
        // cancel ends the status task; purge then drops the canceled task from the timer's queue.
        timer.purge();

        if (audioAnnouncer != null)
            audioAnnouncer.shutdown();

        stopZephyr();

        // clean up
        getApplicationContext().unregisterReceiver(batteryReceiver);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(
            this);

        super.onDestroy();
    }

    private void clearState() {
        // Nulls the references so that this destroyed instance keeps no notification manager,
        // repository or activity alive.
        notificationManager = null;
        repository = null;
        currentActivity = null;
        state = ServiceState.STOPPED;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        AppLog.verbose(TAG, "Strava service bind: " + intent);
        // Every bind gets the same binder instance created with this service.
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        AppLog.verbose(TAG, "Strava service unbind: " + intent);
        return super.onUnbind(intent);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.
     * SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Heart-rate sensor changes take effect at any time. The segment-matching and status keys
        // act only while recording or paused, and use the same RUN-when-debuggable, otherwise
        // RIDE, type key as startRecording.
        if (key.equals(StravaPreference.ZEPHYR_ENABLED.getKey())) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            if (enabled)
                startZephyr();
            else
                stopZephyr();
        }
        else if (key.equals(StravaPreference.SEGMENT_MATCHING.getKey())) {
        	if (isRecording()) {
        		boolean enabled = sharedPreferences.getBoolean(key, false);
        		if (enabled)
        			liveUpdater.start(currentActivity.getGuid(), getStravaApplication().isDebuggable() ? ActivityType.RUN.getKey() : ActivityType.RIDE.getKey());
        		else
        			liveUpdater.stopLive(true);
        	}
        }
        else if (key.equals(StravaPreference.ACTIVITY_STATUS.getKey())) {
        	if (isRecording()) {
        		boolean enabled = sharedPreferences.getBoolean(key, false);
        		if (enabled)
        			liveUpdater.resume(currentActivity.getGuid(), getStravaApplication().isDebuggable() ? ActivityType.RUN.getKey() : ActivityType.RIDE.getKey());
        		else
        			liveUpdater.stopStatusUpdates();
        	}
        }
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification(boolean gpsStarted) {
        // gpsStarted picks between the healthy and the problem text and icon. Every call passes
        // the same id to startForeground, so a later call replaces the earlier notification
        // instead of adding a second one.
        AppLog.verbose(TAG, "showNotification, healthy: " + gpsStarted);
        final int resId = gpsStarted ? R.string.strava_service_started : R.string.strava_service_problems;
        final CharSequence text = getText(resId);

        final Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.putExtra("com.garrovik.splashRedirect", NavTab.RECORD);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so
        // tapping always opens the splash screen redirected to the record tab.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, splashIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(gpsStarted ? R.drawable.icon_notification_tracking : R.drawable.icon_notification_error)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.purchase_notification))
                .setTicker(text)
                .setContentTitle(getText(R.string.strava_service_label))
                .setContentText(text)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .getNotification();

        // FLAG_NO_CLEAR keeps the notification from being swiped away while the service runs in
        // the foreground.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(R.string.strava_service_started, notification);

    }

    @Override
    public void onLocationChanged(final Location location) {
        // Only queues the fix on the single-thread executor, so the delivering thread returns at
        // once.
        locationExecutor.submit(new LocationUpdateTask(this, location));
    }

    void processLocation(final Location location) {
        // The timestamp is taken before the lock, so it reflects arrival even when the fix is then
        // ignored.
        lastLocationTime = SystemClock.elapsedRealtime();
        synchronized (stateLock) {
        // The first fix during calibration ends calibration and records nothing.
        if (ServiceState.CALIBRATING == state) {
            AppLog.verbose(TAG, "Stopping calibration because of location update received");
            stopCalibration();
        }
        else if (!isRecording()) {
            AppLog.debug(TAG, "Skipping point since recording is off");
        }
        else {
            final double splitsCompletedBefore = currentActivity.getSplitsCompleted();
            // While no point has yet been accepted, any fix whose timestamp equals this constant
            // is dropped without counting as filtered.
            if (recordedPoints == 0 && location.getTime() == 315964800L) {
                AppLog.verbose(TAG, "skipping first point with timestamp of 315964800");
            }
            else {
                final Waypoint waypoint = currentActivity.addPoint(location);
                // A null waypoint from addPoint counts as filtered, the same as one the activity
                // marks filtered.
                final boolean added = waypoint != null && !waypoint.isFiltered();
                if (added) {
                    ++recordedPoints;
                    final double splitsCompletedAfter = currentActivity.getSplitsCompleted();
                    AppLog.verbose(TAG, "oldSplit: " + splitsCompletedBefore + ", newSplit: " + splitsCompletedAfter);
                    final int audioMode = StravaPreference.getAudioUpdateMode();
                    // Mode 0 gives no announcements, 1 gives full splits only, and 2 or more adds
                    // half splits. The full-split check comes first, so crossing a whole split
                    // (for example 1.9 to 2.1) announces only the full split, even though it also
                    // crosses a half boundary.
                    if (audioMode == 0) {
                    	AppLog.debug(TAG, "no audio updates");
                    }
                    else if (audioMode >= 1 &&  Math.floor(splitsCompletedAfter) > Math.floor(splitsCompletedBefore)) {
                    	AppLog.verbose(TAG, "Triggering full split audio update");
                        announceFullSplit();
                    }
                    else if (audioMode >= 2 && Math.floor(splitsCompletedAfter / 0.5) > Math.floor(splitsCompletedBefore / 0.5)) {
                    	AppLog.verbose(TAG, "Triggering half split audio update");
                        announceHalfSplit();
                    }

                    // add waypoint to list for mapping
                    routePoints.add(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()));

                    // Passes the activity's running totals, read after the point was added, along
                    // with the waypoint.
                    liveUpdater.recordWaypoint(waypoint, currentActivity.getType(), currentActivity.getDistance(), currentActivity.getElapsedTime());
                }
                else {
                    ++filteredPoints;
                }

                AppLog.verbose(TAG, (added ? "Added" : "Filtered") + " location " + (added ? recordedPoints : filteredPoints)
                    + "/" + (recordedPoints + filteredPoints) + ": " + location.toString());
            }
        }
        }
    }

    /**
     * Reuses an existing lock object and acquires only when not already held, so repeated
     * startRecording calls do not stack acquisitions. A RuntimeException is logged and swallowed,
     * so recording goes on without the lock rather than failing.
     */
    private void acquireWakeLock() {
        try {
            final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                AppLog.error(TAG, "powerManager is null.");
            }
            else {
                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    if (wakeLock == null) {
                        AppLog.error(TAG, "wakeLock is null.");
                        return;
                    }
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    if (!wakeLock.isHeld()) {
                        AppLog.error(TAG, "Unable to hold wakeLock.");
                    }
                }
                AppLog.info(TAG, "Acquired power manager partial wake lock");
            }
        }
        catch (final RuntimeException ex) {
        	AppLog.debug(TAG, "Caught unexpected exception", ex);
        }
    }

    /**
     * Releases only a held lock; a lock object that exists but is not held is kept for reuse.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            AppLog.info(TAG, "Released power manager partial wake lock");
        }
    }

	private void announceHalfSplit() {
		if (audioAnnouncer != null && currentActivity != null) {
			// The split count is floored to the whole splits completed so far; elapsed
			// milliseconds are divided by 1000 as longs, so 125400 ms is announced as 125 seconds.
			audioAnnouncer.announceHalfSplit((int)Math.floor(currentActivity.getSplitsCompleted()),
					currentActivity.getPreferredSplitDistanceUnit(),
					currentActivity.getElapsedTime() / DateUtils.SECOND_IN_MILLIS,
					currentActivity.getMassagedCurrentSplitPace());
		}
	}

	public void announceFullSplit() {
		if (audioAnnouncer != null && currentActivity != null) {
			// Same arguments as announceHalfSplit except that the last full split's time in
			// seconds replaces the current split pace.
			audioAnnouncer.announceSplit((int)Math.floor(currentActivity.getSplitsCompleted()),
					currentActivity.getPreferredSplitDistanceUnit(),
					currentActivity.getElapsedTime() / DateUtils.SECOND_IN_MILLIS,
					currentActivity.getLastSplitTimeSeconds());
		}
	}

    /*
     * (non-Javadoc)
     * @see com.garrovik.ZephyrListener#onHeartRateAndBattery(int, int)
     */
    @Override
    public void onHeartRateAndBattery(final int bpm, final int battery) {
        // Readings are stored only while recording or paused and only when bpm is positive,
        // stamped with the activity's adjusted current time. The bound listener gets every
        // reading, zeros included, even when nothing is recording.
        if (isRecording() && bpm > 0) {
            final long adjustedTime = currentActivity.getAdjustedCurrentTime();
            final String id = currentActivity.getGuid();
            final HeartRate bpmData = new HeartRate(id, adjustedTime, bpm);
            repository.insertHeartrate(bpmData);
        }

        if (listener != null)
            listener.onHeartRateAndBattery(bpm, battery);
    }

    /*
     * (non-Javadoc)
     * @see com.garrovik.ZephyrListener#onStateChanged(com.garrovik.ZephyrConnectionState)
     */
    @Override
    public void onStateChanged(final ZephyrConnectionState state) {
        if (listener != null)
            listener.onStateChanged(state);

    }

    /**
     * Starts the existing sensor connection so the new client gets readings. If the connection
     * object was never created because the preference was off, nothing starts.
     */
    public void setListener(final ZephyrListener listener) {
        this.listener = listener;
        if (zephyrConnection != null)
            zephyrConnection.start();
    }

    public void clearListener() {
        listener = null;

        // The sensor connection stays up while recording or paused so that heart rate keeps being
        // stored after the client leaves.
        if (!isRecording())
            stopZephyr();
    }

    /**
     * Returns false only when no connection object exists. startZephyr re-reads the preference, so
     * if the sensor was disabled meanwhile it stays stopped even though true is returned.
     */
    public boolean restartZephyr() {
        if (zephyrConnection != null) {
            stopZephyr();
            startZephyr();
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(final String provider) {
        AppLog.info(TAG, "On Provider disabled: " + provider);
        // Only the GPS provider matters; losing it switches the notification to its problem form,
        // and onProviderEnabled switches it back.
        if (isRecording() && LocationManager.GPS_PROVIDER.equals(provider))
            showNotification(false);
    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(final String provider) {
        AppLog.info(TAG, "Provider enabled: " + provider);
        if (isRecording() && LocationManager.GPS_PROVIDER.equals(provider))
            showNotification(true);
    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        AppLog.verbose(TAG, "Provider status changed: " + provider + ", status: " + status + ", " + extras);
    }

    final void startMonitor() {
        serviceMonitor.startTracking();
    }

    final void stopMonitor() {
        serviceMonitor.stopTracking();
    }

    private void startZephyr() {
        final boolean zephyrEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
            getBoolean(StravaPreference.ZEPHYR_ENABLED.getKey(), false);

        // Creates the manager once and reuses it; stopZephyr keeps the instance, so later starts
        // use the same object.
        if (zephyrEnabled) {
            if (zephyrConnection == null)
                zephyrConnection = new ZephyrManager(this);

            zephyrConnection.start();
        }

    }

    private void stopZephyr() {
        if (zephyrConnection != null)
            zephyrConnection.stop();
    }

    public boolean isRecording() {
        synchronized (stateLock) {
            // PAUSED counts as recording here, so heart-rate storage, preference handling and
            // start-command guards all treat a paused activity as in progress.
            return state == ServiceState.RECORDING || state == ServiceState.PAUSED;
        }
    }

    public boolean isPaused() {
        return state == ServiceState.PAUSED;
    }

    public boolean isRecordingState() {
        return state == ServiceState.RECORDING;
    }

    public boolean isCalibrating() {
        return state == ServiceState.CALIBRATING;
    }

    public void startRecording() {
        synchronized(stateLock) {
            // Everything runs under stateLock, so a fix processed concurrently waits, then sees
            // RECORDING, which is set last after the monitor starts. Counters are reset even when
            // an existing activity is being resumed. Each live feature is started only when its
            // preference, defaulting to the preference's own value, is on.
            acquireWakeLock();
            if (currentActivity == null)
                currentActivity = new ActiveActivity(repository, gateway);

            filteredPoints = 0;
            recordedPoints = 0;

            showNotification(true);

            if (StravaPreference.getPreferences().getBoolean(StravaPreference.SEGMENT_MATCHING.getKey(), StravaPreference.SEGMENT_MATCHING.getValueAsBoolean()))
            	liveUpdater.start(currentActivity.getGuid(), getStravaApplication().isDebuggable() ? ActivityType.RUN.getKey() : ActivityType.RIDE.getKey());

            if (StravaPreference.getPreferences().getBoolean(StravaPreference.ACTIVITY_STATUS.getKey(), StravaPreference.ACTIVITY_STATUS.getValueAsBoolean()))
            	liveUpdater.resume(currentActivity.getGuid(), getStravaApplication().isDebuggable() ? ActivityType.RUN.getKey() : ActivityType.RIDE.getKey());

            // start monitoring location changes
            startMonitor();
            state = ServiceState.RECORDING;
        }
    }

    public void startCalibration() {
        synchronized(stateLock) {
            // Calibration can start only from STOPPED; it ends at the first processed fix or at
            // stopCalibration.
            if (state == ServiceState.STOPPED) {
                state = ServiceState.CALIBRATING;
                // start monitoring location changes
                startMonitor();
            }
        }
    }

    public void stopCalibration() {
        synchronized(stateLock) {
            if (isCalibrating()) {
                state = ServiceState.STOPPED;
                stopMonitor();
            }
        }
    }

    public ActiveActivity findAbandonedActivity() {
        // Considers only the first in-progress unsynced activity. The live updater is ended before
        // the activity is kept or dropped. An activity with no waypoints is deleted and null is
        // returned, so callers never resume an empty one. It relies on liveUpdater, so it works
        // only after onCreate.
        final List<UnsyncedActivity> inProgressActivities = gateway.getInProgressUnsyncedActivities();
        ActiveActivity abandonedActivity = null;
        if (inProgressActivities.size() > 0) {
            final UnsyncedActivity unsyncedActivity = inProgressActivities.get(0);
            AppLog.warn(TAG, "Found abandoned activity: " + unsyncedActivity.getName());
            abandonedActivity = new ActiveActivity(repository, gateway, unsyncedActivity);

            liveUpdater.endWithStatus(abandonedActivity.getType(), abandonedActivity.getElapsedTime(), abandonedActivity.getDistance());

            if (abandonedActivity.getWaypointCount() == 0) {
                AppLog.verbose(TAG, "Deleting empty abandoned activity: " + unsyncedActivity.getName());
                abandonedActivity.delete();
                abandonedActivity = null;
            }
        }
        return abandonedActivity;
    }


    private void endRide(boolean discard) {
        synchronized(stateLock) {
            // Saving ends the activity; discarding deletes it. An activity counts as qualified
            // only when its elapsed time reaches 600000 ms, ten minutes. The first-upload event is
            // tracked when the user had zero qualified activities before this one is counted. With
            // no current activity only the live updater is stopped. State and currentActivity are
            // reset only when recording or paused, but the route, the foreground notification and
            // the monitor are cleared in every case.
            releaseWakeLock();

            AppLog.verbose(TAG, "StravaService.endRide: " + discard);
            if (currentActivity != null) {
                String mode = discard ? "discarding data" : "saving data";
                AppLog.verbose(TAG, "Ending activity: " + currentActivity.getGuid() + " and " + mode);
                AppLog.info(TAG, "Ending activity " + currentActivity.getGuid() + ": " + recordedPoints + " points recorded, " + filteredPoints + " points ignored.");
                liveUpdater.endWithStatus(currentActivity.getType(), currentActivity.getElapsedTime(), currentActivity.getDistance());
                if (!discard) {
                    currentActivity.end();
                    if (hasMinimumDuration()) {
                        if (getStravaApplication().getUser() != null
                            && getStravaApplication().getUser().getNumQualifiedActivities() == 0)
                            AnalyticsManager.trackEvent(TrackingEvent.FIRST_UPLOAD);

                        if (getStravaApplication().getUser() != null)
                            getStravaApplication().getUser().incrementNumberOfQualifiedActivities();
                    }
                } else {
                    currentActivity.delete();
                }
            }
            else {
                liveUpdater.stop();
            }

            if (isRecording()) {
                state = ServiceState.STOPPED;
                currentActivity = null;
            }

            routePoints.clear();
            stopForeground(true);
            stopMonitor();
        }
    }

    public void stopRide() {
        synchronized(stateLock) {
            // stateLock is reentrant, so endRide can take it again inside this call.
            endRide(false);
        }
    }

    public void discardRide() {
        synchronized(stateLock) {
            endRide(true);
        }
    }

    public void resumeRide() {
        // Sets RECORDING from any state and restarts the monitor. The wake lock and notification
        // are left as startRecording or earlier calls set them.
        synchronized(stateLock) {
            if (currentActivity != null) {
                currentActivity.resume();
            }
            state = ServiceState.RECORDING;
            startMonitor();
        }
    }

    public void pauseRide() {
        synchronized(stateLock) {
            // Repeated calls do nothing. The monitor stops so no fixes arrive while paused, but
            // heart rate is still stored because isRecording includes PAUSED.
            if (state != ServiceState.PAUSED) {
                state = ServiceState.PAUSED;
                if (currentActivity != null) {
                    currentActivity.pause();
                }
                stopMonitor();
            }
        }
    }

    public String getActivityGuid() {
        // These getters return null, 0 or an empty name when no activity exists, so callers can
        // poll them at any time.
        return currentActivity == null ? null : currentActivity.getGuid();
    }

    public long getElapsedTime() {
        return currentActivity == null ? 0 : currentActivity.getElapsedTime();
    }

    public long getStartTimestamp() {
        return currentActivity == null ? 0 : currentActivity.getStartTimestamp();
    }

    public double getDistance() {
        return currentActivity == null ? 0 : currentActivity.getDistance();
    }

    public boolean hasMinimumDuration() {
        // 600000 ms is ten minutes; with no activity the elapsed time is 0, so this returns false.
        return getElapsedTime() >= 600000L;
    }

    public double getAverageSpeed() {
        return currentActivity == null ? 0 : currentActivity.getAverageSpeed();
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public void setPrivate(final boolean isPrivate) {
        if (currentActivity != null)
            currentActivity.setIsPrivate(isPrivate);
    }

    public void setShareToFacebook(final boolean shareToFacebook) {
        if (currentActivity != null)
            currentActivity.setShouldFacebookShare(shareToFacebook);
    }

    public void setName(final String name) {
        if (currentActivity != null)
            currentActivity.setName(name);
    }

    public void setType(final String type) {
        if (currentActivity != null)
            currentActivity.setType(type);
    }

    public void setGear(final String gear) {
        if (currentActivity != null)
            currentActivity.setGear(gear);
    }

    public String getActivityName() {
        return currentActivity == null ? "" : currentActivity.getName();
    }

    public boolean isLocationStale() {
        return serviceMonitor.isLocationStale();
    }

    public boolean isActivityEmpty() {
        return currentActivity == null || currentActivity.isEmpty();
    }

    public boolean hasAcceptedPoints() {
        return currentActivity != null && currentActivity.hasAcceptedPoints();
    }

    public ActiveSplitList getSplitList() {
        return currentActivity == null ? null : currentActivity.getPreferredSplitList();
    }

    public double getSplitAvgSpeed() {
        final double speed = currentActivity == null ? 0 : currentActivity.getMassagedCurrentSplitAvgSpeedMetersPerSecond();
        // A NaN speed, such as one from a split with no time yet, is reported as 0.
        return !Double.isNaN(speed) ? speed : 0;
    }


    public void startSimulatedRide(final int durationSeconds) {

        // Both checks throw IllegalStateException: the first unless a super user is logged in, the
        // second if an activity with data would be overwritten.
        com.google.common.base.Preconditions.checkState(getStravaApplication().isLoggedIn() && getStravaApplication().getUser().isSuperUser(),
                "User must have SU permissions");
        com.google.common.base.Preconditions.checkState(isActivityEmpty(), "Trying to start with a non-empty ride. Bailing to avoid data loss");
        final long now = ClockProvider.getClock().currentTimeMillis();
        // durationSeconds * 1000 is int arithmetic, so values above 2147483 overflow before the
        // result is widened to long.
        final long startTime = now - (durationSeconds * 1000);
        currentActivity = new ActiveActivity(repository, gateway, startTime, ClockProvider.getClock().elapsedRealtime() -  (durationSeconds * 1000));
        UnsyncedActivity unsyncedActivity = currentActivity.getActivity();
        recordedPoints = durationSeconds;
        filteredPoints = 0;

        // The start point is set back by durationSeconds steps of 0.0001 degrees, so after the
        // loop adds one step per second the last point lands on the default location.
        double startLat = GeoUtils.defaultLocation.first - durationSeconds * .0001;
        double startLong = GeoUtils.defaultLocation.second - durationSeconds * .0001;
        final LatLng start = GeoUtils.toLatLng(startLat, startLong);
        final List<Location> locations = Lists.newArrayListWithCapacity(durationSeconds);
        final List<Waypoint> waypoints = Lists.newArrayListWithCapacity(durationSeconds);

        long elapsedTime = 0;

        for (int i = 0; i < durationSeconds; i++) {
            final Location loc = new Location(LocationManager.GPS_PROVIDER);
            elapsedTime += DateUtils.SECOND_IN_MILLIS;
            startLat = startLat + .0001;
            startLong = startLong + .0001;
            loc.setAltitude(45);
            loc.setAccuracy(5);
            loc.setTime(startTime + elapsedTime);
            loc.setLatitude(startLat);
            loc.setLongitude(startLong);
            locations.add(loc);

            Waypoint waypoint = new Waypoint(loc);
            waypoint.setDeviceTime(startTime + elapsedTime);
            waypoint.setElapsedTime(elapsedTime);
            waypoint.setFiltered(false);
            // Each waypoint's distance is the straight-line distance from the fixed start point,
            // not a running sum along the path.
            waypoint.setDistance(GeoUtils.distanceMeters(loc, start));
            waypoint.setPos(i);
            waypoints.add(waypoint);

        }

        // With durationSeconds 0 the list is empty and get(0) throws. Otherwise the activity
        // distance is first-to-last straight-line meters, and average speed is that distance
        // divided by the seconds.
        double distanceMeters = GeoUtils.distanceMeters(locations.get(0), locations.get(locations.size() - 1));
        unsyncedActivity.setDistance(distanceMeters);
        unsyncedActivity.setAverageSpeed(distanceMeters / durationSeconds);
        unsyncedActivity.setElapsedTime(durationSeconds);

        gateway.saveUnsyncedActivityToDB(unsyncedActivity);

        repository.updateWaypoints(unsyncedActivity, waypoints);
        startMonitor();
        // Sets RECORDING directly, without taking stateLock or acquiring the wake lock as
        // startRecording does.
        state = ServiceState.RECORDING;
        showNotification(true);

    }

}
