/*
 * A RadioGroup drawn as a segmented control. When inflated from XML it reads a label string array
 * and a style, then onFinishInflate adds one RadioButton per label. It gives the first, middle and
 * last visible child their own backgrounds and checks the first child. The group registers itself
 * as the underlying change listener and keeps the caller's listener apart. On each change it
 * recolours every button's text, then passes the event on.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrovik.AttrIds;
import com.garrovik.run.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedRadioGroup extends RadioGroup implements  RadioGroup.OnCheckedChangeListener {

	private String[] labels;
	private OnCheckedChangeListener externalListener;
	
	/**
	 * Drawable resource ids for the first, middle and last segment, at indexes 0, 1 and 2.
	 */
	private int[] segmentDrawables = new int[3];
	private boolean greyStyle;
	private boolean smallStyle;
	
	/**
	 * These hold colour resource ids, not colour values; onCheckedChanged resolves them.
	 */
	private int selectedColor;
	private int unselectedColor;
	
	/**
	 * Used for instantiation from code
	 */
	public SegmentedRadioGroup(final Context context){
		super(context);
		labels = new String[0];
		// A group built in code has no labels, and segmentDrawables keeps its zero entries.
		selectedColor = R.color.radiogroup_selected;
		unselectedColor = R.color.radiogroup_unselected;
		// Calls super so this instance is the real listener; the overridden setter only records
		// the external one.
		super.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Used for inflating from xml
	 */
	public SegmentedRadioGroup(final Context context, final AttributeSet attrs){
		super(context, attrs);
		
		final TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.SegmentedRadioGroup, 0, 0);
		
		String style;
		try{
			labels = new String[0];
			
			// index 0: labels string array, index 1: style
			if(ta.hasValue(0)){
				final int labelsId = ta.getResourceId(0, 0);
				final String[] possibleLabels = ta.getResources().getStringArray(labelsId);
				if(possibleLabels != null){
					labels = possibleLabels;
				}
			}
			
			style = ta.getString(1);
		}finally{
			ta.recycle();
		}
		
		// Only "grey" or "small" change the look; any other value, or none, gives the default
		// drawables and the larger text.
		greyStyle = "grey".equals(style);
		smallStyle = "small".equals(style);
		
		if(greyStyle){
			segmentDrawables[0] = R.drawable.segment_radio_left_grey;
			segmentDrawables[1] = R.drawable.segment_radio_middle;
			segmentDrawables[2] = R.drawable.segment_radio_right_grey;		
			
			selectedColor = R.color.radiogroup_selected_grey;
			unselectedColor = R.color.radiogroup_unselected_grey;
		}else{
			segmentDrawables[0] = R.drawable.segment_radio_left;
			segmentDrawables[1] = R.drawable.segment_radio_middle;
			segmentDrawables[2] = R.drawable.segment_radio_right;		
			
			selectedColor = R.color.radiogroup_selected;
			unselectedColor = R.color.radiogroup_unselected;
		}
		
		super.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		// Buttons are added after any children declared in the XML, and each is tagged with its
		// label index.
		for(int i = 0; i < labels.length; i++){
		
			RadioButton rb = new RadioButton(getContext());
			rb.setTag(i);
			rb.setGravity(Gravity.CENTER);
			rb.setText(labels[i]);
			rb.setTypeface(Typeface.DEFAULT_BOLD);
			rb.setTextColor(Color.WHITE);
			rb.setButtonDrawable(R.drawable.empty);
			if(smallStyle){
				rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}else{
				rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
			
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Every button gets the same weight, so in a horizontal group they share the row
			// evenly.
			lp.weight = 0.5f;
			rb.setLayoutParams(lp);
			
			addView(rb);
		}
		
		updateSegmentBackgrounds();
		// Selects the first child, or clears the selection when there are no children.
		checkItem(0);
		
	}
	
	/**
	 * Only visible children count. With three visible children they get the left, middle and right
	 * drawables; a single visible child gets the left drawable, because i == 0 is tested first.
	 */
	private void updateSegmentBackgrounds(){
		List<View> activeChildren = new ArrayList<View>();
		for(int i = 0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v.getVisibility() == View.VISIBLE){
				activeChildren.add(v);
			}
		}
		
		for(int i = 0; i < activeChildren.size(); i++){
			final View v = activeChildren.get(i);
			
			if(i == 0){
				applySegmentStyle(v, segmentDrawables[0]);
			}else if(i == activeChildren.size()-1){
				applySegmentStyle(v, segmentDrawables[2]);
			}else{
				applySegmentStyle(v, segmentDrawables[1]);
			}
		}
	}
	
	private void applySegmentStyle(final View view, final int drawable){
		view.setBackgroundResource(drawable);
		// Vertical padding of 15dp; at a density of 2 that is 30px above and below.
		int p = (int)(15.0f * getResources().getDisplayMetrics().density);
		view.setPadding(0, p, 0, p);
	}

	@Override
	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		// The listener is not passed to super, so this class keeps receiving the callbacks and
		// forwards them after restyling.
		externalListener = listener;
	}
	
	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		
		for (int i = 0; i < getChildCount(); i++) {
			final RadioButton button = (RadioButton)getChildAt(i);
			// Assumes every child is a RadioButton, including any declared in XML.
			button.setTextColor(getContext().getResources().getColor(button.isChecked() ? selectedColor : unselectedColor));
		}
		
		if(externalListener != null){
			externalListener.onCheckedChanged(group, checkedId);
		}
	}
	
	public void checkItem(final int index){
		
		// An index at or beyond the child count clears the selection instead of checking a button.
		if(index < getChildCount()){
			check(getChildAt(index).getId());
		}else{
			clearCheck();
		}
	}
	
}
