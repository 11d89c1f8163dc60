package com.calrovia.ble.bean;

/***
 * 
 * 
 * This enumeration is defines the vibration in the watch mode
 *
 */
public enum ReminderVibrationMode {
	/***	
	 * Always vibrate;
	 */
	CONTINUOUS_VIBRATION(0),
	/***	
	 * Intermittent vibration (mode 1);
	 */
	INTERMITTENT_VIBRATION1(1),

	/***	
	 * Intermittent vibration (mode 2);
	 */
	INTERMITTENT_VIBRATION2(2),

	/***	
	 * Intermittent vibration (mode 3);
	 */
	INTERMITTENT_VIBRATION3(3),

	/***	
	 * Intermittent vibration (mode 4);
	 */
	INTERMITTENT_VIBRATION4(4);

	/**
	 * Each constant's number equals its ordinal today. getValue() returns the declared number, so
	 * reordering constants won't change it.
	 */
	private int vibrationModeValue = 0;

	private ReminderVibrationMode(int vibrationModeValue) {
		this.vibrationModeValue = vibrationModeValue;
	}

	public int getValue() {
		return vibrationModeValue;
	}
}
