// Stand-in for Google Maps v2's MapsInitializer (Play services maps), which no registry serves.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** The stand-in maps need no set-up, so this always succeeds. */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
