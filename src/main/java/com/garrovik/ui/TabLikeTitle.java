/*
 * Inflates the tab-like title layout into this LinearLayout, keeps its text view for setting and
 * reading the title, and shows the premium badge when asked. The XML constructor reads the title
 * from index 1 and the premium flag from index 0 of AttrIds.TabLikeTitle, recycles the array, and
 * then builds the view. The code-only constructor builds it with no title and without changing the
 * badge.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.AttrIds;
import com.garrovik.run.R;

/**
 * A title styled like a tab, with an optional premium badge.
 */
public class TabLikeTitle extends LinearLayout {
	private TextView titleView;
	
	public TabLikeTitle(Context context) {
		super(context);
		initView(null, false);
	}

	public TabLikeTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Recycled in finally, before initView, because only the two values copied out of the
		// array are needed.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.TabLikeTitle, 0, 0);
		
        String title = null;
        boolean premium = false;
        try {
        		title = a.getString(1);
        		premium = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
		initView(title, premium);
	}
	
	private void initView(String title, boolean premium) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_like_title, this);
		
		titleView = (TextView) findViewById(R.id.tab_like_title_text);
		
		// A null title leaves the text the layout sets.
		if (title != null) setTitle(title);
		if (premium) findViewById(R.id.tab_like_title_premium_badge).setVisibility(View.VISIBLE);
	}
	
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	
	public void setTitle(int title) {
		titleView.setText(title);
	}
	
	public CharSequence getTitle() {
		return titleView.getText();
	}
}
