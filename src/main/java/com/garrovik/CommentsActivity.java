/*
 * Shows the comments and kudos for one activity, named by the "rideId" intent extra, and lets the
 * user post or delete comments and give a kudo. onCreate binds the views and builds five
 * detachable receivers. onResume reads the extras and loads the activity from the gateway, either
 * from its cache or asynchronously through activityReceiver. It then calls refresh, which requests
 * comments and kudos and attaches callback targets. Results pass through updateComments and
 * updateKudos, which compare them with the last stored snapshots before changing the adapter and
 * kudos views. onPause detaches every receiver's target until the screen resumes.
 */
package com.garrovik;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Activity;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.Comment;
import com.garrovik.data.Comments;
import com.garrovik.data.Kudos;
import com.garrovik.data.ResourceState;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.FaceQueueView;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.PhotosDialogFragment;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Set;

public class CommentsActivity extends BaseStravaActivity {
    Gateway gateway;

    /**
     * Receivers for the comments and kudos lists; each time refresh runs it points both at
     * activityCallback.
     */
    DetachableResultReceiver
            commentsReceiver,
            kudosReceiver;

    /**
     * Receivers for the activity load and for single writes; commentReceiver serves both posting
     * and deleting a comment.
     */
    private DetachableResultReceiver
            activityReceiver,
            commentReceiver,
            kudoReceiver;

    /**
     * -1 means no ride id was supplied, and onResume then finishes the screen.
     */
    int rideId = -1;
    Activity activity = null;
    /**
     * Last comment and kudos snapshots applied to the views. The update methods fall back to them
     * when passed null with their flag set, and applyComments compares against the stored comments
     * to find removals.
     */
    private Comments comments = null;
    private Kudos kudos = null;
    /**
     * Whether the user has already given a kudo. applyKudos sets it from the face queue, and
     * refresh overwrites it from a detail activity; updateKudosButton and onGiveKudosClick read
     * it.
     */
    private boolean hasKudoed = false;

    /**
     * Text of the last submitted comment, kept so restoreComment can put it back into the input.
     */
    CharSequence pendingComment = null;

    private ListView commentsList;
    private TextView listHeaderCountView;
    private Button sendButton;
    private TextView commentInput;
    private View kudosPanel;
    LayoutInflater layoutInflater;
    Resources resources;
    ImageView kudosGiveButton;
    TextView kudosCountView;
    private FaceQueueView faceQueueView;
    private ImageView faceQueueCaret;

    DialogPanel dialogPanel;

    /**
     * Tokens of requests in flight; the progress spinner stays visible while the set is non-empty,
     * and a token added twice counts once.
     */
    private final Set<Object> activeRequests = com.google.common.collect.Sets.newHashSet();

    private final DialogGatewayListener<Serializable> activityCallback = new CommentsLoadCallback(this);
    private CommentListAdapter commentsAdapter;
    private final CommentsBaseCallback kudosCallback = new KudoRevertCallback(this);
    private final CommentsBaseCallback commentCallback = new CommentsRefreshCallback(this);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onResume reads the new ride and athlete extras
        // instead of those from the first launch.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features can only be requested before
        // content is set; addProgress and removeProgress depend on this feature.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.comments);
        resources = getResources();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.comments_title);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // All five receivers share this handler, which is created on the UI thread here in
        // onCreate.
        final Handler handler = new Handler();
        activityReceiver = new DetachableResultReceiver(handler);
        commentsReceiver = new DetachableResultReceiver(handler);
        commentReceiver = new DetachableResultReceiver(handler);
        kudosReceiver = new DetachableResultReceiver(handler);
        kudoReceiver = new DetachableResultReceiver(handler);

        gateway = getStravaApp().getGateway();

        commentsList = (ListView) findViewById(R.id.comments_list);
        sendButton = (Button) findViewById(R.id.comments_send_button);
        commentInput = (TextView) findViewById(R.id.comments_add_text);
        kudosPanel = findViewById(R.id.comments_kudos_panel);
        kudosGiveButton = (ImageView) findViewById(R.id.comments_kudos_give_button);
        kudosCountView = (TextView) findViewById(R.id.comments_kudos_count);
        listHeaderCountView = (TextView) findViewById(R.id.comments_list_header_count);
        faceQueueView = (FaceQueueView) findViewById(R.id.comments_face_queue_view);
        faceQueueCaret = (ImageView) findViewById(R.id.comments_face_queue_caret);
        dialogPanel = (DialogPanel) findViewById(R.id.dialog_panel);

        // Long-pressing a row builds the delete menu in onCreateContextMenu; ordinary taps go to
        // CommentItemClickListener.
        registerForContextMenu(commentsList);
        commentsAdapter = new CommentListAdapter(this, this, 0);
        commentsList.setAdapter(commentsAdapter);

        commentsList.setOnItemClickListener(new CommentItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        rideId = getIntent().getIntExtra("rideId", -1);
        if (rideId == -1) {
            finish(); // We don't know about this ride.
        } else {
            // Both buttons stay disabled until refresh runs with a loaded activity; when the
            // activity must first be fetched, only a later refresh re-enables them.
            setSendEnabled(false);
            setKudosEnabled(false);

            // Tries the gateway's cached copy first. Only on a miss is the receiver targeted and
            // the asynchronous overload called; that call may also return null, in which case
            // refresh is skipped here.
            activity = gateway.getActivity(rideId);
            if (null == activity) {
                activityReceiver.setTarget(activityCallback);
                activity = gateway.getActivity(rideId, activityReceiver, false);
            }

            if (activity != null) {
                refresh();
            }

            int athleteId = getIntent().getIntExtra("athleteId", -1);
            if (athleteId != -1) {
                // The count seeds the tag that onGiveKudosClick increments: an extra of 3 shows
                // "3" and stores 3, and a kudo then shows 4. With no count, an existing tag is
                // kept and a missing one becomes 0, so the later unboxing has a value.
                int kudoCount = getIntent().getIntExtra("com.garrovik.activity.kudoCount", 0);
                if (kudoCount > 0) {
                    kudosCountView.setText(DateFormatter.formatNumber(kudoCount, 0));
                    kudosCountView.setTag(Integer.valueOf(kudoCount));
                } else if (kudosCountView.getTag() == null) {
                    kudosCountView.setTag(Integer.valueOf(0));
                }
                // On the user's own activity there is no give button, and the count view carries
                // the kudos icon instead; for other activities the button is shown.
                // updateKudosButton applies the same two layouts once the activity is known.
                if (getStravaApp().getUser().isLoggedIn() &&
                        athleteId == getStravaApp().getUser().getAthleteId()) {

                    kudosGiveButton.setVisibility(View.GONE);
                    Drawable likeDrawable = getResources().getDrawable(R.drawable.activity_kudos);
                    kudosCountView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
                    setPaddingDp(kudosCountView, 20, 5, 10, 5);

                } else {
                    kudosGiveButton.setVisibility(View.VISIBLE);
                    kudosCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    setPaddingDp(kudosGiveButton, 12, 5, 12, 5);

                }
            }

            trackEvent(TrackingEvent.COMMENT_KUDO_SCREEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches all five receivers; their targets are set again only by onResume and refresh.
        activityReceiver.clearTarget();
        commentsReceiver.clearTarget();
        commentReceiver.clearTarget();
        kudosReceiver.clearTarget();
        kudoReceiver.clearTarget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes to the activity's detail screen with its id, type and achievement count;
                // without a loaded activity it falls back to NavigationUtils.navigateUp.
                if (null != activity) {
                    Intent refreshActivityIntent = new Intent(this, ActivityActivity.class);
                    refreshActivityIntent.putExtra("rideId", activity.getActivityId());
                    refreshActivityIntent.putExtra("rideType", activity.getType());
                    refreshActivityIntent.putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", activity.getAchievementCount());
                    if (NavUtils.shouldUpRecreateTask(this, refreshActivityIntent)) {

                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.from(this)
                                // Add all of this activity's parents to the back stack
                                .addNextIntent(NavigationUtils.createTabIntent(NavTab.ACTIVITY, getStravaApp()))
                                // Navigate up to the closest parent
                                .addNextIntent(refreshActivityIntent)
                                .startActivities();
                        finish();
                    } else {
                        NavUtils.navigateUpTo(this, refreshActivityIntent);
                    }

                } else {
                    NavigationUtils.navigateUp(getStravaApp(), this);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Delete comment
            case 1100:
                // 1100 is the id given to the delete item in onCreateContextMenu; the deletion
                // result returns through commentReceiver, which refresh targets at
                // commentCallback.
                final Comment post = commentsAdapter.getItem(info.position);
                gateway.deleteComment(rideId, post.getId(), commentReceiver);
                break;
        }

        // Always returns false, whether or not the delete item was handled.
        return false;
    }

    /**
     * Does nothing until the activity is loaded. It requests comments and kudos, draws any cached
     * result at once, points the write receivers at their callbacks and re-enables both buttons.
     */
    final void refresh() {
        if (activity != null) {
            commentsReceiver.setTarget(activityCallback);
            // With the flag false, a null cache result is ignored and the empty view is not shown;
            // only a non-null list that differs from the stored one is applied.
            updateComments(gateway.getComments(rideId, commentsReceiver), false);

            commentReceiver.setTarget(commentCallback);

            kudosReceiver.setTarget(activityCallback);
            // The face queue later reports whether this athlete is among the kudoers, and
            // applyKudos copies that into hasKudoed.
            faceQueueView.setTargetAthleteId(getStravaApp().getUser().isLoggedIn() ?
                    getStravaApp().getUser().getAthleteId() : Integer.MIN_VALUE);

            // Cached kudos are drawn at once; a null result is only stored and draws nothing.
            Kudos cachedKudos = gateway.getKudos(rideId, kudosReceiver);
            updateKudos(cachedKudos, cachedKudos != null);

            kudoReceiver.setTarget(kudosCallback);

            int visibility = (activity.getPhotoCount() > 0) ? View.VISIBLE : View.GONE;
            findViewById(R.id.comments_photos_panel).setVisibility(visibility);

            // This runs after updateKudos, so for a detail object the activity's own flag
            // overrides the value taken from the face queue.
            if (ResourceState.DETAIL == activity.getResourceState()) {
                // Ignore kudos counts for summary objects.
                hasKudoed = activity.hasKudoed();
                updateKudosButton();
            }

            setKudosEnabled(true);
            setSendEnabled(true);
        }
    }

    void setKudosEnabled(boolean enabled) {
        kudosGiveButton.setEnabled(enabled);
        kudosGiveButton.setClickable(enabled);

    }
    /**
     * Converts dp values to pixels using the screen density and rounds each side. At density 1.5,
     * (12, 5, 12, 5) becomes (18, 8, 18, 8), since 7.5 rounds to 8.
     */
    final void setPaddingDp(View view, int intLeft, int intTop, int intRight, int intBottom) {

        final float scale = getResources().getDisplayMetrics().density;
        int left = Math.round(intLeft*scale);
        int top = Math.round(intTop*scale);
        int right = Math.round(intRight*scale);
        int bottom = Math.round(intBottom*scale);

        view.setPadding(left, top, right, bottom);
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        sendButton.setClickable(enabled);
    }

    public void onPhotosClick(View view) {
        if (activity != null) {
            // Opens the photo dialog for this activity; before the activity is loaded it does
            // nothing.
            PhotosDialogFragment.newInstance(activity.getActivityId(), "discussion").show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * A true flag means even an empty state is drawn: a null argument falls back to the stored
     * snapshot, and a null or empty result clears the list and shows the empty view. Synchronized
     * on this instance, as updateKudos is.
     */
    synchronized void updateComments(Comments comments, boolean updateList) {
        if (updateList && comments == null) {
            comments = this.comments;
        }

        if (updateList && (comments == null || comments.getComments().length == 0))
        {
            /* No comments */
            commentsAdapter.clear();

            // With no comments, the keyboard opens on the input so the user can write the first
            // one. The empty text depends on the activity type, so activity must already be loaded
            // on this path.
            ActivityUtils.showKeyboard(this, commentInput);

            ((TextView) findViewById(R.id.comments_list_empty_text)).setText(
                    DateFormatter.getNoCommentsText(getResources(), ActivityType.getTypeFromKey(activity.getType())));

            findViewById(R.id.empty_comments_view).setVisibility(View.VISIBLE);
            findViewById(R.id.comments_list_header).setVisibility(View.GONE);

        } else if (comments != null && !comments.equals(this.comments)) {
            /* Apply the old delta with the new one. */
            applyComments(comments);
            // Stored only after applyComments, which needs the previous snapshot to find comments
            // that were removed.
            this.comments = comments;
        }
    }

    /**
     * Adds each incoming comment the adapter lacks, then removes those in the old snapshot that
     * are missing from the new one. For example, old {A, B} and new {B, C} adds C, removes A and
     * keeps B where it is.
     */
    private void applyComments(Comments comments) {
        /*
        Update comments.
         */
        for (Comment comment : comments.getComments()) {
            if (commentsAdapter.getPosition(comment) < 0) {
                commentsAdapter.add(comment);
            }
        }
        if (this.comments != null) {
            for (Comment comment : this.comments.getComments()) {
                if (!ActivityUtils.containsItem(comments.getComments(), comment)) {
                    commentsAdapter.remove(comment);
                }
            }
        }
        // Only reveals the list header; hiding it again when the count drops to zero is left to
        // the empty branch of updateComments.
        if (commentsAdapter.getCount() > 0) {
            findViewById(R.id.empty_comments_view).setVisibility(View.GONE);
            findViewById(R.id.comments_list_header).setVisibility(View.VISIBLE);
        }
        listHeaderCountView.setText(DateFormatter.formatNumber(commentsAdapter.getCount(), 0));
    }

    /**
     * With useCached false nothing is drawn, but the argument still replaces the stored kudos,
     * even when it is null. With true, a null argument falls back to the stored kudos before
     * drawing.
     */
    synchronized void updateKudos(Kudos kudos, boolean useCached) {

        if (useCached && kudos == null) {
            kudos = this.kudos;
        }

        if (useCached)
        {
            if (kudos == null || kudos.getKudos().length <= 0)
            {
                kudosCountView.setText(R.string.comments_zero_kudos);
                // Resetting the tag to 0 makes a following kudo click count from 0 to 1.
                kudosCountView.setTag(Integer.valueOf(0));
                kudosPanel.setClickable(true);

                updateKudosButton();

            }
            else
            {
                // The shown count and the tag both equal the number of kudoing athletes; four
                // athletes show "4" and store 4.
                kudosCountView.setText(DateFormatter.formatNumber(kudos.getKudos().length, 0));
                kudosCountView.setTag(Integer.valueOf(kudos.getKudos().length));
                applyKudos(kudos);

            }
        }
        this.kudos = kudos;
    }

    private void applyKudos(final Kudos kudos) {
        Athlete[] kudosAthletes = kudos.getKudos();
        faceQueueView.setAthletes(kudosAthletes);
        // Read after setAthletes, so the flag reflects the athletes just passed in.
        hasKudoed = faceQueueView.getContainsTargetAthlete();

        // The face queue and its caret are hidden or shown together, depending on whether any
        // athletes exist.
        if (kudosAthletes == null || kudosAthletes.length <= 0) {
            faceQueueView.setVisibility(View.GONE);
            faceQueueCaret.setVisibility(View.GONE);
        } else {
            faceQueueView.setVisibility(View.VISIBLE);
            faceQueueCaret.setVisibility(View.VISIBLE);
        }
        updateKudosButton();
    }

    /**
     * A logged-in user on someone else's activity gets the give button: grey and clickable before
     * a kudo, orange, pressed-looking and unclickable after. Owners and logged-out users get only
     * the count with the kudos icon.
     */
    private void updateKudosButton() {
        if (activity != null) {
            if (getStravaApp().getUser().isLoggedIn() &&
                    (getStravaApp().getUser().getAthleteId() != activity.getAthleteId())) {
                kudosCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                kudosGiveButton.setVisibility(View.VISIBLE);
                if (!hasKudoed) {
                    kudosGiveButton.setImageResource(R.drawable.activity_kudos_white);
                    kudosGiveButton.setBackgroundResource(R.drawable.strava_button_grey);
                    kudosGiveButton.setClickable(true);
                } else {
                    kudosGiveButton.setImageResource(R.drawable.activity_kudos_orange);
                    kudosGiveButton.setBackgroundResource(R.drawable.btn_depressed);
                    kudosGiveButton.setClickable(false);
                }
                setPaddingDp(kudosGiveButton, 12, 5, 12, 5);
            } else {
                kudosGiveButton.setVisibility(View.GONE);
                Drawable likeDrawable = getResources().getDrawable(R.drawable.activity_kudos);
                kudosCountView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
                setPaddingDp(kudosCountView, 20, 5, 10, 5);
            }
            // The count view is clickable only when the stored kudos hold at least one athlete.
            if (null != kudos && kudos.getKudos() != null && kudos.getKudos().length > 0) {
                kudosCountView.setClickable(true);
            } else {
                // No kudos exist.
                kudosCountView.setClickable(false);
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only comment rows get a menu, and only when the user wrote the comment or owns the
        // activity; the added item's id 1100 is what onContextItemSelected handles.
        if (v.getId() == R.id.comments_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info == null) {
                return; // Couldn't load info, exit early
            }

            Comment comment = commentsAdapter.getItem(info.position);

            if (comment != null &&
                    (comment.getAthlete().getId() == getStravaApp().getUser().getAthleteId()
                    || (activity != null && activity.getAthlete().getId().equals(getStravaApp().getUser().getAthleteId())))) {
                // Clears any items added by the superclass before adding the delete entry.
                menu.clear();
                menu.setHeaderTitle(R.string.menu_comment_ctx_title);
                menu.add(0, 1100, 0, R.string.menu_comment_ctx_delete);
            }
        }
    }

    /**
     * Opens the list of athletes for this activity; it does nothing until the activity is loaded.
     */
    private void openAthleteList() {
        if (activity != null) {
            Intent in = new Intent(CommentsActivity.this, AthleteListActivity.class);
            in.putExtra("athlete_list_type_extra", new int[]{0});
            in.putExtra("rideId", activity.getActivityId());
            startActivity(in);
        }
    }

    /**
     * Tapping the kudos count or the face queue leads to the same athlete list.
     */
    public void onKudosViewClick(View view) {
        openAthleteList();
    }

    public void onFaceQueueClick(View view) {
        openAthleteList();
    }

    public void onGiveKudosClick(View view) {
        // A kudo is sent only by a logged-in non-owner who has not kudoed yet; any other tap opens
        // the athlete list instead.
        if (getStravaApp().getUser().isLoggedIn() &&
                (getStravaApp().getUser().getAthleteId() != activity.getAthleteId()) &&
                !hasKudoed) {
            // The count is updated before the request completes, so the tag must already hold an
            // Integer, which onResume or updateKudos provides. For example, a tag of 3 becomes 4
            // and shows "4".
            Integer currentKudoCount = (Integer) kudosCountView.getTag();
            Integer newKudoCount = currentKudoCount + 1;
            kudosCountView.setText(DateFormatter.formatNumber(newKudoCount, 0));
            kudosCountView.setTag(newKudoCount);

            kudosGiveButton.setImageResource(R.drawable.activity_kudos_orange);
            kudosGiveButton.setBackgroundResource(R.drawable.btn_depressed);
            setPaddingDp(kudosGiveButton, 12, 5, 12, 5);
            // Disabling the button stops a second tap from sending another request; the result
            // arrives on kudoReceiver, which refresh targets at kudosCallback.
            setKudosEnabled(false);

            gateway.putKudo(rideId, kudoReceiver);
            trackEvent(TrackingEvent.CREATE_KUDO);
        } else {
            openAthleteList();
        }
    }

    public void onCommentsAdd(View view) {
        final CharSequence comment = commentInput.getText();
        // Empty input is ignored. The text is saved in pendingComment before the field is cleared,
        // so restoreComment can bring it back.
        if (!TextUtils.isEmpty(comment)) {
            pendingComment = comment;
            commentInput.setText("");
            ActivityUtils.hideKeyboard(this, commentInput);
            gateway.putComment(rideId, comment.toString(), commentReceiver);
            trackEvent(TrackingEvent.CREATE_COMMENT);
        }
    }

    /**
     * Puts the last submitted text back into the input and reopens the keyboard.
     */
    final void restoreComment() {
        commentInput.setText(pendingComment);
        ActivityUtils.showKeyboard(this, commentInput);
    }

    void openAthleteProfile(int position) {
        // Guava's checkArgument throws IllegalArgumentException for a position outside the
        // adapter, such as 5 when there are 5 comments.
        com.google.common.base.Preconditions.checkArgument(position >= 0 && position < commentsAdapter.getCount());
        int athleteId = commentsAdapter.getItem(position).getAthlete().getId();
        // The comment author's profile opens through the app's home activity class, with the
        // author's id as the extra.
        Intent profileIntent = new Intent(this, getStravaApp().getHomeActivityClass());
        profileIntent.putExtra("athleteId", athleteId);
        startActivity(profileIntent);
    }

    /**
     * Each request token added here keeps the spinner on until removeProgress takes it out.
     */
    void addProgress(Object token) {
        activeRequests.add(token);
        setSupportProgressBarIndeterminateVisibility(true);
    }

    void removeProgress(Object token) {
        activeRequests.remove(token);
        // The spinner hides only once the last outstanding token is removed; removing an unknown
        // token changes nothing but still recomputes visibility.
        setSupportProgressBarIndeterminateVisibility(!activeRequests.isEmpty());
    }
}
