/*
 * List header whose label is a plural resource chosen by the header's count, formatted with the
 * header's argument when one is set.
 */
package com.garrovik.ui;

import android.content.res.Resources;

public class QuantityLabel extends ListHeader {

    public QuantityLabel(int resId, int quantity, int formatArg) {
        this(resId, null, quantity, formatArg);
    }

    public QuantityLabel(int resId, String separatorId, int quantity, int formatArg) {
        super(resId, separatorId, quantity, formatArg);
    }

    @Override
    public CharSequence getLabel(Resources resources) {
        // With an argument, getQuantityString formats the chosen plural. Without one,
        // getQuantityText returns it unformatted.
        if (argument != null) {
            return resources.getQuantityString(textResId, getCount(), argument);
        } else {
            return resources.getQuantityText(textResId, getCount());
        }

    }
}
