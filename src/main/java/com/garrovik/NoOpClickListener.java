/*
 * Click handler whose onClick does nothing, so a view given it takes taps without acting on them.
 */
package com.garrovik;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
    final SegmentActivity activity;

    NoOpClickListener(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
    }
}
