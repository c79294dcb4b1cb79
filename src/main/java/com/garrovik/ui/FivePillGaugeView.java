/*
 * Shows a five-step gauge as a row of pill views inflated from a layout into this RelativeLayout.
 * setGaugeValue fills the leading pills and empties the rest by swapping each pill's background
 * drawable.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrovik.run.R;

public class FivePillGaugeView extends RelativeLayout {
    
    /**
     * Array order is pill order. Pill i is filled when i is less than the gauge value, so a value
     * of 3 fills the first three ids and empties the last two.
     */
    private static final int[] pillIds = { R.id.fill_pill_gauge_one, R.id.fill_pill_gauge_two, R.id.fill_pill_gauge_three, R.id.fill_pill_gauge_four, R.id.fill_pill_gauge_five };
    
    public FivePillGaugeView(Context context) {
        super(context);
        inflateLayout();
    }
    
    public FivePillGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FivePillGaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }
    
    private void inflateLayout() {
        String inflater_service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater_service);
        li.inflate(R.layout.five_pill_gauge, this);
    }
    
    public void setGaugeValue(int value) {
        for (int i = 0; i < pillIds.length; ++i) {
            View pill = findViewById(pillIds[i]);
            // The value is only compared with the index. Zero or a negative value leaves all five
            // empty, and 5 or more fills all five.
            pill.setBackgroundResource(i < value ? R.drawable.five_pill_gauge_filled_pill : R.drawable.five_pill_gauge_empty_pill);
        }
    }
}
