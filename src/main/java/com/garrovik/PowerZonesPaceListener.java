/*
 * Passes a changed value to the fragment's pace chart, which highlights the zone with that index.
 */
package com.garrovik;

import com.garrovik.util.IntValueListener;

class PowerZonesPaceListener
    implements IntValueListener
{

    final ActivityPacePowerZonesFragment fragment;

    PowerZonesPaceListener(ActivityPacePowerZonesFragment activitypacepowerzonesfragment)
    {
        fragment = activitypacepowerzonesfragment;
    }

    @Override
    public void onValueChanged(int i)
    {
        fragment.paceChart.highlightZone(i);
    }
}
