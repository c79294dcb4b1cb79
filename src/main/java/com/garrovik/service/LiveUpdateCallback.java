package com.garrovik.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garrovik.data.LiveEvent;
import com.garrovik.data.LiveMatch;
import com.garrovik.data.LiveResult;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

class LiveUpdateCallback extends GatewayResultHandler<LiveResult> {
    final LiveManager manager;

    LiveUpdateCallback(LiveManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onFinish() {
        // Chains the next upload while stored points remain past the last uploaded index and data
        // is not lost. Otherwise it clears updateInFlight so recordWaypoint can start a new chain.
        boolean more = manager.repository.hasMoreLivePointsBeyondLastIndex(
                manager.liveActivity.getActivityGuid(),
                manager.liveActivity.getLastIndexUploaded().get(),
                LiveManager.updateDistancesM[manager.getRecordModeIndex()]);

        if (!LiveManager.dataLost.get() && more) {
            // keep going
            manager.gateway.putLiveActivityUpdate(manager.liveActivity, 10000, manager.updateResultReceiver);
        } else {
            LiveManager.updateInFlight.set(false);
        }
    }

    @Override
    protected void onError(final Bundle data) {
        final LiveUpdateRetryTask retry = new LiveUpdateRetryTask(this);
        // upload update failed, set a retry
        if (manager.updateRetryInterval == 0) {
            // got the first error, try again in 1 second
            manager.updateRetryInterval = 1000;
        } else {
            // got another error, increment retry interval with exponential backoff, max interval 5 minutes
            manager.updateRetryInterval = (manager.updateRetryInterval * 2) < 300000 ? (manager.updateRetryInterval * 2) : 300000;
        }

        // Same backoff as the activity upload: 1s, doubling up to a 300s cap. No successful update
        // resets it.
        AppLog.verbose("LiveManager", "onFailure(): mLiveUpdateInterval=" + manager.updateRetryInterval);

        // flag data lost
        manager.markDataLost();

        // post a delayed retry
        manager.handler.postDelayed(retry, manager.updateRetryInterval);
    }

    @Override
    protected void onDataWithCacheFlag(LiveResult result, boolean isCachedResult) {
        // Only the first success after an outage sends DATA_BACK.
        if (LiveManager.dataLost.getAndSet(false)) {
            // send data back event
            final LiveEvent dataLostEvent = new LiveEvent(manager.liveActivity.getLiveId(), LiveEvent.Type.DATA_BACK, null);
            manager.repository.createLiveEvent(dataLostEvent);

            // send the update to the activity
            final Intent intent = new Intent("com.garrovik.LiveEvent");
            intent.putExtra("com.garrovik.event.data", dataLostEvent);
            manager.broadcastManager.sendBroadcast(intent);
        }

        // set the indices
        manager.liveActivity.getLastIndexUploaded().set(result.getIndexUploaded());
        // The server's indices are persisted, so the next chain continues from them.
        manager.liveActivity.getLastIndexProcessed().set(result.getIndexProcessed());

        // update the activity's index state
        manager.repository.updateLiveActivityIndex(manager.liveActivity);

        // process any returned matches
        if (result.getMatched() != null && result.getMatched().length > 0) {
            // seenMatchHashes.add returns false for a hash already present, so each match is
            // stored, broadcast and announced only once.
            for (LiveMatch match : result.getMatched()) {
                // should we send an in-app update for this match?
                if (manager.seenMatchHashes.add(match.hashCode())) {
                    match.setLiveId(manager.liveActivity.getLiveId());
                    manager.repository.createLiveMatch(match);

                    // send the update to the activity
                    Intent intent = new Intent("com.garrovik.LiveEvent");
                    intent.putExtra("com.garrovik.event.data", match);
                    manager.broadcastManager.sendBroadcast(intent);

                    if (match.shouldNotify()) {
                        final SharedPreferences preferences = StravaPreference.getPreferences();

                        // Audio is off while the preference is unset, as its declared default. The
                        // Pebble alert below is sent whether or not audio is on, and uses
                        // DateFormatter rather than the announcer's format.
                        final String formattedMatch = manager.announcer.formatDuration(match.getElapsedTime());
                        if (preferences.getBoolean(StravaPreference.LIVE_AUDIO.getKey(), false)) {
                            // announce match
                            final String statement = manager.app.getString(R.string.live_event_segment_time_audio, match.getName(), formattedMatch);
                            manager.announcer.speak(statement);
                        }

                        // send a pebble update
                        final String title = manager.app.getString(R.string.live_event_segment_time_pebble_title);
                        final String banner = manager.app.getString(R.string.live_event_segment_time_pebble_banner, match.getName(), DateFormatter.formatDuration(match.getElapsedTime()));
                        PushNotificationManager.sendPebbleAlert(manager.app, title, banner);
                    }
                }
            }
        }
    }
}
