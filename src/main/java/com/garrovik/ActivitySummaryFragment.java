/*
 * Displays a summary of one activity: its title, athlete line, distance, time, elevation, speed or
 * pace, calories, social counts, related athletes, video roundel and an achievement highlight. The
 * activity arrives through setActivity, which can run before the view exists; the field keeps it
 * until onCreateView calls setActivity again. setActivity fills basic fields at once, and the
 * detail-only parts (highlight, speed/pace, calories, map click) only when the activity is in the
 * DETAIL resource state. Related athletes load through a DetachableResultReceiver, whose target is
 * set when loading starts and cleared in onPause. pickHighlightEffort is static and reads only its
 * arguments, so its choice of effort can be run without a view.
 */
package com.garrovik;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Activity;
import com.garrovik.data.ActivityVideo;
import com.garrovik.data.Athlete;
import com.garrovik.data.Effort;
import com.garrovik.data.RelatedActivities;
import com.garrovik.data.ResourceState;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.FaceQueueView;
import com.garrovik.ui.StatView;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

import java.util.List;

public class ActivitySummaryFragment extends StravaBaseFragment {

    /**
     * Bundle keys: the first for the fragment argument, the other two for the athlete and activity
     * kept across instance-state saves.
     */
    private static final String EXPECTED_NUMBER_OF_ACHIEVEMENTS_KEY = "expected_number_of_achievements_key";
    private static final String ATHLETE_KEY = "athlete_key";
    private static final String ACTIVITY_KEY = "activity_key";

    private View rootView;

    /**
     * Stays null until the first call to updateRelatedAthletes builds it; a non-null value tells
     * later calls to reuse the list instead of rebuilding it.
     */
    private List<Athlete> relatedAthletes;
    /**
     * Set in setActivity to the logged-in athlete when the activity is theirs, otherwise to the
     * activity's own athlete; it may be null, which updateAthleteLine and showHighlight both
     * handle.
     */
    private Athlete activityAthlete;
    /**
     * The logged-in user's athlete, or an empty Athlete when the gateway has none, so later calls
     * on it do not hit a null reference.
     */
    private Athlete athlete;
    Activity activity;

    private RemoteImageView videoRoundel;
    private ImageView roundelVignetting;

    FrameLayout mapFrame;

    private FaceQueueView relatedFaceQueue;

    protected ViewGroup socialBar;

    private TextView rideTitle;

    private TextView rideTime;

    private StatView speedPaceStat;
    private StatView caloriesStat;
    private TextView caloriesNoWeight;
    private View calorieSeparator;
    private View calorieContainer;
    private View speedElevCalContainer;

    private View highlightView;
    /**
     * Read from the fragment arguments with a default of 0; any value above 0 shows the highlight
     * row as soon as the views are bound.
     */
    private int expectedAchievements;
    private StatView elevationGainStat;
    private View elevationDivider;
    private StatView movingTimeStat;
    private StatView distanceStat;
    private View distanceDivider;
    /**
     * Created in onCreateView before setActivity runs, because setActivity can reach
     * loadRelatedActivities, which dereferences it.
     */
    private DetachableResultReceiver resultReceiver;
    /**
     * A single listener instance, attached to the receiver each time related activities are
     * loaded.
     */
    private final ResultListener resultListener = new RelatedActivitiesCallback(this);

    /**
     * The count goes into the arguments Bundle, so onCreateView can read it back after the
     * fragment is recreated.
     */
    public static ActivitySummaryFragment newInstance(int expectedNumberOfAchievementsToShow) {
        ActivitySummaryFragment fragment = new ActivitySummaryFragment();
        Bundle args = new Bundle();
        args.putInt(EXPECTED_NUMBER_OF_ACHIEVEMENTS_KEY, expectedNumberOfAchievementsToShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to 0 when the key is missing, which keeps the highlight row hidden at first.
        expectedAchievements = getArguments().getInt(EXPECTED_NUMBER_OF_ACHIEVEMENTS_KEY, 0);

        // Starts from the field, since setActivity may already have stored an activity before any
        // view existed; a saved state replaces it below.
        Activity activity = this.activity;
        // A fresh start loads the athlete from the gateway, while a recreated fragment restores
        // both the athlete and the activity from the values onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            // if this is null, just use empty one so it doesn't crash
            athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), null, false);
            if (athlete == null) {
                athlete = new Athlete();
            }
        } else {
            athlete = (Athlete) savedInstanceState.getSerializable(ATHLETE_KEY);
            activity = (Activity) savedInstanceState.getSerializable(ACTIVITY_KEY);
        }

        // Inflated without a parent, so the returned root is not attached to the container here.
        rootView = inflater.inflate(R.layout.activity_summary_fragment, null);
        // Must exist before bindViews and setActivity, because setActivity can start the
        // related-activities load through this receiver.
        resultReceiver = new DetachableResultReceiver(new Handler());

        // Every view field must be bound before setActivity, which writes to them without null
        // checks.
        bindViews();

        // Reapplies the stored or restored activity; a null activity leaves the freshly bound
        // views as inflated.
        setActivity(activity);
        return rootView;
    }

    /**
     * Stores the same two values that onCreateView reads back when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putSerializable(ACTIVITY_KEY, activity);
        state.putSerializable(ATHLETE_KEY, athlete);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the listener so that related-activity results arriving while paused are not
        // handed to it; loadRelatedActivities attaches it again.
        resultReceiver.clearTarget();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView cleared, any later setActivity call only stores the activity and returns
        // before touching views.
        rootView = null;
    }

    /**
     * Looks up every view field from rootView and sets the starting state: the map is not
     * clickable, the highlight row follows expectedAchievements, and elevation gets a click
     * listener.
     */
    private void bindViews() {
        distanceStat = (StatView) rootView.findViewById(R.id.activity_summary_fragment_distance);
        distanceDivider = rootView.findViewById(R.id.activity_summary_fragment_distance_divider);

        movingTimeStat = (StatView) rootView.findViewById(R.id.activity_summary_fragment_moving_time);

        elevationGainStat = (StatView) rootView.findViewById(R.id.activity_summary_fragment_elevation_gain);
        elevationDivider = rootView.findViewById(R.id.activity_summary_fragment_elevation_gain_divider);

        speedPaceStat = (StatView) rootView.findViewById(R.id.activity_summary_fragment_speed_pace);
        caloriesStat = (StatView) rootView.findViewById(R.id.activity_summary_fragment_calories);
        caloriesNoWeight = (TextView) rootView.findViewById(R.id.activity_summary_fragment_calories_no_weight);
        calorieSeparator = rootView.findViewById(R.id.activity_summary_fragment_calorie_separator);
        calorieContainer = rootView.findViewById(R.id.activity_summary_fragment_calorie_container);

        speedElevCalContainer = rootView.findViewById(R.id.activity_summary_fragment_speed_elev_cal_container);
        mapFrame = (FrameLayout) rootView.findViewById(R.id.activity_summary_fragment_map_frame);

        // gets enabled once we have the polyline
        mapFrame.setClickable(false);

        videoRoundel = (RemoteImageView) rootView.findViewById(R.id.activity_video_roundel);
        roundelVignetting = (ImageView) rootView.findViewById(R.id.activity_video_roundel_vignetting);
        socialBar = (ViewGroup) rootView.findViewById(R.id.activity_summary_fragment_main_social_bar);

        rideTitle = (TextView) rootView.findViewById(R.id.activity_summary_fragment_ride_title);
        rideTime = (TextView) rootView.findViewById(R.id.activity_summary_fragment_ride_time);


        highlightView = rootView.findViewById(R.id.activity_summary_fragment_highlight_view);
        // For example, a count of 2 shows the row and 0 hides it, unless setHighlightVisibility
        // forces it hidden on a low-density screen.
        setHighlightVisibility(expectedAchievements > 0 ? View.VISIBLE : View.GONE);

        elevationGainStat.setOnClickListener(new ActivityHomeClickListener(ActivitySummaryFragment.this));

        relatedFaceQueue = (FaceQueueView) rootView.findViewById(R.id.activity_summary_fragment_main_related_facequeue);
    }

    /**
     * Tracks the summary event, adding the activity type only when an activity is known, then
     * reloads that activity so the views reflect the gateway's current copy.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Casts the host activity to SherlockBaseLiveActivity, so hosting this fragment in any
        // other activity type throws a ClassCastException here.
        SherlockBaseLiveActivity activityBase = (SherlockBaseLiveActivity) getActivity();
        if (activity != null) {
            // include the activity type when we know it
            activityBase.trackEvent(TrackingEvent.ACTIVITY_SUMMARY,
                    com.google.common.collect.ImmutableMap.of(PropertyKey.ACTIVITY_TYPE, activity.getType()));
            loadActivity();
        } else {
            activityBase.trackEvent(TrackingEvent.ACTIVITY_SUMMARY);
        }
    }

    private void loadActivity() {
        if (activity != null) {
            // Looks the activity up by id; if the gateway returns null, setActivity stores null
            // and leaves the views as they are.
            setActivity(getStravaApp().getGateway().getActivity(activity.getActivityId()));
        }
    }

    /**
     * Applies the same visibility to the highlight row and its separator so they always match.
     */
    private void setHighlightVisibility(int visibility) {
        // Low-density screens override every request and keep the highlight hidden, including when
        // showHighlight asks for VISIBLE.
        if (ActivityUtils.isLowDensityScreen(getResources())) {
            visibility = View.GONE;
        }
        rootView.findViewById(R.id.activity_summary_fragment_highlight_view_separator).setVisibility(visibility);
        highlightView.setVisibility(visibility);
    }

    /**
     * <p>Move the UI elements into the right state based on {@code activity}'s attributes.</p>
     * <p>
     * The title, athlete line, basic stats and social bar are filled in right away; the highlight, speed/pace,
     * calories and map click are only set up once {@code activity} is in the DETAIL state.</p>
     */
    public void setActivity(Activity activity) {
        // Stored before the view check so that onCreateView can pick it up if the view does not
        // exist yet.
        this.activity = activity;

        if (rootView == null || this.activity == null) {
            // if rootview is null, the calls below will blow up, and we'll set the thing again when the view is
            // valid
            return;
        }

        // The roundel is only ever shown here; nothing in this class hides it again when a later
        // activity has no video.
        if (activity.getActivityVideo() != null) {
            showVideoRoundel();
        }

        // Immediately fill out some data-- we can get everything we need straight off the Activity object.
        this.rideTitle.setText(this.activity.getName());

        distanceStat.setDistance(activity.getDistance());
        // Uses the cached logged-in athlete for the user's own activity, and otherwise the athlete
        // carried on the activity.
        if (getStravaApp().getUser().isLoggedIn() && athlete.getId().intValue() == activity.getAthleteId()) {
            this.activityAthlete = athlete;
        } else {
            this.activityAthlete = activity.getAthlete();
        }
        updateAthleteLine();
        updateRideTitle();

        // Runs before updateCalories, which can change the calorie container's visibility again
        // for detailed activities.
        updateStatVisibility(activity);
        movingTimeStat.setMovingTime(activity.getMovingTime());
        elevationGainStat.setElevationGain(activity.getElevationGain());

        updateSocialBar();

        // we only have the calories on the ActivityDetail object.  So we have to have that loaded before we can
        // know the calories.
        if (ResourceState.DETAIL.equals(activity.getResourceState())) {
            // Chooses and shows the achievement banner; the segment and best-effort arrays it
            // reads are only expected on the detailed activity.
            showHighlight(activity);

            // Ride types show average speed, and other types get distance divided by moving time
            // passed as the pace value.
            if (activity.isRideType()) {
                speedPaceStat.setAverageSpeed(activity.getAverageSpeed());
            } else {
                speedPaceStat.setAveragePace(activity.getDistance() / activity.getMovingTime());
            }
            updateCalories();

            // The polyline may not be populated yet. If it isn't, we just don't enable the map click.
            if (!TextUtils.isEmpty(activity.getSummaryPolyline())) {
                enableMapClick();
            }

            // have the layout recompute things on the next cycle
            waitForLayout();
        }
    }

    /**
     * Manual activities hide elevation and calories, and keep the distance/speed group only when
     * the distance is positive. For example, a manual activity with distance 0.0 hides that group,
     * while one with 5000.0 keeps it. Non-manual activities show everything.
     */
    private void updateStatVisibility(Activity displayedActivity) {
        int detailsVisible = View.VISIBLE;
        int speedVisible = View.VISIBLE;
        if (displayedActivity.isManualActivity()) {
            detailsVisible = View.GONE;
            speedVisible = displayedActivity.getDistance() <= 0.0 ? View.GONE : View.VISIBLE;
            // Manual activities lose the speed/pace click and its selected-state background; other
            // activities get both back, because the same view is reused across calls.
            speedPaceStat.setOnClickListener(null);
            speedPaceStat.setBackgroundDrawable(null);
        } else {
            speedPaceStat.setOnClickListener(new ActivityAltClickListener(ActivitySummaryFragment.this));
            speedPaceStat.setBackgroundResource(R.drawable.white_when_selected);
        }

        // Elevation and calorie views follow detailsVisible, while the speed container and the
        // distance stat follow speedVisible.
        elevationDivider.setVisibility(detailsVisible);
        elevationGainStat.setVisibility(detailsVisible);
        calorieContainer.setVisibility(detailsVisible);
        calorieSeparator.setVisibility(detailsVisible);

        speedElevCalContainer.setVisibility(speedVisible);
        distanceDivider.setVisibility(speedVisible);
        distanceStat.setVisibility(speedVisible);
    }

    /**
     * Fills in the kudos, comment, related and photo counts and adjusts layout weights so the
     * visible items share the bar's width.
     */
    private void updateSocialBar() {
        // Kudos and comment views are only written when their count is positive; at zero the views
        // keep whatever text they already have.
        if (activity.getKudosCount() > 0) {
            TextView thisView = (TextView) socialBar.findViewById(R.id.activity_summary_fragment_main_social_kudos);
            thisView.setText(DateFormatter.formatNumber(activity.getKudosCount(), 0));
            Drawable kudos;
            // If the current user has given kudos, the count and icon are orange; otherwise the
            // text uses the dark color with the plain icon.
            if (activity.hasKudoed()) {
                thisView.setTextColor(getResources().getColor(R.color.orange));
                kudos = getResources().getDrawable(R.drawable.activity_kudos_orange);
            } else {
                thisView.setTextColor(getResources().getColor(R.color.dark_text));
                kudos = getResources().getDrawable(R.drawable.activity_kudos);
            }
            thisView.setCompoundDrawablesWithIntrinsicBounds(kudos, null, null, null);
        }
        if (activity.getCommentCount() > 0) {
            ((TextView) socialBar.findViewById(R.id.activity_summary_fragment_main_social_comments)).setText(
                    DateFormatter.formatNumber(activity.getCommentCount(), 0));
        }
        // The activity's athlete count minus one; for example, a count of 3 gives 2 related
        // athletes, and a count of 1 gives 0, which hides the related item.
        int related = activity.getAthleteCount() - 1;

        /* If there are no related from the summary, hide the related feature and make the comment/kudos element take
    	   up the entire width */
        if (related <= 0) {
            // With no related item, the comments/kudos block gets weight 1 so it can grow into the
            // freed width.
            socialBar.findViewById(R.id.activity_summary_fragment_main_social_related).setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) socialBar.findViewById(R.id.activity_summary_fragment_main_social_comments_kudos)
                            .getLayoutParams();
            params.weight = 1f;

        } else { // Kick off the related activities loading
            rootView.findViewById(R.id.activity_summary_fragment_main_social_related).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) socialBar.findViewById(R.id.activity_summary_fragment_main_social_comments_kudos)
                            .getLayoutParams();
            // With the related item shown, the comments/kudos block goes back to weight 0, then
            // the related count is written and the load starts.
            params.weight = 0f;
            ((TextView) rootView.findViewById(R.id.activity_summary_fragment_main_related_count))
                    .setText(DateFormatter.formatNumber(related, 0));
            loadRelatedActivities();
        }
        socialBar.findViewById(R.id.activity_summary_fragment_main_social_comments_kudos).setVisibility(View.VISIBLE);


        View photos = rootView.findViewById(R.id.activity_summary_fragment_main_social_photos);
        // Photos are shown only when the count is positive, and the count is printed with
        // Integer.toString instead of the number formatter used for the other counts.
        if (activity.getPhotoCount() > 0) {
            photos.setVisibility(View.VISIBLE);

            // set the photo count
            TextView photoCount = (TextView) rootView.findViewById(R.id.activity_summary_fragment_main_photo_count);
            photoCount.setText(Integer.toString(activity.getPhotoCount()));

            // Photos get weight 1 only when the related item is hidden, so photos and
            // comments/kudos split the freed width.
            if (related <= 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photos.getLayoutParams();
                params.weight = 1f;
            }
        } else {
            photos.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the gateway for related activities, passing the receiver so results it delivers later
     * reach the listener.
     */
    private void loadRelatedActivities() {
        // The target is set before the gateway call, so a result sent to the receiver during or
        // after the call is not missed.
        resultReceiver.setTarget(resultListener);
        RelatedActivities loadedRelatedActivities =
                getStravaApp().getGateway().getRelatedActivities(activity.getActivityId(), resultReceiver);
        // A non-null return is used at once; a null return leaves the face queue as it is until a
        // result arrives.
        if (loadedRelatedActivities != null) {
            updateRelatedAthletes(loadedRelatedActivities);
        }
    }

    /**
     * On the first call, builds the athlete list from the related activities; on later calls, it
     * reuses the existing list and only passes true to the face queue.
     */
    void updateRelatedAthletes(RelatedActivities relatedActivities) {
        boolean updatingFaceQueue = relatedAthletes != null;
        if (!updatingFaceQueue) {
            relatedAthletes = com.google.common.collect.Lists.newArrayList();
            if (relatedActivities != null && relatedActivities.getActivities() != null) {
                for (Activity activity : relatedActivities.getActivities()) {
                    // Skips activities with no athlete, and athletes whose medium profile path
                    // equals that exact literal.
                    if (activity.getAthlete() != null && !"avatar/athlete/medium.png".equals(activity.getAthlete().getProfileMedium())) {
                        // Friends are inserted at the front, so they come first in reverse
                        // encounter order. For example, friend F1, non-friend N, friend F2 gives
                        // [F2, F1, N].
                        if (activity.getAthlete().isFriend()) {
                            relatedAthletes.add(0, activity.getAthlete());
                        } else {
                            relatedAthletes.add(activity.getAthlete());
                        }
                    }
                }
            }
        }

        // The boolean is false on the first build and true on every call after it.
        relatedFaceQueue.updateAthletes(
                relatedAthletes.toArray(new Athlete[relatedAthletes.size()]), updatingFaceQueue);
    }

    private void updateCalories() {
        // the missing-weight prompt is only shown for the logged-in athlete's own, non-manual activities
        boolean activityIsMine = activity.getAthleteId() == getStravaApp().getUser().getAthleteId();

        // A positive calorie value on a non-manual activity shows the stat with its label and
        // units, kept on one line.
        if (activity.getCalories() > 0.0 && !activity.isManualActivity()) {
            caloriesStat.setVisibility(View.VISIBLE);
            caloriesNoWeight.setVisibility(View.GONE);
            calorieSeparator.setVisibility(View.VISIBLE);
            calorieContainer.setVisibility(View.VISIBLE);

            caloriesStat.setStat(DateFormatter.formatNumber(activity.getCalories(), 0),
                    R.string.unit_empty, R.string.unit_caps_calories);

            View view = caloriesStat.findViewById(R.id.stat_label);
            view.setVisibility(View.VISIBLE);

            view = caloriesStat.findViewById(R.id.stat_units);
            view.setVisibility(View.VISIBLE);

            TextView text = (TextView) caloriesStat.findViewById(R.id.stat_value);
            text.setSingleLine(true);

        } else if ((athlete.getWeight() == null || athlete.getWeight() <= 0) && activityIsMine && !activity
                .isManualActivity()) {
            // With no calorie value, a missing or non-positive weight on the user's own non-manual
            // activity shows a prompt with a click listener in place of the number.
            caloriesStat.setVisibility(View.GONE);
            caloriesNoWeight.setVisibility(View.VISIBLE);
            calorieSeparator.setVisibility(View.VISIBLE);
            calorieContainer.setVisibility(View.VISIBLE);
            caloriesNoWeight.setOnClickListener(new ProfileEditFocusClickListener(ActivitySummaryFragment.this));
        } else {
            // Otherwise the whole calorie block is hidden, which covers manual activities in every
            // case.
            caloriesStat.setVisibility(View.GONE);
            caloriesNoWeight.setVisibility(View.GONE);
            calorieContainer.setVisibility(View.GONE);
        }


    }

    /**
     * Adds a new global layout listener each time it is called, and setActivity calls it on each
     * pass with a detailed activity.
     */
    private void waitForLayout() {
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ActivityLayoutListener(ActivitySummaryFragment.this));
    }

    /**
     * Requires a non-null video on the activity, which setActivity checks before calling.
     */
    private void showVideoRoundel() {
        ActivityVideo video = activity.getActivityVideo();
        mapFrame.setBackgroundResource(R.color.panel);
        roundelVignetting.setVisibility(View.VISIBLE);
        videoRoundel.setImageURL(video.getRoundelUrl());
        videoRoundel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when the activity or its athlete is missing, and leaves the avatar badge alone
     * when the athlete has no medium profile image.
     */
    private void updateAthleteLine() {
        if (activity == null || activityAthlete == null) {
            return;
        }

        if (!com.google.common.base.Strings.isNullOrEmpty(activityAthlete.getProfileMedium())) {
            ActivityUtils.setupAvatarBadge(getActivity(), rootView, activityAthlete);
        }

        rideTime.setText(
                getString(R.string.activity_summary_fragment_activity_time_by,
                        DateFormatter.formatDateTime(getResources(), activity.getStartTimestamp()),
                        activityAthlete.getFullname())
        );

    }

    private void enableMapClick() {
        mapFrame.setOnClickListener(new OpenMapClickListener(ActivitySummaryFragment.this));
        mapFrame.setClickable(true);
    }

    /**
     * A null or private activity gets a lock icon on the left of the title; any other activity has
     * all compound drawables removed.
     */
    private void updateRideTitle() {
        if (rideTitle != null) {
            if (activity == null || activity.isPrivate()) {
                rideTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_lock, 0, 0, 0);
                // Converts 5 dp to pixels and truncates the float; for example, a display density
                // of 2.0 gives 10 pixels.
                rideTitle.setCompoundDrawablePadding(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                getResources().getDisplayMetrics()));
            } else {
                rideTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * <p>effortHighlightResults decides which effort to emphasize (and counts the noteworthy efforts), given
     * references to an activity's {@link Activity#getBestEfforts()} and {@link Activity#getSegmentEfforts()}.</p>
     *
     * @param bestEfforts (nullable) an array of "PR" (personal record) efforts
     * @param segmentEfforts (nullable) an array of segment efforts with "KOM" (king of the mountain) and PR ranks.
     * @return a Pair whose first item is the number of efforts noteworthy to the end-user; and whose second item is
     *         the Effort to show as a highlight, or null if no efforts should be shown as a highlight.
     */
    static Pair<Integer, Effort> pickHighlightEffort(Effort[] bestEfforts, Effort[] segmentEfforts) {
        // Segment efforts are scanned first and best efforts second; each scan both counts
        // noteworthy efforts and may replace the current pick.
        int interestingEfforts = 0;
        Effort interestingEffort = null;
        // Ranks of the current pick, where 0 means no rank; a KOM-based pick keeps its PR rank
        // here even when that rank is above 2.
        int bestKomRank = 0;
        int bestPrRank = 0;

        if (segmentEfforts != null) {
            for (Effort effort : segmentEfforts) {
                int komRank = effort.getKOMRank();
                int prRank = effort.getPRRank();

                // Any KOM or PR rank counts, even a PR rank too high to be highlighted; for
                // example, PR rank 5 with no KOM adds to the count but cannot be picked.
                if (komRank > 0 || prRank > 0) {
                    ++interestingEfforts;
                }

                // A KOM replaces a pick with no KOM or with a worse KOM rank. A PR rank of 1 or 2
                // replaces only a pick with an equal KOM rank and a worse or missing PR rank.
                // Trace: A (KOM 0, PR 1) is picked first; B (KOM 3) replaces it; C (KOM 2, PR 5)
                // replaces B. Later, A-like PR-only efforts cannot displace C because their KOM
                // rank 0 differs from 2.
                if ((komRank > 0 || (prRank > 0 && prRank <= 2))
                        && (interestingEffort == null
                        || (komRank != 0 && (bestKomRank == 0 || komRank < bestKomRank))
                        || (komRank == bestKomRank
                        && prRank != 0 && (bestPrRank == 0 || prRank < bestPrRank)))) {
                    interestingEffort = effort;
                    bestKomRank = komRank;
                    bestPrRank = prRank;
                }
            }
        }

        if (bestEfforts != null) {
            for (Effort effort : bestEfforts) {
                int prRank = effort.getPRRank();

                if (prRank > 0) {
                    ++interestingEfforts;
                }

                // Best efforts can only win when no KOM was picked, and on a tie in PR rank the
                // best effort replaces the segment effort because of <=. Continuing the trace
                // above, a best effort with PR 1 adds 1 to the count but is not picked, so the
                // result is (4, C).
                if (prRank > 0 && prRank <= 2
                    /* only when no segment KOM was picked */
                        && bestKomRank == 0
                        && (bestPrRank == 0 || prRank <= bestPrRank)) {
                    interestingEffort = effort;
                    bestPrRank = prRank;
                }
            }
        }

        // The count and the pick are independent: the count can be positive while the pick is
        // null, for example when the only efforts have PR ranks above 2.
        return Pair.create(interestingEfforts, interestingEffort);
    }

    /**
     * Shows the highlight row for the chosen effort with an icon, its name, a first line based on
     * its rank, and an "and n more" line; it hides the row when there is no pick or no rank
     * matches a message.
     */
    private void showHighlight(Activity activity) {
        Pair<Integer, Effort> pair = pickHighlightEffort(activity.getBestEfforts(), activity.getSegmentEfforts());
        Effort effortHighlightInfo = pair.second;

        // Only a non-null pick shows the row; the ActivityRetryClickListener is attached only when
        // the host is ActivityActivity.
        if (effortHighlightInfo != null) {
            setHighlightVisibility(View.VISIBLE);
            if (getActivity() instanceof ActivityActivity) {
                highlightView.setOnClickListener(new ActivityRetryClickListener(ActivitySummaryFragment.this));
            }

            com.google.common.base.Preconditions.checkState(effortHighlightInfo != null,
                    "effortHighlightResults shows " + pair.first + " achievements, but didn't give a best.");

            TextView part1View = (TextView) rootView.findViewById(R.id.activity_summary_fragment_highlight_view_text_1);
            TextView part2View = (TextView) rootView.findViewById(R.id.activity_summary_fragment_highlight_view_text_2);
            TextView part3View = (TextView) rootView.findViewById(R.id.activity_summary_fragment_highlight_view_text_3);
            ImageView iconView = (ImageView) rootView.findViewById(R.id.activity_summary_fragment_highlight_icon);
            iconView.setImageResource(getAchievementIcon(effortHighlightInfo));
            iconView.setVisibility(View.VISIBLE);


            part2View.setText(effortHighlightInfo.getDisplayName(getResources()));

            // The picked effort is excluded from the count; for example, 4 noteworthy efforts give
            // "and 3 more" through the quantity string with 3. A count of 1 hides this line.
            if (pair.first.intValue() > 1) {
                part3View.setVisibility(View.VISIBLE);
                int otherCount = pair.first.intValue() - 1;
                part3View.setText(getResources().getQuantityString(R.plurals
                        .activity_summary_fragment_and_n_more_achievements, otherCount, otherCount));
            } else {
                part3View.setVisibility(View.GONE);
            }

            // KOM rank 1 on a ride uses the KOM title when the athlete is unknown or has sex "M"
            // and the QOM title otherwise; non-ride types use the CR title.
            if (effortHighlightInfo.getKOMRank() == 1) {
                if (activity.getActivityType().isRideType()) {
                    if (activityAthlete == null || "M".equals(activityAthlete.getSex())) {
                        part1View.setText(R.string.activity_summary_fragment_highlight_kom_title);
                    } else {
                        part1View.setText(R.string.activity_summary_fragment_highlight_qom_title);
                    }
                } else {
                    part1View.setText(R.string.activity_summary_fragment_highlight_cr_title);
                }
            } else if (effortHighlightInfo.getKOMRank() > 1 && effortHighlightInfo.getKOMRank() <= 10) {
                // Ranks 2 to 10 index the numeric ordinal array at rank minus one; for example,
                // KOM rank 3 reads index 2. The same rule is applied to PR ranks below.
                CharSequence nth = getResources().getTextArray(R.array.nth_place_numeric)[
                        effortHighlightInfo.getKOMRank() - 1];
                part1View.setText(getResources().getString(R.string.activity_summary_fragment_highlight_kom_nth_title,
                        nth));
            } else if (effortHighlightInfo.getPRRank() == 1) {
                part1View.setText(R.string.activity_summary_fragment_highlight_pr_title);
            } else if (effortHighlightInfo.getPRRank() > 1 && effortHighlightInfo.getPRRank() <= 10) {
                // Only reached when the KOM rank is 0 or above 10; a pick with KOM rank 15 and PR
                // rank 2 gets this PR title.
                CharSequence nth = getResources().getTextArray(R.array.nth_place_numeric)[
                        effortHighlightInfo.getPRRank() - 1];
                part1View.setText(getResources().getString(R.string.activity_summary_fragment_highlight_pr_nth_title,
                    nth));
            } else {
                // A pick whose ranks match none of the cases above, for example KOM rank 15 with
                // PR rank 0, is logged and the row is hidden.
                AppLog.warn("ActivitySummaryFragment", "We had highlight efforts, but found no appropriate message to " +
                        "show. KOM Rank was " + effortHighlightInfo.getKOMRank() + ", PR Rank was " + effortHighlightInfo.getPRRank());
                // while this is not ideal, it's better than crashing
                setHighlightVisibility(View.GONE);
            }
        } else {
            setHighlightVisibility(View.GONE);
        }
    }

    /**
     * Each KOM rank from 1 to 10 gets its own drawable; otherwise PR ranks 1 to 3 get PR
     * drawables, and anything else falls through to the empty drawable.
     */
    static int getAchievementIcon(Effort effort) {
        switch (effort.getKOMRank()) {
            case 1:
                return R.drawable.activity_summary_fragment_achievement_1;
            case 2:
                return R.drawable.activity_summary_fragment_achievement_2;
            case 3:
                return R.drawable.activity_summary_fragment_achievement_3;
            case 4:
                return R.drawable.activity_summary_fragment_achievement_4;
            case 5:
                return R.drawable.activity_summary_fragment_achievement_5;
            case 6:
                return R.drawable.activity_summary_fragment_achievement_6;
            case 7:
                return R.drawable.activity_summary_fragment_achievement_7;
            case 8:
                return R.drawable.activity_summary_fragment_achievement_8;
            case 9:
                return R.drawable.activity_summary_fragment_achievement_9;
            case 10:
                return R.drawable.activity_summary_fragment_achievement_10;
            // KOM rank 0 or above 10 falls to the PR ranks; for example, KOM 12 with PR 2 returns
            // the PR 2 icon.
            default:
                switch (effort.getPRRank()) {
                    case 1:
                        return R.drawable.activity_summary_fragment_achievement_pr_1;
                    case 2:
                        return R.drawable.activity_summary_fragment_achievement_pr_2;
                    case 3:
                        return R.drawable.activity_summary_fragment_achievement_pr_3;

                }
        }
        // Reached when the KOM rank is outside 1 to 10 and the PR rank is outside 1 to 3, because
        // the inner switch has no default.
        return R.drawable.empty; // no icon for other ranks
    }
}
