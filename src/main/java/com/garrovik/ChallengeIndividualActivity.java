/*
 * Displays one challenge on an Android screen: a header, the participation state, an HTML summary
 * for challenges that haven't started, and two leaderboards (all participants and people the user
 * follows) once the challenge has started. onResume attaches listener objects to five result
 * receivers and asks the gateway for the challenge and the participating friends. Whatever the
 * gateway returns right away is bound at once, and later results arrive through the receivers'
 * listeners. bindChallenge is the central refresh path: it rebuilds the header, participation
 * block, visibilities and day counter, then requests leaderboards that are rendered by
 * bindLeaderboard. onPause clears the receivers' targets, and every view field is looked up in
 * onCreate, so the lifecycle order matters.
 */
package com.garrovik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.Challenge;
import com.garrovik.data.Challenge.ChallengeType;
import com.garrovik.data.Challenge.LeaderboardEntry;
import com.garrovik.data.ChallengeLeaderboard;
import com.garrovik.data.ChallengeLeaderboard.ChallengeLeaderboardEntry;
import com.garrovik.data.ChallengeParticipants;
import com.garrovik.data.ResourceState;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.data.UnitSystem;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.ChallengeItemView;
import com.garrovik.ui.ChallengeParticipationButton;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.FaceQueueView;
import com.garrovik.ui.FilteredShareActionProvider;
import com.garrovik.ui.MenuItemVisibility;
import com.garrovik.ui.StravaTabGroup;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.ChallengeDialogs;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.FileUtils;
import com.garrovik.util.FormatStyle;
import com.garrovik.util.Precision;
import com.garrovik.util.RankFormatter;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity for a single challenge; the extra "challengeId" must be a non-negative int or onCreate
 * throws before any view is set up.
 */
public class ChallengeIndividualActivity extends BaseActivity {

    // Result Listeners
    private final ResultListener participantsResultListener = new ChallengeParticipantsLoaderCallback(this);
    /**
     * Attached to joinReceiver, so results from the join button and the leave dialog both go to
     * this listener.
     */
    private final ResultListener refreshListener = new ChallengeRefreshCallback(this);
    private final ResultListener challengeListener = new ChallengeLoaderCallback(this);
    /**
     * The boolean passed to the leaderboard callback marks which board it feeds: false here for
     * the overall board, true below for the following board.
     */
    private final ResultListener overallLeaderboardListener = new ChallengeLeaderboardLoaderCallback(this, false);
    private final ResultListener followingLeaderboardListener = new ChallengeLeaderboardLoaderCallback(this, true);

    // Constants
    private static final String LTAG = "ChallengeIndividualActivity";
    /**
     * Challenge dimension value that, together with a "run" activity type, switches the
     * leaderboard to a pace column plus a distance column.
     */
    private static final String DIMENSION_DISTANCE_WITH_AVERAGE_SPEED = "distance_with_average_speed";
    /**
     * Page size for the overall leaderboard request; bindLeaderboard also uses it as the result
     * index at which a filler row may go in.
     */
    private static final int LEADERBOARD_PAGE_SIZE = 10;

    // UI Elements
    private ChallengeParticipationButton participationButton;
    /**
     * Package-private, unlike most view fields here.
     */
    DialogPanel errorDialogPanel;
    Button viewDetailsButton;
    private RemoteImageView logoView;
    private View pendingHeaderView;
    private TextView dateRangeView;
    private TextView summaryView;
    private TextView summaryDetailTitleView;
    private TextView summaryDetailTeaserView;
    /**
     * This {@link android.webkit.WebView} loads the contents of challenge's {@link com.garrovik.data.Challenge#getMobileDescription()}
     */
    private WebView summaryDetailWebView;
    private View summaryProgressView;
    private FrameLayout activeChallengeContainer;
    private FrameLayout leaderboardContainer;
    private TextView relativeDaysLabelView;
    private TextView relativeDaysValueView;
    private TextView participantCountView;
    private FaceQueueView faceQueueView;
    private View participantContainer;
    private TextView rankValueView;
    ViewGroup overallLeaderboardView;
    ViewGroup followingLeaderboardView;
    /** A {@link android.widget.TableLayout} for displaying the leaderboard data */
    private TableLayout overallLeaderboardTable;
    private TableLayout followingLeaderboardTable;

    private MenuItem leaveMenuItem;
    private StravaTabGroup leaderboardTabs;
    private TextView totalDimensionTextView;
    private TextView totalDimensionValueView;
    private View totalDimensionContainer;

    // The data to bind
    private boolean detailsShown;
    /**
     * Last non-null challenge passed to bindChallenge; a null result never replaces it, so older
     * data stays on screen.
     */
    Challenge challenge;
    private ChallengeParticipants participants;
    /**
     * All five receivers share the Handler created in onCreate; their targets are set in onResume
     * and cleared in onPause.
     */
    private DetachableResultReceiver challengeReceiver;
    private DetachableResultReceiver joinReceiver;
    private DetachableResultReceiver friendsReceiver;
    private DetachableResultReceiver followingReceiver;
    private DetachableResultReceiver overallReceiver;
    private View.OnClickListener participantClickListener;
    private View rankContainer;
    private View participantDividerView;

    // Utility objects
    private Handler handler;
    /**
     * Read from the launching intent; every gateway request and the terms screen use this id.
     */
    private int challengeId;
    /**
     * Refreshed in onResume after bindChallenge has already run, so the first bind in a resume
     * uses the value from before.
     */
    private boolean isStandardUnits;
    /**
     * Compared with each leaderboard entry's athlete id to bold the current user's row.
     */
    private int currentAthleteId;
    /**
     * Built in onCreate from the configuration locale: "MMM" gives an abbreviated month name and
     * "d" a day without zero padding.
     */
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat dayFormat;
    private LayoutInflater inflater;

    /**
     * Static, so one loaded template is shared by every instance of this activity in the process.
     */
    private static String htmlTemplate;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is missing, which the check below rejects.
        challengeId = getIntent().getIntExtra("challengeId", -1);
        if (challengeId < 0) {
            throw new IllegalArgumentException("challengeId not provided, required");
        }
        // Kept for createRow, which inflates one table row per leaderboard entry.
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.challenge_individual);
        getSupportActionBar().setTitle(R.string.challenge_individual_activity_title);

        // Find all of the views
        participationButton = (ChallengeParticipationButton) findViewById(R.id.challenge_individual_participation_button);
        errorDialogPanel = (DialogPanel) findViewById(R.id.challenge_individual_error_dialog);
        logoView = (RemoteImageView)findViewById(R.id.challenge_individual_pending_header_logo);
        viewDetailsButton = (Button)findViewById(R.id.challenge_individual_view_details_button);
        summaryProgressView = findViewById(R.id.challenge_individual_summary_progress);
        relativeDaysLabelView = (TextView)findViewById(R.id.challenge_individual_relative_days_text);
        relativeDaysValueView = (TextView)findViewById(R.id.challenge_individual_relative_days_value);
        participantCountView = (TextView)findViewById(R.id.challenge_individual_participant_count);
        faceQueueView = (FaceQueueView)findViewById(R.id.challenge_individual_facequeue);
        leaderboardTabs = (StravaTabGroup)findViewById(R.id.challenge_individual_leaderboard_tabs);
        // Tab changes go to ChallengeTabListener, which gets this activity.
        leaderboardTabs.setOnCheckedChangeListener(new ChallengeTabListener(this));

        // Receivers for challenge, join, friends and leaderboard results
        handler = new Handler();
        challengeReceiver = new DetachableResultReceiver(handler);
        joinReceiver = new DetachableResultReceiver(handler);
        friendsReceiver = new DetachableResultReceiver(handler);
        followingReceiver = new DetachableResultReceiver(handler);
        overallReceiver = new DetachableResultReceiver(handler);
        participantContainer = findViewById(R.id.challenge_individual_participant_container);
        rankContainer = findViewById(R.id.challenge_individual_rank_container);
        rankValueView = (TextView)findViewById(R.id.challenge_individual_rank_value);
        participantDividerView = findViewById(R.id.challenge_individual_participant_divider);
        summaryDetailWebView = (WebView)findViewById(R.id.challenge_individual_summary_detail_view);
        // The WebView's client gets this activity.
        summaryDetailWebView.setWebViewClient(new DetailWebViewClient(this));
        dateRangeView = (TextView)findViewById(R.id.challenge_individual_pending_header_date_range);
        summaryView = (TextView)findViewById(R.id.challenge_individual_pending_header_summary_text);
        totalDimensionContainer = findViewById(R.id.challenge_individual_total_dimension_container);
        totalDimensionTextView = (TextView)findViewById(R.id.challenge_individual_total_dimension_text);
        totalDimensionValueView = (TextView)findViewById(R.id.challenge_individual_total_dimension_value);
        summaryDetailTitleView = (TextView)findViewById(R.id.challenge_individual_summary_detail_title);
        summaryDetailTeaserView = (TextView)findViewById(R.id.challenge_individual_summary_detail_teaser);
        pendingHeaderView = findViewById(R.id.challenge_individual_pending_challenge_header);
        activeChallengeContainer = (FrameLayout)findViewById(R.id.challenge_individual_active_challenge_container);
        leaderboardContainer = (FrameLayout)findViewById(R.id.challenge_individual_leaderboard_container);
        overallLeaderboardView = (ViewGroup)findViewById(R.id.challenge_individual_overall_leaderboard);
        overallLeaderboardTable = (TableLayout)findViewById(R.id.challenge_individual_overall_leaderboard_table);
        followingLeaderboardView = (ViewGroup)findViewById(R.id.challenge_individual_following_leaderboard);
        followingLeaderboardTable = (TableLayout)findViewById(R.id.challenge_individual_following_leaderboard_table);
        participantClickListener = new ChallengeParticipantClickListener(this);

        Locale locale = getResources().getConfiguration().locale;
        monthFormat = new SimpleDateFormat("MMM", locale);
        dayFormat = new SimpleDateFormat("d", locale);

        // Loads the static template early so updateSummary can reuse it.
        getHtmlTemplate();

        currentAthleteId = this.getStravaApp().getUser().getAthleteId();

        // Starts false, so the pending summary views stay hidden until showDetails runs.
        detailsShown = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached before any request is made, so a result that comes back quickly
        // has a target.
        challengeReceiver.setTarget(challengeListener);
        joinReceiver.setTarget(refreshListener);
        friendsReceiver.setTarget(participantsResultListener);
        followingReceiver.setTarget(followingLeaderboardListener);
        overallReceiver.setTarget(overallLeaderboardListener);
        // The gateway's return value is bound directly; bindChallenge ignores null, and later
        // results come through challengeReceiver.
        bindChallenge(getStravaApp().getGateway().getChallenge(challengeId, challengeReceiver, true));

        final ChallengeParticipants participants = getStravaApp().getGateway().getChallengeFriends(challengeId, friendsReceiver);
        // Same pattern for participating friends: the returned value is shown now and later
        // results go to participantsResultListener.
        updateParticipants(participants);

        if (challenge != null) {
            // The summary spinner shows while a challenge that isn't underway has not reached
            // DETAIL state; bindLeaderboard or showDetails hides it again.
            if (challenge.getResourceState() != ResourceState.DETAIL && !challenge.isUnderway()) {
                summaryProgressView.setVisibility(View.VISIBLE);
            }
        }

        isStandardUnits = StravaPreference.isStandardUnits();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the listeners set in onResume so results aren't handed to them while the
        // activity is paused.
        challengeReceiver.clearTarget();
        joinReceiver.clearTarget();
        friendsReceiver.clearTarget();
        followingReceiver.clearTarget();
        overallReceiver.clearTarget();
    }

    @SuppressWarnings("unchecked")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Share and Facebook items are looked up from the menu built by the superclass and may be
        // absent, which is why they are null-checked.
        MenuItem itemMenuShare = menu.findItem(R.id.itemMenuShare);
        MenuItem itemMenuFacebook = menu.findItem(R.id.itemMenuFacebook);
        // With no challenge loaded there is nothing to share, so both items are disabled in the
        // else branch.
        if (challenge != null) {
            if (itemMenuShare != null) {
                MenuItemVisibility.setItemEnabledState(itemMenuShare, true);
            	FilteredShareActionProvider provider = (FilteredShareActionProvider)itemMenuShare.getActionProvider();
            	provider.setOnShareTargetSelectedListener(new ChallengeShareTargetListener(this));
            	// The share intent is built from the current challenge; menu creation is the only
            	// place it is set.
            	provider.setShareIntent(ActivityUtils.createShareChallengeIntent(getResources(), challenge, false));
            }

            StravaApplication application = (StravaApplication)getApplicationContext();
            String facebookPackageName = getString(R.string.facebook_package_name);
			// The Facebook item is enabled only when it exists and the package named by the string
			// resource is installed on the device.
			if (itemMenuFacebook != null && application.isPackageInstalled(facebookPackageName)) {
                MenuItemVisibility.setItemEnabledState(itemMenuFacebook, true);

                Intent facebookIntent = ActivityUtils.createShareChallengeIntent(getResources(), challenge, false);
                // Restricting the share intent to that package sends it straight to that app
                // instead of showing a chooser.
                facebookIntent.setPackage(facebookPackageName);
	            itemMenuFacebook.setOnMenuItemClickListener(new ChallengeMenuItemListener(this, facebookIntent));
	        } else {
                MenuItemVisibility.setItemEnabledState(itemMenuFacebook, false);
	        }
        } else {
            MenuItemVisibility.setItemEnabledState(itemMenuShare, false);
            MenuItemVisibility.setItemEnabledState(itemMenuFacebook, false);
        }

        // Only add and modify the leave menu if the user is logged in
        if (getStravaApp().isLoggedIn()) {
            getSupportMenuInflater().inflate(R.menu.challenge_additions, menu);
            // Kept in a field so bindChallenge can switch its visibility when later challenge data
            // changes the joined state.
            leaveMenuItem = menu.findItem(R.id.itemMenuLeaveChallenge);
            if (challenge != null && challenge.hasJoined()) {
                leaveMenuItem.setVisible(true);
            } else {
                leaveMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.itemMenuLeaveChallenge:
            // The leave dialog reports through joinReceiver, so its outcome reaches
            // refreshListener just like a join.
            Dialog leaveDialog = ChallengeDialogs.createLeaveDialog(this, challengeId, joinReceiver);
            leaveDialog.show();
            break;
        }

        // Every item, including the leave item, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    final void showJoinDialog() {
        // Does nothing unless the loaded challenge says the user has joined; only then is the
        // dialog shown and the join tracked with source "challenge page".
        if (challenge.hasJoined()) {
            createJoinedDialog().show();
            trackEvent(TrackingEvent.JOIN_CHALLENGE, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "challenge page"));
        }
    }

    /**
     * Opens the terms screen for the same challenge id; the View parameter is unused in the body.
     */
    public void onViewDetails(View view) {
        Intent intent = new Intent(this, ChallengeTermsActivity.class);
        intent.putExtra("challengeId", challengeId);
        startActivity(intent);
    }

    void updateParticipants(ChallengeParticipants participants) {
        // A null argument always gets applied, while a non-null one that equals the current
        // participants is skipped to avoid rebinding the face queue.
        if (participants == null || !participants.equals(this.participants)) {
            this.participants = participants;

            // Null or an empty athlete array hides the face queue and clears it with an empty
            // array.
            if (this.participants == null || this.participants.getAthletes().length == 0) {
                faceQueueView.setVisibility(View.GONE);
                faceQueueView.updateAthletes(new Athlete[0], true);
            } else {
                faceQueueView.setVisibility(View.VISIBLE);
                faceQueueView.setAthletes(this.participants.getAthletes());
            }
        }
    }


    /**
     * Null input is ignored, so a gateway call that has nothing cached leaves the screen as it
     * was.
     */
    void bindChallenge(Challenge challenge) {
        if (challenge != null) {
            this.challenge = challenge;
            // Header, participation and visibilities are updated before the text fields;
            // updateParticipation may call updateSummary, which needs the new challenge already
            // stored.
            updateHeader();
            updateParticipation();
            updateVisibilities();
            summaryView.setText(formatChallengeGoal(this.challenge));

            dateRangeView.setText(formatDateRange(this.challenge));

            // leaveMenuItem stays null until the options menu is created while logged in, hence
            // the check.
            if (this.leaveMenuItem != null) {
                if (this.challenge.hasJoined()) {
                    this.leaveMenuItem.setVisible(true);
                } else {
                    this.leaveMenuItem.setVisible(false);
                }
            }


            updateDaysText();
            // Requests leaderboards on each bind, but only for a started challenge.
            updateLeaderboards();

        }
    }

    private void updateDaysText() {

        // A negative days-until-end means the challenge is over, and the end date is shown in the
        // default locale's MEDIUM date style.
        if (challenge.getDaysUntilEnd() < 0) { // Challenge is over, show date
            String endDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(challenge.getEndDateAsDate());
            relativeDaysValueView.setText(endDate);
            relativeDaysLabelView.setText(getResources().getString(R.string.challenge_individual_date_ended));
        } else {
            int remainingDays;
            // An underway challenge counts down to its end, otherwise to its start; for example 5
            // days until end while underway gives the plural string for 5 and the "days remain"
            // label.
            if (challenge.isUnderway()) {
                remainingDays = challenge.getDaysUntilEnd();
            } else { // Starts in the future
                remainingDays = challenge.getDaysUntilStart();
            }
            // The count serves both as the plural selector and as the format argument.
            String daysValue = getResources().getQuantityString(R.plurals.challenge_individual_days_from_start_value, remainingDays, remainingDays);
            relativeDaysValueView.setText(daysValue);
            int textResId = challenge.isUnderway() ? R.string.challenge_individual_days_remain : R.string.challenge_individual_days_to_start;
            String remainingDaysText = getResources().getString(textResId);
            relativeDaysLabelView.setText(remainingDaysText);
        }
    }

    private void updateVisibilities() {
        // Only logs; view visibilities are left unchanged when no challenge is set.
        if (challenge == null) {
            com.garrovik.util.AppLog.warn(LTAG, "called updateVisibilitiesBasedOnStatus with a null challenge");
        } else if (challenge.hasStarted()) {
            // Hide the webview
            summaryDetailWebView.setVisibility(View.GONE);
            summaryDetailTitleView.setVisibility(View.GONE);
            summaryDetailTeaserView.setVisibility(View.GONE);
            // Hide details button
            viewDetailsButton.setVisibility(View.GONE);
            // Show leaderboards button
            leaderboardTabs.setVisibility(View.VISIBLE);
        } else { // Pending
            // Show the correct details view
            if (detailsShown) {
                summaryDetailWebView.setVisibility(View.VISIBLE);
                summaryDetailTitleView.setVisibility(View.VISIBLE);
                summaryDetailTeaserView.setVisibility(View.VISIBLE);
            }
            // Show details button
            viewDetailsButton.setVisibility(View.VISIBLE);
            // Hide leaderboards button
            leaderboardTabs.setVisibility(View.GONE);
        }
    }

    private void updateLeaderboards() {
        if (challenge == null) {
            com.garrovik.util.AppLog.warn(LTAG, "Tried to display leaderboards without a challenge object");
        } else if (challenge.hasStarted()) {
            // Following Leaderboard
            final ChallengeLeaderboard followingLeaderboard = getStravaApp().getGateway().getChallengeLeaderboard(challengeId, true, 100, 1, followingReceiver);
            if (followingLeaderboard != null) {
                bindLeaderboard(followingLeaderboard, true);
            }
            // Overall Leaderboard
            final ChallengeLeaderboard overallLeaderboard = getStravaApp().getGateway().getChallengeLeaderboard(challengeId, false, LEADERBOARD_PAGE_SIZE, 1, overallReceiver);
            if (overallLeaderboard != null) {
                bindLeaderboard(overallLeaderboard, false);
            }

            // Makes the container visible even when neither board was returned yet.
            if (leaderboardContainer.getVisibility() != View.VISIBLE) {
                leaderboardContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    void bindLeaderboard(ChallengeLeaderboard leaderboard, boolean following) {
        // The container is shown and the summary spinner hidden before the formatter lookup, so
        // these two changes remain even if that lookup fails and the method returns.
        leaderboardContainer.setVisibility(View.VISIBLE);
        summaryProgressView.setVisibility(View.GONE);
        UnitSystem unitSystem = challenge.getUnitSystem();
        UnitFormatter formatter = null;
        try {
            formatter = UnitFormatterFactory.getFormatter(this, challenge.getDimensionUnitType(), unitSystem);
        } catch (StravaUnitTypeException e) {
            com.garrovik.util.AppLog.error(LTAG, "Exception thrown getting formatter for " + challenge, e);
            return;
        }
        // The flag selects which view group and table are rebuilt; the other board is left
        // untouched.
        ViewGroup containerView = following ? followingLeaderboardView : overallLeaderboardView;
        TableLayout table = following ? followingLeaderboardTable : overallLeaderboardTable;
        if (!following) {
            // The overall board has no profile column: this hides its header cell, and createRow
            // hides the image in each overall row.
            View rowsHeader = table.findViewById(R.id.challenge_leaderboard_header_row_profile);
            rowsHeader.setVisibility(View.GONE);
        }
        // Hide progress bar
        containerView.findViewById(R.id.challenge_individual_leaderboard_progress).setVisibility(View.GONE);
        // Get rid of rows from previous binds
        int rowCount = table.getChildCount();
        if (rowCount > 1) {
            // Remove the actual rows, keep the header
            table.removeViewsInLayout(1, rowCount - 1);
        }

        if (leaderboard.getResults().length == 0) {
            // An empty board shows the empty-state view in place of the table.
            View emptyText = containerView.findViewById(R.id.challenge_individual_empty_leaderboard);
            if (emptyText == null) {
                // On the first empty bind the stub is inflated and shown; later binds find the
                // inflated view by id and only make it visible again.
                View empty = ((ViewStub)containerView.findViewById(R.id.stub_challenge_individual_empty_leaderboard)).inflate();
                empty.setVisibility(View.VISIBLE);
                // Only the following board gets its own heading and copy; the overall board keeps
                // the texts from the inflated layout.
                if (following) {
                    TextView emptyHeading = (TextView)empty.findViewById(R.id.challenge_individual_empty_leaderboard_title);
                    emptyHeading.setText(R.string.challenge_individual_empty_leaderboard_title_following);
                    TextView emptyCopy = (TextView)empty.findViewById(R.id.challenge_individual_empty_leaderboard_copy);
                    emptyCopy.setText(R.string.challenge_individual_empty_leaderboard_copy_following);
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            table.setVisibility(View.GONE);
        } else {
            // With results present, any empty-state view left from an earlier empty bind is
            // hidden.
            View emptyText = containerView.findViewById(R.id.challenge_individual_empty_leaderboard);
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
            table.setVisibility(View.VISIBLE);

            // Sets up the header columns and reports whether rows need a pace column.
            boolean isPace = bindLeaderboardHeader(formatter, table);

            // Counts filler rows added so far so the stripe parity of later rows accounts for
            // them.
            int bufferRowCount = 0;
            ChallengeLeaderboardEntry[] results = leaderboard.getResults();
            for (int i = 0; i < results.length; i++) {
                ChallengeLeaderboardEntry entry = results[i];
                // The overall board is fetched with a page size of LEADERBOARD_PAGE_SIZE, so an entry
                // at that index is an extra result past the first page. When that entry's overall rank
                // is above 101, a filler row showing row_buffer in every column goes in before it. The pace
                // column is filled only when isPace is set, and the profile URL is empty.
                if (!following && i == LEADERBOARD_PAGE_SIZE && entry.getOverallRank() > 101) {
                    final String buffer = getString(R.string.row_buffer);
                    table.addView(createRow(false, buffer, buffer, buffer, isPace ? buffer : null, "", false,
                        (i + bufferRowCount) % 2 == 0));
                    bufferRowCount++;
                }
                // Data rows get their own index and the filler count, so parity stays correct
                // after a filler.
                table.addView(createLeaderboardRow(following, formatter, isPace, bufferRowCount, i, entry));
            }
        }
    }

    private boolean bindLeaderboardHeader(UnitFormatter formatter, TableLayout table) {
        // Pace mode needs the dimension to match the constant exactly and the activity type to be
        // "run" in any letter case.
        boolean isPace = challenge.getDimension().equals(DIMENSION_DISTANCE_WITH_AVERAGE_SPEED) && challenge.getActivityType().equalsIgnoreCase("run");
        View header = table.findViewById(R.id.challenge_leaderboard_header_row);
        // The header row is made visible on every non-empty bind.
        header.setVisibility(View.VISIBLE);
        if (isPace) {
            // In pace mode column one holds the pace heading and column two the formatter's
            // heading, which is made visible here.
            TextView paceHeader = (TextView)table.findViewById(R.id.challenge_leaderboard_header_row_data_one);
            paceHeader.setText(R.string.challenge_individual_pace_header);
            TextView distanceHeader = (TextView)table.findViewById(R.id.challenge_leaderboard_header_row_data_two);
            distanceHeader.setText(formatter.getHeaderName());
            distanceHeader.setVisibility(View.VISIBLE);
        } else {
            // Otherwise only column one is set, with the formatter's heading.
            TextView dataHeader = (TextView)table.findViewById(R.id.challenge_leaderboard_header_row_data_one);
            dataHeader.setText(formatter.getHeaderName());
        }
        return isPace;
    }

    private TableRow createLeaderboardRow(boolean following, UnitFormatter formatter, boolean isPace, int bufferRowCount,
            int i, ChallengeLeaderboardEntry entry) {
        String name = entry.getAthleteName();
        // Rank is the entry's overall rank formatted with zero decimal places.
        String rank = DateFormatter.formatNumber(entry.getOverallRank(), 0);
        String data1;
        String data2 = null;
        if (isPace) {
            Double velocity = entry.getVelocity();
            // A missing velocity leaves the pace cell blank instead of formatting it.
            if (velocity == null || !challenge.getDimension().equals(DIMENSION_DISTANCE_WITH_AVERAGE_SPEED)) {
                data1 = "";
            } else {
                // Pace is formatted from velocity using the unit preference read in onResume.
                data1 = DateFormatter.formatPace(velocity, isStandardUnits, getResources());
            }
            // Cumulative challenges show totals as integers, others with DECIMAL_FLOOR precision;
            // in pace mode the total goes to column two, otherwise to column one.
            data2 = challenge.isCumulative() ? formatter.formatValueWithUnit(entry.getTotalDimension(), Precision.INTEGRAL, FormatStyle.SHORT)
                    : formatter.formatValueWithUnit(entry.getTotalDimension(), Precision.DECIMAL_FLOOR, FormatStyle.SHORT);
        } else {
            data1 = challenge.isCumulative() ? formatter.formatValueWithUnit(entry.getTotalDimension(), Precision.INTEGRAL, FormatStyle.SHORT)
                    : formatter.formatValueWithUnit(entry.getTotalDimension(), Precision.DECIMAL_FLOOR, FormatStyle.SHORT);
        }
        String profileUrl = entry.getAthleteProfile();
        Integer athleteId = entry.getAthleteId();
        // The row is bolded when the entry's athlete id equals the logged-in athlete's id.
        TableRow row = createRow(following, name, rank, data1, data2, profileUrl, entry.getAthleteId() == currentAthleteId,
            (i + bufferRowCount) % 2 == 0);
        // The athlete id is stored as the row tag, and the shared participantClickListener gets
        // the clicked row.
        row.setTag(athleteId);
        row.setOnClickListener(participantClickListener);
        return row;
    }

    /**
     * Create a row used in the leaderboard {@link android.widget.TableLayout}
     *
     * @param following Whether or not data is for the following leaderboard
     * @param name The name of the athlete
     * @param rank The athlete's position on the leaderboard
     * @param data1 The data to be shown in the first data column
     * @param data2 The data to be shown in the second data column; may be null
     * @param profileUrl The profile url of the athlete
     * @param isCurrentAthlete Whether or not this athlete is the current athlete
     * @param odd Selects the striped background; true applies the even-row background
     * @return A {@link android.widget.TableRow} representing a row in the leaderboard table
     */
    private TableRow createRow(boolean following, String name, String rank, String data1, String data2, final String profileUrl, boolean isCurrentAthlete, boolean odd) {
        // Inflated with no parent; the caller adds the row to the table.
        TableRow row = (TableRow)inflater.inflate(R.layout.challenge_leaderboard_row, null);
        row.setBackgroundResource(odd ? R.drawable.selectable_table_even_bg : R.drawable.selectable_table_odd_bg);
        TextView rankTextView = (TextView)row.findViewById(R.id.challenge_leaderboard_row_rank);
        TextView nameTextView = (TextView)row.findViewById(R.id.challenge_leaderboard_row_name);
        TextView data1TextView = (TextView)row.findViewById(R.id.challenge_leaderboard_row_data_one);
        TextView data2TextView = (TextView)row.findViewById(R.id.challenge_leaderboard_row_data_two);
        RemoteImageView profileView = (RemoteImageView)row.findViewById(R.id.challenge_leaderboard_row_profile);
        // Profile images load only on the following board and only for a non-empty URL; overall
        // rows hide the image view.
        if (following) {
            if (!TextUtils.isEmpty(profileUrl)) {
                profileView.setImageURL(profileUrl);
            }
        } else {
            profileView.setVisibility(View.GONE);
        }
        nameTextView.setText(name);
        rankTextView.setText(rank);
        data1TextView.setText(data1);
        // The second data column is made visible only when data2 is given; a null data2 leaves it
        // as the layout inflates it.
        if (data2 != null) {
            data2TextView.setVisibility(View.VISIBLE);
            data2TextView.setText(data2);
        }

        // Bold covers name, rank and the first data column; the second column is not bolded.
        if (isCurrentAthlete) {
            nameTextView.setTypeface(null, Typeface.BOLD);
            rankTextView.setTypeface(null, Typeface.BOLD);
            data1TextView.setTypeface(null, Typeface.BOLD);
        }
        return row;
    }


    private void bindTotalDimension() {
        StravaUnitType totalDimensionUnitType;
        // Timed-segment challenges show the attempt count with zero decimals instead of a
        // unit-formatted total.
        if (challenge.getChallengeType() == ChallengeType.TIMED_SEGMENT) {
            totalDimensionValueView.setText(DateFormatter.formatNumber(challenge.getAttemptCount(), 0));
            totalDimensionTextView.setText(getString(R.string.challenge_individual_total_attempt_count));
        } else {
            try {
                totalDimensionUnitType = challenge.getDimensionUnitType();
                UnitFormatter formatter = UnitFormatterFactory.getFormatter(this, totalDimensionUnitType, challenge.getUnitSystem());
                // The total is always formatted as an integer, unlike leaderboard rows, which use
                // DECIMAL_FLOOR for non-cumulative challenges.
                String result = formatter.formatValueWithUnit(challenge.getTotalDimension(), Precision.INTEGRAL, FormatStyle.SHORT);
                totalDimensionValueView.setText(result);

                // The label follows the unit type; any type other than time, distance or elevation
                // is logged and gets an empty label.
                switch (totalDimensionUnitType) {
                    case TIME:
                        totalDimensionTextView.setText(R.string.challenge_individual_total_participant_time_label);
                        break;
                   case DISTANCE:
                        totalDimensionTextView.setText(R.string.challenge_individual_total_participant_distance_label);
                        break;
                   case ELEVATION:
                       totalDimensionTextView.setText(R.string.challenge_individual_total_participant_elevation_label);
                       break;
                   default:
                       AppLog.verbose(LTAG, "No total dimension label found for " + totalDimensionUnitType);
                       totalDimensionTextView.setText("");
                       break;
                }
            } catch (StravaUnitTypeException e) {
                // If no formatter exists the value and label views keep whatever they showed
                // before.
                com.garrovik.util.AppLog.error(LTAG, "Failed to retrieve formatter for challengeId: " + challengeId, e);
            }
        }

    }

    final void updateParticipation() {
        if (challenge != null) {
            // Set visibilities based on start/join states
            participationButton.setChallenge(challenge, joinReceiver);
            // Rank and total are shown only for a joined challenge whose start is today or earlier
            // (days until start <= 0).
            if (challenge.hasJoined() && challenge.getDaysUntilStart() <= 0) {
                // Hide the participations telling people who have joined. Show the rank.
                participantContainer.setVisibility(View.GONE);
                String value = "";
                try {
                    // The formatter returned for RANK is cast to RankFormatter to format the rank
                    // against the participant count.
                    UnitFormatter formatter = UnitFormatterFactory.getFormatter(this, StravaUnitType.RANK, this.challenge.getUnitSystem());
                    LeaderboardEntry leaderboardEntry = challenge.getLeaderboardEntry();
                    value = ((RankFormatter)formatter).formatRank(leaderboardEntry.getRank(), challenge.getParticipantCount());
                } catch (StravaUnitTypeException e) {
                    com.garrovik.util.AppLog.error(LTAG, "Failed to format rank", e);
                }
                // If the formatter lookup failed, value is still the empty string, and the rank
                // container is still shown.
                rankValueView.setText(value);
                rankContainer.setVisibility(View.VISIBLE);
                // bindTotalDimension runs before its container is made visible.
                bindTotalDimension();
                totalDimensionContainer.setVisibility(View.VISIBLE);
            } else {
                // Show how many participants
                // Don't display the user's rank value or total dimension if not joined
                rankContainer.setVisibility(View.GONE);
                totalDimensionContainer.setVisibility(View.GONE);

                // A participant count of 0 hides both the participant block and its divider.
                int participantCount = challenge.getParticipantCount();
                if (participantCount == 0) {
                     participantContainer.setVisibility(View.GONE);
                     participantDividerView.setVisibility(View.GONE);
                } else {
                    participantContainer.setVisibility(View.VISIBLE);
                    participantDividerView.setVisibility(View.VISIBLE);
                    String formattedParticipantCount = DateFormatter.formatNumber(participantCount, 0);
                    // The raw count picks the plural form and the locale-formatted count fills the
                    // text.
                    participantCountView.setText(getResources().getQuantityString(R.plurals.challenge_individual_participant_count, participantCount, formattedParticipantCount));

                    // Refresh the participating friends
                    updateParticipants(getStravaApp().getGateway().getChallengeFriends(challengeId, friendsReceiver));
                }
            }

            // Only challenges that haven't started get a summary.
            if (!challenge.hasStarted()) {
                updateSummary();

            }
        }
    }

    final void updateSummary() {
        // The summary is built only for a challenge in DETAIL resource state.
        if (challenge != null && challenge.getResourceState() == ResourceState.DETAIL) {
            String summaryTemplate = getHtmlTemplate();
            String description = challenge.getMobileDescription();
            // If for some reason we do not have a valid description from the server, or the template
            // display the link to more details
            if (com.google.common.base.Strings.isNullOrEmpty(description) || summaryTemplate == null) {
                // A missing description or template shows the details area without the WebView,
                // title or teaser.
                showDetails(/*show*/ false, 0);
            } else {
                // The template is the format pattern and the description its single argument, so
                // the template's format specifiers decide where the description goes.
                String html = String.format(summaryTemplate, description);
                // Loaded with no base URL and declared as UTF-8 HTML.
                summaryDetailWebView.loadDataWithBaseURL(null, html, "text/html", com.google.common.base.Charsets.UTF_8.name(), null);
                summaryDetailTitleView.setText(challenge.getName());
                summaryDetailTeaserView.setText(challenge.getTeaser());
            }
        }
    }

    /**
     * Loads the template once and caches it in the static field; if the loader returns null it is
     * tried again on the next call.
     */
    private synchronized String getHtmlTemplate() {
        if (htmlTemplate == null) {
            htmlTemplate = FileUtils.getHtmlContentTemplate(getResources());
        }
        return htmlTemplate;
    }

    /**
     * Binds the activity header. A pending challenge shows its goal, date range and logo,
     * a started challenge shows a detail item view of the challenge.
     */
    private void updateHeader() {
        // A started challenge replaces the pending header with a detail item view of the
        // challenge.
        if (challenge.hasStarted()) {
            // We need to show the detail header if challenge is active
            pendingHeaderView.setVisibility(View.GONE);
            // A new item view is built on every bind; removeAllViews first keeps the container at
            // exactly one.
            ChallengeItemView challengeItemView = new ChallengeItemView(this);
            challengeItemView.setChallenge(challenge);
            challengeItemView.setDetailView(true);
            // Tapping the item goes to ChallengeDetailsClickListener.
            challengeItemView.setOnClickListener(new ChallengeDetailsClickListener(this));
            activeChallengeContainer.removeAllViews();
            activeChallengeContainer.addView(challengeItemView);
            activeChallengeContainer.setVisibility(View.VISIBLE);
        } else { // Pending
            pendingHeaderView.setVisibility(View.VISIBLE);
            activeChallengeContainer.setVisibility(View.GONE);
            summaryView.setText(formatChallengeGoal(challenge));
            dateRangeView.setText(formatDateRange(challenge));
            // The logo loads only for a non-empty URL; otherwise logoView keeps what it had.
            if (!TextUtils.isEmpty(challenge.getLogoUrl())) {
                logoView.setImageURL(challenge.getLogoUrl());
            }
        }
    }

    /**
     * Formats the internal date ranges of the challenge for the period in which it will
     * take place ex: Nov 1-15 OR Nov 10-Dec 10
     * @return The formatted date range
     */
    private String formatDateRange(Challenge challenge) {
        Date startDate = challenge.getStartDateAsDate();
        // Start and end are put into UTC calendars so that the month comparison is done in UTC.
        Calendar utcStartDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcStartDate.setTime(startDate);
        Date endDate = challenge.getEndDateAsDate();
        Calendar utcEndDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcEndDate.setTime(endDate);
        //- Compare the months
        String dateRange;
        // Only the month fields are compared. For example Nov 1 to Nov 15 uses the one-month
        // string with "Nov", "1", "15", and Nov 10 to Dec 10 uses the span string with "Nov",
        // "10", "Dec", "10".
        if (utcStartDate.get(Calendar.MONTH) == utcEndDate.get(Calendar.MONTH)) {
            dateRange = getString(R.string.challenge_individual_date_range_one_month, monthFormat.format(startDate), dayFormat.format(startDate), dayFormat.format(endDate));
        } else {
            dateRange = getString(R.string.challenge_individual_date_range_span_months, monthFormat.format(startDate), dayFormat.format(startDate), monthFormat.format(endDate), dayFormat.format(endDate));
        }
        return dateRange;
    }

    /**
     * Formats a challenge goal.
     */
    private String formatChallengeGoal(Challenge challenge) {
        String activityTypeName = DateFormatter.getActivityTypeName(getResources(), challenge.getActivityType());
        // Challenge types that no case handles return this empty string.
        String daysRelativeText = "";
        ChallengeType challengeType = challenge.getChallengeType();
        switch (challengeType) {
        case TIMED_SEGMENT:
            daysRelativeText = getString(R.string.challenge_individual_segment);
            break;
        // A BLAST goal is just the activity type's display name.
        case BLAST:
            daysRelativeText = activityTypeName;
            break;
        case CUMULATIVE_CLIMB:
        case CUMULATIVE_DISTANCE_VOLUME:
        case CUMULATIVE_TIME_VOLUME:
        case SINGLE_ACTIVITY_CLIMB:
        case SINGLE_ACTIVITY_DISTANCE:
            //- Get the units of measurement for this challenge
            UnitSystem system = challenge.getUnitSystem();
            StravaUnitType dimensionUnitType = challenge.getDimensionUnitType();
            UnitFormatter formatter = null;
            try {
                formatter = UnitFormatterFactory.getFormatter(this, dimensionUnitType, system);
            } catch (StravaUnitTypeException e) {
                // Without a formatter the whole goal text is empty.
                return "";
            }

            switch (challengeType) {
            case CUMULATIVE_TIME_VOLUME:
                // Time goals are formatted as one integer value with its short unit.
                daysRelativeText = getString(
                    R.string.challenge_individual_time_volume,
                    activityTypeName,
                    formatter.formatValueWithUnit(challenge.getGoal(), Precision.INTEGRAL, FormatStyle.SHORT)
                );
                break;
            case CUMULATIVE_DISTANCE_VOLUME:
            case SINGLE_ACTIVITY_DISTANCE:
                // Distance goals pass the value with DECIMAL precision and the short unit name as
                // separate format arguments.
                daysRelativeText = getString(
                    R.string.challenge_individual_distance_volume,
                    activityTypeName,
                    formatter.formatValue(challenge.getGoal(), Precision.DECIMAL),
                    formatter.formatUnit(0, FormatStyle.SHORT)
                );
                break;
            case CUMULATIVE_CLIMB:
            case SINGLE_ACTIVITY_CLIMB:
                // Climb goals leave out the activity type name.
                daysRelativeText = getString(
                    R.string.challenge_individual_climb,
                    formatter.formatValue(challenge.getGoal(), Precision.DECIMAL),
                    formatter.formatUnit(0, FormatStyle.SHORT)
                );
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return daysRelativeText;
    }

    /**
     * Creates a dialog for use after a user successfully joins a challenge
     * @return The created dialog
     */
    private Dialog createJoinedDialog() {
    	Dialog dialog = null;
        // A local inflater is used here, shadowing the field set in onCreate.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.challenge_joined, null);
        TextView titleView = (TextView)view.findViewById(R.id.challenge_joined_title);
        // Set the title copy depending on how many participants are in the challenge
        int participantCount = this.challenge.getParticipantCount() - 1;
        if (participantCount <= 0) {
            titleView.setText(R.string.challenge_joined_title_first);
        } else {
            titleView.setText(getResources().getQuantityString(R.plurals.challenge_joined_title_more, participantCount, participantCount));
        }
        // Display the logo
        String logoUrl = this.challenge.getLogoUrl();
        if (!TextUtils.isEmpty(logoUrl)) {
            RemoteImageView logo = (RemoteImageView)view.findViewById(R.id.challenge_joined_logo_view);
            logo.setImageURL(logoUrl);
        }
        // Create and return the dialog
        dialog = new Dialog(this, R.style.Theme_Sherlock_Light_Dialog);
        // The title feature must be requested before setContentView, since Android rejects window
        // feature requests after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The dialog can be dismissed with back or by touching outside it, as well as with the
        // done button.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Handle the share and done buttons
        view.findViewById(R.id.challenge_joined_share_button).setOnClickListener(new ChallengeSharePopupListener(this, dialog));
        view.findViewById(R.id.challenge_joined_done_button).setOnClickListener(new DialogDismissListener(this, dialog));

        return dialog;
    }
    
    /**
     * Marks details as shown so that later updateVisibilities calls keep the pending detail views
     * visible, and hides the summary spinner.
     */
    void showDetails(boolean showWebView, int delay) {
        detailsShown = true;
        summaryProgressView.setVisibility(View.GONE);
        // The WebView, title and teaser all share the showWebView flag.
        summaryDetailWebView.setVisibility(showWebView ? View.VISIBLE : View.GONE);
        summaryDetailTitleView.setVisibility(showWebView ? View.VISIBLE : View.GONE);
        summaryDetailTeaserView.setVisibility(showWebView ? View.VISIBLE : View.GONE);

        // ShowViewRunnable is posted to the handler after delay milliseconds; a delay of 0 still
        // waits for the next pass of the message loop.
        handler.postDelayed(new ShowViewRunnable(this), delay);
    }
}
