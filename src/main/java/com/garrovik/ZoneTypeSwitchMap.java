/*
 * Maps each ZoneMode ordinal to a fixed case number (POWER 1, PACE 2, PREMIUM_NO_DATA 3,
 * NOT_PREMIUM 4) so that a switch can branch on those numbers. A constant missing at run time
 * raises NoSuchFieldError, which is caught, leaving that slot 0.
 */
package com.garrovik;

class ZoneTypeSwitchMap
{

    static final int $SwitchMap$com$strava$ZoneMode[];

    static 
    {
        $SwitchMap$com$strava$ZoneMode = new int[ZoneMode.values().length];
        try
        {
            $SwitchMap$com$strava$ZoneMode[ZoneMode.PACE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$strava$ZoneMode[ZoneMode.POWER.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$strava$ZoneMode[ZoneMode.PREMIUM_NO_DATA.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$strava$ZoneMode[ZoneMode.NOT_PREMIUM.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
    }
}
