/*
 * Draws a diagonal ribbon across the top-right corner, filled in the orange resource colour, with
 * white text laid along its middle. The text comes from styled attribute index 0, or is empty when
 * that attribute is absent. onMeasure caches the measured size, and draw uses only that cached
 * size, drawing nothing until both dimensions are non-zero.
 */
package com.garrovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrovik.AttrIds;
import com.garrovik.run.R;

public class SashView extends View{
	/**
	 * Found once by reflection, so the constructor calls setLayerType only where the method
	 * exists.
	 */
	private static final boolean supportsLayerType;
	private int sashWidth = 0;
	private int sashHeight = 0;
	private final Paint backgroundPaint;
	private final Paint textPaint;
	private final String text;
	
	static {
		boolean supports = true;
		try {
			View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
		} catch (NoSuchMethodException e) {
			// not supported
			supports = false;
		}
		supportsLayerType = supports;
	}
	
	@SuppressLint("NewApi")
	public SashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(supportsLayerType){
			// Makes this view draw through a software layer.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(context.getResources().getColor(R.color.orange));
		backgroundPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(R.color.white));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		// Converts 12sp to pixels using scaledDensity; a scaledDensity of 2.0 gives 24px.
		textPaint.setTextSize(toScaledPixels(12));
		TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.SashView);
		try{
			if(ta.hasValue(0)){
				text = ta.getString(0);
			}else{
				text = "";
			}
		}finally{
			ta.recycle();
		}
	}
	
	public SashView(Context context){
		this(context, null);
	}
	
	public SashView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		// When the size changes, the drawing cache is switched off and the view invalidated, so
		// the ribbon is redrawn at the new size.
		boolean changed = h != sashHeight || w != sashWidth;
		if(changed){
			sashHeight = h;
			sashWidth = w;
			
			setDrawingCacheEnabled(false);
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		
		// Both values are zero before the first measure, so nothing is drawn until then.
		if(sashHeight != 0 && sashWidth != 0){
			final Path bgPath = new Path();
			bgPath.moveTo(0, 0);
			bgPath.lineTo(sashWidth, sashHeight);
			// For a 100x100 view the corners are (0,0), (100,100), (100,58) and (42,0): a band
			// between two parallel slope-1 edges.
			bgPath.lineTo(sashWidth, 0.58f * sashHeight);
			bgPath.lineTo(sashWidth * 0.42f, 0);
			bgPath.close();
			canvas.drawPath(bgPath, backgroundPaint);
			
			final Path textPath = new Path();
			// The baseline runs from (21,0) to (100,79) in the same example, midway between the
			// band's edges, and the vOffset of 0.07h moves it 7px down.
			textPath.moveTo(sashWidth * 0.42f / 2, 0);
			textPath.lineTo(sashWidth, sashHeight * 0.79f);
			
			canvas.drawTextOnPath(text, textPath, 0, sashHeight * 0.42f / 6f, textPaint);
			
			// The cache is turned back on only after a frame that actually drew the ribbon.
			setDrawingCacheEnabled(true);
		}
	}

	@SuppressWarnings("deprecation")
	private float toScaledPixels(float sp) {
		return getResources().getDisplayMetrics().scaledDensity * sp;
	}
}
