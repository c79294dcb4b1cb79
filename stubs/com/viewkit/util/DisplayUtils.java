// Stand-in for the view helper library's DisplayUtils (imported as com.viewkit.util, com.shared.util and com.common.display), which no registry serves.
package com.viewkit.util;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Density-independent pixels to screen pixels on this device. */
    public static float dpToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
