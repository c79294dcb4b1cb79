/*
 * Dialog with hour, minute and second wheels that splits a duration in seconds across them and
 * adds it back up when read. Before setupWheels has created the wheels, setDuration only stores
 * the value, and getDuration needs the wheels to exist. setupWheels ends by pushing the stored
 * duration onto the new wheels, so a value set earlier still shows.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

public class DurationPickerDialog extends WheelPickerDialog {

    private long duration;

    private HourWheelPicker hoursWheel = null;
    private MinuteWheelPicker minutesWheel = null;
    private SecondWheelPicker secondsWheel = null;

    public DurationPickerDialog(Context context, OnWheelPickedListener callback,
            long duration) {
        super(context, callback);
        this.duration = duration;
    }

    public DurationPickerDialog(Context context, OnWheelPickedListener callback) {
        this(context, callback, 0);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        updateWheels();
    }

    /**
     * Computed from the wheels' current values, not from the duration field.
     */
    public long getDuration() {
        return hoursWheel.getValue() * 3600 + minutesWheel.getValue() * 60
                + secondsWheel.getValue();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.wheel_dialog_time_title);
    }

    @Override
    protected void setupWheels() {

        // Each wheel gets its own row from addWheelRow in hours, minutes, seconds order, and the
        // adapters are set up before updateWheels assigns values.
        hoursWheel = new HourWheelPicker(this, getContext(), addWheelRow(),
                true, true);
        minutesWheel = new MinuteWheelPicker(this, getContext(), addWheelRow(),
                true, true);
        secondsWheel = new SecondWheelPicker(this, getContext(), addWheelRow(),
                true, true);
        
        hoursWheel.setupAdapter(getContext());
        minutesWheel.setupAdapter(getContext());
        secondsWheel.setupAdapter(getContext());

        updateWheels();
    }

    private void updateWheels() {

        if (hoursWheel != null && minutesWheel != null && secondsWheel != null) {
            // Example: 3725 s gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds.
            long hours = duration / 3600;
            long minutes = (duration / 60) - (60 * hours);
            long seconds = duration - (3600 * hours) - (60 * minutes);

            hoursWheel.setValue((int) hours);
            minutesWheel.setValue((int) minutes);
            secondsWheel.setValue((int) seconds);
        }
    }

}
