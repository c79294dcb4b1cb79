/*
 * Opens MapActivity for the fragment's current activity, passing its id as rideId and its type as
 * rideType.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class OpenMapClickListener
    implements android.view.View.OnClickListener
{

    final ActivitySummaryFragment fragment;

    OpenMapClickListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
        // fragment.activity must be set before a click, since both extras are read from it.
        intent.putExtra("rideId", fragment.activity.getActivityId());
        intent.putExtra("rideType", fragment.activity.getType());
        fragment.startActivity(intent);
    }
}
