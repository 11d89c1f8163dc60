/*
 * Formats the current time, or a date a given number of years back, as text with fixed patterns; a
 * new formatter is made on each call, so none is shared between threads, and Locale.US keeps the
 * digits ASCII.
 */
package com.example.golden;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the device test screen: the reading's date and time, the time before each log line, and a date of
 * birth for an age.
 */
public class GetDateTimeUtil {

	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * Today, age years ago, as yyyy-MM-dd.
	 */
	public static String getBD(int age) {
		Calendar c = Calendar.getInstance();
		// Calendar.add fits the day to the target month, so 29 February with an age of 1 gives 28
		// February.
		c.add(Calendar.YEAR, -age);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
