// Stand-in for the android-wheel picker's change listener (obfuscated com.kankan.wheel.widget.b_2), which no registry serves.
package com.kankan.wheel.widget;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
