/*
 * Lists challenges the user has not yet opened, rebuilding one row per challenge each time
 * populate runs. Each row opens that challenge's detail screen, but only if setActivity was called
 * before populate, and the count label is left blank when there is at most one challenge.
 */
package com.garrovik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.garrovik.data.Challenge;
import com.garrovik.run.R;
import com.garrovik.ui.ChallengeItemBase;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

public class PendingChallengesListView extends ChallengeListView {

    Activity activity;

    public PendingChallengesListView(Context context) {
        super(context);
    }

    public PendingChallengesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingChallengesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected ChallengeItemBase getChallengeView() {
        return new ChallengeItemBase(getContext());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void populate() {
        // Rows are rebuilt from scratch, so repeated calls do not duplicate entries.
        challengesContainer.removeAllViews();

        for (Challenge challenge : challenges) {
            final ChallengeItemBase challengeItem = getChallengeView();
            challengeItem.setChallenge(challenge);

            View joinedSash = challengeItem.findViewById(R.id.challenge_item_joined_sash);
            View arrow = challengeItem.findViewById(R.id.challenge_item_right_arrow);
            if (joinedSash != null) {
                // Since isListEmpty here always returns true, the sash shows exactly when the user
                // has joined the challenge, and the arrow is hidden in that case.
                boolean automaticallyJoined = isListEmpty() && challenge.hasJoined();
                joinedSash.setVisibility(automaticallyJoined ? View.VISIBLE : View.GONE);
                arrow.setVisibility(automaticallyJoined ? View.GONE : View.VISIBLE);
            }

            if (activity == null) {
                AppLog.warn("PendingChallengesListView",
                        "no Activity set - can't set the click listener for this element");
            } else {
                Intent intent = new Intent(activity, ChallengeIndividualActivity.class);
                intent.putExtra("challengeId", challenge.getId());

                challengeItem.setOnClickListener(new ChallengeClickListener(this, intent));
            }
            challengesContainer.addView(challengeItem);
        }
        // For 0 or 1 challenges the count is blank; for 3 it shows the formatted number 3.
        countView.setText(challenges.size() <= 1 ? "" : DateFormatter.formatNumber(challenges.size(), 0));
    }

    @Override
    protected boolean isListEmpty() {
        return true;
    }
}
