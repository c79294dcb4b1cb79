package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * Title page indicator that can be disabled, altering the behavior of touches.
 */
public class DisableableTitlePageIndicator extends TitlePageIndicator {
	
	private boolean touchEnabled = true;

	public DisableableTitlePageIndicator(Context context) {
        this(context, null);
    }

    public DisableableTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Adjusts whether the touch actions will trigger actions or not.
     * @param enabled true to enable, false to disable
     */
    public void setTouchEnabled(boolean enabled) {
    	touchEnabled = enabled;
    }
    
    /**
     * While disabled, the touch is not consumed and passes back to the parent, so taps and drags
     * on the titles have no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (!touchEnabled) {
    		return false;
    	}
    	
    	return super.onTouchEvent(ev);
    }
}
