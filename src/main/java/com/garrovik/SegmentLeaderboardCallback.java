package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

class SegmentLeaderboardCallback implements ResultListener
{
    final SegmentActivity activity;

    SegmentLeaderboardCallback(SegmentActivity activity)
    {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see com.garrovik.persistence.ResultListener#onResult(int, android.os.Bundle)
     */
    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        // Only SUCCESS is handled; both fragments get the leaderboard before the menu items are
        // refreshed to match.
        if (resultCode == Gateway.SUCCESS)
        {
            SegmentLeaderboard leaderboard = (SegmentLeaderboard) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            activity.getSummaryFragment().setLeaderboard(leaderboard);
            activity.getLeaderboardFragment().showOverallLeaderboard(leaderboard);
            activity.updateMenuItems();
        }
    }
}
