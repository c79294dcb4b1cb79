/*
 * Day wheel listing today and the 90 days before it, oldest first, each item holding a Date;
 * selectDate matches a Calendar against those items by calendar day, and getSelectedDate returns
 * the chosen item's Date as is.
 */
package com.garrovik.ui;

import android.content.Context;

import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

class DateWheel extends WheelPickerBase {

    final DateTimeWheelDialog dateTimeDialog;

    public DateWheel(DateTimeWheelDialog dialog, Context context, WheelViews wheelViews) {
        super(dialog, context, wheelViews);
        dateTimeDialog = dialog;
    }

    public void selectDate(Calendar date) {
        int d = date.get(Calendar.DAY_OF_MONTH);
        int m = date.get(Calendar.MONTH);
        int y = date.get(Calendar.YEAR);

        // Linear scan for the item with the same year, month and day; if none matches, such as a
        // date more than 90 days back, the current item is left unchanged.
        WheelItemAdapter<Date> adapter = (WheelItemAdapter<Date>) views.wheel.getViewAdapter();
        for (int i = 0, l = adapter.getItemsCount(); i < l; i++) {
            Calendar thisDate = Calendar.getInstance();
            thisDate.setTime(adapter.getItem(i));
            if (thisDate.get(Calendar.YEAR) == y
                    && thisDate.get(Calendar.MONTH) == m
                    && thisDate.get(Calendar.DAY_OF_MONTH) == d) {
                views.wheel.setCurrentItem(i);
                break;
            }
        }
    }

    public Date getSelectedDate() {
        int i = views.wheel.getCurrentItem();
        WheelItemAdapter<Date> adapter = (WheelItemAdapter<Date>) views.wheel.getViewAdapter();
        return adapter.getItem(i);
    }


    @Override
    protected void setupAdapter(Context context) {
        // Starts from the current day; selectDate only compares the day fields of these items.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        List<WheelItem> items = Lists.newArrayList();

        String todayLabel = context.getString(R.string.wheel_today_label);
        items.add(new WheelItem(dateTimeDialog, todayLabel, date.getTime()));

        String[] monthNames = context.getResources().getStringArray(R.array.months_short);

        // Each pass steps back one day and inserts at the front, so after 90 passes index 0 is 90
        // days ago and the today item is last, at index 90.
        for (int i = 0; i < 90; i++) {
            date.add(Calendar.DAY_OF_MONTH, -1);
            int month = date.get(Calendar.MONTH);
            int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, so January picks monthNames[0].
            String label = context.getString(R.string.wheel_date_label, monthNames[month], dayOfMonth);
            items.add(0, new WheelItem(dateTimeDialog, label, date.getTime()));
        }

        views.wheel.setViewAdapter(new WheelItemAdapter<Date>(dateTimeDialog, context, items.toArray(new WheelItem[items.size()])));
    }
}
