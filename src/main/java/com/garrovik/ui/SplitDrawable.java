/*
 * Composite drawable that lays two drawables side by side. Their bounds are recomputed on every
 * draw from an optional fixed width and height and an optional split measured from the left or the
 * right. Alpha and color filter are forwarded to both children, and opacity combines both. The
 * intrinsic size is the left child's height and the sum of both widths, which is also the size
 * drawn when nothing is fixed.
 */
package com.garrovik.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Draws two drawables next to one another, split at half of the width unless a left or right width is set.
 */
public class SplitDrawable extends Drawable {

    private final Drawable leftDrawable;
    private final Drawable rightDrawable;

    /**
     * Null in any of these four fields means no override. The setters keep leftWidth and
     * rightWidth from both being set.
     */
    private Integer fixedHeight;
    private Integer fixedWidth;
    private Integer leftWidth;
    private Integer rightWidth;

    public SplitDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        this.leftDrawable = leftDrawable;
        this.rightDrawable = rightDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // The height follows only the left drawable. The right drawable is given the same height,
        // whatever its own.
        int targetHeight = fixedHeight == null ? leftDrawable.getIntrinsicHeight(): fixedHeight;
        int targetWidth = fixedWidth == null ? (leftDrawable.getIntrinsicWidth() + rightDrawable.getIntrinsicWidth()) : fixedWidth;
        int splitPoint;
        // An explicit left width wins. Otherwise a right width measures the split back from the
        // target width, for example 100 - 30 puts the split at 70.
        if (leftWidth != null) splitPoint = leftWidth;
        else if (rightWidth != null) splitPoint = targetWidth-rightWidth;
        else splitPoint = targetWidth - (targetWidth/2);

        // Bounds start at 0,0 instead of this drawable's own bounds, so both halves draw from the
        // canvas origin.
        leftDrawable.setBounds(0,0,splitPoint,targetHeight);
        leftDrawable.draw(canvas);

        rightDrawable.setBounds(splitPoint,0,targetWidth,targetHeight);
        rightDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        rightDrawable.setAlpha(alpha);
        leftDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        rightDrawable.setColorFilter(cf);
        leftDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // resolveOpacity picks the less opaque of the two results.
        return Drawable.resolveOpacity(leftDrawable.getOpacity(),rightDrawable.getOpacity());
    }

    @Override
    public int getIntrinsicHeight() {
        return leftDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return leftDrawable.getIntrinsicWidth() + rightDrawable.getIntrinsicWidth();
    }

    public void setFixedWidth(int fixedWidth) {
        // Zero and negative widths throw IllegalArgumentException. There is no way to clear a
        // fixed size once it is set.
        com.google.common.base.Preconditions.checkArgument(fixedWidth > 0, "Width must be at least zero - we don't handle wrap_content or match_parent");
        this.fixedWidth = fixedWidth;
    }

    public void setFixedHeight(int fixedHeight) {
        // Same rule as the width: the height must be positive.
        com.google.common.base.Preconditions.checkArgument(fixedHeight > 0, "Height must be at least zero - we don't handle wrap_content or match_parent");
        this.fixedHeight = fixedHeight;
    }

    public void setLeftWidth(Integer leftWidth) {
        if (leftWidth == null) {
            this.leftWidth = null;
        } else {
            // Setting a left width while a right width is set throws IllegalStateException. Pass
            // null to the other setter first.
            com.google.common.base.Preconditions.checkState(rightWidth == null, "Cannot set leftWidth if rightWidth is set");
            this.leftWidth = leftWidth;
        }
    }

    public void setRightWidth(Integer rightWidth) {
        if (rightWidth == null) {
            this.rightWidth = null;
        } else {
            // A negative right width throws IllegalArgumentException before the conflict check
            // runs.
            com.google.common.base.Preconditions.checkArgument(rightWidth >= 0, "rightWidth must be at least 0. Was " + rightWidth);
            com.google.common.base.Preconditions.checkState(leftWidth == null, "Cannot set rightWidth if leftWidth is set");
            this.rightWidth = rightWidth;
        }
    }

}
