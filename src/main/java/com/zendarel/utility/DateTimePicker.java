/*
 * Keeps one Calendar in step with both pickers: the widgets' change listeners and the update
 * methods write into it, and get reads only from it. Seconds and milliseconds keep their values
 * from construction.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and time chooser for wgt_add's date_time_dialog: a DatePicker above a TimePicker, read
 * back with get(Calendar field).
 */
public class DateTimePicker extends LinearLayout {
	/**
	 * Starts at the time the view is created, so an untouched picker reads back that moment.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDatePicker = new DatePicker(context);
		mTimePicker = new TimePicker(context);
		addView(mDatePicker);
		addView(mTimePicker);
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// Calendar.set(year, month, day) leaves hour and minute as they are.
						mCalendar.set(year, month, day);
					}
				});
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				mCalendar.set(Calendar.HOUR_OF_DAY, hour);
				mCalendar.set(Calendar.MINUTE, minute);
			}
		});
	}

	/** month counts from 0, as in Calendar. */
	public void updateDate(int year, int month, int day) {
		mDatePicker.updateDate(year, month, day);
		// Written here as well, so get is right at once without relying on the listener.
		mCalendar.set(year, month, day);
	}

	public void updateTime(int hour, int minute) {
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
	}

	/**
	 * Month comes back 0-based, e.g. 0 for January; HOUR_OF_DAY is 0 to 23 whatever
	 * setIs24HourView shows.
	 */
	public int get(int field) {
		return mCalendar.get(field);
	}

	public boolean is24HourView() {
		return mTimePicker.is24HourView();
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}
}
