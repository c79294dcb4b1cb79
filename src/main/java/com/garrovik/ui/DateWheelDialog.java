package com.garrovik.ui;

import android.content.Context;
import android.text.format.DateFormat;

import com.kankan.wheel.widget.WheelView;
import com.garrovik.run.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a wheel picker dialog for choosing dates. The wheels are years counted from 1901, months for the
 * current locale, and days from 1 to the number of days in the selected month and year. The wheels are ordered
 * after the locale's date format.
 */
public class DateWheelDialog extends WheelPickerDialog implements com.kankan.wheel.widget.OnWheelChangedListener {

	/**
	 * All three wheels are null until setupWheels runs; getDate and the change callback assume it
	 * has.
	 */
	private YearWheelPicker yearWheel = null;
	private MonthWheelPicker monthWheel = null;
	private DayWheelPicker dayWheel = null;
	private Date date = null;

	/**
	 * Creates a new picker dialog with given context and listener. The given Date, if not null, will initialize the
	 * initial wheel positions.
	 */
	public DateWheelDialog(Context context, OnWheelPickedListener listener, Date date) {
		super(context, listener);
		this.date = date;
	}

	/**
	 * Returns the selected Date of the wheel picker, built from the current index of each wheel view.
	 */
	public Date getDate() {
		// Only year, month and day are set, so the result keeps the current time of day.
		Calendar calendar = Calendar.getInstance();

		// Year wheel index 0 is 1901 and each step adds one year.
		calendar.set(Calendar.YEAR, yearWheel.getValue() + 1901);
		calendar.set(Calendar.MONTH, monthWheel.getValue());
		// The month wheel index matches Calendar's zero-based MONTH; the day wheel is zero-based,
		// so index 0 is day 1.
		calendar.set(Calendar.DAY_OF_MONTH, dayWheel.getValue() + 1);

		return calendar.getTime();
	}

	@Override
	protected String getTitle() {
		return getContext().getString(R.string.wheel_dialog_date_title);
	}

	@Override
	protected void setupWheels() {
		// create the wheels in the order of the locale's date format
		for (char c : DateFormat.getDateFormatOrder(getContext())) {
			// Letters other than y, M and d are ignored. The null checks stop a repeated letter
			// from adding a second row.
			switch (c) {
				case 'y':
					if (null == yearWheel) {
						yearWheel = new YearWheelPicker(this, getContext(), addWheelRow(), false, false);
					}
					break;
				case 'M':
					if (monthWheel == null) {
						monthWheel = new MonthWheelPicker(this, getContext(), addWheelRow(), false, true, Locale.getDefault());
					}
					break;
				case 'd':
					if (dayWheel == null) {
						dayWheel = new DayWheelPicker(this, getContext(), addWheelRow(), false, true);
					}
					break;
			}
		}

		// catch any missing ones if the format order changes : )
		if (yearWheel == null) {
			// These fallbacks make sure all three wheels always exist, appended after the
			// locale-ordered rows.
			yearWheel = new YearWheelPicker(this, getContext(), addWheelRow(), false, false);
		}
		if (monthWheel == null) {
			monthWheel = new MonthWheelPicker(this, getContext(), addWheelRow(), false, true, Locale.getDefault());
		}
		if (dayWheel == null) {
			dayWheel = new DayWheelPicker(this, getContext(), addWheelRow(), false, true);
		}

		// Adapters must be set before syncWheelsFromDate assigns positions.
		yearWheel.setupAdapter(getContext());
		monthWheel.setupAdapter(getContext());
		dayWheel.setupAdapter(getContext());

		if (date != null) {
			syncWheelsFromDate();
		}

		// Listeners are attached after the initial values are set. Only year and month change the
		// number of days, so the day wheel gets none.
		yearWheel.getWheel().addChangingListener(this);
		monthWheel.getWheel().addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any year or month change recomputes the valid day range.
		updateDayRangeFromWheels();
	}

	/**
	 * Does nothing unless all three wheels exist.
	 */
	private void syncWheelsFromDate() {
		if (yearWheel == null || monthWheel == null || dayWheel == null) {
			return;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.date);
		// The day range is set before the day value so that a day such as 31 is already inside the
		// range.
		updateMaxDay(calendar);

		yearWheel.setValue(calendar.get(Calendar.YEAR) - 1901);
		monthWheel.setValue(calendar.get(Calendar.MONTH));
		dayWheel.setValue(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Resets the day range based off the month and year wheel
	 */
	private void updateDayRangeFromWheels() {
		Calendar calendar = Calendar.getInstance();

		// start from the first day so that a short month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// E.g. if today is the 31st, choosing February would otherwise normalize into March and
		// give the wrong maximum.
		calendar.set(Calendar.YEAR, yearWheel.getValue() + 1901);
		calendar.set(Calendar.MONTH, monthWheel.getValue());

		updateMaxDay(calendar);
	}

	private void updateMaxDay(Calendar calendar) {
		if (dayWheel != null) {
			// The range runs from 1 to 28–31. Leap years come from Calendar, e.g. February of 1904
			// gives 29.
			dayWheel.setRange(getContext(), 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}
}
