/*
 * Menu-item handler that starts the intent given at construction on every click and reports the
 * click as consumed.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

class MenuItemIntentListener implements MenuItem.OnMenuItemClickListener
{
    final SegmentActivity activity;
    final Intent intent;

    MenuItemIntentListener(SegmentActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        activity.startActivity(intent);
        return true;
    }
}
