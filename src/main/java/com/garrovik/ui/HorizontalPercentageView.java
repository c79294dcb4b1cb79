/*
 * Draws a horizontal bar whose filled part grows from the left edge, the centre or the right edge,
 * in proportion to where value sits between min and max. Separate drawables are used for positive
 * and negative fills, with an optional background and an optional vertical line at the value's
 * position. The XML constructor reads the drawables, value, start position and end-line style from
 * attributes; the public setters change the range and value and redraw. setWidth switches
 * measuring to a fixed pixel width; otherwise the parent's measurement is kept.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.base.Preconditions;
import com.garrovik.AttrIds;

/**
 * Horizontal bar that can draw a smaller bar from one end to a particular percentage.
 * Used to do a bar with a percentage.
 */
public class HorizontalPercentageView extends View {
    
    /**
     * Only used by onMeasure once setWidth has switched sizeMode to FIXED.
     */
    private int width = 0;
    private SizeMode sizeMode = SizeMode.FIT;
    
    // Whether or not to paint an end line at the current value
    private boolean paintEndLine = false;
    private Paint endLinePaint = new Paint();
    
    /*
     * Values
     */
    private double max = 100;
    private double min = 0;
    private double value = 0;
    
    /*
     * Starting position
     * 
     * Possible values:
     * 0   (left)
     * 1   (center)
     * 2   (right)
     * 
     */
    private int startPosition = 0;


    /*
     * Drawables
     */
    private Drawable positiveDrawable;
    private Drawable negativeDrawable;
    private Drawable backgroundDrawable;

    
    public HorizontalPercentageView(Context context) {
        super(context);
        initDefaults();
    }

    public HorizontalPercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HorizontalPercentageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        initDefaults();
        
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.HorizontalPercentageView, defStyle, 0);
        try {
            Drawable positive = a.getDrawable(0);
            Drawable negative = a.getDrawable(1);
            Drawable background = a.getDrawable(2);
            
            if (positive != null) positiveDrawable = positive;
            if (negative != null) negativeDrawable = negative;
            if (background != null) backgroundDrawable = background;
            
            // This overrides the 50 set by initDefaults, so an XML-inflated bar with no value
            // attribute starts at 0.
            value = a.getInt(3, 0);
            startPosition = a.getInt(4, 0);
            paintEndLine = a.getBoolean(5, false);
            
            int endLineColor = a.getColor(6, Color.BLACK);
            int lineWidth = a.getDimensionPixelSize(7, 1);
            setEndLineStyle(endLineColor, lineWidth);
        } finally {
            a.recycle();
        }
    }
    
    private void initDefaults() {
        max = 100;
        value = 50;
    }
    
    private void setEndLineStyle(int color, int width) {
        endLinePaint.setColor(color);
        endLinePaint.setStrokeWidth(width);
        endLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1);
            backgroundDrawable.draw(canvas);
        }
        
        int origin = getOrigin();
        // A centre-anchored bar only has the half-width to the right of the origin to grow into.
        int width = (startPosition == 0 || startPosition == 2) ? getMeasuredWidth() - 1 : getMeasuredWidth() - origin - 1;
        
        // In centre mode, min is ignored and 0 is the midpoint, so value / max gives the signed
        // fraction of the half-width.
        double min = (startPosition == 1) ? 0 : this.min;

        // Figure out where this thing should end
        double percent = (value - min) / (max - min);
        // Example: left start, range 0 to 100, value 25 and measured width 200 give a width of 199
        // and round(49.75) = 50, so the bar runs from 0 to 50.
        int endX = (int) Math.round(width * percent);

        // Make sure we display something if the value is too small
        if (endX == 0) endX = 1;
        
        // Figure out which drawable should be used
        Drawable valueDrawable = endX < 0 ? negativeDrawable : positiveDrawable;

        // Reverse the start if necessary
        if (percent < 0 && startPosition == 0 || percent > 0 && startPosition == 2) {
            // Right-anchored bars grow leftward from the last pixel column. Example: measured
            // width 200, value 25 of 100 gives endX = -50, covering 149 to 199.
            endX = -endX;
        }
        
        if (valueDrawable != null || paintEndLine) {
            
            // Figure out the starting and ending x value
            int left, right;

            if (endX >= 0) {
                left = origin;
                right = origin + endX;
            } else {
                left = origin + endX;
                right = origin;                
            }
            
            if (valueDrawable != null) {
                // The bounds and the clip share one rectangle. The canvas is saved before clipping
                // and restored in finally, so later drawing is not clipped.
                Rect clip = new Rect(left, 0, right, this.getMeasuredHeight() - 1);
                valueDrawable.setBounds(clip);
    
                try {
                    canvas.save();
                    canvas.clipRect(clip, Region.Op.INTERSECT);
                    valueDrawable.draw(canvas);
                } finally {
                    canvas.restore();
                }
            }
            
            if (paintEndLine) {
                // The line sits at the bar's end and is inset two pixels from the top and bottom.
                int posX = origin + endX;
                float yOffset = 2.0f;
                canvas.drawLine(posX, yOffset, posX, this.getMeasuredHeight() - 2, endLinePaint);
            }
            
        }
    }
    
    private int getOrigin() {
        if (startPosition == 2) {
            // The right anchor is the last pixel column, the centre anchor is half the width and
            // any other value anchors at 0.
            return getMeasuredWidth() - 1;
        } else if (startPosition == 1) {
            return getMeasuredWidth() / 2;
        } else {
            return 0;
        }
    }
    
    /*
     * Public methods
     */

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
        invalidate();
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
        invalidate();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        invalidate();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        // The drawable is kept for onDraw instead of being passed to View, so the platform
        // background is left unchanged. No redraw is requested.
        this.backgroundDrawable = backgroundDrawable;
    }

    public Drawable getNegativeDrawable() {
        return negativeDrawable;
    }

    public void setNegativeDrawable(Drawable negativeDrawable) {
        this.negativeDrawable = negativeDrawable;
    }

    public Drawable getPositiveDrawable() {
        return positiveDrawable;
    }

    public void setPositiveDrawable(Drawable positiveDrawable) {
        this.positiveDrawable = positiveDrawable;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        // Only 0, 1 and 2 are accepted here. Nothing is redrawn until the next invalidate.
        if (startPosition < 0 || startPosition > 2) {
            throw new IllegalArgumentException("startPosition out of bounds: " + startPosition);
        }
        this.startPosition = startPosition;
    }
    
    public void setPaintEndLine(boolean paintEndLine) {
        this.paintEndLine = paintEndLine;
    }
    
    public void setEndLinePaint(Paint endLinePaint) {
        Preconditions.checkNotNull(endLinePaint);
        this.endLinePaint = endLinePaint;
    }

    /**
     * Make the HorizontalPercentageView fixed to the specified pixel width.
     */
    public void setWidth(int width) {
        this.width = width;
        this.sizeMode = SizeMode.FIXED;
        // requestLayout is needed because the measured width changes, not just the drawing.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sizeMode == SizeMode.FIXED) {
            // Replaces only the width and keeps the height the parent measured.
            setMeasuredDimension(this.width, getMeasuredHeight());
        }
    }
}
