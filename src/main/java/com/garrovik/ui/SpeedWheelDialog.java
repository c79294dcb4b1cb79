/*
 * Speed picker with a whole-number wheel, a tenths wheel and a fixed unit label. The speed from
 * the constructor or setSpeed is pushed onto the wheels by updateWheels once setupWheels has
 * created them; getSpeed rebuilds it by adding the two wheel values.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

public class SpeedWheelDialog extends WheelPickerDialog {
    private double speed;

    private WheelPicker0To99 speedWheel = null;
    private DecimalWheelPicker decimalWheel = null;
    private SpeedUnitWheel unitWheel = null;

    public SpeedWheelDialog(Context context, OnWheelPickedListener listener, double speed) {
        super(context, listener);
        this.speed = speed;
    }

    public SpeedWheelDialog(Context context, OnWheelPickedListener listener) {
        this(context, listener, 0.0);
    }

    public void setSpeed(double speed) {
        this.speed = speed;

        updateWheels();
    }

    public double getSpeed() {
        // Requires setupWheels to have run first; until then the wheels are null.
        return speedWheel.getValue() + decimalWheel.getValue();
    }

    @Override
    protected String getTitle() {
        // The unit follows the same preference as SpeedUnitWheel, so the title and the label
        // agree.
        final int unitResId;
        if (StravaPreference.isStandardUnits()) {
            unitResId = R.string.wheel_mph_label;
        } else {
            unitResId = R.string.wheel_kph_label;
        }
        String unitString = getContext().getString(unitResId);
        return getContext().getString(R.string.wheel_dialog_speed_title, unitString);
    }

    @Override
    protected void setupWheels() {
        speedWheel = new WheelPicker0To99(this, getContext(), addWheelRow());
        decimalWheel = new DecimalWheelPicker(this, getContext(), addWheelRow(), true);
        unitWheel = new SpeedUnitWheel(this, getContext(), addWheelRow());

        speedWheel.setupAdapter(getContext());
        decimalWheel.setupAdapter(getContext());
        unitWheel.setupAdapter(getContext());

        updateWheels();
    }

    private void updateWheels() {
        // A call from setSpeed before setup does nothing; setupWheels calls this afterwards, so
        // the stored speed still appears.
        if (speedWheel == null || decimalWheel == null || unitWheel == null) {
            return;
        }

        // Rounding before splitting carries over correctly: 9.96 gives 100 tenths, so 10 and 0
        // rather than 9 and 10.
        long tenths = Math.round(speed * 10);
        int s = (int) (tenths / 10);
        // Split into whole units and tenths, rounding to the nearest tenth: 12.37 gives 12 and 4.
        int d = (int) (tenths % 10);

        speedWheel.setValue(s);
        decimalWheel.setValue(d);
    }
}
