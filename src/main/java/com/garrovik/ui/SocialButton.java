/*
 * Abstract clickable view that inflates R.layout.social_button into itself and sends clicks on
 * both itself and the inner image to one onClick, left to subclasses. It takes the Gateway from
 * the context, which must be a StravaAppHolder. Sizing is applied only by updateLayout, which
 * reads the padding and width hooks that subclasses may override, along with the longer-size flag.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrovik.StravaAppHolder;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.viewkit.util.DisplayUtils;

public abstract class SocialButton extends RelativeLayout implements View.OnClickListener {

	protected final ImageView imageButton;
	protected final ProgressBar progressBar;
	
	protected final Gateway gateway;
	
	protected DetachableResultReceiver resultReceiver;
	
	private boolean shouldUseLongerSize;
	
	public SocialButton(Context context) {
		this(context, null);
	}
	
	public SocialButton(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public SocialButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.social_button, this);
		this.setClickable(true);
		this.setOnClickListener(this);
		
		imageButton = (ImageView) findViewById(R.id.social_button_button);
		imageButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.social_button_progressbar);
				
		// A context that is not a StravaAppHolder throws ClassCastException here.
		gateway = ((StravaAppHolder)context).getStravaApp().getGateway();
		
		shouldUseLongerSize = false;
	}
	
	protected void updateLayout() {
	    // Hook values are in dp: the defaults give 8 dp padding and a width of 80 dp, or 102 dp
	    // when shouldUseLongerSize is set.
	    int padding = (int)DisplayUtils.dpToPixels(getContext(), getButtonPadding());
		imageButton.setPadding(padding, padding, padding, padding);	// TODO: get from resource
		int width = (int)DisplayUtils.dpToPixels(getContext(), shouldUseLongerSize ? getLongerButtonWidth() : getNormalButtonWidth());
		imageButton.setMinimumWidth(width);	// TODO: get from resource
		// Unlike the other sizes, 70 is in raw pixels.
		imageButton.setMinimumHeight(70);
		ViewGroup.LayoutParams params = imageButton.getLayoutParams();
		// Also sets the layout width, so the width is fixed rather than only a minimum.
		params.width = width;
		imageButton.setLayoutParams(params);
	}
	
	public void setShouldUseLongerSize(boolean shouldUseLongerSize) {
		// Takes effect only on the next updateLayout call.
		this.shouldUseLongerSize = shouldUseLongerSize;
	}
	
	public boolean getShouldUseLongerSize() {
		return shouldUseLongerSize;
	}
	
	protected int getButtonPadding() {
		return 8;
	}
	
	protected int getNormalButtonWidth() {
		return 80;
	}
	
	protected int getLongerButtonWidth() {
		return 80+22;
	}
}
