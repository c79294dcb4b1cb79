/*
 * Adapter that forwards a result to LeaderboardEntryLoader as slot 1, pairing with
 * FirstEntryCallback, which uses slot 0.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.ResultListener;

class SecondEntryCallback implements ResultListener
{
    final LeaderboardEntryLoader holder;

    SecondEntryCallback(LeaderboardEntryLoader holder)
    {
        this.holder = holder;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        holder.onResult(1, resultCode, resultData);
    }
}
