/*
 * Checks the training videos reached from the navigation list. openVideo opens the tab signed in,
 * taps a video's row and waits for its details; watch taps play, supplies the duration a real
 * media player would report, plays the asked stretches one second a tick, backs out and hands the
 * player's result to the details screen, then runs the services that report the time watched. The
 * tests check the view report, the offer to save a workout when more than a fifth of a ride video
 * was reached, its absence for short views and run videos, a cancelled player, and the premium
 * upsell in place of play.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.garrovik.run.R;
import com.garrovik.ui.NavTab;

/** Job 41: training videos, from the navigation list: list, details, play, report the time watched, save the workout. */
public class VideoTrainingTest extends ChallengeScreens {

    /**
     * Signs in and opens the list; the second overload reuses an open list so one test can open
     * several videos.
     */
    private TrainingVideoDetailsActivity openVideo(String email, String password, String title) {
        TrainingVideosActivity videos = openTab(email, password, NavTab.TRAINING_VIDEOS, TrainingVideosActivity.class);
        return openVideo(videos, title);
    }

    private TrainingVideoDetailsActivity openVideo(TrainingVideosActivity videos, String title) {
        waitFor(() -> texts(videos).contains(title));
        tapRow(videos, title);
        TrainingVideoDetailsActivity details = open(videos, TrainingVideoDetailsActivity.class);
        // "Presented by" appears only once the details have loaded, so it marks the screen as
        // ready.
        waitFor(() -> texts(details).contains("Presented by"));
        return details;
    }

    /** Plays the video as the device's player would: it plays the given seconds, one a tick, from the given second. */
    private static void play(VideoView video, int from, int seconds) {
        for (int s = 1; s <= seconds; s++) {
            // Each tick seeks to the next whole second and advances the clock by one: from 600 for
            // 5 seconds seeks to 601 through 605 s.
            video.seekTo((from + s) * 1000);
            settle(1000);
        }
    }

    /** Starts the player from the details screen, plays as asked, goes back; returns the details screen's result. */
    private TrainingVideoPlayerActivity watch(TrainingVideoDetailsActivity details, int... fromAndSeconds) throws Exception {
        details.findViewById(R.id.training_video_details_play_button).performClick();
        // The request is only peeked, so open can still take it; it is kept to return the result
        // to the same request.
        Intent request = shadowOf(details).peekNextStartedActivityForResult().intent;
        assertEquals(10001, shadowOf(details).peekNextStartedActivityForResult().requestCode);
        TrainingVideoPlayerActivity player = open(details, TrainingVideoPlayerActivity.class);
        VideoView video = (VideoView) player.findViewById(R.id.training_video_videoview);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        // the server's stream, prepared by the device's media player
        Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
        // The details give the duration in seconds, the player works in milliseconds: 45 minutes
        // gives 2,700,000.
        int duration = details.trainingVideo.getDuration() * 1000;
        // Registering the media info lets the shadow media player prepare this URI with that
        // duration and no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(app, uri);
        media.prepare();
        shadowOf(video).setDuration(duration);
        // The prepared callback is called by hand so the player screen reacts as it would to a
        // real stream becoming ready.
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        video.start();
        for (int i = 0; i < fromAndSeconds.length; i += 2) {
            play(video, fromAndSeconds[i], fromAndSeconds[i + 1]);
        }
        player.onBackPressed();
        // The player's result code and intent reach the details screen as the answer to the
        // original request.
        shadowOf(details).receiveResult(request, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The view report goes out through started services, which are run here.
        runStartedServices();
        return player;
    }

    @Test
    public void premiumAthletePlaysReportsTimeWatchedAndSavesTheWorkout() throws Exception {
        TrainingVideoDetailsActivity details = openVideo(MARIA, MARIA_PASSWORD, "Threshold Intervals");
        assertTrue(texts(details), texts(details).contains(
                "[Start workout][Threshold Intervals][0 h 45 min][Duration][Four blocks at threshold with short recoveries.]"
                        + "[Presented by Coach Studio][Zone breakdown][Z1][Z2][Z3][Z4][Z5][5:00][10:00][15:00][10:00][5:00]"));

        // 5 s watched, a skip past minute 10, 4 s more: the time watched goes to the server
        watch(details, 0, 5, 600, 5);
        // The ticks reach 5 s, then 601 to 605 s, and the server gets 9 seconds viewed.
        waitFor(() -> server.records("video_views").get(0).get("seconds_viewed").getAsInt() == 9);

        // more than a fifth of the video was reached: the screen offers to save it as a workout
        ShadowDialog.getLatestDialog().findViewById(R.id.training_video_save_workout_button).performClick();
        // The first button opens the save form, the second saves the ride from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_activity_save_btn).performClick();
        open(details, FeedActivity.class);
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        JsonObject saved = server.activity(server.activityIds(1).get(0));
        assertEquals("Threshold Intervals", saved.get("name").getAsString());
        // The saved workout's elapsed time is the last position reached, 605 s, which is past a
        // fifth of 45 minutes, 540 s.
        assertEquals(605, saved.get("elapsed_time").getAsInt());
        // The saved activity points to the view record sent earlier.
        assertEquals(server.records("video_views").get(0).get("id"), saved.get("video_view_id"));
    }

    @Test
    public void noOfferToSaveAfterAShortViewOrForARunVideo() throws Exception {
        TrainingVideosActivity videos = openTab(MARIA, MARIA_PASSWORD, NavTab.TRAINING_VIDEOS, TrainingVideosActivity.class);
        TrainingVideoDetailsActivity ride = openVideo(videos, "Threshold Intervals");
        // 8 of 45 minutes is less than a fifth
        watch(ride, 0, 2, 480, 3);
        waitFor(() -> server.records("video_views").get(0).get("seconds_viewed").getAsInt() == 4);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // a fifth and more of a run video: it is not a workout to save
        TrainingVideoDetailsActivity run = openVideo(videos, "Easy Recovery Run");
        // 903 s is past the fifth, but for a run video there is still no offer.
        watch(run, 0, 2, 900, 3);
        waitFor(() -> server.records("video_views").get(1).get("seconds_viewed").getAsInt() == 4);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Backing out of the player before it sets a result returns to the details screen: no crash, no error dialog. */
    @Test
    public void aPlayerCancelledWithoutResultLeavesTheDetailsAsTheyWere() {
        TrainingVideoDetailsActivity details = openVideo(MARIA, MARIA_PASSWORD, "Threshold Intervals");
        details.findViewById(R.id.training_video_details_play_button).performClick();
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(TrainingVideoPlayerActivity.class.getName(), request.getComponent().getClassName());
        // A cancelled result with no intent is delivered straight, as if the player closed before
        // setting one.
        shadowOf(details).receiveResult(request, Activity.RESULT_CANCELED, null);
        settle(100);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(details.isFinishing());
        assertTrue(texts(details), texts(details).contains("[Threshold Intervals]"));
    }

    @Test
    public void withoutPremiumTheVideosOfferPremiumInsteadOfPlay() {
        TrainingVideosActivity videos = openTab(TOM, TOM_PASSWORD, NavTab.TRAINING_VIDEOS, TrainingVideosActivity.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.training_videos_upsell_layout).getVisibility());
        // The info menu item opens a screen whose web view loads the bundled info page.
        shadowOf(videos).clickMenuItem(R.id.itemMenuInfo);
        TrainingVideosInfoActivity info = open(videos, TrainingVideosInfoActivity.class);
        assertTrue(shadowOf((WebView) info.findViewById(R.id.training_videos_info_overview)).getLastLoadedUrl()
                .endsWith("training_video_info.html"));

        // Without premium the details still open, but the play button is gone.
        TrainingVideoDetailsActivity details = openVideo(videos, "Threshold Intervals");
        assertEquals(View.GONE, details.findViewById(R.id.training_video_details_play_button).getVisibility());
        details.findViewById(R.id.training_video_details_play_or_upsell).performClick();
        Intent premium = shadowOf(details).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The premium screen receives which entry to preselect, asserted as 6.
        assertEquals(6, premium.getIntExtra("index_to_preselect_key", -1));
        // Nothing played, so no view was reported.
        assertTrue(server.records("video_views").isEmpty());
    }
}
