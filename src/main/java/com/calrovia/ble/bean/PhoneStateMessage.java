package com.calrovia.ble.bean;

/***
 * This class is defines the phone state of the message is transmitted .
 */

public class PhoneStateMessage {

	// Save the phone's name
	private String contactsName;
	// Phone number
	private String callNumber;
	// The phone state
	private PhoneState phoneState;

	/***
	 * Get phone's name
	 * 
	 * @return
	 */
	public synchronized String getContactsName() {
		return contactsName;
	}

	/***
	 * Set the phone's name
	 */
	public synchronized void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	/**
	 * Every accessor locks this instance, so one field read sees the last write to that field.
	 * Setting name, number and state takes three calls, so a reader between them can see a mix.
	 */
	public synchronized String getCallNumber() {
		return callNumber;
	}

	/***
	 * set the phone number
	 */
	public synchronized void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	/***
	 * Get the phone's state
	 * 
	 * @return
	 */
	public synchronized PhoneState getPhoneState() {
		return phoneState;
	}

	/***
	 * Set the phone's state
	 */
	public synchronized void setPhoneState(PhoneState phoneState) {
		this.phoneState = phoneState;
	}

	/**
	 * Reads the three fields without taking the instance lock.
	 */
	@Override
	public String toString() {
		return "PhoneStateMessage [contactsName=" + contactsName
				+ ", callNumber=" + callNumber + ", phoneState=" + phoneState
				+ "]";
	}

}
