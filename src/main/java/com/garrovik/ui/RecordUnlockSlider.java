/*
 * A slide-to-unlock control: the user presses the lock thumb and drags it right along a track
 * sized from the slider drawable. Releasing it at the far end calls performClick and snaps it
 * home. Releasing it anywhere else sends it back, animated on API 11+ and at once on older
 * platforms. touchOffset marks a drag in progress, bounds holds the thumb's home rect, and
 * slideRange, set in onMeasure, limits travel, so measuring must happen before dragging can work.
 */
package com.garrovik.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrovik.run.R;

public class RecordUnlockSlider extends View{

	/**
	 * State sets passed to lockDrawable.setState so a state-list drawable can show a pressed or a
	 * normal thumb.
	 */
	private static final int[] pressedStateSet = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	private static final int[] enabledStateSet = { android.R.attr.state_enabled };

	private Drawable lockDrawable;
	private Rect bounds;
	/**
	 * X of the ACTION_DOWN that hit the thumb; -1 means no drag, so ACTION_MOVE ignores the
	 * gesture.
	 */
	private int touchOffset = -1;
	private int slideRange;
	private ValueAnimator animator;
	/**
	 * When true, onTouchEvent consumes every event and the thumb never moves.
	 */
	boolean disabled = false;
	
	public RecordUnlockSlider(Context context) {
		super(context);
		init();
	}
	public RecordUnlockSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public RecordUnlockSlider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}	
	
	private void init(){
		lockDrawable = getResources().getDrawable(R.drawable.record_lock_button);
		lockDrawable.setState(enabledStateSet);
		// Home rect at the origin, sized to the thumb; reset restores it.
		bounds = new Rect(0, 0, lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
		lockDrawable.setBounds(bounds);
		
		setupAnimator();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable sliderDrawable = getResources().getDrawable(R.drawable.record_slider);
		// The measure specs are ignored: width comes from the track drawable and height from the
		// thumb.
		setMeasuredDimension(sliderDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
		slideRange = sliderDrawable.getIntrinsicWidth() - lockDrawable.getIntrinsicWidth();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		lockDrawable.draw(canvas);
	}
	
	public void reset(){
		touchOffset = -1;
		lockDrawable.setBounds(bounds);
		lockDrawable.setState(enabledStateSet);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(disabled){
			return true;
		}
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(hitsThumb(event.getX(), event.getY())){
					lockDrawable.setState(pressedStateSet);
					touchOffset = (int)event.getX();
					invalidate(lockDrawable.getBounds());
				}
				// Requested on every down, even one that misses the thumb, so that a scrolling
				// parent does not take over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchOffset != -1){
					// Example: touchOffset 20, x 70, slideRange 40 gives moveDistance 50, clamped
					// to 40, so the thumb's left edge goes to bounds.left + 40.
					int moveDistance = (int)event.getX() - touchOffset;
					int relativePosition = Math.max(0, moveDistance);
					relativePosition = Math.min(relativePosition, slideRange);
					if(relativePosition != 0){
						moveThumb(relativePosition + bounds.left);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Unlocks only when the thumb sits exactly at the end; the clamp in ACTION_MOVE
				// makes that position reachable.
				if(lockDrawable.getBounds().left - bounds.left == slideRange){
					performClick();
					reset();
				}else{
					releaseThumb();
				}
				
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		
		return true;
	}
	
	final void moveThumb(int newPosition){
		// Repaints the union of the old and new bounds, so the area the thumb leaves is cleared
		// too.
		Rect invalidateRect = lockDrawable.copyBounds();
		lockDrawable.setBounds(newPosition, 0, newPosition+ lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
		invalidateRect.left = Math.min(invalidateRect.left, lockDrawable.getBounds().left);
		invalidateRect.right = Math.max(invalidateRect.right, lockDrawable.getBounds().right);
		invalidate(invalidateRect);
	}
	
	private boolean hitsThumb(float x, float y){
		return lockDrawable.getBounds().contains((int)x, (int)y);
	}
	
	private void setupAnimator(){
		// ValueAnimator needs API 11; below that, animator stays null and releaseThumb falls back
		// to reset.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			animator = new ValueAnimator();
			animator.addUpdateListener(new SliderUpdateListener(this));
			animator.addListener(new SliderAnimationListener(this));
		}
	}
	
	private void releaseThumb(){
		if(animator != null){
			animateToStart();
		}else{
			reset();
		}
	}
	
	@TargetApi(11)
	private void animateToStart(){
		int currentPos = lockDrawable.getBounds().left;
		animator.cancel();
		animator.setIntValues(currentPos, bounds.left);
		// The duration scales with the distance left to travel: a currentPos of 60 with a
		// slideRange of 120 gives 150 ms, and a full range gives 300 ms.
		animator.setDuration((int)(300.0 * currentPos / slideRange));
		animator.start();
	}
	
}
