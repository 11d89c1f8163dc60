/*
 * Plain mutable holder of one report entry. All fields stay null or 0 until set, and nothing here
 * checks or formats them.
 */
package com.calrovia.ble.log.report;

/**
 * One SDK action written to the BLE report: type, start time text, status, data type, the raw data,
 * a remark and how often it happened in a row.
 */
public class BleActionEvent {
	private BleActionEventType eventType;
	/**
	 * Kept as text already formatted by the caller, not as a number.
	 */
	private String startTime;
	private String status;
	private String dataType;
	private String sourceData;
	private String remark;
	/**
	 * Set by the caller; this class never increments it itself.
	 */
	private int count;

	public BleActionEventType getEventType() {
		return eventType;
	}

	public void setEventType(BleActionEventType eventType) {
		this.eventType = eventType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
