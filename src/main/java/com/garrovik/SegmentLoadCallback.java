/*
 * Handles a segment load result by storing the segment on the activity and passing it to the
 * summary, efforts and leaderboard fragments. A SUCCESS code then goes on: it points the auxiliary
 * receiver at the fetch listener and, for a non-hazardous segment, may show the live upsell and
 * requests the leaderboard; a hazardous segment only gets its menu items updated.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.util.AppLog;

class SegmentLoadCallback implements ResultListener
{
    final SegmentActivity activity;

    SegmentLoadCallback(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        AppLog.verbose("SegmentActivity", "onReceiveResult:" + resultCode + ", " + resultData);
        // SUCCESS and STALE both carry a segment under "gson"; every other code is ignored.
        if (resultCode == Gateway.SUCCESS || resultCode == Gateway.STALE)
        {
            // The cast expects a Segment in the bundle; all three fragments below receive this
            // same object.
            activity.segment = (Segment) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            SegmentSummaryFragment summaryFragment = activity.getSummaryFragment();
            SegmentEffortsFragment effortsFragment = activity.getEffortsFragment();
            SegmentLeaderboardFragment leaderboardFragment = activity.getLeaderboardFragment();
            summaryFragment.setSegment(activity.segment);
            effortsFragment.setSegment(activity.segment);
            leaderboardFragment.setSegment(activity.segment);
            // STALE only refreshes the segment, without fetching the leaderboard
            if (resultCode != Gateway.STALE)
            {
                // Retargeted before the leaderboard request, so the receiver passed to that
                // request reports to fetchListener.
                activity.auxReceiver.setTarget(activity.fetchListener);
                if (!activity.segment.isHazardous())
                {
                    activity.maybeShowLiveUpsell();
                    // Passes 50 with the segment id and athlete gender; a non-null return is shown
                    // at once in the summary and leaderboard without waiting for the receiver.
                    SegmentLeaderboard segmentLeaderboard = activity.gateway.getSegmentLeaderboard(activity.segmentId, activity.athleteGender, 50, activity, activity.auxReceiver);
                    if (segmentLeaderboard != null)
                    {
                        summaryFragment.setLeaderboard(segmentLeaderboard);
                        leaderboardFragment.showOverallLeaderboard(segmentLeaderboard);
                    }
                }
                else
                {
                    // Hazardous segments skip the leaderboard request, so the menu is updated here
                    // rather than after a leaderboard result in SegmentLeaderboardCallback.
                    activity.updateMenuItems();
                }

            }
        }
    }
}
