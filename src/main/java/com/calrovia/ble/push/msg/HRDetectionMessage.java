/*
 * Holds the heart-rate detection switch and its time window, with start and end kept as "HH:mm"
 * strings without parsing or range checks. Every accessor is synchronized on the instance, so a
 * reader sees each field's latest value.
 */
package com.calrovia.ble.push.msg;

// 心率检测设置（开关及检测时段 "HH:mm"）
public class HRDetectionMessage 
{
	private boolean enableSwitch;
	private String startTime;
	private String endTime;

	public synchronized boolean isEnableSwitch() {
		return enableSwitch;
	}

	public synchronized void setEnableSwitch(boolean enableSwitch) {
		this.enableSwitch = enableSwitch;
	}

	public synchronized String getStartTime() {
		return startTime;
	}

	public synchronized void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public synchronized String getEndTime() {
		return endTime;
	}

	public synchronized void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "HRDetectionMessage [enableSwitch=" + enableSwitch + ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}
