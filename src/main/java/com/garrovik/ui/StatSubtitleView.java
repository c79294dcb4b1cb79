/*
 * Subtitle version of StatView that inflates the stat_subtitle layout. Whenever a distance,
 * elevation gain or average pace is set, it lets StatView handle the value first, then changes the
 * icon to match that kind of statistic.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.garrovik.run.R;

/**
 * Display of one important statistic for use in subtitles.
 */
public class StatSubtitleView extends StatView {

    public StatSubtitleView(Context context) {
        this(context, null, 0);
    }

    public StatSubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatSubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set only after the super constructor returns, so lowercase units apply to values set
        // after construction, not to any set while StatView itself is being built.
        lowercaseUnits = true;
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stat_subtitle, this);
    }

    /**
     * Does nothing when the inflated layout has no stat_icon view, so the setters still work in a
     * layout without an icon.
     */
    private void setStatImageResource(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.stat_icon);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void setElevationGain(double elevation) {
        super.setElevationGain(elevation);
        setStatImageResource(R.drawable.icon_elevation);
    }

    @Override
    public void setDistance(double meters) {
        super.setDistance(meters);
        setStatImageResource(R.drawable.icon_distance);
    }

    @Override
    public void setDistanceWithUnits(double meters, boolean useLowercaseLabel) {
        super.setDistanceWithUnits(meters, useLowercaseLabel);
        setStatImageResource(R.drawable.icon_distance);
    }

    @Override
    public void setAveragePace(double metersPerSecond) {
        super.setAveragePace(metersPerSecond);
        setStatImageResource(R.drawable.icon_pace);
    }

    /**
     * Only delegates and leaves the icon alone, so whatever icon the last typed setter chose stays
     * shown next to the new text.
     */
    @Override
    public void setStatText(String statText, int textSize, int extrasTextSize, String units) {
        super.setStatText(statText, textSize, extrasTextSize, units);
    }
}
