/*
 * Shows the details of one training video and leads into its playback. onCreate binds the views
 * and leaves the play button disabled. Each onResume sets the play-or-upsell state from the user's
 * premium flag, reads the video id from the launching intent and asks the gateway for the details.
 * While the screen is resumed, a detachable result receiver points at the load callback, and
 * onPause clears it again. updateViews fills the screen from trainingVideo, and onActivityResult
 * turns the player's result into a refresh, a possible save-workout offer or an error dialog.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.TrainingVideo;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.CyclingTrainingVideoZonesView;
import com.garrovik.ui.TrainingVideoProgressBar;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.FileUtils;

/**
 * Detail screen for one training video, chosen by the "com.garrovik.trainingVideos.id" extra.
 * Premium users see the play button and non-premium users see an upsell. The player result is
 * handled here and may lead to an offer to save a workout.
 */
public class TrainingVideoDetailsActivity extends BaseStravaActivity {

    /**
     * Attached to playOrUpsellView in onResume only for non-premium users, and removed again for
     * premium users.
     */
    private final View.OnClickListener upsellClickListener = new TrainingVideoUpsellClickListener(this);

    /**
     * -1 means no id has been read yet; onResume also treats -1 from the intent as invalid.
     */
    int trainingVideoId = -1;
    /**
     * Set from the gateway's immediate return in onResume; updateViews and the result handlers
     * read it, and handleVideoResult and showSaveWorkoutDialog check it for null.
     */
    TrainingVideo trainingVideo = null;
    private DetachableResultReceiver resultReceiver = null;
    private RemoteImageView stillImageView = null;
    private RemoteImageView badgeImageView = null;
    private TextView durationTextView = null;
    private TextView durationLabelTextView = null;
    private TextView titleTextView = null;
    private TextView descriptionTextView = null;
    private TextView presenterTextView = null;
    private RemoteImageView presenterLogoImageView = null;
    private WebView overviewWebView = null;
    private Button playButton = null;
    private TrainingVideoProgressBar completedProgressBar = null;
    private View zonesDividerView = null;
    private View breakdownTextView = null;
    private CyclingTrainingVideoZonesView zonesView = null;
    ProgressBar loadingProgressBar = null;
    private LinearLayout contentContainer = null;

    /**
     * Static, so the template loaded by getHtmlTemplate is shared by every instance of this screen
     * in the process and read from resources only once.
     */
    private static String htmlTemplate = null;

    /**
     * Given to resultReceiver in onResume so a gateway reply arriving while the screen is resumed
     * reaches it.
     */
    private final DialogGatewayListener<TrainingVideo> trainingVideoResultListener =
        new TrainingVideoLoadCallback(this);

    /**
     * Used as the play button's listener when a saved resume offset exists; startClickListener is
     * used otherwise.
     */
    private View.OnClickListener resumeClickListener = new TrainingVideoResumeDialogClickListener(this);

    private View.OnClickListener startClickListener = new TrainingVideoPlayClickListener(this);

    private View playOrUpsellView;

    private View upsellLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.training_video_details_title);

        setContentView(R.layout.training_video_details);

        // The Handler is created on the main thread, so results sent to the receiver are delivered
        // on the UI thread.
        resultReceiver = new DetachableResultReceiver(new Handler());

        stillImageView = (RemoteImageView) findViewById(R.id.training_video_details_still_imageview);
        badgeImageView = (RemoteImageView) findViewById(R.id.training_video_details_badge_imageview);
        durationTextView = (TextView) findViewById(R.id.training_video_details_duration_textview);
        durationLabelTextView = (TextView) findViewById(R.id.training_video_details_duration_label);
        titleTextView = (TextView) findViewById(R.id.training_video_details_title_textview);
        descriptionTextView = (TextView) findViewById(R.id.training_video_details_desc_textview);
        presenterTextView = (TextView) findViewById(R.id.training_video_details_presenter_text);
        presenterLogoImageView = (RemoteImageView) findViewById(R.id.training_video_details_presenter_logo);
        overviewWebView = (WebView) findViewById(R.id.training_video_details_webview);
        loadingProgressBar = (ProgressBar) findViewById(R.id.training_video_loading_progress);
        contentContainer = (LinearLayout) findViewById(R.id.training_video_details_container);
        completedProgressBar = (TrainingVideoProgressBar) findViewById(R.id.training_video_details_completed);
        zonesView = (CyclingTrainingVideoZonesView) findViewById(R.id.training_video_details_zones_view);
        breakdownTextView = findViewById(R.id.training_video_details_breakdown_textview);
        zonesDividerView = findViewById(R.id.training_video_details_zones_divider);
        playButton = (Button) findViewById(R.id.training_video_details_play_button);

        // Stays disabled until updateViews has a loaded video and knows whether the user is
        // premium.
        playButton.setEnabled(false);

        upsellLayout = findViewById(R.id.training_video_details_upsell_layout);
        playOrUpsellView = findViewById(R.id.training_video_details_play_or_upsell);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume rather than once in onCreate, so a change in premium status
        // while the screen is in the background shows up on return.
        if (getStravaApp().getUser().isPremium()) {
            upsellLayout.setVisibility(View.GONE);

            playButton.setVisibility(View.VISIBLE);

            // Resource 0 removes the selectable background, and the null listener below removes
            // the upsell click, so the area is inert for premium users.
            playOrUpsellView.setBackgroundResource(0);

            playOrUpsellView.setOnClickListener(null);
        } else {
            upsellLayout.setVisibility(View.VISIBLE);

            playButton.setVisibility(View.GONE);

            playOrUpsellView.setBackgroundResource(R.drawable.lighter_when_selected);

            playOrUpsellView.setOnClickListener(upsellClickListener);
        }

        Intent intent = getIntent();
        // The id is re-read on each resume, so the details are fetched again every time the screen
        // returns to the foreground.
        trainingVideoId = intent.getIntExtra("com.garrovik.trainingVideos.id", -1);

        if(trainingVideoId == -1) {

            AppLog.verbose("TrainingVideoDetailsActivity", "ERROR: Tried to start training video details activity with invalid ID");
            finish();
        }

        // Attaches the listener before the request goes out, so a reply delivered through the
        // receiver has a target.
        resultReceiver.setTarget(trainingVideoResultListener);

        // The gateway returns a video immediately or null; the receiver is passed along for the
        // gateway's later reply.
        trainingVideo = getStravaApp().getGateway().getTrainingVideoDetails(trainingVideoId, resultReceiver);

        // With an immediate result the views are filled at once instead of waiting for the
        // callback.
        if(trainingVideo != null) {

            updateViews();
        }

        // The spinner shows while nothing has been loaded, and also when a video was returned but
        // the content container is still hidden.
        if(trainingVideo == null || contentContainer.getVisibility() == View.GONE) {

            setSupportProgressBarIndeterminateVisibility(true);
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the target stops replies from reaching the listener while the screen is
        // paused; onResume attaches it again.
        resultReceiver.clearTarget();
    }

    /**
     * Requires trainingVideo to be non-null. It is called from onResume and from handleVideoResult
     * after a playback.
     */
    final void updateViews() {

        boolean isPremium = getStravaApp().getUser().isPremium();

        stillImageView.setImageURL(trainingVideo.getStillImageUrl());

        badgeImageView.setImageURL(trainingVideo.getBadgeImageUrl());

        // The stored offset is in milliseconds, hence the divisions by 1000 below.
        int resumeOffset = StravaPreference.getResumeOffset(trainingVideoId);

        playButton.setEnabled(isPremium);

        // A non-premium user with a saved offset still gets the plain duration view.
        if(resumeOffset > 0 && isPremium) {

            // Remaining seconds = duration − offset/1000; for example a 1800 s video with an
            // offset of 600000 ms shows 1200 s remaining, and the bar is set to 600 of 1800.
            int remaining = trainingVideo.getDuration() - (resumeOffset / 1000);

            durationTextView.setText(DateFormatter.formatDuration(remaining, getResources()));

            durationLabelTextView.setText(R.string.training_video_details_remaining_label);
            completedProgressBar.setMax(trainingVideo.getDuration());
            completedProgressBar.setProgress(resumeOffset / 1000);
            completedProgressBar.setVisibility(View.VISIBLE);

            playButton.setText(R.string.training_video_resume_workout_button);
            playButton.setOnClickListener(resumeClickListener);

        } else {

            durationTextView.setText(DateFormatter.formatDuration(trainingVideo.getDuration(), getResources()));

            durationLabelTextView.setText(R.string.training_video_details_duration_label);
            completedProgressBar.setVisibility(View.GONE);
            // For non-premium users the button is disabled and hidden, so its text and listener
            // are left unchanged.
            if (isPremium) {
                playButton.setText(R.string.training_video_start_workout_button);
                playButton.setOnClickListener(startClickListener);
            }
        }

        titleTextView.setText(trainingVideo.getTitle());

        descriptionTextView.setText(trainingVideo.getDescription());

        TrainingVideo.Provider provider = trainingVideo.getProvider();

        // The presenter row needs both a logo URL and a name; if either is empty, both the text
        // and the logo are hidden.
        if(provider != null &&
            !TextUtils.isEmpty(provider.getLogoUrl()) &&
            !TextUtils.isEmpty(provider.getName())) {

            presenterTextView.setVisibility(View.VISIBLE);
            presenterLogoImageView.setVisibility(View.VISIBLE);

            presenterTextView.setText(getString(R.string.training_video_details_presenter,
                trainingVideo.getProvider().getName()));

            presenterLogoImageView.setImageURL(trainingVideo.getProvider().getLogoUrl());

        } else {

            presenterTextView.setVisibility(View.GONE);
            presenterLogoImageView.setVisibility(View.GONE);
        }

        if(trainingVideo.getOverview() != null) {

            // The local name shadows the static field on purpose; the value comes through the
            // cached, synchronized getter.
            String htmlTemplate = getHtmlTemplate();

            if(htmlTemplate != null) {

                // The overview is passed as the single format argument. Loading with a null base
                // URL means the page has no origin to resolve relative links against.
                String overviewHtml = String.format(htmlTemplate, trainingVideo.getOverview());
                overviewWebView.loadDataWithBaseURL(null, overviewHtml, "text/html", com.google.common.base.Charsets.UTF_8.name(), null);
            }
        }

        // The zone breakdown is shown only when the metadata type is exactly "cycling"; any other
        // type, or no metadata, hides the zones, the divider and the breakdown label.
        if (trainingVideo.getAdditionalMetadata() != null && trainingVideo.getAdditionalMetadata().getType().equals("cycling")) {

            zonesView.setVisibility(View.VISIBLE);
            zonesDividerView.setVisibility(View.VISIBLE);
            breakdownTextView.setVisibility(View.VISIBLE);

            zonesView.setZones(trainingVideo.getAdditionalMetadata().getZones());
        } else {

            zonesView.setVisibility(View.GONE);
            breakdownTextView.setVisibility(View.GONE);
            zonesDividerView.setVisibility(View.GONE);
        }

        // The content starts out hidden, so the fade-in runs only on the first fill and not on
        // later refreshes.
        if (contentContainer.getVisibility() == View.GONE) {
            showContentAnimated();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button simply closes this screen.
        if(item.getItemId() == android.R.id.home) {

            finish();

            return true;

        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {

        // request code used when launching the video player
        if(request == 10001) {

            // RESULT_OK is a normal finish, and RESULT_CANCELED with result data is treated as a
            // playback error. Any other result is ignored.
            if(result == RESULT_OK) {

                // A normal finish can refresh the views and may lead to the save-workout offer.
                handleVideoResult(data);

            } else if (result == RESULT_CANCELED && data != null) {

                showPlaybackError(data);
            }
        }
    }

    /**
     * Expects the player's result intent. The refresh runs first so the new resume offset is shown
     * before any dialog opens.
     */
    private void handleVideoResult(Intent data) {

        if (trainingVideo == null) {
            AppLog.verbose("TrainingVideoDetailsActivity", "received VIDEO_PLAYER_FINISHED result while mTrainingVideo is null");
        } else {

            updateViews();

            // Only video type 0 can lead to the save offer; other types stop after the refresh.
            if(trainingVideo.getVideoType() == 0) {

                // The player puts its last position in milliseconds, which becomes whole seconds
                // here; it is the final position, not the time actually watched.
                int playbackOffset = data.getIntExtra("com.garrovik.trainingVideos.resumeOffset", 0) / 1000;

                // only offer to save a workout once at least 20% of the video was watched
                if (playbackOffset > (trainingVideo.getDuration() * 0.2f)) {
                    // If the player sent no start time, the current clock time is used as the
                    // workout start.
                    long startTimestamp = data.getLongExtra("com.garrovik.trainingVideos.startTime",
                        ClockProvider.getClock().currentTimeMillis());

                    // A view id of -1 means the player never got one, so there is nothing to tie a
                    // saved workout to and only a log line is written.
                    int viewId = data.getIntExtra("com.garrovik.trainingVideos.viewId", -1);
                    if (viewId != -1) {
                        showSaveWorkoutDialog(viewId, startTimestamp, playbackOffset);
                    } else {
                        AppLog.verbose("TrainingVideoDetailsActivity", "unable to save activity: view ID is -1");
                    }
                } else {
                    AppLog.verbose("TrainingVideoDetailsActivity",
                        "Video played up to " + playbackOffset + "sec but need to have watched up until "
                            + (trainingVideo.getDuration() * 0.2f) + "sec to prompt save");
                }
            }
        }
    }

    private void showPlaybackError(final Intent data) {

        // The view id from the failed playback is reported as the event's source; it defaults to 0
        // when absent.
        trackEvent(TrackingEvent.VIDEO_PLAYBACK_ERROR, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, String.valueOf(data.getIntExtra("com.garrovik.trainingVideos.viewId", 0))));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.training_video_error_title);
        builder.setMessage(R.string.training_video_error_message);

        // The resume action receives the failed result intent so it can work from that playback's
        // data.
        builder.setPositiveButton(R.string.training_video_resume_label, new TrainingVideoResumeClickListener(this, data));

        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    /**
     * On Honeycomb and later the content fades in while the spinner fades out, both over 500 ms
     * after a 400 ms delay. Older versions swap visibility at once.
     */
    private void showContentAnimated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha is set to 0 before the view becomes visible, so it does not flash fully drawn
            // before the fade starts.
            contentContainer.setAlpha(0);
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.animate()
                    .alpha(1)
                    .setDuration(500)
                    .setStartDelay(400)
                    .setListener(null);

            // The end listener handles hiding the spinner once its fade finishes, in place of the
            // immediate hide in the pre-Honeycomb branch.
            loadingProgressBar.animate()
                    .alpha(0)
                    .setDuration(500)
                    .setStartDelay(400)
                    .setListener(new TrainingVideoAnimationEndListener(this));
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            setSupportProgressBarIndeterminateVisibility(false);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * elapsedTime comes in seconds from handleVideoResult. The dialog has no title, can be closed
     * with back but not by a tap outside, and offers discard or save.
     */
    private void showSaveWorkoutDialog(final int viewId, final long startTimestamp, final long elapsedTime) {
        if (trainingVideo == null) {
            AppLog.verbose("TrainingVideoDetailsActivity", "mTrainingVideo is null when trying to save video-initiated workout");
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.training_video_save_workout_dialog, null);

            Dialog dialog = new Dialog(this, R.style.Theme_Sherlock_Light_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            RemoteImageView trainingVideoIcon = (RemoteImageView) dialogView.findViewById(R.id.training_video_icon);
            trainingVideoIcon.setImageURL(trainingVideo.getBadgeImageUrl());

            Button discardWorkoutButton = (Button) dialogView.findViewById(R.id.training_video_discard_workout_button);
            discardWorkoutButton.setOnClickListener(new DialogDismissClickListener(this, dialog));
            Button saveWorkoutButton = (Button) dialogView.findViewById(R.id.training_video_save_workout_button);
            // The save listener gets the dialog together with the workout values so it can act on
            // both once the user confirms.
            saveWorkoutButton.setOnClickListener(
                new ManualActivitySaveClickListener(this, viewId, startTimestamp, elapsedTime, dialog));

            dialog.show();
        }
    }

    /**
     * Loads the template from resources on the first call and returns the cached copy afterwards;
     * a null result is not cached and is tried again on the next call.
     */
    private synchronized String getHtmlTemplate() {
        if(htmlTemplate == null) {

            htmlTemplate = FileUtils.getHtmlContentTemplate(getResources());
        }

        return htmlTemplate;
    }

}
