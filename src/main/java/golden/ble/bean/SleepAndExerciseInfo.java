/*
 * Holds one slot of the activity record with millisecond times, so a five-minute slot has end
 * minus start of 300000.
 */
package golden.ble.bean;

/**
 * One five-minute slot of sleep or exercise: time range (ms), type, intensity level and exercise amount.
 */
public class SleepAndExerciseInfo {
	private long startTimeMillis;
	private long endTimeMillis;
	/**
	 * type and level are stored as given ints, with no mapping here.
	 */
	private int type;
	private int level;
	/**
	 * examount is a float, as in PedometerData.
	 */
	private float examount;

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getExamount() {
		return examount;
	}

	public void setExamount(float examount) {
		this.examount = examount;
	}
}
