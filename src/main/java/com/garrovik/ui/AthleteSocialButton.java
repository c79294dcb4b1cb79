/*
 * Renders one social action for an athlete as an icon button (follow, unfollow, cancel a pending
 * request, or respond to a follower request) and runs that action through the inherited gateway.
 * bind stores the athlete, listener, result receiver, allowed-action mask and loading flag, and
 * then updateButtonState picks one state from the mask and the athlete's relationship flags and
 * redraws. A tap either sends a follow request at once or opens a confirmation dialog. The
 * dialog's buttons come back to the dialog onClick, which maps the current state to a gateway
 * call. When bind gets loading set, the 0x400 bit in buttonState keeps a spinner showing and
 * clicks detached; performApiRequest shows the same busy look directly.
 */
package com.garrovik.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

import java.util.Map;

public class AthleteSocialButton extends SocialButton implements android.content.DialogInterface.OnClickListener {
    /**
     * Bit mask of the actions the caller permits, using the same values as the states: 2 follow, 4
     * unfollow, 8 cancel request, 16 respond. A missing bit rules that state out in
     * updateButtonState.
     */
    private int allowedActions;
    /**
     * A null athlete hides the button, and both click handlers fail their state checks if it is
     * null.
     */
    private Athlete athlete = null;
    /**
     * Optional; told about the athlete before each gateway call.
     */
    private AthleteSelectionListener actionListener = null;
    // 2 follow, 4 unfollow, 8 cancel request, 16 respond; the 0x400 bit marks a pending request
    private int buttonState = 8;
    /**
     * Immutable copy of the properties passed to bind, or an empty map when bind got null; sent
     * with the follow and unfollow analytics events.
     */
    private Map<PropertyKey, String> eventProperties;

    public AthleteSocialButton(Context context) {
        this(context, null, 0);
    }

    public AthleteSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AthleteSocialButton(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Switches the button to its busy look (blank icon, no click listener, spinner) before
     * starting the call, so a second tap cannot send a duplicate request. Nothing in this class
     * restores the button except a later bind. Request codes are local to this class: 0 follow, 1
     * unfollow, 2 accept a follower request, 3 reject a follower. Only follow and unfollow are
     * tracked in analytics.
     */
    private void performApiRequest(int request) {
        // checkState throws IllegalStateException when no athlete is bound.
        com.google.common.base.Preconditions.checkState(this.athlete != null, "performAPIRequest called with null athlete");
        this.imageButton.setContentDescription("");
        this.imageButton.setImageDrawable(getResources().getDrawable(
                R.drawable.social_button_empty));
        this.imageButton.setOnClickListener(null);
        this.progressBar.setVisibility(View.VISIBLE);
        // The listener is notified before the gateway call for every request code, including an
        // unknown one.
        if (this.actionListener != null) {
            this.actionListener.onAthleteSelected(this.athlete);
        }
        switch (request) {
            case 2:
                this.gateway.acceptFollowRequest(this.athlete, this.resultReceiver);
                break;
            case 3:
                this.gateway.rejectFollower(this.athlete, this.resultReceiver);
                break;
            case 0:
                this.gateway.followAthlete(this.athlete, this.resultReceiver);
                AnalyticsManager.trackEventWithProperties(
                        TrackingEvent.FOLLOW_ATHLETE, this.eventProperties);
                break;
            case 1:
                this.gateway.unfollowAthlete(this.athlete, this.resultReceiver);
                AnalyticsManager.trackEventWithProperties(
                        TrackingEvent.UNFOLLOW_ATHLETE, this.eventProperties);
                break;
            default:
                AppLog.info("AthleteSocialButton", "Unknown API request sent to performAPIRequest");
        }
    }

    /**
     * Applies the rules in order, and a later match overrides an earlier one, so respond beats
     * unfollow, which beats cancel, which beats follow. Example: with mask 2|4|16 and a friend who
     * has a follower request pending, state starts at 2, drops to 0 because of isFriend, becomes 4
     * by the unfollow rule, then 16 by the respond rule.
     */
    private void updateButtonState(int currentAthleteId) {
        int state = 2;
        int title;
        int icon;
        int background = R.drawable.strava_button_orange;
        int visibility;
        boolean isCurrentAthlete;
        // Unboxes getId(), so an athlete with a null id throws here.
        isCurrentAthlete = this.athlete != null && this.athlete.getId().intValue() == currentAthleteId;
        if (this.athlete != null) {
            // Follow is dropped when the mask lacks it, for the athlete matching currentAthleteId,
            // or when already friends. State 0 hides the button unless a later rule matches.
            if ((this.allowedActions & 2) != 2 || isCurrentAthlete || this.athlete.isFriend()) {
                state = 0;
            }
            // Cancel applies only to an athlete who is not yet a friend and has a friend request
            // pending.
            if (((this.allowedActions & 8) == 8)
                    && (!isCurrentAthlete) && (!this.athlete.isFriend())
                    && (this.athlete.isFriendRequestPending()))
                state = 8;
            if (((this.allowedActions & 4) == 4)
                    && (!isCurrentAthlete) && (this.athlete.isFriend()))
                state = 4;
            // This rule does not check isFriend, so it also overrides unfollow for a friend who
            // has a follower request pending.
            if (((this.allowedActions & 16) == 16)
                    && (!isCurrentAthlete) && (this.athlete.isFollowerRequestPending()))
                state = 16;
        } else {
            state = 0;
        }
        // Carries the loading flag that bind set over into the fresh state.
        if ((this.buttonState & 0x400) == 0x400) {
            state |= 0x400;
        }

        // The loading bit is masked off so the visual case still matches. State 0 and any unlisted
        // value fall to default and hide the whole view.
        switch (state & ~0x400) {
            default:
                title = -1;
                icon = -1;
                visibility = View.GONE;
                break;
            case 2:
                icon = R.drawable.social_button_follow_icon;
                // Athletes needing approval get the request title instead of the follow title; the
                // icon is the same.
                if (this.athlete.requiresFollowerApproval())
                    title = R.string.social_button_request_title;
                else
                    title = R.string.social_button_follow_title;
            background = R.drawable.strava_button_orange;
                visibility = View.VISIBLE;
                break;
            case 4:
                title = R.string.social_button_unfollow_title;
                icon = R.drawable.social_button_following_icon;
            background = R.drawable.strava_button_grey;
                visibility = View.VISIBLE;
                break;
            case 8:
                title = R.string.social_button_cancel_title;
                icon = R.drawable.social_button_requested_icon;
            background = R.drawable.strava_button_grey;
                visibility = View.VISIBLE;
                break;
            case 16:
                title = R.string.social_button_respond_title;
                icon = R.drawable.social_button_requested_icon;
            background = R.drawable.strava_button_orange;
                visibility = View.VISIBLE;
                break;
        }

        // A hidden button skips the drawable and layout work below, but its new state is still
        // recorded at the end.
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // While loading, the icon is blanked and clicks are detached, so no second action can
            // start.
            if ((this.buttonState & 0x400) == 0x400) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.imageButton.setOnClickListener(null);
                this.imageButton.setContentDescription("");
                this.imageButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.social_button_empty));
            } else {
                this.progressBar.setVisibility(View.GONE);
                // The -1 checks fall back to an empty description and the empty drawable for a
                // case without a title or icon.
                if (title != -1) {
                    this.imageButton.setContentDescription(getResources().getString(title));
                } else {
                    this.imageButton.setContentDescription("");
                }
                imageButton.setImageDrawable(
                        getResources().getDrawable(icon != -1 ? icon : R.drawable.social_button_empty));
                this.imageButton.setOnClickListener(this);
            }
            this.imageButton.setBackgroundResource(background);
            updateLayout();
        }
        // Stored with the 0x400 bit when loading, so the exact-value switches in both onClick
        // methods match none of their action cases until a bind clears it.
        this.buttonState = state;
    }

    /**
     * Sets the athlete, listener and mask that the click handlers read, so it has to run before
     * any click. loading=true sets the 0x400 bit and false clears it. An athlete whose id equals
     * currentAthleteId gets no action and is hidden.
     */
    public void bind(Athlete athlete, AthleteSelectionListener listener, DetachableResultReceiver resultReceiver,
                     int allowedActions, boolean loading, int currentAthleteId, Map<PropertyKey, String> eventProperties) {
        this.athlete = athlete;
        this.actionListener = listener;
        this.resultReceiver = resultReceiver;
        this.allowedActions = allowedActions;
        if (loading) {
            this.buttonState |= 0x400;
        } else {
            this.buttonState &= ~0x400;
        }
        // ImmutableMap.copyOf copies the entries, so later changes to the caller's map do not
        // alter the tracked properties.
        this.eventProperties = eventProperties == null ? com.google.common.collect.ImmutableMap.of() : com.google.common.collect.ImmutableMap.copyOf(eventProperties);
        updateButtonState(currentAthleteId);
    }

    /**
     * Follow runs at once with no dialog; the other three states ask for confirmation first.
     * Unfollow and cancel format the athlete's full name into the message, and respond does not.
     * The dialog buttons call back into this object, which reads buttonState again to choose the
     * request.
     */
    @Override
    public void onClick(View v) {
        com.google.common.base.Preconditions.checkState(this.athlete != null, "Button onClick called with null athlete!");
        String message = null;
        int positiveText = -1;
        int negativeText = R.string.cancel;
        boolean showDialog = true;
        // Exact match on buttonState, so only the four plain state values reach an action case.
        switch (buttonState) {
            case 2:
                performApiRequest(0);
                showDialog = false;
                break;
            case 4:
                message = getResources().getString(R.string.social_button_unfollow_dialog_header, athlete.getFullname());
                positiveText = R.string.social_button_unfollow_button_positive;
                negativeText = R.string.social_button_unfollow_button_negative;
                break;
            case 8:
                message = getResources().getString(R.string.social_button_cancel_follow_request_title, athlete.getFullname());
                positiveText = R.string.social_button_cancel_follow_cancel_request_button;
                negativeText = R.string.social_button_cancel_follow_keep_request_button;
                break;
            case 16:
                message = getResources().getString(R.string.social_button_follower_request_title);
                positiveText = R.string.social_button_follower_request_positive;
                negativeText = R.string.social_button_follower_request_negative;
                break;
            default:
                AppLog.info("AthleteSocialButton", "Unhandled button click state ignored, was " + this.buttonState);
        }

        if (showDialog) {
            new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(positiveText, this).setNegativeButton(negativeText, this).create().show();
        }

    }

    /**
     * In the unfollow and cancel-request states only the positive button acts, and both send
     * request code 1, so a pending request is withdrawn through unfollowAthlete. In the respond
     * state, positive accepts (2) and negative rejects (3). A negative answer in the other two
     * states sends nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean unfollow = false;
        com.google.common.base.Preconditions.checkState(athlete != null, "Dialog onClick called with null athlete!");
        switch (this.buttonState) {
            case 4:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    unfollow = true;
                }
                break;
            case 8:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    unfollow = true;
                }
                break;
            case 16:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performApiRequest(2);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    performApiRequest(3);
                }
                break;
            default:
                AppLog.info("AthleteSocialButton", "Unhandled dialog button state ignored");
        }
        // The unfollow call sits after the switch so both states share it.
        if (unfollow) {
            performApiRequest(1);
        }
    }
}
