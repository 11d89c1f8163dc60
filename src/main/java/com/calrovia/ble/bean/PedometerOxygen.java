package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: PedometerOxygen  blood oxygen data
 * @Description: 血氧
 */
public class PedometerOxygen {

	/**
	 * MAC address
	 */
	private String deviceId;
	/**
	 * broadcast ID
	 */
	private String broadcastId;
	/**
	 * broadcast sending cycle (seconds)
	 */
	private int sendingPeriod;
	/**
	 * UTC in seconds
	 */
	private long utc;
	/**
	 * The remaining data in the device;<br>
	 * 0, means no more data, stop requesting continuous data;<br>
	 * &gt;0, indicates the quantity of the remaining data, it is necessary to continue
	 * sending the request for continuous data.
	 */
	private int remainCount;
	/**
	 * Accumulate the time delta, the time unit is seconds.<br>
	 * Use a normal distribution, between -32767 and + 32767.
	 */
	private int deltaUtc;
	/**
	 * blood oxygen data
	 */
	private List<Integer> oxygens = new ArrayList<Integer>();
	
	/**
	 * Measurement time,the measured data is counted from this time.
	 */
	private Date measureTime = new Date();

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public long getUtc() {
		return utc;
	}

	/**
	 * Keeps measureTime in step with utc: seconds become milliseconds, so utc 1500000000 sets the
	 * Date to 1500000000000 ms. The existing Date is changed in place, so anyone holding the
	 * object from getMeasureTime sees it change.
	 */
	public void setUtc(long utc) {
		this.utc = utc;
		this.measureTime.setTime(utc * 1000);
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	/**
	 * Returns the live list, not a copy; changes by the caller affect this record and getLength.
	 */
	public List<Integer> getOxygens() {
		return oxygens;
	}

	public int getLength() {
		return oxygens.size();
	}

	/**
	 * A null list is accepted here, after which getLength and addOxygenData throw
	 * NullPointerException.
	 */
	public void setOxygens(List<Integer> oxygens) {
		this.oxygens = oxygens;
	}

	public void addOxygenData(int oxygen) {
		oxygens.add(oxygen);
	}

	public Date getMeasureTime() {
		return measureTime;
	}

	/**
	 * Converts milliseconds to whole seconds, dropping the remainder: 1500000000999 ms gives utc
	 * 1500000000. Null is not guarded and throws NullPointerException.
	 */
	public void setMeasureTime(Date measureTime) {
		this.measureTime = measureTime;
		this.utc = measureTime.getTime()/1000;
	}

	/**
	 * Identity is broadcastId, deltaUtc, deviceId and utc only; the readings, remainCount and
	 * sendingPeriod are left out, so two batches with the same header compare equal. This must
	 * stay in line with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((broadcastId == null) ? 0 : broadcastId.hashCode());
		result = prime * result + deltaUtc;
		result = prime * result
				+ ((deviceId == null) ? 0 : deviceId.hashCode());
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
		PedometerOxygen other = (PedometerOxygen) obj;
		if (broadcastId == null) {
			if (other.broadcastId != null)
				return false;
		} else if (!broadcastId.equals(other.broadcastId))
			return false;
		if (deltaUtc != other.deltaUtc)
			return false;
		if (deviceId == null) {
			if (other.deviceId != null)
				return false;
		} else if (!deviceId.equals(other.deviceId))
			return false;
		if (utc != other.utc)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "PedometerOxygen [deviceId=" + deviceId + ", broadcastId="
				+ broadcastId + ", sendingPeriod=" + sendingPeriod + ", utc="
				+ utc + ", remainCount=" + remainCount + ", deltaUtc="
				+ deltaUtc + ", oxygens=" + oxygens + ", measureTime="
				+ measureTime + "]";
	}

}
