/*
 * Plays one training video full screen and reports how much was watched. onResume reads the video
 * id and asks the gateway for a stream URL, passing the saved resume offset; the stream URL loader
 * receives the reply. The video listeners and the progress tracker share the timing fields here
 * through package-private access. finishWithResult stops tracking, starts the reporting service
 * and sets the result that the details screen reads.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.garrovik.data.TrainingVideoStreamUrl;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.service.VideoPlaybackReportingService;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;

public class TrainingVideoPlayerActivity extends BaseStravaActivity {

    /**
     * All intervals here are in milliseconds.
     */
    static int PROGRESS_UPDATE_INTERVAL = 1 * 1000;
    static int RESUME_SAVE_INTERVAL = 10 * 1000;
    static int JUMP_SAVE_DELAY = 3 * 1000;
    /** A larger step between two progress ticks is a jump, not time watched. */
    static int MAX_PROGRESS_STEP = 2 * PROGRESS_UPDATE_INTERVAL;
    static int hideControlsDelayMs = 3 * 1000;

    int videoId = -1;
    int viewId = -1;
    VideoView videoView = null;
    private ProgressBar progressBar = null;
    DialogPanel dialogPanel = null;
    long playStartTime = -1;
    /**
     * Accumulated milliseconds actually watched; reported to the service in seconds.
     */
    long watchedTime = 0;
    boolean completed;
    int lastPosition;
    /**
     * Current playback position in milliseconds, returned to the caller as the resume offset.
     */
    int position;
    int duration;
    boolean isRtsp;
    private DetachableResultReceiver resultReceiver;

    /**
     * Created in each valid onResume; the progress tracker is posted on it, and finishWithResult
     * removes it from it.
     */
    Handler handler;
    private final DialogGatewayListener<TrainingVideoStreamUrl> streamUrlResultListener =
        new TrainingVideoStreamUrlLoader(this);

    Runnable progressTracker = new TrainingVideoProgressTracker(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.training_video);

        videoView = (VideoView) findViewById(R.id.training_video_videoview);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new TrainingVideoPreparedListener(this));
        videoView.setOnCompletionListener(new TrainingVideoCompletionListener(this));
        videoView.setOnErrorListener(new TrainingVideoErrorListener(this));
        progressBar = (ProgressBar) findViewById(R.id.training_video_progressbar);
        dialogPanel = (DialogPanel) findViewById(R.id.training_video_dialog_panel);

        resultReceiver = new DetachableResultReceiver(new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent startIntent = getIntent();

        videoId = startIntent.getIntExtra("com.garrovik.trainingVideos.id", -1);

        // Without a video id there is nothing to stream, so the caller gets RESULT_CANCELED with
        // no data and shows no playback error.
        if(videoId == -1) {

            AppLog.verbose("TrainingVideoPlayerActivity", "ERROR: Tried to start training video activity without a training video ID!");
            setResult(RESULT_CANCELED);
            finish();

        } else {

            handler = new Handler();

            // The listener is attached before the request is sent, so the stream URL reply has a
            // target.
            resultReceiver.setTarget(streamUrlResultListener);

            // Passes the stored resume offset, stored in milliseconds, in whole seconds so playback
            // can continue from where it stopped.
            getStravaApp().getGateway().getTrainingVideoStreamingUrl(videoId,
                StravaPreference.getResumeOffset(videoId) / 1000, resultReceiver);
        }
    }

    void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or it would not reach the
        // details screen.
        finishWithResult(RESULT_OK);
        super.onBackPressed();
    }

    void finishWithResult(int resultCode) {
        AppLog.verbose("TrainingVideoPlayerActivity", "finished watching " + watchedTime + "ms of video (at " + position + "ms), going back to detail screen");

        // Stops further progress ticks so watchedTime and position stop changing before they are
        // reported.
        handler.removeCallbacks(progressTracker);

        Intent reportServiceIntent = new Intent(this, VideoPlaybackReportingService.class);
        reportServiceIntent.setAction("VideoPlaybackReportingService.REPORT");
        reportServiceIntent.putExtra("com.garrovik.trainingVideos.id", videoId);
        reportServiceIntent.putExtra("com.garrovik.trainingVideos.viewId", viewId);
        // Converted from milliseconds to whole seconds; for example 95500 ms is reported as 95.
        reportServiceIntent.putExtra("com.garrovik.trainingVideos.playbackTime", watchedTime / 1000);
        startService(reportServiceIntent);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.garrovik.trainingVideos.viewId", viewId);
        resultIntent.putExtra("com.garrovik.trainingVideos.startTime", playStartTime);
        // Sent in milliseconds; the details screen divides it by 1000 and offers a save only past
        // 20% of the duration.
        resultIntent.putExtra("com.garrovik.trainingVideos.resumeOffset", position);

        setResult(resultCode, resultIntent);
    }

    // true when the position lies outside the first and last 5% of the range
    boolean isPositionInRange(int startPosition, int lastPosition) {
        // The 5% margin is taken from the end position, not from the duration: with a start of 0
        // and a 600000 ms video, the margin is 30000 ms and only 30001–569999 pass.
        int endPosition = startPosition + videoView.getDuration();
        int margin = (int) (endPosition * 0.05);
        return lastPosition > margin && lastPosition < endPosition - margin;
    }


}
