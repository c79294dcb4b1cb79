/*
 * Inflates a challenge row layout into this LinearLayout, keeps its name, teaser, date,
 * participant and logo children, and fills them from a Challenge. setChallenge stores the
 * challenge and then binds the text before the logo. Subclasses can substitute the layout through
 * getLayoutResource and add to bindChallenge. Any child may be absent from the layout, so each
 * write first checks that its view exists.
 */
package com.garrovik.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Challenge;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

public class ChallengeItemBase extends LinearLayout {
    protected View itemView;
    protected TextView nameView;
    protected TextView teaserView;
    protected TextView dateView;
    protected TextView participantsView;
    protected RemoteImageView logoView;

    private Challenge challenge;

    public ChallengeItemBase(Context context) {
        super(context);

        // getLayoutResource is called from here, inside the constructor, so an override runs
        // before the subclass's own fields are initialised and must not read them.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a parent root attaches the inflated views to that root and returns it, so
        // itemView is this layout itself.
        itemView = inflater.inflate(getLayoutResource(), this);

        nameView = (TextView) itemView.findViewById(R.id.challenge_item_name_textview);
        teaserView = (TextView) itemView.findViewById(R.id.challenge_item_teaser_textview);
        dateView = (TextView) itemView.findViewById(R.id.challenge_item_date_textview);
        participantsView = (TextView) itemView.findViewById(R.id.challenge_participants_textview);
        logoView = (RemoteImageView) itemView.findViewById(R.id.challenge_item_logo);
    }

    protected int getLayoutResource() {
        return R.layout.challenge_item;
    }

    /**
     * Replaces the stored challenge and rebinds every view from it, text first and then the logo.
     */
    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;

        bindChallenge();
        bindLogo();
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Does nothing when no challenge is set. The date line has four cases. An underway challenge
     * with zero days left shows the last-day text. Any other underway challenge uses a days-left
     * plural, which differs for joined challenges. A challenge that has not started counts the
     * days until it starts, and any other counts the days since it ended.
     */
    protected void bindChallenge() {
        if (challenge != null) {
            setTextIfPresent(nameView, challenge.getName());
            setTextIfPresent(teaserView, challenge.getTeaser());
            setTextIfPresent(participantsView, DateFormatter.formatNumber(challenge.getParticipantCount(), 0));

            if (dateView != null) {
                String text;

                if (challenge.isUnderway()) {
                    int daysLeft = challenge.getDaysUntilEnd();
                    if (daysLeft == 0) {
                        text = getResources().getString(R.string.challenge_date_format_last_day);
                    } else {
                        // The count is passed twice: once to pick the plural form and once as the
                        // format argument.
                        int resId = (challenge.hasJoined()) ? R.plurals.challenge_date_format_active_current : R.plurals.challenge_date_format_current;
                        text = getResources().getQuantityString(resId, daysLeft, daysLeft);
                    }
                    
                } else {
                    int daysTillStart = challenge.getDaysUntilStart();
                    if (daysTillStart > 0) {
                        text = getResources().getQuantityString(R.plurals.challenge_date_format_future, daysTillStart, daysTillStart);
                    } else {
                        // abs makes the count positive for the past plural; for example, a value
                        // of -3 becomes 3.
                        int daysSinceEnded = Math.abs(challenge.getDaysUntilEnd());
                        text = getResources().getQuantityString(R.plurals.challenge_date_format_past, daysSinceEnded, daysSinceEnded);
                    }
                }

                setTextIfPresent(dateView, text);
            }
        }
    }

    private void bindLogo() {
        String url = challenge.getBadgeOrLogoUrl();

        // An empty URL clears the current image.
        if (logoView != null) {
            if (!TextUtils.isEmpty(url)) {
                logoView.setImageURL(url);
            } else {
                logoView.setImageDrawable(null);
            }
        }
    }

    /**
     * A missing view or a null value leaves the current text unchanged rather than clearing it.
     */
    private void setTextIfPresent(TextView textView, String value) {
        if (textView != null && value != null) {
            textView.setText(value);
        }
    }
}
