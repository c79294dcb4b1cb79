/*
 * Shared drawing and touch logic for the zone charts. setZone stores the data and asks for a
 * redraw. This onDraw reads bucketBounds, so a subclass must fill the bounds before it calls
 * super.onDraw, and the overlay then lands on top of its bars. A tap picks the bar under its x
 * position, highlights it and reports the bar's index to the callback.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrovik.data.Zones;
import com.garrovik.data.Zones.Zone.DistributionBucket;
import com.garrovik.util.IntValueListener;

import java.util.List;
import java.util.Set;

/**
 * Base of the zone bar charts. Subclasses draw one bar per bucket and record its bounds; this class
 * selects a bar on touch and draws the selected bucket's overlay above its bar.
 */
public abstract class WheelBaseView extends View {
    protected Zones.Zone zone;
    /** Bounds of the drawn bars, in bucket order; rebuilt by the subclass on every draw. */
    protected final List<ZoneBucketBounds> bucketBounds = com.google.common.collect.Lists.newArrayList();
    /** Seconds the overlay percentages are taken of. */
    protected int totalTime;
    private IntValueListener zoneSelectedCallback;
    /**
     * -1 means nothing is selected; onDraw skips any index that is not below bucketBounds.size().
     */
    private int selectedIndex = -1;

    public WheelBaseView(Context context) {
        super(context);
    }

    public void setZone(Zones.Zone zone, long movingTime) {
        this.zone = zone;
        // A new zone keeps the current selectedIndex; only a tap or highlightZone changes it.
        this.totalTime = (int) movingTime;
        invalidate();
    }

    public void setZoneSelectedCallback(IntValueListener zoneSelectedCallback) {
        this.zoneSelectedCallback = zoneSelectedCallback;
    }

    /** Shows the overlay of the given bucket without calling back. */
    public void highlightZone(int index) {
        selectedIndex = index;
        invalidate();
    }

    /** The longest bucket time, at least 1 so that bar heights can be divided by it. */
    protected int findMaxTime(DistributionBucket[] buckets) {
        // Starting at 1 keeps the result positive, even for an empty array or all-zero times.
        int maxTime = 1;
        for (DistributionBucket bucket : buckets) {
            maxTime = Math.max(maxTime, bucket.getTime());
        }
        return maxTime;
    }

    /** Spreads extraPixels one-pixel widenings evenly over count bars; returns their indices. */
    protected Set<Integer> findWideIndices(int extraPixels, int count) {
        Set<Integer> indices = com.google.common.collect.Sets.newHashSet();
        for (int i = 0; i < extraPixels; i++) {
            // Integer division spreads the picks: 3 extra pixels over 10 bars give 0*10/3=0,
            // 1*10/3=3 and 2*10/3=6, so bars 0, 3 and 6 are widened. When there are more pixels
            // than bars, repeats collapse in the set; with 0 pixels the loop never divides.
            indices.add(i * count / extraPixels);
        }
        return indices;
    }

    /** Inflates the overlay layout into rootView and returns its root. */
    protected abstract RelativeLayout inflateOverlay(LayoutInflater inflater, ViewGroup rootView);

    /** Fills the overlay with the bucket's values. */
    protected abstract void bindBucketView(View bucketView, DistributionBucket bucket, int index);

    protected abstract String bucketLabel(DistributionBucket bucket);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedIndex >= 0 && selectedIndex < bucketBounds.size()) {
            ZoneBucketBounds selected = bucketBounds.get(selectedIndex);
            // The overlay is inflated, bound, measured and laid out again on every draw, inside a
            // detached FrameLayout that is drawn straight onto this canvas.
            FrameLayout root = new FrameLayout(getContext());
            RelativeLayout overlay = inflateOverlay(LayoutInflater.from(getContext()), root);
            bindBucketView(overlay, selected.bucket, selectedIndex);
            root.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            int width = root.getMeasuredWidth();
            int height = root.getMeasuredHeight();
            root.layout(0, 0, width, height);
            // Centred above the bar's anchor, kept inside the view.
            int left = Math.max(0, Math.min(selected.range.first - width / 2, getWidth() - width));
            // For an overlay 80 high over an anchor at y 30, top is max(0, -50) = 0, so the
            // overlay is pinned to the view's top; left is likewise kept between 0 and
            // getWidth()-width.
            int top = Math.max(0, selected.range.second - height);
            canvas.save();
            canvas.translate(left, top);
            root.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; every other action returns false and is left unconsumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        for (int i = 0; i < bucketBounds.size(); i++) {
            ZoneBucketBounds bounds = bucketBounds.get(i);
            // Only x is tested, so a tap anywhere in a bar's column selects that bar.
            if (event.getX() >= bounds.bounds.left && event.getX() < bounds.bounds.right) {
                // A tap on the bar that is already selected consumes the event without calling
                // back again.
                if (i != selectedIndex) {
                    highlightZone(i);
                    if (zoneSelectedCallback != null) {
                        zoneSelectedCallback.onValueChanged(i);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
