package com.garrovik.ui;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrovik.SnakeMapController;

/**
 * View pager whose paging can be disabled. While disabled, the map page
 * can still be paged by a swipe that starts at its left edge.
 */
public class DisableableViewPager extends ViewPager {
	
	private SnakeMapController mapView;
	private int mapIndex = -1;
	private boolean pagingEnabled = true;
	private boolean dragFromEdge = false;
	private final int edgeWidth;

	public DisableableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float scale = getResources().getDisplayMetrics().density;
		// 30dp converted to pixels and rounded to nearest. At density 2.0 this is 60 px.
		edgeWidth = (int)(30 * scale + 0.5f);
	}
	
	/**
	 * Must be called to initialize the configuration of the checks
	 * against maps.
	 * 
	 * @param mapIndex the index of the map to check against
	 * @param mapView the map to check against
	 */
	public void initialize(int mapIndex, SnakeMapController mapView) {
		// This must run before the first touch. The checkState calls below throw
		// IllegalStateException while mapIndex is still -1.
		checkArgument(mapIndex >= 0, "mapIndex must be non-negative, was set to " + mapIndex);
		checkNotNull(mapView, "mapView should not be null");
		this.mapIndex = mapIndex;
		this.mapView = mapView;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		checkState(mapIndex >= 0, "onInterceptTouchEvent() called before initialize()");
		// && binds tighter than ||. Paging passes through when enabled, or on the map page during
		// an edge swipe. Because of short-circuiting, isEdgeSwipe runs only when paging is
		// disabled and the map page is current.
		if (pagingEnabled || getCurrentItem() == mapIndex && isEdgeSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		
		return false;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	checkState(mapIndex >= 0, "onInterceptTouchEvent() called before initialize()");
    	if (pagingEnabled || getCurrentItem() == mapIndex && isEdgeSwipe(ev)) {
			return super.onInterceptTouchEvent(ev);
		}
		
		return false;
    }
    
    private boolean isEdgeSwipe(MotionEvent ev) {
    	// Every touch checked here turns off auto-follow, not just edge swipes.
    	mapView.disableAutoFollow();
    	// A press within edgeWidth of the left edge starts an edge drag. Later events count as
    	// part of it until the release.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() <= edgeWidth) {
    		dragFromEdge = true;
    	} else if (dragFromEdge && ev.getAction() == MotionEvent.ACTION_UP) {
    		dragFromEdge = false;
    		// The release that ends an edge swipe is still passed on.
    		return true;
    	}
    	
    	return dragFromEdge;
    }
    
    /**
     * Sets whether or not touch events to enable sliding are enabled.
     * @param enabled true to enable, false to disable
     */
    public void setPagingEnabled(boolean enabled) {
    	pagingEnabled = enabled;
    }
}
