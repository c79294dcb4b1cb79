/*
 * Date-and-time picker dialog built from three wheel rows: a day, an hour and a minute. A date
 * given to the constructor or setDate is copied onto the wheels by updateWheels, which does
 * nothing until setupWheels has created them, so a date set early is applied once setup runs.
 * getDate reads the wheels back and merges them into one Date.
 */
package com.garrovik.ui;

import android.content.Context;

import com.garrovik.run.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimeWheelDialog extends WheelPickerDialog {
    private DateWheel dateWheel = null;
    private HourWheelPicker hourWheel = null;
    private MinuteWheelPicker minuteWheel = null;

    private Date date = null;

    public DateTimeWheelDialog(Context context, OnWheelPickedListener listener, Date date) {
        super(context, listener);
        this.date = date;
    }

    public DateTimeWheelDialog(Context context, OnWheelPickedListener listener) {
        this(context, listener, null);
    }

    public void setDate(Date date) {
        this.date = date;

        updateWheels();
    }

    /**
     * Takes the selected day's Date, then overwrites its hour and minute with the wheel values;
     * seconds and smaller fields stay as stored in that day's item.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateWheel.getSelectedDate());
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        calendar.set(Calendar.MINUTE, minuteWheel.getValue());

        return calendar.getTime();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.wheel_dialog_recent_date_title);
    }

    @Override
    protected void setupWheels() {
        dateWheel = new DateWheel(this, getContext(), addWheelRow());
        hourWheel = new HourWheelPicker(this, getContext(), addWheelRow(), false, true);
        minuteWheel = new MinuteWheelPicker(this, getContext(), addWheelRow(), false, true);

        dateWheel.setupAdapter(getContext());
        hourWheel.setupAdapter(getContext());
        minuteWheel.setupAdapter(getContext());

        if (date != null) {
            updateWheels();
        }
    }

    private void updateWheels() {
        if (dateWheel == null || hourWheel == null || minuteWheel == null) {
            return;
        }

        // Splits the date in the device's default time zone, the same zone getDate uses to rebuild
        // it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dateWheel.selectDate(calendar);
        hourWheel.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setValue(calendar.get(Calendar.MINUTE));
    }
}
