package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.util.AppLog;

class SegmentLoadCallback implements ResultListener
{
    final SegmentActivity activity2;

    SegmentLoadCallback(SegmentActivity activity2)
    {
        this.activity2 = activity2;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        AppLog.verbose("SegmentActivity", "onReceiveResult:" + resultCode + ", " + resultData);
        // SUCCESS and STALE both carry a segment under "gson"; every other code is ignored.
        if (resultCode == Gateway.SUCCESS || resultCode == Gateway.STALE)
        {
            // The segment is stored on the activity first so all three fragments receive the same
            // instance.
            activity2.segment = (Segment) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            SegmentSummaryFragment summaryFragment = activity2.getSummaryFragment();
            SegmentEffortsFragment effortsFragment = activity2.getEffortsFragment();
            SegmentLeaderboardFragment leaderboardFragment = activity2.getLeaderboardFragment();
            summaryFragment.setSegment(activity2.segment);
            effortsFragment.setSegment(activity2.segment);
            leaderboardFragment.setSegment(activity2.segment);
            // STALE only refreshes the segment, without fetching the leaderboard
            if (resultCode != Gateway.STALE)
            {
                // The listener is attached before the request so results arriving through
                // auxReceiver reach fetchListener.
                activity2.auxReceiver.setTarget(activity2.fetchListener);
                // Hazardous segments skip the upsell and leaderboard request and only refresh the
                // menu items.
                if (!activity2.segment.isHazardous())
                {
                    activity2.maybeShowLiveUpsell();
                    SegmentLeaderboard segmentLeaderboard = activity2.gateway.getSegmentLeaderboard(activity2.segmentId, activity2.athleteGender, 50, activity2, activity2.auxReceiver);
                    // Only a leaderboard returned directly is shown here; null leaves both
                    // fragments unchanged.
                    if (segmentLeaderboard != null)
                    {
                        summaryFragment.setLeaderboard(segmentLeaderboard);
                        leaderboardFragment.showOverallLeaderboard(segmentLeaderboard);
                    }
                }
                else
                {
                    activity2.updateMenuItems();
                }

            }
        }
    }
}
