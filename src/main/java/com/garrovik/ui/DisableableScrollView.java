package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A simple generic ScrollView subclass that can be disabled/enabled to prevent
 * touch events from being used in a particular case.
 */
public class DisableableScrollView extends ScrollView {
	
	private boolean disabled = false;

	public DisableableScrollView(Context context) {
		super(context);
	}
	
	public DisableableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * While disabled, both handlers return false: this view neither scrolls nor takes the gesture
	 * away from its children.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return disabled ? false : super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return disabled ? false : super.onInterceptTouchEvent(ev);
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
