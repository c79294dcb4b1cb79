/*
 * Adapter that forwards a result to LeaderboardEntryLoader as slot 0, so the loader can tell the
 * first request's reply from the second's.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.ResultListener;

class FirstEntryCallback implements ResultListener
{
    final LeaderboardEntryLoader holder;

    FirstEntryCallback(LeaderboardEntryLoader holder)
    {
        this.holder = holder;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        holder.onResult(0, resultCode, resultData);
    }
}
