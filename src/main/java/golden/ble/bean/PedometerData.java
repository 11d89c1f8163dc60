/*
 * Mutable holder of one record from a pedometer: counts, energy and status values, plus the device
 * id and user number it belongs to. Every field is zero or null until a setter fills it.
 */
package golden.ble.bean;

/**
 * One pedometer record (date "yyyy-MM-dd HH:mm:ss").
 */
public class PedometerData {
	private String date;
	/**
	 * Walk and run steps are kept apart; unlike StepInfo there is no total field.
	 */
	private int walkSteps;
	private int runSteps;
	/**
	 * examount and calories are floats, while distance and exerciseTime are whole numbers.
	 */
	private float examount;
	private float calories;
	private int exerciseTime;
	private int distance;
	private int battery;
	/**
	 * sleepStatus and intensityLevel are stored as given, with no range check.
	 */
	private int sleepStatus;
	private int intensityLevel;
	/**
	 * deviceId and userNo tie the record to a device and a user number.
	 */
	private String deviceId;
	private int userNo;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public float getExamount() {
		return examount;
	}

	public void setExamount(float examount) {
		this.examount = examount;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	public int getIntensityLevel() {
		return intensityLevel;
	}

	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}
}
