/*
 * Single-value wheel that shows the speed unit, mph or kph, chosen from
 * StravaPreference.isStandardUnits() once at construction; a later preference change does not
 * relabel it.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

public class SpeedUnitWheel extends SingleValueWheelPicker {

    final SpeedWheelDialog speedDialog;

    public SpeedUnitWheel(SpeedWheelDialog dialog, Context context, WheelViews wheelViews) {
        super(dialog, context, wheelViews, StravaPreference.isStandardUnits()
                ? context.getString(R.string.wheel_mph_label) : context.getString(R.string.wheel_kph_label));
        speedDialog = dialog;
    }

}
