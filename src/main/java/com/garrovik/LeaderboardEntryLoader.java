/*
 * Joins two separate leaderboard requests: each callback writes the first entry of its reply into
 * its own slot, and only once both slots hold an entry does the pair go to the efforts fragment.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

class LeaderboardEntryLoader
{
    final SegmentEffortsFragment fragment;
    /**
     * Slot 0 is written through firstCallback and slot 1 through secondCallback; this same array
     * is later assigned to the fragment.
     */
    private SegmentLeaderboard.Entry[] entries = new SegmentLeaderboard.Entry[2];
    private ResultListener firstCallback = new FirstEntryCallback(this);
    private ResultListener secondCallback = new SecondEntryCallback(this);

    LeaderboardEntryLoader(SegmentEffortsFragment fragment)
    {
        this.fragment = fragment;
    }

    public ResultListener getFirstCallback()
    {
        return firstCallback;
    }

    public ResultListener getSecondCallback()
    {
        return secondCallback;
    }

    final void onResult(int index, int resultCode, Bundle resultData)
    {
        if (resultCode == Gateway.SUCCESS)
        {
            SegmentLeaderboard.Entry[] newEntries = (SegmentLeaderboard.Entry[]) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            // A missing or empty reply clears the slot, which holds back display until that slot
            // gets an entry.
            if (newEntries == null || newEntries.length < 1)
            {
                entries[index] = null;
            }
            else
            {
                entries[index] = newEntries[0];
            }
            // E.g. slot 0 arrives first and nothing shows; slot 1 then brings an entry and both
            // reach showResults. Non-SUCCESS codes leave slots unchanged.
            if (entries[0] != null && entries[1] != null)
            {
                fragment.entries = entries;
                fragment.showResults();
            }
        }
    }
}
