/*
 * Orders leaderboard entries by ascending elapsed time; equal times compare as 0, so a stable sort
 * such as Arrays.sort on objects keeps their prior order.
 */
package com.garrovik;

import com.garrovik.data.SegmentLeaderboard;

import java.util.Comparator;

class ElapsedTimeComparator implements Comparator<SegmentLeaderboard.Entry>
{
    final SegmentEffortsFragment fragment;

    ElapsedTimeComparator(SegmentEffortsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public int compare(SegmentLeaderboard.Entry entry, SegmentLeaderboard.Entry entry1)
    {
        int result = 0;
        // Compares instead of subtracting; e.g. times 95 and 120 give -1, placing the 95 entry
        // first, and 120 against 95 gives 1.
        if (entry.getElapsedTime() < entry1.getElapsedTime())
        {
            result = -1;
        }
        else if (entry.getElapsedTime() > entry1.getElapsedTime())
        {
            result = 1;
        }
        return result;
    }
}
