/*
 * Inflates a shared layout into a vertical LinearLayout and gives subclasses its container, count
 * and title views. A caller hands over a collection with setChallenges, which stores it and then
 * has the subclass rebuild the rows in populate. The no-challenges row is shown or hidden only by
 * the caller, through setNoChallengesViewVisible. All three constructors run the same init, so the
 * child views are found before any setter can run.
 */
package com.garrovik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.data.Challenge;
import com.garrovik.run.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A titled list of challenge rows with a count and a no-challenges row. Subclasses make the rows
 * in populate.
 */
public abstract class ChallengeListView extends LinearLayout {

    /**
     * Starts as an empty list, so a subclass that populates before setChallenges sees no rows
     * rather than null; setChallenges later replaces it with the caller's own collection.
     */
    protected Collection<Challenge> challenges = new ArrayList<Challenge>();
    protected LinearLayout challengesContainer;
    protected TextView countView;
    protected TextView titleView;
    private View noChallengesView;

    public ChallengeListView(Context context) {
        super(context);
        init(context);
    }

    public ChallengeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChallengeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.challenge_list_view, this);
        challengesContainer = (LinearLayout) findViewById(R.id.challenge_list_container);
        countView = (TextView) findViewById(R.id.challenge_list_count);
        titleView = (TextView) findViewById(R.id.challenge_list_title);
        noChallengesView = findViewById(R.id.challenge_list_no_challenges);
    }

    public void setChallenges(Collection<Challenge> challenges) {
        // Stored before populate runs, because populate reads this field.
        this.challenges = challenges;
        populate();
    }

    public void setNoChallengesViewVisible(boolean visible) {
        noChallengesView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract void populate();

    protected abstract boolean isListEmpty();
}
