/*
 * Runs one PlaybackReporter for each valid REPORT start command and keeps them in a list. Each
 * reporter calls back onReporterFinished when done, which removes it and stops the service once
 * the list is empty. Destroying the service cancels every reporter still listed. Binding returns a
 * binder built around this service instance.
 */
package com.garrovik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.collect.Lists;
import com.garrovik.StravaApplication;
import com.garrovik.util.AppLog;

import java.util.List;

public class VideoPlaybackReportingService extends Service {
    /**
     * The binder is created with this service, so bound clients reach the same instance that owns
     * the reporter list.
     */
    private final IBinder binder = new VideoPlaybackBinder(this);
    private List<PlaybackReporter> reporters;

    @Override
    public void onCreate() {
        AppLog.info("VideoPlaybackReportingService", "onCreate()");
        super.onCreate();
        // The list is created here, before any start command or finish callback can touch it.
        reporters = Lists.newArrayList();
    }

    @Override
    public void onDestroy() {
        AppLog.info("VideoPlaybackReportingService", "onDestroy()");
        super.onDestroy();
        // Only reporters not yet removed by onReporterFinished are cancelled here.
        for (PlaybackReporter reporter : reporters) {
            reporter.cancelReporting();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Starts reporting a user's viewing of a training video.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("VideoPlaybackReportingService.REPORT")) {
                int trainingVideoId = intent.getIntExtra("com.garrovik.trainingVideos.id", -1);
                int videoViewId = intent.getIntExtra("com.garrovik.trainingVideos.viewId", -1);
                long playbackTime = intent.getLongExtra("com.garrovik.trainingVideos.playbackTime", -1);

                // All three extras default to -1, so a missing extra, or one sent as -1, rejects
                // the request.
                if (trainingVideoId != -1 &&
                        videoViewId != -1 &&
                        playbackTime != -1) {
                    PlaybackReporter reporter =
                            new PlaybackReporter(this, trainingVideoId, videoViewId, playbackTime);
                    reporters.add(reporter);
                    reporter.startReporting();
                } else {
                    AppLog.verbose("VideoPlaybackReportingService", "Invalid videoViewId or duration passed to reporting service!");
                    return super.onStartCommand(intent, flags, startId);
                }

            } else {
                return super.onStartCommand(intent, flags, startId);
            }
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

        // START_STICKY is returned only after a reporter was started; every rejected path returns
        // the base class result instead.
        return START_STICKY;
    }

    final void onReporterFinished(PlaybackReporter reporter) {
        reporters.remove(reporter);
        // stopSelf is called only when the last listed reporter finishes, so concurrent reports
        // keep the service alive.
        if (reporters.size() == 0) {
            AppLog.info("VideoPlaybackReportingService", "All reporters have finished, stopping reporter service");
            stopSelf();
        }
    }

    /**
     * The cast assumes the application object is a StravaApplication.
     */
    final StravaApplication getStravaApp() {
        return (StravaApplication) getApplication();
    }
}
