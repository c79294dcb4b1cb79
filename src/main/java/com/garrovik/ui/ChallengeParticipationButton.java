/*
 * Compound button that joins or leaves a challenge depending on its mode and shows a spinner while
 * the request runs. The constructor inflates its layout, gets the gateway from the context, and
 * starts in JOIN mode. setChallenge supplies the challenge and result receiver and clears the
 * pending flag, and setMode switches between joining and leaving. updateView derives the text,
 * spinner and visibility from the challenge, mode and pending flag, and hides the whole view when
 * the challenge is already in the state the mode would produce.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrovik.StravaAppHolder;
import com.garrovik.data.Challenge;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;

public class ChallengeParticipationButton extends RelativeLayout implements View.OnClickListener {
    private Challenge challenge;
    private ClubMembershipAction mode;
    private boolean requestPending;
    private final Gateway gateway;
    private Button joinButton;
    private DetachableResultReceiver resultReceiver;
    private ProgressBar progressBar;

    public ChallengeParticipationButton(Context context) {
        this(context, null, 0);
    }

    public ChallengeParticipationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChallengeParticipationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ((LayoutInflater) getContext().getSystemService(
                "layout_inflater")).inflate(
                R.layout.challenge_participation_button, this);
        this.joinButton = ((Button) findViewById(R.id.challenge_join_button_button));
        this.joinButton.setOnClickListener(this);
        this.joinButton.setBackgroundResource(R.drawable.strava_button_orange);
        this.progressBar = ((ProgressBar) findViewById(R.id.challenge_join_button_progressbar));
        // The cast requires the context to be the app-holder type; any other context throws
        // ClassCastException.
        this.gateway = ((StravaAppHolder) context).getStravaApp().getGateway();
        this.mode = ClubMembershipAction.JOIN;
        updateView();
    }

    /**
     * While a request is pending, only the spinner shows, whatever the mode. Otherwise, with a
     * challenge, the view hides when hasJoined already equals the mode's goal: JOIN with hasJoined
     * true, or LEAVE with hasJoined false. With no challenge, the button stays visible but
     * disabled and is labelled for the mode.
     */
    private void updateView() {
        boolean desiredState;

        this.joinButton.setEnabled(this.challenge != null);
        if (this.requestPending) {
            this.joinButton.setText("");
            this.progressBar.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            desiredState = true;
            if (challenge != null) {
                desiredState = mode == ClubMembershipAction.JOIN ? true : false;
                if (!(challenge.hasJoined() ^ desiredState)) {
                    joinButton.setText("");
                    progressBar.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                    return;
                }
            }

            int buttonText = mode == ClubMembershipAction.JOIN ? R.string.challenge_participation_button_join : R.string.challenge_participation_button_leave;
            joinButton.setText(getResources().getString(buttonText));
            this.progressBar.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            return;
        }
    }

    public ClubMembershipAction getMode() {
        return this.mode;
    }

    /**
     * The pending flag blocks repeat taps until setChallenge clears it. If the challenge's joined
     * state does not fit the mode, or there is no challenge, no request is sent but the flag stays
     * set.
     */
    @Override
    public void onClick(View v) {
        if (!this.requestPending) {
            this.requestPending = true;
            updateView();
            if (this.challenge != null) {
                if ((!this.challenge.hasJoined()) && (this.mode == ClubMembershipAction.JOIN))
                    this.gateway.joinChallenge(this.challenge.getId(), this.resultReceiver);
                else if ((this.challenge.hasJoined()) && (this.mode == ClubMembershipAction.LEAVE))
                    this.gateway.leaveChallenge(this.challenge.getId(), this.resultReceiver);
            }
        }
    }

    /**
     * The only place requestPending is cleared, so the spinner shows from a click until the next
     * call here.
     */
    public void setChallenge(Challenge challenge,
                             DetachableResultReceiver resultReceiver) {
        this.challenge = challenge;
        this.resultReceiver = resultReceiver;
        this.requestPending = false;
        updateView();
    }

    /**
     * Redraws at once, which can hide or show the whole view for the current challenge.
     */
    public void setMode(ClubMembershipAction membershipAction) {
        this.mode = membershipAction;
        updateView();
    }
}
