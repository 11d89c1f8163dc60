/*
 * Static helpers for formatting, parsing and comparing java.util.Date values, holding no state;
 * each call builds its own SimpleDateFormat or Calendar.
 */
package tw.org.pribeno.www.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ItriDateTimeUtil {

	public static  String ToString(Date date, String fmt) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(fmt);
		String formattedDate = sdf.format(date);
		return formattedDate;
	}
	
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		// Date.getYear() counts from 1900
		calendar.set(Calendar.YEAR, date.getYear() + 1900);
		calendar.set(Calendar.MONTH, date.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, date.getDate());			
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Parses text such as 2020/03/05 in the default time zone, throwing ParseException when no
	 * leading date can be read.
	 */
	public static Date convertFrom(String source) throws ParseException {			
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = sdf.parse(source);
		return date;
	}
	
	/**
	 * Only calendar dates count, since each argument's time of day is discarded; the result is
	 * positive when day2 is later, e.g. 1 and 3 March give about 2880.
	 */
	public static Long diffMinutes(Date day1, Date day2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.set(day1.getYear(), day1.getMonth(), day1.getDate());
		calendar2.set(day2.getYear(), day2.getMonth(), day2.getDate());
		long milliseconds1 = calendar1.getTimeInMillis();
		long milliseconds2 = calendar2.getTimeInMillis();
		return (milliseconds2 - milliseconds1) / (60 * 1000);
	}
	
}
