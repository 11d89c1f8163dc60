/*
 * Carries one pedometer's identity (hardware address, model number, software and hardware
 * versions) and its settings: a manual time-zone string, a heart-rate detection switch and the
 * daily window in which detection is turned off during continuous wear. Every field is set and
 * read through plain accessors that do no parsing or format checking, so the time strings are
 * stored exactly as given. Only the two detection-window accessors are synchronized on the
 * instance; the rest are not.
 */
package com.calrovia.ble.bean;

/**
 * 
 *         计步器设置信息
 */
public class PedometerInfo {
	
	/**
	 * 硬件地址
	 */
	private String macAddress;
	private String modelNumber;//设备型号编号
	private String softwareVersion;//软件版本
	private String hardwareVersion;//硬件版本
	/**
	 * manually set the time zone, format: (+/-) hh:mm,
	 * such as: "+08:00"
	 */
	private String currentTimeZone;
	/**
	 * 是否开启心率检测
	 */
	private boolean enableHeartRateDetection;
	/**
	 * 持续佩戴模式下，定义关闭检测功能的开始时间
	 * 格式为：hh:mm:ss
	 */
	private String disableDetectionStartTime;
	/**
	 * 持续佩戴模式下，定义关闭检测功能的结束时间
	 * 格式为：hh:mm:ss
	 */
	private String disableDetectionEndTime;
	
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getModelNumber() {
		return modelNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
	public String getCurrentTimeZone() {
		return currentTimeZone;
	}
	public void setCurrentTimeZone(String currentTimeZone) {
		this.currentTimeZone = currentTimeZone;
	}
	public boolean isEnableHeartRateDetection() {
		return enableHeartRateDetection;
	}
	public void setEnableHeartRateDetection(boolean enableHeartRateDetection) {
		this.enableHeartRateDetection = enableHeartRateDetection;
	}
	/**
	 * Synchronized on this object, like the other three window accessors, so a reader that takes
	 * the lock sees a start time written under the same lock.
	 */
	public synchronized String getDisableDetectionStartTime() {
		return disableDetectionStartTime;
	}
	public synchronized void setDisableDetectionStartTime(String disableDetectionStartTime) {
		this.disableDetectionStartTime = disableDetectionStartTime;
	}
	public synchronized String getDisableDetectionEndTime() {
		return disableDetectionEndTime;
	}
	public synchronized void setDisableDetectionEndTime(String disableDetectionEndTime) {
		this.disableDetectionEndTime = disableDetectionEndTime;
	}
	@Override
	public String toString() {
		// Joins all eight fields into one string; unset strings print as null and the heart-rate
		// flag prints as false until set.
		return "PedometerInfo [macAddress=" + macAddress + ", modelNumber="
				+ modelNumber + ", softwareVersion=" + softwareVersion
				+ ", hardwareVersion=" + hardwareVersion + ", currentTimeZone="
				+ currentTimeZone + ", enableHeartRateDetection="
				+ enableHeartRateDetection + ", disableDetectionStartTime="
				+ disableDetectionStartTime + ", disableDetectionEndTime="
				+ disableDetectionEndTime + "]";
	}
	
}
