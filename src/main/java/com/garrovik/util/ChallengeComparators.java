/*
 * Hands out one shared ChallengeComparator built from the save_activity_type_entry_values string
 * array, and rebuilds it only when the array's contents differ from the last array seen.
 */
package com.garrovik.util;

import android.content.res.Resources;

import com.garrovik.data.Challenge;
import com.garrovik.run.R;

import java.util.Arrays;
import java.util.Comparator;

public class ChallengeComparators {

    private static String[] cachedValues = null;
    private static ChallengeComparator cachedComparator;

    public static Comparator<Challenge> getActivityTypeComparator(Resources r) {
        String[] initialActivityTypes = r.getStringArray(R.array.save_activity_type_entry_values);
        // The cache is checked by array contents, not by reference, so equal arrays reuse the same
        // comparator instance.
        if (cachedComparator == null || !Arrays.equals(initialActivityTypes, cachedValues)) {
            cachedValues = initialActivityTypes;
            
            final int numTypes = initialActivityTypes.length;
            final String[] lowerCaseActivityTypes = new String[initialActivityTypes.length];
            for (int i = 0; i < numTypes; ++i) {
                // The ordering is built from the lowercased entries, and toLowerCase uses the
                // default locale.
                lowerCaseActivityTypes[i] = initialActivityTypes[i].toLowerCase();
            }
            
            cachedComparator = new ChallengeComparator(Arrays.asList(lowerCaseActivityTypes));
        }
        return cachedComparator;
    }

}
