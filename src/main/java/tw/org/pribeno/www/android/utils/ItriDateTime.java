/*
 * Wraps one java.util.Date and offers formatting, field reads and day or month arithmetic on it.
 * The no-argument constructor captures the current moment; setJavaDate replaces the wrapped date,
 * whereas addDays and addMonths leave it untouched and return new instances.
 */
package tw.org.pribeno.www.android.utils;

import java.util.Calendar;
import java.util.Date;

public class ItriDateTime {

	private Date javaDate;				

	public ItriDateTime(Date javaDate) {		
		this.javaDate = javaDate;
	}
	
	public ItriDateTime() {
		Calendar c = Calendar.getInstance();	
		this.javaDate = c.getTime();
	}
	
	public Date getJavaDate() {
		return javaDate;
	}

	public void setJavaDate(Date javaDate) {
		this.javaDate = javaDate;
	}
	
	public String toString(String fmt) {
		java.text.SimpleDateFormat dformat = new java.text.SimpleDateFormat(fmt);
		String formattedDate = dformat.format(javaDate);
		return formattedDate;
	}
	
	public int getMonth() {
		return javaDate.getMonth();
	}
	
	public int getDay() {
		// Date.getDay yields the weekday, 0 for Sunday through 6 for Saturday, unlike
		// getDayOfWeek's 1 to 7.
		return javaDate.getDay();
	}
					
	public int getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		// Date.getYear() counts from 1900
		calendar.set(Calendar.YEAR, javaDate.getYear() + 1900);
		calendar.set(Calendar.MONTH, javaDate.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, javaDate.getDate());			
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	
	public ItriDateTime addDays(int days) {
		Calendar c = Calendar.getInstance();
		c.set(javaDate.getYear(), javaDate.getMonth(), javaDate.getDate());
		c.add(Calendar.DAY_OF_MONTH, days);
		return new ItriDateTime(new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
	}
	
	public ItriDateTime addMonths(int months) {
		Calendar c = Calendar.getInstance();
		c.set(javaDate.getYear(), javaDate.getMonth(), javaDate.getDate());
		c.add(Calendar.MONTH, months);
		// The result is midnight of the new date, dropping the time of day; 31 January plus one
		// month gives the last day of February, as Calendar clamps the day.
		return new ItriDateTime(new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
	}
	
}
