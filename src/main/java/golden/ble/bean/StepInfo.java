/*
 * Mutable holder of step totals for a period, with the device id, user number and battery it came
 * with; fields are zero or null until set.
 */
package golden.ble.bean;

/**
 * Step totals for one period (time range in ms).
 */
public class StepInfo {
	/**
	 * Range ends are milliseconds; a one-day period spans 86400000.
	 */
	private long startTime;
	private long endTime;
	/**
	 * steps is a separate field next to walkStep and runStep, and nothing here keeps it equal to
	 * their sum: 300 walk and 200 run still need steps set to 500.
	 */
	private int steps;
	private int walkStep;
	private int runStep;
	/**
	 * Calories and distance are doubles, while PedometerData keeps float calories and int
	 * distance.
	 */
	private double calories;
	private double distance;
	private int exerciseTime;
	private int battery;
	private String deviceId;
	private int userNo;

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

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getWalkStep() {
		return walkStep;
	}

	public void setWalkStep(int walkStep) {
		this.walkStep = walkStep;
	}

	public int getRunStep() {
		return runStep;
	}

	public void setRunStep(int runStep) {
		this.runStep = runStep;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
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
