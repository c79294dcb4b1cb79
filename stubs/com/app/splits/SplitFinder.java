// Stand-in for the split helper library's SplitFinder (com.app.splits, also imported as obfuscated com.a.d.f), which no registry serves.
package com.app.splits;

import com.garrovik.data.Split;

public final class SplitFinder {
    private SplitFinder() {
    }

    /** The fastest split, by average speed; the first of equals. Null for no splits. */
    public static Split findBest(Split[] splits) {
        Split best = null;
        if (splits != null) {
            for (Split split : splits) {
                if (split != null && (best == null || split.getAverageSpeed() > best.getAverageSpeed())) {
                    best = split;
                }
            }
        }
        return best;
    }
}
