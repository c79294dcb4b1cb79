/*
 * Offers a wheel of ten tenths, shown as "0" and then ".1" to ".9". The dialog reads the chosen
 * float back from the item adapter.
 */
package com.garrovik.ui;

import android.content.Context;

public class DecimalWheelPicker extends WheelPickerBase {
    final WheelPickerDialog dialog;

    public DecimalWheelPicker(WheelPickerDialog dialog, Context context, WheelViews wheelViews, boolean cyclic) {
        super(dialog, context, wheelViews, false, cyclic);
        this.dialog = dialog;
    }

    /**
     * Takes a wheel position from 0 to 9, not a float, so position 3 shows ".3".
     */
    public void setValue(int position) {
        this.views.wheel.setCurrentItem(position);
    }

    /**
     * Returns the Float stored at the current position, so position 0 gives 0.0f.
     */
    public float getValue() {
        return ((Float) ((WheelItemAdapter) this.views.wheel.getViewAdapter()).getItem(this.views.wheel.getCurrentItem())).floatValue();
    }

    protected void setupAdapter(Context context) {
        // Tenths from 0 to .9
        float f = 0.0f;
        WheelItem[] items = new WheelItem[10];
        items[0] = new WheelItem(this.dialog, "0", Float.valueOf(0.0f));
        int i = 1;
        while (i < items.length) {
            // Each value is the running float sum, so index 2 holds 0.1f + 0.1f.
            f += 0.1f;
            items[i] = new WheelItem(this.dialog, "." + i, Float.valueOf(f));
            i++;
        }
        this.views.wheel.setViewAdapter(new WheelItemAdapter(this.dialog, context, items));
    }
}
