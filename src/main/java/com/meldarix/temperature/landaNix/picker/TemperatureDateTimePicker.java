/*
 * Adds no behaviour to DateTimePicker; both counts go to its constructor unchanged.
 */
package com.meldarix.temperature.landaNix.picker;

import android.content.Context;

import com.landaNix.picker.DateTimePicker;

/**
 * The temperature screens' measuring-time wheels: the app's day, hour and minute picker
 * (iItemCnt past days up to today, minutes in steps of iMinInterval).
 */
public class TemperatureDateTimePicker extends DateTimePicker {
	public TemperatureDateTimePicker(Context context, int iItemCnt, int iMinInterval) {
		super(context, iItemCnt, iMinInterval);
	}
}
