package com.calrovia.ble.bean;

/****
 * This class is defines the swimming data .
 *
 */
public class SwimmingData {
	/**
	 * Start and end times are ints, unlike SleepData's long times. Nothing here checks their
	 * order.
	 */
	private int startUtc; // Swimming start time (UTC)
	private int endUtc;// Swimming end time (UTC)
	/**
	 * Stored as given; zero or negative counts are not rejected.
	 */
	private int numberOfTurns;// Number of cornering

	private String deviceId;// User selected equipment
	private String broadcastId;// Broadcast IDs

	/***
	 * Get swimming Start Time UTC
	 * 
	 * @return
	 */
	public int getStartUtc() {
		return startUtc;
	}

	/***
	 * Set swimming Start Time UTC
	 */
	public void setStartUtc(int startUtc) {
		this.startUtc = startUtc;
	}

	/***
	 * Get swimming end time UTC
	 * 
	 * @return
	 */
	public int getEndUtc() {
		return endUtc;
	}

	/***
	 * Set swimming end time UTC
	 */
	public void setEndUtc(int endUtc) {
		this.endUtc = endUtc;
	}

	/***
	 * Get number of cornering
	 * 
	 * @return
	 */
	public int getNumberOfTurns() {
		return numberOfTurns;
	}

	/***
	 * Set the number of cornering
	 */
	public void setNumberOfTurns(int numberOfTurns) {
		this.numberOfTurns = numberOfTurns;
	}

	/***
	 * Get user-select equipment
	 * 
	 * @return
	 */
	public synchronized String getDeviceId() {
		return deviceId;
	}

	/***
	 * Set user-select equipment
	 */
	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/***
	 * Get broadcastId;
	 * 
	 * @return
	 */
	public synchronized String getBroadcastId() {
		return broadcastId;
	}

	/***
	 * Set the Broadcast IDs
	 */
	public synchronized void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * Reads all fields without taking the instance lock, so it can show a mix of old and new
	 * values.
	 */
	@Override
	public String toString() {
		return "SwimmingData [deviceId=" + deviceId + ", broadcastId="
				+ broadcastId + ", startUtc=" + startUtc + ", endUtc="
				+ endUtc + ", numberOfTurns=" + numberOfTurns + "]";
	}

}
