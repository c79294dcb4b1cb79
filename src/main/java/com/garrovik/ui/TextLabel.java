/*
 * List header whose label is a plain string resource, formatted with the header's argument when
 * one is set.
 */
package com.garrovik.ui;

import android.content.res.Resources;

public class TextLabel extends ListHeader {

    public TextLabel(final int resId, final int adapterPosition, final int count) {
        this(resId, null, adapterPosition, count);
    }

    public TextLabel(final int resId, final String separatorId, final int adapterPosition, final int count) {
        super(resId, separatorId, adapterPosition, count);
    }

    @Override
    public CharSequence getLabel(Resources resources) {
        // Unlike QuantityLabel, the count plays no part in choosing the text. Only the argument
        // decides whether formatting is applied.
        if (argument != null) {
            return resources.getString(textResId, argument);
        } else {
            return resources.getString(textResId);
        }
    }
}
