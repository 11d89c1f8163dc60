/*
 * Turns record date strings into Date objects.
 */
package tw.com.lanritro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the smart band records, whose dates are "yyyy/MM/dd HH:mm:ss" strings.
 */
public class DateUtil {
	/** Parses a record date; null when the text is not in that form. */
	public static Date stringToDate(String date) {
		try {
			// A new formatter is made for each call, so callers never share SimpleDateFormat's
			// mutable state. Parsing is lenient, so out-of-range fields roll over instead of
			// failing.
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
