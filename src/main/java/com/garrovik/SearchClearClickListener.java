/*
 * Empties the search text and runs delayedHideRunnable right away, first removing any pending
 * delayed copy so that it runs once.
 */
package com.garrovik;

import android.view.View;

class SearchClearClickListener
    implements android.view.View.OnClickListener
{

    final AthleteListActivity activity;

    SearchClearClickListener(AthleteListActivity athletelistactivity)
    {
        activity = athletelistactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.searchEditText.setText("");
        activity.handler.removeCallbacks(activity.delayedHideRunnable);
        activity.handler.post(activity.delayedHideRunnable);
    }
}
