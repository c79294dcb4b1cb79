/*
 * Passes a changed value to the fragment's zone buttons, which apply it as their selection.
 */
package com.garrovik;

import com.garrovik.util.IntValueListener;

class PowerZonesPowerListener
    implements IntValueListener
{

    final ActivityPacePowerZonesFragment fragment;

    PowerZonesPowerListener(ActivityPacePowerZonesFragment activitypacepowerzonesfragment)
    {
        fragment = activitypacepowerzonesfragment;
    }

    @Override
    public void onValueChanged(int i)
    {
        fragment.zoneButtons.applySelection(i);
    }
}
