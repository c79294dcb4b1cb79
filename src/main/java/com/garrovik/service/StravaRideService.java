/*
 * Runs a recording session as an Android service. A state field (STOPPED, CALIBRATING, RECORDING,
 * PAUSED) decides what happens to incoming location fixes and heart-rate readings. Accepted fixes
 * flow into the current ActiveActivity, the route list, the split announcer and the uploader.
 * Location callbacks are queued to a single-thread executor, and state changes and fix handling
 * synchronize on one shared lock. The service is started by onStartCommand, either with a mode
 * extra or, after a system restart with a null intent, by resuming an unfinished activity from the
 * repository.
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
import android.database.Cursor;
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

import com.google.common.collect.Lists;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.service.ActivityRecorder;
import com.garrovik.DrawableRes;
import com.garrovik.service.RideListener;
import com.garrovik.SplashActivity;
import com.garrovik.SplitUpdate;
import com.garrovik.StringRes;
import com.garrovik.StravaApplication;
import com.garrovik.service.ZephyrManager;
import com.garrovik.data.ActiveActivity;
import com.garrovik.data.ActiveSplitList;
import com.garrovik.data.Activity;
import com.garrovik.data.HeartRate;
import com.garrovik.data.IRepository;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.ActivityStorage;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.ui.ShowTab;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.RecordingConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StravaRideService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        LocationListener,
        RideListener {

    /**
     * onStartCommand reads this extra and compares it with the three MODE_ values; any other value
     * makes it return START_NOT_STICKY without acting.
     */
    public static String START_MODE_KEY = "start_mode";
    public static String MODE_RECORD = "record";
    public static String MODE_CALIBRATE = "calibrate";
    public static String MODE_STOP_CALIBRATION = "stop_calibration";

    /**
     * Only feeds the onCreate log line; the shown code increments it and never decrements it.
     */
    private static AtomicInteger instanceCount = new AtomicInteger(0);

    /**
     * Throws ClassCastException unless the application object is a StravaApplication.
     */
    private StravaApplication getRunApp() {
        return (StravaApplication) getApplication();
    }

    private ZephyrManager zephyrManager;
    private SplitAnnouncer splitAnnouncer;
    private ActivityUploader activityUploader;
    private BatteryReceiver batteryReceiver;

    private NotificationManager notificationManager;

    private ActivityRecorder activityRecorder;
    /**
     * Both are taken from the application in onCreate; clearState sets repository back to null in
     * onDestroy.
     */
    private ActivityStorage storage = null;
    private IRepository repository = null;

    /**
     * The ride being recorded, or null. startRecording or startSimulatedRide create it, or
     * onStartCommand sets it to a resumed abandoned activity.
     */
    private ActiveActivity activeActivity = null;
    /**
     * handleLocation, isRecording and the start, stop, pause, resume and end methods all lock on
     * this. Java monitors are reentrant, so saveRide can hold it while endRide and isRecording
     * take it again.
     */
    final Object lock = new Object();

    /**
     * Stays STOPPED until a command moves it on; isRecording counts both RECORDING and PAUSED as
     * an active ride.
     */
    RideState state = RideState.STOPPED;

    /**
     * A single worker thread means fixes are processed one at a time, in the order they arrived.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler handler = new Handler();
    /**
     * Zero means no fix has been accepted yet in this ride, which is when handleLocation applies
     * its first-fix timestamp check; startRecording resets it.
     */
    private int acceptedPointCount = 0;
    /**
     * Counts fixes the activity rejected; used only in log lines.
     */
    private int filteredPointCount = 0;

    /**
     * Elapsed-realtime of the latest fix given to handleLocation, initialised when the service
     * object is constructed; it is package-visible.
     */
    long lastLocationTime = SystemClock.elapsedRealtime();
    private final Timer timer = new Timer();
    /**
     * Scheduled in onCreate and run until onDestroy cancels the timer.
     */
    private final TimerTask checkTask = new CheckTask(this);
    /**
     * Holds the LatLng of each accepted fix in order; endRide clears it.
     */
    private List<LatLng> routePoints;

    @Override
    public void onCreate() {
        // Collaborators are wired in dependency order: the uploader needs the repository, storage
        // and split announcer created before it.
        AppLog.debug("StravaRideService", "TrackerService onCreate(): " + instanceCount.getAndIncrement());
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        StravaApplication stravaApplication = getRunApp();
        activityRecorder = new ActivityRecorder(stravaApplication, this);

        storage = stravaApplication.getGateway();

        repository = stravaApplication.getRepository();

        // Initial delay is 30 * 1000 ms and the period is 60 * 1000 ms, so checks run at 30 s, 90
        // s, 150 s and so on after creation.
        timer.schedule(checkTask, 30 * 1000, 60 * 1000);

        splitAnnouncer = new SplitAnnouncer(this);

        activityUploader = new ActivityUploader(stravaApplication, repository, storage,
                splitAnnouncer);

        // Starts the heart-rate manager only if the Zephyr preference is on; the preference
        // listener registered next follows later changes to it.
        startZephyr();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(this);

        final IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryReceiver = new BatteryReceiver();
        // Registered on the application context, so onDestroy must unregister it on that same
        // context.
        getApplicationContext().registerReceiver(batteryReceiver, batteryIntentFilter);
        routePoints = Lists.newArrayList();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("StravaRideService", "Received start id " + startId + ": " + intent);

        // Android passes a null intent when it recreates a sticky service. The service then
        // resumes only an unfinished activity that exists, has a non-negative start elapsed time
        // and whose last point is recent enough.
        if (intent == null) {
            boolean resumeAbandonedActivity = false;
            ActiveActivity abandonedActivity = findAbandonedActivity();
            if (abandonedActivity == null) {
                AppLog.debug("StravaRideService", "Not resuming activity because no activity found");
            } else if (abandonedActivity.getStartElapsedTime() < 0) {
                AppLog.warn("StravaRideService", "Not resuming activity because system was rebooted.");
            } else {
                long interval = abandonedActivity.getTimeSinceLastPoint();
                int maxInterval = RecordingConfig.getMaxResumeInterval();
                AppLog.debug("StravaRideService", "Interval between service start and abandoned activity: " + interval
                        + ", max allowed interval is " + maxInterval);
                // The limit is inclusive: an interval equal to maxInterval still resumes, and only
                // a strictly larger one stops the service.
                if (interval > maxInterval) {
                    AppLog.debug("StravaRideService",
                            "Not resuming activity because interval is too long: " + interval + " ms");
                } else {
                    resumeAbandonedActivity = true;
                }
            }

            if (resumeAbandonedActivity) {
                AppLog.debug("StravaRideService", "Resuming abandoned activity: " + abandonedActivity.getGuid());
                activeActivity = abandonedActivity;
                startRecording();
                // START_STICKY lets the system recreate the service if it is killed mid-ride,
                // bringing it back through this null-intent path.
                return StravaRideService.START_STICKY;
            } else {
                // With nothing to resume, the service stops itself and asks not to be recreated.
                stopSelf();
                return StravaRideService.START_NOT_STICKY;
            }
        }

        String startMode = intent.getStringExtra(START_MODE_KEY);
        AppLog.info("StravaRideService", "Requested startMode = " + startMode);
        // Each constant's equals is called on the extra, so a missing extra (null) falls through
        // to the final else.
        if (MODE_RECORD.equals(startMode)) {
            // A duplicate record command leaves the current ride untouched but still returns
            // START_STICKY.
            if (isRecording()) {
                // Recording is already in progress
                AppLog.info("StravaRideService", "Ignoring start recording command since recording is already in progress for ride: " +
                        getRideGuid());
            } else {
                startRecording();
            }
        } else if (MODE_CALIBRATE.equals(startMode)) {
            if (isRecording()) {
                // Recording is already in progress
                AppLog.debug("StravaRideService", "Ignoring start calibrate command since recording is already in progress for ride: " +
                        getRideGuid());
            } else {
                AppLog.debug("StravaRideService", "Starting calibration command since there is no recording in process");
                startCalibration();
            }
        } else if (MODE_STOP_CALIBRATION.equals(startMode)) {
            if (isCalibrating()) {
                AppLog.debug("StravaRideService", "Stopping calibration per service start request...");
                stopCalibration();
            } else {
                AppLog.debug("StravaRideService", "Ignoring stop calibrate command since there is no active calibration");
            }
            // Stopping calibration never needs the service kept alive, so both of its branches
            // return START_NOT_STICKY.
            return START_NOT_STICKY;
        } else {
            return START_NOT_STICKY;
        }

        // Only record and calibrate commands reach this line, and both keep the service sticky
        // even when they were ignored.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.info("StravaRideService", "TrackerService onDestroy");
        // Set first, so isRecording returns false for the rest of teardown.
        state = RideState.STOPPED;

        // Cancels the notification posted under the same id that showNotification passes to
        // startForeground.
        notificationManager.cancel(StringRes.strava_service_started);

        notifyRecordingStopped();
        releaseWakeLock();

        // Drops the references without ending, saving or deleting the active ride.
        clearState();

        // cancel stops future runs of checkTask, and purge then removes cancelled tasks from the
        // timer queue.
        timer.cancel();
        timer.purge();

        if (splitAnnouncer != null) {
            splitAnnouncer.shutdown();
        }

        stopZephyr();
        getApplicationContext().unregisterReceiver(batteryReceiver);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    private void clearState() {
        notificationManager = null;
        repository = null;
        activeActivity = null;
        state = RideState.STOPPED;
    }

    /**
     * Created once per service and returned to every bind request.
     */
    private final IBinder binder = new BinderImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug("StravaRideService", "Tracker service bind: " + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.debug("StravaRideService", "Tracker service unbind: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only three preference keys are acted on; any other changed key is ignored.
        if (key.equals(StravaPreference.ZEPHYR_ENABLED.getKey())) {
            if (sharedPreferences.getBoolean(key, false)) {
                startZephyr();
            } else {
                stopZephyr();
            }
        } else if (key.equals(StravaPreference.SEGMENT_MATCHING.getKey())) {
            // Segment matching and activity status are switched here only during a ride; otherwise
            // startRecording reads the same preferences at the next start.
            if (isRecording()) {
                if (sharedPreferences.getBoolean(key, false)) {
                    // The type sent is RUN_TYPE when the app reports itself as the run app, and
                    // RIDE_TYPE otherwise.
                    activityUploader.startSegmentMatching(activeActivity.getGuid(), getRunApp().isRunApp() ? Activity.RUN_TYPE : Activity.RIDE_TYPE);
                } else {
                    activityUploader.stopSegmentMatching(true);
                }
            }
        } else if (key.equals(StravaPreference.ACTIVITY_STATUS.getKey())) {
            if (isRecording()) {
                if (sharedPreferences.getBoolean(key, false)) {
                    activityUploader.startActivityStatus(activeActivity.getGuid(), getRunApp().isRunApp() ? Activity.RUN_TYPE : Activity.RIDE_TYPE);
                } else {
                    activityUploader.stopActivityStatus();
                }
            }
        }
    }

    /**
     * Builds the ongoing status notification and makes the service foreground with it. Calling it
     * again with the same id replaces the shown notification, which lets the GPS provider
     * callbacks swap between the healthy and problem icon and text.
     */
    private void showNotification(boolean healthy) {
        AppLog.debug("StravaRideService", "showNotification, healthy: " + healthy);
        // Same text for the ticker and the expanded notification
        CharSequence text = getText(healthy ? StringRes.strava_service_started : StringRes.strava_service_problems);

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, SplashActivity.class);
        // Makes the splash screen open the record tab when the notification is tapped.
        intent.putExtra("com.garrovik.splashRedirect", ShowTab.RECORD);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the info for the views that show in the notification panel.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(healthy ? DrawableRes.icon_notification_tracking : DrawableRes.icon_notification_error)  // the status icon
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableRes.purchase_notification))
                .setTicker(text)  // the status text
                .setContentTitle(getText(StringRes.strava_service_label))  // the label of the entry
                .setContentText(text)  // the contents of the entry
                .setAutoCancel(false)
                .setContentIntent(contentIntent)// The intent to send when the entry is clicked
                .getNotification();
        // FLAG_NO_CLEAR stops a clear-all action from dismissing the notification.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        // Run as a foreground service while recording.
        startForeground(StringRes.strava_service_started, notification);
    }

    @Override public void onLocationChanged(Location location) {
        // Returns at once; the fix is queued as a LocationTask on the single worker thread instead
        // of being handled on the caller's thread.
        executor.submit(new LocationTask(this, location));
    }

    /**
     * Applies one fix according to state. During calibration the fix ends calibration, and with no
     * active ride it is skipped. Otherwise it goes to the activity, and if accepted it is counted,
     * may trigger an announcement, is added to the route and is passed to the uploader.
     */
    private void handleLocation(Location location) {
        // Stamped before the lock and the state check, so any fix, even while stopped or
        // calibrating, updates it.
        lastLocationTime = SystemClock.elapsedRealtime();
        synchronized (lock) {
        if (RideState.CALIBRATING == state) {
            AppLog.debug("StravaRideService", "Stopping calibration because of location update received");
            stopCalibration();
        } else if (!isRecording()) {
            AppLog.verbose("StravaRideService", "Skipping point since recording is off");
        } else {
            // Splits completed before this fix; it is compared with the value afterwards to detect
            // a crossed boundary.
            double oldSplit = activeActivity.getSplitsCompleted();

            // Checked only while no fix has been accepted in this ride (filtered fixes do not
            // count), so the same timestamp later in a ride is kept.
            if (0 == acceptedPointCount && location.getTime() == 315964800) {
                // A first fix carrying this fixed bogus timestamp is dropped
                AppLog.debug("StravaRideService", "skipping first point with timestamp of 315964800");
            } else {
                Waypoint waypoint = activeActivity.addPoint(location);

                // addPoint may return null or a waypoint marked filtered, and both count as
                // rejected.
                final boolean pointAdded = waypoint != null && !waypoint.isFiltered();

                if (pointAdded) {
                    acceptedPointCount++;

                    double split = activeActivity.getSplitsCompleted();
                    AppLog.debug("StravaRideService", "oldSplit: " + oldSplit
                            + ", newSplit: " + split);

                    // Mode 0 disables announcements; 1 or more announces each whole split, and 2
                    // or more also announces half splits.
                    int announcementMode = StravaPreference.getAudioUpdateMode();


                    // Whole splits win: going from 2.9 to 3.05 floors from 2 to 3, so the full
                    // split is announced and the half-split branch is skipped for this fix.
                    if (announcementMode == 0) {
                        AppLog.verbose("StravaRideService", "no audio updates");
                    } else if (announcementMode >= 1
                            && Math.floor(split) > Math.floor(oldSplit)) {
                        AppLog.debug("StravaRideService", "Triggering full split audio update");
                        announceFullSplit();
                    } else if (announcementMode >= 2
                            && Math.floor(split / 0.5) > Math.floor(oldSplit / 0.5)) {
                        AppLog.debug("StravaRideService", "Triggering half split audio update");
                        announceHalfSplit();
                    }

                    LatLng point = new LatLng(waypoint.getLatitude(), waypoint.getLongitude());
                    routePoints.add(point);

                    // Each accepted waypoint is sent with the activity type, its distance so far
                    // and its ride time in milliseconds.
                    activityUploader.onWaypoint(waypoint, activeActivity.getType(),
                            activeActivity.getDistance(), activeActivity.getRideTimeMillis());
                } else {
                    filteredPointCount++;
                }

                AppLog.debug("StravaRideService", (pointAdded ? "Added" : "Filtered") + " location "
                        + (pointAdded ? acceptedPointCount : filteredPointCount)
                        + "/" + (acceptedPointCount + filteredPointCount)
                        + ": " + location.toString());
            }
        }
        }
    }

    /**
     * Created lazily and set back to null only after it is released.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Takes a partial wake lock so the CPU keeps running with the screen off. A null PowerManager
     * or a null lock is logged and returns early, and any RuntimeException is caught, so
     * startRecording never fails because of the lock.
     */
    private void acquireWakeLock() {

        try {
            final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if (null == powerManager) {
                AppLog.error("StravaRideService", "powerManager is null.");
                return;
            }
            if (null == wakeLock) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StravaRideService");
                if (null == wakeLock) {
                    AppLog.error("StravaRideService", "wakeLock is null.");
                    return;
                }
            }

            // The isHeld guard avoids a second acquire, which would raise a reference-counted
            // lock's count and need a matching second release.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (!wakeLock.isHeld()) {
                    AppLog.error("StravaRideService", "Unable to hold wakeLock.");
                }
            }
            AppLog.info("StravaRideService", "Acquired power manager partial wake lock");
        } catch (RuntimeException re) {
            AppLog.logException("StravaRideService", "Caught unexpected exception", re);
        }
    }

    private void releaseWakeLock() {
        // Only a held lock is released and cleared, so the calls from both endRide and onDestroy
        // release it at most once.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            AppLog.info("StravaRideService", "Released power manager partial wake lock");
        }
    }

    /**
     * Does nothing without an announcer or an active ride; otherwise it speaks the current split
     * pace in the preferred unit.
     */
    private void announceHalfSplit() {
        if (null != splitAnnouncer && null != activeActivity) {
            splitAnnouncer.announcePace(
                    activeActivity.getPreferredSplitUnit(),
                    activeActivity.getMassagedCurrentSplitPace());
        }
    }

    /**
     * Announces the whole splits done (for example 3 for 3.05), the last split time in seconds,
     * and the total ride time converted from ms to seconds by integer division.
     */
    public void announceFullSplit() {
        if (null != splitAnnouncer && null != activeActivity) {
            splitAnnouncer.announceSplit(
                    (int) Math.floor(activeActivity.getSplitsCompleted()),
                    activeActivity.getPreferredSplitUnit(),
                    activeActivity.getLastSplitTimeSeconds(),
                    activeActivity.getRideTimeMillis() / 1000);
        }
    }

    /**
     * Stores a reading only during an active ride and only when it is positive, stamped with the
     * activity's adjusted clock. Every reading, including zero, is still forwarded with the
     * battery value.
     */
    @Override public void onHeartRate(int hr, int battery) {
        if (isRecording() && hr > 0) {
            long timestamp = activeActivity.getAdjustedCurrentTime();
            String activityId = activeActivity.getGuid();
            HeartRate heartRate;
            heartRate = new HeartRate(activityId, timestamp, hr);
            repository.insertHeartrate(heartRate);
        }

        if (rideListener != null) {
            rideListener.onHeartRate(hr, battery);
        }
    }

    @Override public void onSplitUpdate(SplitUpdate splits) {
        if (rideListener != null) {
            rideListener.onSplitUpdate(splits);
        }
    }

    /**
     * Holds at most one listener; setListener replaces any earlier one.
     */
    private RideListener rideListener;

    public void setListener(RideListener listener) {
        rideListener = listener;
        // An existing manager is started again without re-reading the Zephyr preference; none is
        // created here.
        if (zephyrManager != null) {
            zephyrManager.start();
        }
    }

    public void clearListener() {
        rideListener = null;
        // During an active ride the sensor keeps running, so heart rate is still stored after the
        // listener leaves.
        if (!isRecording()) {
            stopZephyr();
        }
    }

    /**
     * Restarts the sensor by stopping it and then calling startZephyr, which re-reads the
     * preference, so a disabled Zephyr stays stopped. Returns false only when no manager has been
     * created.
     */
    public boolean toggleZephyr() {
        boolean zephyrToggled = false;
        if (zephyrManager != null) {
            stopZephyr();
            startZephyr();
            zephyrToggled = true;
        }

        return zephyrToggled;
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.info("StravaRideService", "On Provider disabled: " + provider);
        // Only the GPS provider matters, and only during an active ride; losing it switches the
        // notification to the problem icon and text.
        if (isRecording() && LocationManager.GPS_PROVIDER.equals(provider)) {
            showNotification(false);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.info("StravaRideService", "Provider enabled: " + provider);
        if (isRecording() && LocationManager.GPS_PROVIDER.equals(provider)) {
            showNotification(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.debug("StravaRideService", "Provider status changed: " + provider + ", status: " + status + ", " + extras);
    }

    /**
     * Called whenever recording or calibration begins or resumes, including after a simulated ride
     * is built.
     */
    final void notifyRecordingStarted() {
        activityRecorder.start();
    }

    final void notifyRecordingStopped() {
        activityRecorder.stop();
    }

    private void startZephyr() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean zephyrEnabled = preferences.getBoolean(StravaPreference.ZEPHYR_ENABLED.getKey(),
                false);

        // A disabled preference leaves an existing manager untouched; stopZephyr handles that
        // case.
        if (zephyrEnabled) {
            if (zephyrManager == null) {
                zephyrManager = new ZephyrManager(this);
            }
            zephyrManager.start();
        }
    }

    private void stopZephyr() {
        if (zephyrManager != null) {
            zephyrManager.stop();
        }
    }

    /**
     * A paused ride counts as recording, so callers that check this treat it as still in progress.
     */
    public boolean isRecording() {
        synchronized (lock) {
            return state == RideState.RECORDING
                    || state == RideState.PAUSED;
        }
    }

    public boolean isPaused() {
        return state == RideState.PAUSED;
    }

    public boolean isRecordingState() {
        return state == RideState.RECORDING;
    }

    public boolean isCalibrating() {
        return state == RideState.CALIBRATING;
    }

    /**
     * Begins recording under the lock. It takes the wake lock, reuses or creates activeActivity,
     * resets the point counts, goes foreground, starts segment matching and activity status if
     * their preferences are on, and starts the recorder. Only then does it set RECORDING.
     */
    public void startRecording() {
        synchronized (lock) {
            acquireWakeLock();

            // activeActivity is non-null here when onStartCommand has just set a resumed abandoned
            // activity, so that ride keeps its guid and points.
            if (activeActivity == null) {
                activeActivity = new ActiveActivity(repository, storage);
            }

            filteredPointCount = 0;
            acceptedPointCount = 0;
            showNotification(true);

            SharedPreferences cachedPrefs = StravaPreference.getPreferences();
            // Read from StravaPreference's cached preferences, falling back to each preference's
            // own default value.
            if (cachedPrefs.getBoolean(StravaPreference.SEGMENT_MATCHING.getKey(),
                    StravaPreference.SEGMENT_MATCHING.getValueAsBoolean())) {
                activityUploader.startSegmentMatching(activeActivity.getGuid(),
                        getRunApp().isRunApp() ? Activity.RUN_TYPE : Activity.RIDE_TYPE);
            }

            if (cachedPrefs.getBoolean(StravaPreference.ACTIVITY_STATUS.getKey(),
                    StravaPreference.ACTIVITY_STATUS.getValueAsBoolean())) {
                activityUploader.startActivityStatus(activeActivity.getGuid(),
                        getRunApp().isRunApp() ? Activity.RUN_TYPE : Activity.RIDE_TYPE);
            }

            notifyRecordingStarted();
            state = RideState.RECORDING;
        }
    }

    public void startCalibration() {
        synchronized (lock) {
            // Calibration can start only from STOPPED; a paused, recording or already calibrating
            // state is left alone.
            if (state == RideState.STOPPED) {
                state = RideState.CALIBRATING;
                notifyRecordingStarted();
            }
        }
    }

    public void stopCalibration() {
        synchronized (lock) {
            // Does nothing when not calibrating, so both the stop command and the first incoming
            // fix can call it.
            if (isCalibrating()) {
                state = RideState.STOPPED;
                notifyRecordingStopped();
            }
        }
    }

    /**
     * Inspects only the first activity with is_finished=0. One without waypoints is deleted and
     * null is returned; otherwise it is wrapped for resuming. The uploader is reset whenever such
     * a row exists, and the cursor is closed before returning.
     */
    public ActiveActivity findAbandonedActivity() {
        ActiveActivity abandonedActivity = null;

        Cursor cursor = repository.getActivities("is_finished=0", null);
        if (cursor.moveToFirst()) {
            String abandonedGuid = cursor.getString(cursor.getColumnIndex("guid"));
            AppLog.warn("StravaRideService", "Found abandoned activity: " + abandonedGuid);

            ActiveActivity options = new ActiveActivity(repository, storage, abandonedGuid);
            if (options.getWaypointCount() == 0) {
                // An abandoned activity without waypoints is discarded
                AppLog.debug("StravaRideService", "Deleting empty abandoned activity: " + abandonedGuid);
                options.delete();
            } else {
                abandonedActivity = options;
            }

            activityUploader.reset();
        }
        cursor.close();
        return abandonedActivity;
    }

    /**
     * Saves the ride, or deletes it when discard is true. It then resets state, clears the route
     * and the uploader, leaves the foreground and stops the recorder.
     */
    private void endRide(boolean discard) {
        synchronized (lock) {
            releaseWakeLock();
            AppLog.debug("StravaRideService", "TrackerService.endRide: " + discard);
            if (activeActivity != null) {
                AppLog.debug("StravaRideService", "Ending activity: " + activeActivity.getGuid() + " and " + (discard ? "discarding data" : "saving data"));
                AppLog.info("StravaRideService", "Ending activity " + activeActivity.getGuid() +
                        ": " + acceptedPointCount + " points recorded, " + filteredPointCount +
                        " points ignored.");

                if (!discard) {
                    activeActivity.endRide();

                    // Checked after activeActivity.endRide, using its ride time: 10 * 60 * 1000 =
                    // 600000 ms or more qualifies, so 9 min 59 s does not.
                    if (isQualifyingRide()) {
                        getRunApp().getUser().incrementNumberOfQualifiedActivities();
                    }
                } else {
                    activeActivity.delete();
                }
            }
            // Only RECORDING or PAUSED rides are reset; from STOPPED or CALIBRATING, state and
            // activeActivity stay as they were.
            if (isRecording()) {
                state = RideState.STOPPED;
                activeActivity = null;
            }
            routePoints.clear();

            activityUploader.reset();

            // Leave the foreground state and remove the notification.
            stopForeground(true);
            // The recorder is stopped even when there was no active ride.
            notifyRecordingStopped();
        }
    }

    public void saveRide() {
        synchronized (lock) {
            // Keeps the ride's data; endRide re-enters the lock already held here.
            endRide(false);
        }
    }

    public void discardRide() {
        synchronized (lock) {
            // Deletes the ride's stored data through endRide.
            endRide(true);
        }
    }

    /**
     * Sets RECORDING and restarts the recorder even with no active activity; unlike startRecording
     * it takes no wake lock and leaves the counts alone.
     */
    public void resumeRide() {
        synchronized (lock) {
            if (activeActivity != null) {
                activeActivity.resume();
            }
            state = RideState.RECORDING;
            notifyRecordingStarted();
        }
    }

    public void pauseRide() {
        synchronized (lock) {
            // A repeated pause is ignored, so the activity pause and the recorder stop run once
            // per pause.
            if (state != RideState.PAUSED) {
                state = RideState.PAUSED;
                if (activeActivity != null) {
                    activeActivity.pause();
                }
                notifyRecordingStopped();
            }
        }
    }

    public String getRideGuid() {
        return activeActivity == null ? null: activeActivity.getGuid();
    }

    public long getRideTimeMillis() {
        return activeActivity == null ? 0 : activeActivity.getRideTimeMillis();
    }
    
    public long getRideStartTimestamp() {
    	return activeActivity == null ? 0 : activeActivity.getStartTimestamp();
    }

    public double getRideDistance() {
        return activeActivity == null ? 0 : activeActivity.getDistance();
    }

    public boolean isQualifyingRide() {
        return getRideTimeMillis() >= (10 * 60 * 1000);
    }

    public double getAverageSpeed() {
        return activeActivity == null ? 0 : activeActivity.getAverageSpeed();
    }

    public List<LatLng> getRoutePoints() {
        // Returns the service's own list, so callers see later additions and the clear in endRide.
        return routePoints;
    }

    public void setPrivate(boolean visible) {
        if (activeActivity != null) {
            // The flag is passed to setIsPrivate unchanged; with no active ride this does nothing.
            activeActivity.setIsPrivate(visible);
        }
    }

    public void setName(String name) {
        if (activeActivity != null) {
            activeActivity.setName(name);
        }
    }

    public void setType(String type) {
        if (activeActivity != null) {
            activeActivity.setType(type);
        }
    }

    public String getRideName() {
        return activeActivity == null ? "" : activeActivity.getName();
    }

    public boolean isLocationRecording() {
        return activityRecorder.isRecording();
    }

    public boolean isRideEmpty() {
        return activeActivity == null || activeActivity.isEmpty();
    }

    public ActiveSplitList getPreferredSplitList() {
        return activeActivity == null ? null : activeActivity.getPreferredSplitList();
    }

    public double getCurrentSplitAvgSpeed() {
        double speed = activeActivity == null ? 0.0 :
                activeActivity.getMassagedCurrentSplitAvgSpeedMetersPerSecond();

        // A NaN speed from the activity is reported as 0.0.
        return Double.isNaN(speed) ? 0.0 : speed;
    }

    /**
     * For SUs only. Generates a simulated ride of numPoints points that ends now,
     * the points one second and 0.0001 degrees apart.
     * @param numPoints the number of points to generate in the ride
     */
    public void startSimulatedRide(int numPoints) {
        // Guava's checkState throws IllegalStateException before anything changes unless the user
        // is a logged-in super user and the current ride is empty.
        com.google.common.base.Preconditions.checkState(getRunApp().isLoggedIn() && getRunApp().getUser().isSuperUser(), "User must have SU permissions");
        com.google.common.base.Preconditions.checkState(isRideEmpty(), "Trying to start with a non-empty ride. Bailing to avoid data loss");

        // The start is numPoints seconds in the past; for example, 120 points start 120000 ms ago,
        // so the last point lands at the current time.
        long startTime = ClockProvider.getClock().currentTimeMillis() - numPoints * 1000;

        activeActivity = new ActiveActivity(repository, storage, startTime,
                ClockProvider.getClock().elapsedRealtime() - numPoints * 1000);

        Activity ride = activeActivity.getRide();

        acceptedPointCount = numPoints;
        filteredPointCount = 0;

        // The origin is numPoints steps of 0.0001 degrees before the default location; each loop
        // step adds one step before use, so the last point ends on the default location.
        double lat = GeoUtils.DEFAULT_LOCATION.first - numPoints * .0001;
        double lng = GeoUtils.DEFAULT_LOCATION.second - numPoints * .0001;

        LatLng origin = GeoUtils.toLatLng(lat, lng);

        List<Location> points = Lists.newArrayListWithCapacity(numPoints);

        long currentTime = 0;
        for (int i = 0; i < numPoints; i++) {
            Location newLoc = new Location(LocationManager.GPS_PROVIDER);
            currentTime += 1000;
            lat += .0001;
            lng += .0001;

            newLoc.setAltitude(45);
            newLoc.setAccuracy(5);
            newLoc.setTime(startTime + currentTime);
            newLoc.setLatitude(lat);
            newLoc.setLongitude(lng);

            points.add(newLoc);
            Waypoint waypoint = new Waypoint(newLoc);
            waypoint.setDeviceTime(startTime + currentTime);
            waypoint.setElapsedTime(currentTime);
            waypoint.setFiltered(false);
            // Each waypoint's distance is measured from the origin, which sits one step before the
            // first point.
            waypoint.setDistance(GeoUtils.distanceTo(newLoc, origin));
            ride.addWaypoint(waypoint);
        }

        // numPoints must be at least 1, otherwise get(0) throws IndexOutOfBoundsException; the
        // distance spans numPoints - 1 steps.
        double distance = GeoUtils.distanceBetween(points.get(0), points.get(points.size() - 1));
        ride.setDistance(distance);
        // Distance is divided by numPoints, which gives a per-second speed because points are one
        // second apart; elapsed time is set to numPoints.
        ride.setAverageSpeed(distance / numPoints);
        ride.setElapsedTime(numPoints);

        // The ride is saved through storage before its waypoints are written to the repository.
        // The recorder, state and notification then follow as in startRecording, without a wake
        // lock or uploader start.
        storage.saveActivity(ride);

        repository.updateWaypoints(ride);

        notifyRecordingStarted();
        state = RideState.RECORDING;
        showNotification(true);
    }
}
