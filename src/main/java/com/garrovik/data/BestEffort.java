/*
 * Names a best effort by the distance it covers, using a fixed label when the distance is close to
 * a supported one and a whole-kilometer label otherwise.
 */
package com.garrovik.data;

import android.content.res.Resources;

import com.garrovik.run.R;

public class BestEffort extends Effort
{
    @Override
    public String getDisplayName(Resources res)
    {
        // Truncates the fractional meters first, so 1609.9 becomes 1609 and matches ONE_MILE.
        int distance = (int) getDistance();

        // First supported effort within a meter of the distance wins; otherwise show whole kilometers
        for (SupportedEffort supportedEffort : SupportedEffort.values())
        {
            if (absDiff(distance, supportedEffort.distanceInMeters) <= 1)
            {
                return res.getString(supportedEffort.stringResourceId);
            }
        }
        // Whole kilometers are truncated again, so 5999 m shows as 5.
        return res.getString(R.string.best_effort_kilometers, (int) (distance / 1000.f));
    }

    private static int absDiff(int a, int b)
    {
        return Math.abs(a - b);
    }
}
