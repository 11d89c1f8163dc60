/*
 * Mutable entry for one error type in the BLE report. The caller sets and raises the count;
 * nothing here increments it.
 */
package com.calrovia.ble.log.report.bean;

/**
 * One kind of BLE error seen in a report period: its type, how often, and when it was first seen.
 */
public class ErrorRecord {
	private String errorType;
	private int errorCount;
	private long startTime;

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
