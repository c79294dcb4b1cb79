/*
 * Maps the two genders between three forms: a one-letter code, a localized display string taken
 * from app resources, and a position in the fixed GENDERS array (MALE 0, FEMALE 1). Lookups return
 * null or -1 when nothing matches, including for null input. Code matching is case-insensitive in
 * selectByCode but case-sensitive in getGenderIndexFromGenderCode.
 */
package com.garrovik.data;

import android.content.res.Resources;

import com.garrovik.run.R;

public enum Gender {
    MALE("M", R.string.gender_male),
    FEMALE("F",R.string.gender_female);

    /**
     * Fixes the index order used by getGenderByIndex, getDisplayStrings and both index lookups;
     * reordering it changes every index.
     */
    private static final Gender[] GENDERS = new Gender[]{MALE, FEMALE};

    private final String mCode;
    private final int mDisplayStringId;

    private Gender(String code, int displayStringId) {
        mCode = code;
        mDisplayStringId = displayStringId;
    }

    public String getCode() {
        return mCode;
    }

    public static Gender selectByCode(String code) {
        // Case-insensitive, so "f" and "F" both give FEMALE; null or any other code gives null.
        if (FEMALE.getCode().equalsIgnoreCase(code)) {
            return FEMALE;
        }

        if (MALE.getCode().equalsIgnoreCase(code)) {
            return MALE;
        }

        return null;
    }

    public static Gender getGenderByDisplayString(Resources resources, String displayString) {
        if (FEMALE.getDisplayString(resources).equals(displayString)) {
            return FEMALE;
        }

        if (MALE.getDisplayString(resources).equals(displayString)) {
            return MALE;
        }

        return null;
    }

    public static Gender getGenderByIndex(int i) {
        // Out-of-range positions such as -1 or 2 give null instead of throwing.
        if (i < 0 || i >= GENDERS.length) {
            return null;
        }

        return GENDERS[i];
    }

    public static String selectCodeByDisplayString(Resources resources, String displayString) {
        Gender gender = getGenderByDisplayString(resources, displayString);
        return (gender == null) ? null : gender.getCode();
    }

    public static String[] getDisplayStrings(Resources resources) {
        String[] displayStrings = new String[GENDERS.length];
        for (int i = 0; i < GENDERS.length; i++) {
            displayStrings[i] = GENDERS[i].getDisplayString(resources);
        }

        return displayStrings;
    }

    /**
     * @param resources context resources used to lookup display strings
     * @param genderDisplayString the gender display string
     * @return the index of the gender display string specified, or -1 if it doesn't match
     *  any known display string genders
     */
    public static int getGenderIndexFromGenderDisplayString(Resources resources, String genderDisplayString) {
        int len = GENDERS.length;
        int i;
        // A null string ends the loop at once, giving -1.
        for (i = 0; genderDisplayString != null && i < len; i++) {
            Gender gender = GENDERS[i];
            if (gender.getDisplayString(resources).equals(genderDisplayString)) {
                return i;
            }
        }

        return -1;
    }

    public static int getGenderIndexFromGenderCode(String genderCode) {
        int len = GENDERS.length;
        int i;
        for (i = 0; genderCode != null && i < len; i++) {
            Gender gender = GENDERS[i];
            // Exact match only, so "f" gives -1 here.
            if (gender.mCode.equals(genderCode)) {
                return i;
            }
        }

        return -1;
    }

    public String getDisplayString(Resources resources) {
        return resources.getString(mDisplayStringId);
    }
}
