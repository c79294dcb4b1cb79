/*
 * Supplies the drawables for a series' start, end and peak markers, loading them through the
 * owning controller's context and drawing them at 75% of their intrinsic size. Start and end both
 * get the end-dot drawable centred on the point; the peak gets an arrow above the point, or
 * nothing when the arrow id is negative.
 */
package com.garrovik.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class ArrowMarker extends com.a.e.MarkerFormatter {
    final ActivityChartController owner;
    private final int arrowResId;
    private final int endDotResId;

    ArrowMarker(ActivityChartController owner, Integer lineColor, int arrowResId, int endDotResId) {
        super(lineColor, null, null);
        this.owner = owner;
        this.arrowResId = arrowResId;
        this.endDotResId = endDotResId;
    }

    @Override
    public Drawable getEndMarker(PointF plotPosition) {
        Drawable drawable = owner.context.getResources().getDrawable(endDotResId);
        float w = 0.75f * drawable.getIntrinsicWidth()/2;
        float h = 0.75f * drawable.getIntrinsicHeight()/2;
        // Example: a 20 by 20 px dot gives half-sizes of 7.5, so a 15 px square centred on the
        // point.
        drawable.setBounds(new Rect(Math.round(plotPosition.x - w), Math.round(plotPosition.y - h), Math.round(plotPosition.x + w), Math.round(plotPosition.y + h)));
        return drawable;
    }

    @Override
    public Drawable getPeakMarker(PointF plotPosition) {
        Drawable arrow = null;

        // a negative resource id means no arrow is drawn
        if (arrowResId >= 0) {
            arrow = owner.context.getResources().getDrawable(arrowResId);
            float nudge = owner.density * 6 * 0.75f;
            float w = 0.75f * arrow.getIntrinsicWidth();
            float h = 0.75f * arrow.getIntrinsicHeight();
            float arrowToLeft = 0.5f*owner.density;
            // The bottom edge sits nudge, 4.5 dp, above the point, and the arrow is shifted 0.5 dp
            // right of centre.
            arrow.setBounds(new Rect(Math.round(plotPosition.x - w/2 + arrowToLeft), Math.round(plotPosition.y - nudge - h), Math.round(plotPosition.x + w/2 + arrowToLeft), Math.round(plotPosition.y - nudge)));
        }

        return arrow;
    }

    @Override
    public Drawable getStartMarker(PointF plotPosition) {
        // Returns the same end-dot drawable and bounds as getEndMarker.
        return getEndMarker(plotPosition);
    }
}
