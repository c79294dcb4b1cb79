/*
 * Opens ActivityActivity for a clicked leaderboard row: the view's tag holds the ride id, which is
 * sent along with the fragment's rideType argument and an expected achievement count of one.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

/**
 * A listener that just finds tagged views to discover which ride view to navigate to.
 */
class LeaderboardProfileClickListener implements View.OnClickListener {

    final SegmentLeaderboardSubFragment fragment;

    LeaderboardProfileClickListener(SegmentLeaderboardSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Rows must be tagged with an Integer ride id before this listener is attached; an
        // untagged row throws IllegalStateException here.
        com.google.common.base.Preconditions.checkState(v.getTag() != null, "Row using mProfileRowListener but not tagged");
        int rideId = (Integer) v.getTag();
        Intent intent = new Intent(fragment.getActivity(), ActivityActivity.class);
        intent.putExtra("rideType", fragment.getArguments().getString("rideType"));
        intent.putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", 1);
        intent.putExtra("rideId", rideId);
        fragment.startActivity(intent);
    }
}
