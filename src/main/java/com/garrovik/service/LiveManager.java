package com.garrovik.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrovik.StravaApplication;
import com.garrovik.data.IRepository;
import com.garrovik.data.LiveActivity;
import com.garrovik.data.LiveEvent;
import com.garrovik.data.Waypoint;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles live updates and live matching.
 */
public class LiveManager {
    /**
     * Both tables are indexed by RecordMode ordinal (OFF, LOW, MEDIUM, HIGH), so each must keep
     * four entries in that order. For example, HIGH reads 50 and 5, and LOW reads 1000 and 120.
     */
    private static final int[] updateIntervalsMs = {0, 1000, 300, 50};
    static final int[] updateDistancesM = {0, 120, 30, 5};

    /**
     * These flags are static and atomic. segmentMatchingEnabled gates storing and uploading live
     * points, and activityStatusEnabled gates the periodic status calls.
     */
    private static AtomicBoolean segmentMatchingEnabled = new AtomicBoolean(true);
    private static AtomicBoolean activityStatusEnabled = new AtomicBoolean(true);
    /**
     * updateInFlight allows only one upload chain at a time. dataLost is set once per outage, so
     * DATA_LOST and DATA_BACK events are each sent once.
     */
    static AtomicBoolean updateInFlight = new AtomicBoolean(false);
    static AtomicBoolean dataLost = new AtomicBoolean(false);

    private boolean imperial;

    private final IntentFilter recordModeFilter = new IntentFilter("com.garrovik.RecordMode");

    LiveActivity liveActivity = null;
    private RecordMode recordMode = RecordMode.HIGH;
    private double lastUpdateDistance = 0;
    private double lastSplitDistance = 0;
    /**
     * -1 means no status has been sent yet, so the next recorded waypoint sends one.
     */
    private double lastStatusPosition = -1;

    final Handler handler;

    // hashes of match events already seen
    final Set<Integer> seenMatchHashes = new HashSet<Integer>();

    // retry interval for failed live activity uploads
    int activityRetryInterval = 0;
    // retry interval for failed live updates
    int updateRetryInterval = 0;

    // set callbacks
    private final ResultListener activityCallback = new LiveActivityCallback(this);
    private final ResultListener statusCallback = new ActivityStatusCallback(this);
    private final ResultListener updateCallback = new LiveUpdateCallback(this);

    /**
     * Callbacks run on handler. The activity receiver is attached here; the update and status
     * receivers are attached only while live updates or status updates are running.
     */
    final DetachableResultReceiver activityResultReceiver;
    final DetachableResultReceiver updateResultReceiver;
    private final DetachableResultReceiver statusResultReceiver;

    private final BroadcastReceiver recordModeReceiver = new RecordModeReceiver(this);

    private final Resources resources;

    final LocalBroadcastManager broadcastManager;
    final Gateway gateway;
    final IRepository repository;
    final StravaApplication app;
    final AudioUpdater announcer;

    /**
     * Instantiates the live manager.
     *
     * @param app This application context.
     * @param repository The local repository.
     * @param gateway The remote data store.
     * @param announcer Play just-in-time audio messages.
     */
    public LiveManager(StravaApplication app, IRepository repository, Gateway gateway, AudioUpdater announcer) {
        this.app = app;
        this.repository = repository;
        this.broadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
        this.gateway = gateway;
        this.announcer = announcer;

        resources = app.getApplicationContext().getResources();

        // new Handler() binds to the calling thread's Looper, so the manager must be built on a
        // thread that has one. All receivers and retry tasks run there.
        handler = new Handler();

        activityResultReceiver = new DetachableResultReceiver(handler);
        updateResultReceiver = new DetachableResultReceiver(handler);
        statusResultReceiver = new DetachableResultReceiver(handler);

        // Preferences seed both flags, but start() turns segment matching back on and resume()
        // turns status updates back on.
        final SharedPreferences preferences = StravaPreference.getPreferences();
        segmentMatchingEnabled.set(preferences.getBoolean(StravaPreference.SEGMENT_MATCHING.getKey(), StravaPreference.SEGMENT_MATCHING.getValueAsBoolean()));
        activityStatusEnabled.set(preferences.getBoolean(StravaPreference.ACTIVITY_STATUS.getKey(), StravaPreference.ACTIVITY_STATUS.getValueAsBoolean()));

        broadcastManager.registerReceiver(recordModeReceiver, recordModeFilter);

        activityResultReceiver.setTarget(activityCallback);
    }

    /**
     * Inserts a live activity into the local database if it does not yet exist.
     *
     * @param activityGuid The activity GUID.
     * @param activityType The activity type i.e. Run, Ride.
     */
    public void start(final String activityGuid, final String activityType) {
        // reset update distance
        lastUpdateDistance = 0;
        // Distances are reset before the premium check, so even a non-premium start clears split
        // and update progress.
        lastSplitDistance = 0;

        // check if the user is a premium member
        if (!app.isLoggedIn() || !app.getUser().isPremium()) {
            return;
        }

        // reset global measurement system
        imperial = StravaPreference.isStandardUnits();

        // start the update callback
        updateResultReceiver.setTarget(updateCallback);

        /*
         * Check if the live activity already exists. If yes then we will want to resume, no
         * event is triggered. If no, then we will want to start a new live activity.
         */
        final boolean created = ensureLiveActivity(activityGuid, activityType);

        // Only a resumed activity gets an ENABLED event; a new one gets START from
        // startLiveActivity().
        if (!created) {
            // resuming a live activity
            final LiveEvent resumeEvent = new LiveEvent(liveActivity.getLiveId(), LiveEvent.Type.ENABLED, null);
            repository.createLiveEvent(resumeEvent);

            final Intent intent = new Intent("com.garrovik.LiveEvent");
            intent.putExtra("com.garrovik.event.data", resumeEvent);
            broadcastManager.sendBroadcast(intent);
        }

        // set the record mode (update interval/distance)
        setRecordMode(recordMode);

        // allow segment matching
        segmentMatchingEnabled.set(true);

        // flag the update as not in flight
        updateInFlight.set(false);

        // flag the data as not lost
        dataLost.set(false);

        // initialize set of seen match hashes
        for (LiveEvent event : repository.getLiveEvents(activityGuid)) {
            // Rebuilding hashes from stored MATCH events keeps a restarted session from
            // re-announcing matches it already reported.
            if (event.getType() == LiveEvent.Type.MATCH) {
                seenMatchHashes.add(event.hashCode());
            }
        }
    }

    /**
     * Returns true only when no stored activity exists for the GUID and a new one was created,
     * saved and posted. An existing one is just loaded into liveActivity.
     */
    private boolean ensureLiveActivity(String activityGuid, String activityType) {
        boolean created = false;
        liveActivity = repository.getLiveActivityByGuid(activityGuid);
        if (liveActivity == null) {
            // create and save the live activity to the database
            liveActivity = new LiveActivity(activityGuid, activityType);
            // The activity is saved and START is broadcast before the server replies; the live ID
            // is filled in later by LiveActivityCallback.
            startLiveActivity();

            // reset the retry interval
            activityRetryInterval = 0;

            // attempt an upload to the server
            gateway.postLiveActivity(activityType, activityResultReceiver);
            created = true;
        }
        return created;
    }

    /**
     * Stops live activity updates and disables segment matching.
     */
    public void stop() {
        // Events are deleted and liveActivity is cleared first. stopLive(false) therefore sends no
        // DISABLED event, only the ended broadcast below.
        repository.deleteLiveEvents();
        reset();
        stopLive(false);

        final Intent intent = new Intent("com.garrovik.LiveEvent");
        intent.putExtra("com.garrovik.activity.ended", true);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends final activity status and stops segment matching and live updates.
     *
     * @param activityGuid The unique ID for the activity.
     * @param timestamp The current timestamp.
     * @param distance The current activity distance in meters.
     */
    public void endWithStatus(final String activityGuid, final long timestamp, final double distance) {
        // send a final status if status updates are enabled
        if (activityStatusEnabled.get()) {
            // Must run before stop(), which clears liveActivity. No receiver is passed, so a
            // failure of this final status goes unreported.
            final boolean active = false;
            gateway.putLiveStatusUpdate(liveActivity, activityGuid, timestamp, distance, active, null);
        }
        stop();
    }

    /**
     * Stops live activity updates and disables segment matching.
     * @param sendEvent Whether to send the event to the UI.
     */
    public void stopLive(boolean sendEvent) {
        // Status updates keep running. Only segment matching and the update receiver are turned
        // off, so recordWaypoint stops storing live points.
        if (liveActivity != null && sendEvent) {
            final LiveEvent stopEvent = new LiveEvent(liveActivity.getLiveId(), LiveEvent.Type.DISABLED, null);
            repository.createLiveEvent(stopEvent);

            final Intent intent = new Intent("com.garrovik.LiveEvent");
            intent.putExtra("com.garrovik.event.data", stopEvent);
            broadcastManager.sendBroadcast(intent);
        }

        // stop segment matching
        segmentMatchingEnabled.set(false);

        // reset receiver
        updateResultReceiver.clearTarget();
    }

    /**
     * Sends our resume status to the server.
     *
     * @param activityGuid The activity GUID.
     * @param activityType The activity type i.e. Run, Ride.
     */
    public void resume(final String activityGuid, final String activityType) {
        // Cleared before the premium check so the next waypoint sends a status at once.
        lastStatusPosition = -1;

        // check if the user is a premium member
        if (!app.isLoggedIn() || !app.getUser().isPremium()) {
            return;
        }

        // The return value is ignored: resuming posts no ENABLED event, unlike start().
        ensureLiveActivity(activityGuid, activityType);

        // make sure we are supposed to send updates
        activityStatusEnabled.set(true);

        // start the status callback
        statusResultReceiver.setTarget(statusCallback);
    }

    /**
     * Removes the status result callback.
     */
    public void stopStatusUpdates() {
        // Status stays off until resume() sets it again.
        activityStatusEnabled.set(false);
        statusResultReceiver.clearTarget();
    }

    /**
     * Resets the liveManager state.
     */
    public void reset() {
        // After this, recordWaypoint returns early because liveActivity is null.
        seenMatchHashes.clear();
        liveActivity = null;
    }

    /**
     * Inserts the waypoint into the database and performs other actions based on application state.
     *
     * @param waypoint The latest recorded waypoint.
     * @param activityGuid The unique ID for the activity.
     * @param distance The current activity distance in meters.
     * @param timestamp The current timestamp.
     */
    public void recordWaypoint(Waypoint waypoint, String activityGuid, double distance, long timestamp) {
        // don't continue if not premium or no live activity created/loaded
        if (!app.isLoggedIn() || !app.getUser().isPremium() || liveActivity == null ||
                TextUtils.isEmpty(liveActivity.getLiveId())) {
            // An empty live ID means the server has not assigned one yet, so nothing is stored,
            // uploaded or status-checked.
            return;
        }

        if (segmentMatchingEnabled.get()) {
            // add waypoint
            checkSplits(distance);
            // Points are stored even while data is lost, so the upload chain can send them after
            // recovery.
            repository.insertLivePoint(waypoint);

            // check to see if we need to resync
            if (dataLost.get()) {
                // While data is lost, only the retry task uploads, and the status update below is
                // skipped too.
                return;
            }

            // check how many points were recorded since the last uploaded index
            final int distanceRecordMode = getRecordModeIndex();
            // Thresholds come from the record mode ordinal. In HIGH, an upload fires once the
            // waypoint index is more than 5 past the last uploaded index.
            boolean waypointsEnoughDistance = (waypoint.getPos() - liveActivity.getLastIndexUploaded().get()) > updateDistancesM[distanceRecordMode];

            // but also check the distance travelled since the last update
            boolean waypointsEnoughTime = (distance - lastUpdateDistance) > updateIntervalsMs[distanceRecordMode];

            // only upload if a threshold is met and no call is in flight
            if ((waypointsEnoughDistance || waypointsEnoughTime) && updateInFlight.compareAndSet(false, true)) {
                // upload updates
                gateway.putLiveActivityUpdate(liveActivity, 10000, updateResultReceiver);
                // compareAndSet above lets only one chain start. LiveUpdateCallback.onFinish
                // clears the flag once no points are left to send.
                lastUpdateDistance = distance;
            }
        }

        // One status goes out on the first waypoint, then each time the position has moved more
        // than 600 past the last status.
        if (activityStatusEnabled.get() && (lastStatusPosition == -1 || (waypoint.getPos() - lastStatusPosition) > 600)) {
            // send an activity status update every 600 points
            final boolean active = true;
            gateway.putLiveStatusUpdate(liveActivity, activityGuid, timestamp, distance, active, statusResultReceiver);
            lastStatusPosition = waypoint.getPos();
        }
    }

    /**
     * Works in miles or km according to the units read in start(); lastSplitDistance holds the
     * previous converted value. At most one event fires per call, for the largest threshold
     * crossed: 5, then 10 to 70 in tens, then 75, 100, 125 and so on. For example, going from 9.8
     * to 10.1 gives split 10, and going from 99.9 to 100.2 gives split 100.
     */
    private void checkSplits(double distance) {
        if (imperial) {
            distance = GeoUtils.metersToMiles(distance);
        } else {
            distance = GeoUtils.metersToKilometers(distance);
        }

        // check split distances
        int split = -1;

        if (lastSplitDistance < 5 && distance >= 5) {
            // first split, at 5 miles or km
            split = 5;
        } else if (distance >= 10 && distance < 75) {
            // miles or km up to 75
            for (int i = 10; i < 75; i += 10) {
                if (lastSplitDistance < i && distance >= i) {
                    split = i;
                }
            }
        } else if (distance >= 75) {
            // miles or km beyond 75
            for (int i = 75; i <= distance; i += 25) {
                if (lastSplitDistance < i && distance >= i) {
                    split = i;
                }
            }
        }

        if (split != -1) {
            final String message;
            if (imperial) {
                message = resources.getString(R.string.live_event_mile_split, split);
            } else {
                message = resources.getString(R.string.live_event_km_split, split);
            }

            final LiveEvent liveEvent = new LiveEvent(liveActivity.getLiveId(), LiveEvent.Type.SPLIT, message);
            repository.createLiveEvent(liveEvent);

            // send the update to the activity
            final Intent intent = new Intent("com.garrovik.LiveEvent");
            intent.putExtra("com.garrovik.event.data", liveEvent);
            broadcastManager.sendBroadcast(intent);
        }

        // This must update on every call, even with no split, or the same threshold would fire
        // again.
        lastSplitDistance = distance;
    }

    /**
     * getAndSet means only the first failure of an outage creates a DATA_LOST event.
     * LiveUpdateCallback clears the flag and sends DATA_BACK.
     */
    protected void markDataLost() {
        if (!dataLost.getAndSet(true)) {
            // send data lost event
            final LiveEvent dataLostEvent = new LiveEvent(liveActivity.getLiveId(), LiveEvent.Type.DATA_LOST, null);
            repository.createLiveEvent(dataLostEvent);

            // send the update to the activity
            final Intent intent = new Intent("com.garrovik.LiveEvent");
            intent.putExtra("com.garrovik.event.data", dataLostEvent);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Called both on creation and again after the server returns a live ID, so the activity is
     * saved and START is written a second time with that ID.
     */
    final void startLiveActivity() {
        // save the activity to the database
        repository.createLiveActivity(liveActivity);

        // send the start event
        final LiveEvent startEvent = new LiveEvent(liveActivity.getLiveId(), LiveEvent.Type.START, liveActivity.getActivityType(), liveActivity.getTimestamp());
        repository.createLiveEvent(startEvent);

        final Intent intent = new Intent("com.garrovik.LiveEvent");
        intent.putExtra("com.garrovik.activity.created", true);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * OFF and LOW always apply. MEDIUM or HIGH requests are ignored while already in HIGH with
     * live audio or Pebble alerts on, so those features keep the tightest thresholds.
     */
    void setRecordMode(final RecordMode request) {
        AppLog.verbose("LiveManager", "setRecordMode(PRE), current = " + recordMode + ", request = " + request);
        synchronized (recordMode) {
            final SharedPreferences preferences = StravaPreference.getPreferences();
            if (request == RecordMode.OFF || request == RecordMode.LOW) {
                // allow updates for manual start/stop and low-record mode
                recordMode = request;
            } else {
                // stay in high-record mode while live audio or pebble alerts are enabled
                if (recordMode == RecordMode.HIGH && (preferences.getBoolean(StravaPreference.LIVE_AUDIO.getKey(), false)
                        || PushNotificationManager.isPebbleEnabled(app, preferences))) {
                    AppLog.verbose("LiveManager", "setRecordMode(POST) = NO-OP");
                    return;
                }
                // set the record mode
                recordMode = request;
            }
            AppLog.verbose("LiveManager", "setRecordMode(POST), current = " + request);
        }
    }

    /**
     * The ordinal indexes updateIntervalsMs and updateDistancesM, so enum order matters.
     */
    final int getRecordModeIndex() {
        synchronized (recordMode) {
            return recordMode.ordinal();
        }
    }
}
