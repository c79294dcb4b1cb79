package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.garrovik.AttrIds;
import com.garrovik.run.R;

import java.util.List;

/**
 * A group of tabs.
 */
public class StravaTabGroup extends IcsLinearLayout {
	private List<RadioButton> tabButtons;
	private TabGroupListener listener;
	/**
	 * One shared listener instance is attached to every tab button.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new TabCheckedChangeListener(this);
	
	private String[] tabLabels = null;	
	private int checkedIndex = -1;
	
	/**
	 * True only while setCheckedTab is toggling buttons; the finally block there resets it even if
	 * a lookup throws.
	 */
	boolean suppressCallbacks = false;
	
	public StravaTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Parse the attrs to populate our tab buttons's texts
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StravaTabGroup, 0, 0);
        try {
        		// Index 0 is a string-array reference. Without it the group starts with no labels,
        		// and tabs come only from addTab.
        		if (a.hasValue(0)) {
        			int entriesResId = a.getResourceId(0, 0);
        			String[] entries = a.getResources().getStringArray(entriesResId);
        			tabLabels = entries == null ? new String[0] : entries;
        			tabButtons = com.google.common.collect.Lists.newArrayListWithCapacity(tabLabels.length);
        		} else {
        			tabButtons = com.google.common.collect.Lists.newArrayList();
        		}
        } finally {
            a.recycle();
        }
        
        // Center the buttons in the layout
        setGravity(Gravity.CENTER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Tabs are built here instead of in the constructor, once inflation has finished.
		if (tabLabels != null) {
			for (String tab: tabLabels) {
				addTab(tab);
			}
		}
	}
	
	public void addTab(String tabLabel) {
		// We generate the tab button from the tab button layout
		RadioButton button = (RadioButton)inflate(getContext(), R.layout.tab_button, null);
		
		// But its layout parameters we programatically set to be weighted
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		// Zero width with weight 1 makes every tab share the row evenly.
		button.setLayoutParams(layoutParams);
		
		// Now set its text and add it to our list
		button.setText(tabLabel);
		button.setButtonDrawable(R.drawable.empty);
		button.setOnCheckedChangeListener(checkedChangeListener);

		addView(button);
		tabButtons.add(button);
		
		// If this was the first one added, set the selection to it
		if (tabButtons.size() == 1) {
			// The first tab is checked automatically; a listener set before this point is notified
			// of index 0.
			setCheckedTab(0);
		}
	}
	
	/**
	 * Just an additional convenience way to change the text of a tab.
	 * @param tabIndex the index of the tab
	 * @param text the new text to give the tab
	 */
	public void setTabText(int tabIndex, String text) {
		tabButtons.get(tabIndex).setText(text);
	}
	
	/**
	 * Sets the callback for tab selection changes.
	 * 
	 * @param checkedChangeListener
	 */
	public void setOnCheckedChangeListener(TabGroupListener checkedChangeListener) {
		this.listener = checkedChangeListener;
	}
	
	/**
	 * Programatically sets the checked index of this group to the given tab index,
	 * or unchecks all tabs for -1, and notifies the listener if the index changed.
	 * 
	 * @param tabIndex
	 */
	public void setCheckedTab(int tabIndex) {
		// Valid range is -1 (nothing checked) to size - 1. Asking for the current index does
		// nothing and sends no callback.
		if (tabIndex > (tabButtons.size() - 1) || tabIndex < -1) {
			throw new IndexOutOfBoundsException(tabIndex + " out of bounds [-1, " + tabButtons.size() + "].");
		} else if (checkedIndex != tabIndex) {
			RadioButton button = null;
			suppressCallbacks = true;
			try {
				// Uncheck previous one
				if (checkedIndex != -1) {
					RadioButton currentChecked = tabButtons.get(checkedIndex);
					currentChecked.setChecked(false);
				}
				
				// If they want to uncheck ALL, we don't check anything
				if (tabIndex != -1) {
					button = tabButtons.get(tabIndex);
					
					// Check the newly checked one
					button.setChecked(true); 
				}
				 
				checkedIndex = tabIndex;
			} finally {
				suppressCallbacks = false;
			}
			
			// Now notify listeners
			if (listener != null) {
				// Called after suppressCallbacks is cleared; button is null when the index is -1.
				listener.onTabChecked(this, button, checkedIndex);
			}
		}
	}
	
	public int indexOfTab(View button) {
		// Returns -1 for a view that is not one of the tabs.
		return tabButtons.indexOf(button);
	}
	
	public int getCheckedIndex() {
		return checkedIndex;
	}
	
}
