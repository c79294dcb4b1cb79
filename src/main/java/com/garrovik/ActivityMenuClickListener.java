/*
 * Menu-item handler that opens a share dialog titled with the host screen's activity name and
 * wires its positive button to a listener that receives this handler.
 */
package com.garrovik;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.util.ActivityUtils;

class ActivityMenuClickListener implements MenuItem.OnMenuItemClickListener
{
    final ActivityActivity activityActivity;

    ActivityMenuClickListener(ActivityActivity activityActivity)
    {
        this.activityActivity = activityActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        ActivityUtils.createFacebookShareDialog(activityActivity, activityActivity.activity.getName(), new PositiveDialogClickListener(this)).show();
        // Returning true marks the click as consumed, so no further menu handling runs.
        return true;
    }
}
