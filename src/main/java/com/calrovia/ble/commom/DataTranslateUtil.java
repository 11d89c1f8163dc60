/*
 * Formats band timestamps and time zone bytes as text, and normalizes device id and serial number
 * strings; every method is a stateless static conversion.
 */
package com.calrovia.ble.commom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions of values read from a band.
 */
public class DataTranslateUtil {

	/**
	 * UTC seconds as local time in the given pattern.
	 */
	public static String getDateStringFromUTC(long utcSeconds, String pattern) {
		// Seconds are multiplied by 1000 for Date, and the formatter uses the phone's default time
		// zone, so the text is local time.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(utcSeconds * 1000L));
	}

	/**
	 * A band's time zone byte (hex) counts quarter hours from UTC-12:00 (0x30 = UTC); it is
	 * returned as "+08:00" / "-03:30".
	 */
	public static String getTimeZoneId(String hexValue) {
		// Example "50": 0x50 is 80, minus 0x30 gives 32 quarter hours, which is 480 minutes and
		// prints "+08:00". "22" gives -14 quarters, which is -210 minutes and prints "-03:30".
		int minutes = (Integer.parseInt(hexValue, 16) - 0x30) * 15;
		return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/**
	 * The device id is the serial number text without surrounding blanks and NUL padding.
	 */
	public static String getDeviceIDfromSerialNumber(String serialNumber) {
		// replace removes NUL characters anywhere in the text, not only at the ends, and trim then
		// strips the outer blanks; null stays null.
		return serialNumber == null ? null : serialNumber.replace("\0", "").trim();
	}

	/**
	 * The serial number shown for a device id is the id in upper case.
	 */
	public static String translateDeviceIDtoDeviceSN(String deviceId) {
		return deviceId == null ? null : deviceId.toUpperCase(Locale.US);
	}
}
