package com.calrovia.ble.bean;

/***
 * This enumeration is defines the phone state enumeration .
 */
public enum PhoneState {
	/***
	 * On the incoming calls
	 */
	RINGING(0),
	/***
	 * On the phone
	 */
	OFFHOOK(2),
	/***
	 * Idle
	 */
	IDLE(2);

	/**
	 * Fixed per constant and read through getValue(), so it never depends on declaration order.
	 */
	private int value = 0;

	private PhoneState(int command) {
		this.value = command;
	}

	/**
	 * Returns the number given in the constructor, not ordinal(); OFFHOOK and IDLE both give 2.
	 */
	public int getValue() {
		return value;
	}

}
