// Stand-in for the android-wheel picker's array adapter (obfuscated com.kankan.wheel.widget.a.c), which no registry serves.
package com.kankan.wheel.widget.a;

import android.content.Context;

/**
 * A wheel of the given items, each shown as its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Every item goes through toString() here, so a styled CharSequence item reaches the wheel
        // as plain text, unlike android-wheel's ArrayWheelAdapter, which returns a CharSequence
        // item as it is.
        return items[index].toString();
    }
}
