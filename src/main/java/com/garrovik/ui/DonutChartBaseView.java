package com.garrovik.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

abstract class DonutChartBaseView extends View 
{
	/**
	 * Used until setDensity is called.
	 */
	protected float densityScale = .75f;
	protected int diameter;
	protected int padding = 20;
	protected int sizeDifference;
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected int centerX;
	protected Paint paint = new Paint();
	
	public DonutChartBaseView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
		
	/**
	 * The parameter density is the DisplayMetrics.densityDpi
	 */
	public void setDensity(int density) 
	{
		// Buckets by densityDpi: up to 120, 160, 240, then above. E.g. 320 gives 0.8, and 160
		// gives 0.3 for the heart-rate zone chart and 0.4 for others.
		if(density <= 120) 
		{
			densityScale = .15f;
		} 
		else if(density <= 160) 
		{
			densityScale = this instanceof HRZoneDonutChartView ? .3f : .4f;
		} 
		else if(density <= 240) 
		{
			densityScale = .55f;
		} 
		else 
		{
			densityScale = .8f;
		}
	}
	
	/**
	 * Forces the view to be square, sized by the given width
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The height spec is ignored, so the height always equals the width.
		int size = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(size, size);
	}
	
	/** 
	 * Precalculate the circle and width of the oval.
	 * The oval is centered in the given w, h (width, height).
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// E.g. 300 by 300 with padding 20 gives diameter 280, left 10 and right 290.
		diameter = Math.min(w, h) - padding;
		left = (w - diameter) / 2;
		top = (h - diameter) / 2;
		right = left + diameter;
		bottom = top + diameter;
		
		centerX = w / 2;
		sizeDifference = Math.abs(w - h);
	}
}
