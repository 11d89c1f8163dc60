/*
 * Holds one batch of step counts read from a pedometer, starting at a given moment and spaced
 * deltaUtc apart, plus the battery voltage and how many records remain on the device. The start
 * moment is kept in two fields, utc in seconds and date, and setUtc and setDate update both.
 * Equality and hashing look only at the sending period and the start.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 *      计步器分批传输步数数据
 */
public class PedometerStepBatching {

	/**
	 * broadcast sending cycle (seconds)
	 */
	private int sendingPeriod = 2;
	
	/**
	 * Time interval between step records, 20 by default.
	 */
	private int deltaUtc = 20;

	/**
	 * UTC in seconds
	 */
	private long utc;

	/**
	 * Defaults to the moment the object was built while utc stays 0, so the two agree only after
	 * setUtc or setDate.
	 */
	private Date date = new Date();

	private float batteryVoltage;

	/**
	 * 剩余数据数量
	 */
	private int remainCount;

	/**
	 * 步数
	 */
	private List<Integer> steps = new ArrayList<Integer>();
	

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public long getUtc() {
		return utc;
	}

	/**
	 * Updates the existing Date in place: setUtc(1500) moves date to 1,500,000 ms, and any caller
	 * still holding the Date from getDate sees the change.
	 */
	public void setUtc(long utc) {
		this.utc = utc;
		this.date.setTime(utc * 1000);
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Null is ignored and the old pair is kept; otherwise milliseconds are divided by 1000 with
	 * truncation, so 1,500,999 ms gives utc 1500.
	 */
	public void setDate(Date date) {
		if (date != null) {
			this.date = date;
			this.utc = date.getTime() / 1000;
		}
	}

	public float getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getLength() {
		return steps.size();
	}

	public List<Integer> getSteps() {
		return steps;
	}

	public void addSteps(int step) {
		this.steps.add(step);
	}

	/**
	 * Uses only sendingPeriod and utc, the same fields equals compares, so batches with equal
	 * period and start hash alike whatever their steps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + sendingPeriod;
		result = prime * result + (int) (utc ^ (utc >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PedometerStepBatching other = (PedometerStepBatching) obj;
		if (sendingPeriod != other.sendingPeriod)
			return false;
		if (utc != other.utc)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "PedometerStepBatching [sendingPeriod=" + sendingPeriod + ", timeGap="
				+ deltaUtc + ", utc=" + utc + ", batteryVoltage="
				+ batteryVoltage + ", remainCount=" + remainCount + ", steps="
				+ steps + "]";
	}

}
