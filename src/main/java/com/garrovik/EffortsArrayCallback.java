/*
 * Result listener that, on SUCCESS, stores the fetched entries on the efforts fragment, sorts them
 * with the fragment's comparator and asks it to show them; any other result code is ignored.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;

import java.util.Arrays;

class EffortsArrayCallback implements ResultListener
{
    final SegmentEffortsFragment fragment;

    EffortsArrayCallback(SegmentEffortsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        if (resultCode == Gateway.SUCCESS)
        {
            fragment.entries = (SegmentLeaderboard.Entry[]) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            // The sort works in place on the fragment's own array, so showResults sees the ordered
            // entries.
            Arrays.sort(fragment.entries, fragment.entryComparator);
            fragment.showResults();
        }
    }
}
