package com.garrovik.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Athlete;
import com.garrovik.run.R;

public class AthleteImageView extends RemoteImageView {

    public AthleteImageView( Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle);
    }

    public AthleteImageView( Context context, AttributeSet attrs) {
        this( context, attrs, 0);
    }

    @SuppressWarnings( "unused")
    public AthleteImageView( Context context) {
        this( context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        // The default avatar shows from inflation until setAthlete loads a picture.
        setImageResource(R.drawable.avatar);
    }

    /**
     * Shows the default avatar and loads the athlete's profile picture, if there is one.
     *
     * @param athlete the athlete object to display
     */
    public void setAthlete(Athlete athlete) {
        // Reset first so a reused view never keeps the previous athlete's picture, and tag the
        // view with the path it now waits for, so a late load for another path is not shown. The
        // remote load is skipped for an empty path or the placeholder path.
        setImageResource(R.drawable.avatar);
        setTag(athlete.getProfileMedium());
        if (!TextUtils.isEmpty(athlete.getProfileMedium())
                && !athlete.getProfileMedium().equals("avatar/athlete/medium.png")) {
            com.handlerexploit.prime.utils.ImageManager.getInstance( getContext()).get( athlete.getProfileMedium(),
                    new AthleteImageLoadCallback( this));
        }
    }
}
