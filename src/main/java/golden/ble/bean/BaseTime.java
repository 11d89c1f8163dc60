/*
 * Holds a calendar date and clock time as separate fields, the year as an int and the rest as
 * shorts, whose setters store whatever is passed with no range checks.
 */
package golden.ble.bean;

//记录时间

public class BaseTime {
	private int year;
	private short month;
	private short day;
	private short hours;
	private short minutes;
	private short seconds;

	public short getDay() {
		return day;
	}

	public short getHours() {
		return hours;
	}

	public short getMinutes() {
		return minutes;
	}

	public short getMonth() {
		return month;
	}

	public short getSeconds() {
		return seconds;
	}

	public int getYear() {
		return year;
	}

	public void setDay(short day) {
		this.day = day;
	}

	public void setHours(short hours) {
		this.hours = hours;
	}

	public void setMinutes(short minutes) {
		this.minutes = minutes;
	}

	public void setMonth(short month) {
		this.month = month;
	}

	public void setSeconds(short seconds) {
		this.seconds = seconds;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		// Joins the six fields with Chinese unit characters and no zero padding, so single-digit
		// values print as one digit.
		return year + "年" + month + "月" + day + "日" + hours + "时" + minutes
				+ "分" + seconds + "秒";
	}
}
