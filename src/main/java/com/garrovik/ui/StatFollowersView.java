/*
 * Follower statistic view: gives its StatView base the stat_followers layout through
 * inflateLayout, and adds a count of pending follow requests that is shown only when positive.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.garrovik.run.R;

public class StatFollowersView extends StatView {

    /**
     * Both shorter constructors chain to the three-argument one with defStyle 0.
     */
    public StatFollowersView(Context context) {
        this(context, null, 0);
    }

    public StatFollowersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatFollowersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stat_followers, this);
    }

    /**
     * A null, zero or negative count hides the text with GONE so it takes no layout space; a
     * positive count such as 3 is shown as "3".
     */
    public void setNumFollowingRequests(Integer count) {
        TextView textView = (TextView) findViewById(R.id.stat_followers_num_requested);
        if (count == null || count <= 0) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(Integer.toString(count));
        }
    }
}
