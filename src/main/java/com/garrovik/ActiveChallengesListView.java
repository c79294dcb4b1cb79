/*
 * Reuses the pending challenges list as it is, changing only its title and the kind of row view it
 * creates.
 */
package com.garrovik;

import android.content.Context;
import android.util.AttributeSet;

import com.garrovik.run.R;
import com.garrovik.ui.ChallengeItemBase;
import com.garrovik.ui.ChallengeItemView;

/**
 * The joined challenges that are underway, each row with its progress and rank.
 */
public class ActiveChallengesListView extends PendingChallengesListView {

    public ActiveChallengesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, which has to leave titleView set by this point.
        titleView.setText(R.string.challenges_active_title);
    }

    @Override
    protected ChallengeItemBase getChallengeView() {
        return new ChallengeItemView(getContext());
    }
}
