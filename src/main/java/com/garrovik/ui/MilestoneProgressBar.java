/*
 * Horizontal progress bar that paints itself: a rounded background, a divider along the top edge,
 * a fill clipped to the progress fraction and colored by state, and evenly spaced vertical
 * milestone lines. The fill and its clip are cached. They are rebuilt in onDraw only after
 * setExpired or a setProgress that crosses the maximum clears fillDrawable.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garrovik.AttrIds;
import com.garrovik.run.R;

public class MilestoneProgressBar extends ProgressBar {

	public MilestoneProgressBar(Context context) {
		this(context, null);
	}

	public MilestoneProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MilestoneProgressBar(Context context, AttributeSet attrs, int defStyle) {
		// The platform horizontal style is always passed to the superclass; defStyle only affects
		// the custom attributes read below.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray milestoneBarAttributes = context.obtainStyledAttributes(attrs, AttrIds.MilestoneProgressBar, defStyle, 0);
		
		// Milestone line color, index 0 of the attribute array, opaque white when unset.
		int milestoneColor = milestoneBarAttributes.getColor(0, 0xFFFFFFFF);
		
		activeColor = getResources().getColor(R.color.hashed_progress_bar_progress_active);
		expiredColor = getResources().getColor(R.color.hashed_progress_bar_progress_expired);
		completeColor = getResources().getColor(R.color.hashed_progress_bar_progress_complete);
		
		int backgroundColor = getResources().getColor(R.color.hashed_progress_bar_background_light);
		backgroundDrawable = new PaintDrawable(backgroundColor);
		
		setIndeterminate(false);
		
		milestonePaint = new Paint();
		milestonePaint.setColor(milestoneColor);
		
		dividerPaint = new Paint();
		dividerPaint.setColor(getResources().getColor(R.color.hashed_progress_bar_background_dark));
	}
	
	private Paint milestonePaint;
	private Paint dividerPaint;
	private int milestoneCount;
	private int activeColor;
	private int expiredColor;
	private int completeColor;
	private boolean expired;
	
	private PaintDrawable backgroundDrawable;
	private PaintDrawable fillDrawable;
	private ClipDrawable clipDrawable;

	public void setMilestoneCount(int newMilestoneCount) {
		milestoneCount = newMilestoneCount;
		invalidate();
	}
	
	public void setExpired(boolean newExpired) {
		if (newExpired != expired) {
			expired = newExpired;
			fillDrawable = null;
			invalidate();
		}
	}

	@Override
	public void setProgress(int newProgress) {
		// only do this if we go from < max to >= max, or vice versa
		if ((getProgress() >= getMax()) ^ (newProgress >= getMax())) {
			fillDrawable = null;
		}
		super.setProgress(newProgress);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		
		dividerPaint.setStrokeWidth(density);
		milestonePaint.setStrokeWidth(density);
		
		float milestoneOffset = 1f * density;
		// Splits the width into milestoneCount+1 equal gaps around lines of width milestoneOffset.
		// Example: width 300, density 2, two milestones gives offset 2, spacing (300-4)/3 ≈ 98.7,
		// and lines at 98.7 and 199.3.
		float milestoneSpacing = (getWidth() - milestoneCount*milestoneOffset) / (milestoneCount+1);
		float radius = getHeight() / 2f;
		Rect progressRect = getProgressDrawable().getBounds();
		float pct = 1.0f * getProgress() / getMax();
		// ClipDrawable levels run from 0 to 10000, so progress 25 of 100 gives level 2500 and
		// shows the left quarter.
		int clipAmount = (int) ( 10000 * pct );
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

		backgroundDrawable.setBounds(progressRect);
		backgroundDrawable.setCornerRadii(radii);
		backgroundDrawable.draw(canvas);

		// Insets the divider from both rounded ends; height 20 at density 2 gives radius 10 and an
		// inset of 7.
		int offset = (int) ((radius/2.0f)+(1f*density));
		canvas.drawLine(offset, 0, progressRect.width() - offset, 0, dividerPaint);
		
		// rebuild fill drawable and clipping
		if (fillDrawable == null || clipDrawable == null) {
			// Expired takes priority over complete, and the color is chosen only when the fill is
			// rebuilt.
			int fillColor = activeColor;
			if (expired) {
				fillColor = expiredColor;
			} else if (pct >= 1.0f) {
				fillColor = completeColor;
			}
			fillDrawable = new PaintDrawable(fillColor);
			clipDrawable = new ClipDrawable(fillDrawable, 0x3 /* left to right */, ClipDrawable.HORIZONTAL);
		}
		fillDrawable.setCornerRadius(radius);
		fillDrawable.setBounds(progressRect);
		
		clipDrawable.setLevel(clipAmount);
		clipDrawable.setBounds(progressRect);
		clipDrawable.draw(canvas);
		
		for (int i = 1; i <= milestoneCount; i++) {
			float displacement = milestoneSpacing * i + milestoneOffset * (i-1);
			canvas.drawLine(displacement, 0, displacement, getHeight(), milestonePaint);			
		}
	}

}
