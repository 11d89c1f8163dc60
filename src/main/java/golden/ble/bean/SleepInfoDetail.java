/*
 * Mutable summary of one sleep period; the two time strings start empty and every number at zero.
 */
package golden.ble.bean;

/**
 * Summary of one sleep: range (ms), comma-separated start-sleep and wake-up times (appended to, so they start empty), wake count, deep and light minutes, average level.
 */
public class SleepInfoDetail {
	/**
	 * startTime and endTime are milliseconds, e.g. a night from 23:00 to 07:00 has end minus start
	 * of 28800000.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Initialised to "" so appending works on a new object; a setter can still put null here.
	 */
	private String startSleepTime = "";
	private String wakeUpTime = "";
	private int timeWakeUp;
	/**
	 * deepSleep and somnolence are whole minutes, stored as given.
	 */
	private int deepSleep;
	private int somnolence;
	/**
	 * avgLevel is an int, so any average is stored without a fraction.
	 */
	private int avgLevel;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getStartSleepTime() {
		return startSleepTime;
	}

	public void setStartSleepTime(String startSleepTime) {
		this.startSleepTime = startSleepTime;
	}

	public String getWakeUpTime() {
		return wakeUpTime;
	}

	public void setWakeUpTime(String wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}

	public int getTimeWakeUp() {
		return timeWakeUp;
	}

	public void setTimeWakeUp(int timeWakeUp) {
		this.timeWakeUp = timeWakeUp;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getSomnolence() {
		return somnolence;
	}

	public void setSomnolence(int somnolence) {
		this.somnolence = somnolence;
	}

	public int getAvgLevel() {
		return avgLevel;
	}

	public void setAvgLevel(int avgLevel) {
		this.avgLevel = avgLevel;
	}
}
