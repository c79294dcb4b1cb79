package com.garrovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.garrovik.run.R;

/**
 * A training video progress bar that draws its own bar and a wedge
 * pointing at the current progress.
 */
public class TrainingVideoProgressBar extends ProgressBar {
    /** The lower part of the progress drawable's bounds, where the bar is drawn. */
    private final Rect bounds;

    /** Fills the bar's background. */
    private final PaintDrawable background;

    /** Fills the completed part of the bar. */
    private final PaintDrawable progress;
    
    /** Clips the progress fill to the current progress. */
    private final ClipDrawable clippingProgress;

    /** Paint for the wedge pointing at current progress */
    private final Paint greenLinePaint;

    /** Our wedge */
    private final Path arrow;

    public TrainingVideoProgressBar(Context context) {
        this(context, null);
    }

    public TrainingVideoProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrainingVideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // The default style attribute is always the horizontal progress bar style, so the bar is
        // determinate and horizontal.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        
		// Get our colors
        int greenColor = getResources().getColor(R.color.training_video_progress_green);
        int grayColor = getResources().getColor(R.color.training_video_progress_background);

        // For drawing the bar's background
        background = new PaintDrawable(grayColor);

        // For drawing our wedge
        greenLinePaint = new Paint();
        greenLinePaint.setColor(greenColor);
        greenLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        greenLinePaint.setAntiAlias(true);
        
        // The area of the bar, recomputed on each draw
        bounds = new Rect();

        // The completed part, clipped horizontally from the left
        progress = new PaintDrawable(greenColor);
        clippingProgress = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        
        arrow = new Path();
        
        setIndeterminate(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only the bounds of the standard progress drawable are used. super.onDraw is never
        // called, so that drawable itself is not painted.
        Drawable progressDrawable = getProgressDrawable();
		Rect progressDrawableBounds = progressDrawable.getBounds();

		// The bar takes the lower 40% of the progress drawable's bounds
		int top = progressDrawableBounds.bottom + (progressDrawableBounds.top - progressDrawableBounds.bottom) * 2 / 5;
        bounds.set(progressDrawableBounds.left, top, progressDrawableBounds.right, progressDrawableBounds.bottom);

        // This is a fraction from 0 to 1. ClipDrawable levels run from 0 to 10000, so 0.25 becomes
        // level 2500.
        float progressPercent = (float) getProgress() / getMax();

		// Paint the background of the bar
		background.setBounds(bounds);
        background.draw(canvas);

		// Next, fill in the completed part
		progress.setBounds(bounds);
		clippingProgress.setLevel((int) (10000 * progressPercent));
		clippingProgress.setBounds(bounds);
		clippingProgress.draw(canvas);

		// Draw the wedge above the bar, pointing down at the current progress
        top = progressDrawableBounds.top;
        int bottom = progressDrawableBounds.bottom;
        // For top 0 and bottom 100, h is -60, so the wedge tip sits at 40. h then becomes -40, the
        // wedge's height, with its base at 0.
        int h = (progressDrawableBounds.top - progressDrawableBounds.bottom) * 3 / 5;
        bottom = bottom + h;
        h = top - bottom;
        // The tip's x is that fraction of the bar width, so 0.25 of a 400 px bar is 100.
        int x = (int) (progressPercent * (bounds.right - bounds.left));
        arrow.reset();
        arrow.moveTo(x, bottom);
        // 1.155 is about 2/√3, so the base is 1.155 times the height and the wedge is close to
        // equilateral. A negative h only swaps the two base corners.
        arrow.lineTo((int) (x - (h * 1.155f / 2.0f)), top);
        arrow.lineTo((int) (x + (h * 1.155f / 2.0f)), top);
        arrow.close();
        canvas.drawPath(arrow, greenLinePaint);
    }
}
