/*
 * Opens the segment screen for the effort stored in the clicked view's tag. It passes the segment
 * id, climb category, elapsed time, the effort itself and the activity type, and waits for a
 * result with request code 2010.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.data.ActivityType;
import com.garrovik.data.Effort;

class SegmentEffortClickListener implements View.OnClickListener {
    final ActivityAchievementsSegmentsFragment fragment;

    SegmentEffortClickListener(ActivityAchievementsSegmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent segmentIntent = new Intent(fragment.getActivity(), SegmentActivity.class);
        // The tag must hold an Effort; any other tag makes the cast fail.
        Effort effort = (Effort) v.getTag();
        segmentIntent.putExtra("segmentId", effort.getSegment().getId());
        segmentIntent.putExtra("segmentCategory", effort.getSegment().getClimbCategoryDescription());
        segmentIntent.putExtra("segmentTime", effort.getElapsedTime());
        segmentIntent.putExtra("segmentEffort", effort);
        // Falls back to the ride type key when the fragment's activity field is null.
        segmentIntent.putExtra("segmentType", fragment.activity != null ? fragment.activity.getType() : ActivityType.RIDE.getKey());
        fragment.startActivityForResult(segmentIntent, 2010);
    }
}
