/*
 * Holds the on/off switches for saving and for automatically uploading the error, action and
 * statistic reports, plus an SDK permission flag. The constructor sets three of these from one
 * argument, and the rest start false. After that, each flag is read and changed on its own through
 * its getter and setter, with no check tying one flag to another.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 
 * ClassName: BleReport <br/>
 * Function: BleReport. <br/>
 */
public class BleReport {
	
	private boolean sdkPermission;// 是否有SDK的使用权限
	
	private boolean automaticUploadErrorReport = false;// 是否自动上传error报告
	
	private boolean automaticUploadActionReport = false;// 是否自动上传action报告
	
	private boolean automaticUploadStatisticReport = false;// 是否自动上传统计报告
	
	private boolean saveErrorReport = false;// 是否保存error报告
	
	/**
	 * Has no initializer because the constructor always assigns it from isOpen.
	 */
	private boolean saveActionReport;// 是否保存action报告
	
	private boolean saveStatisticReport = false;// 是否保存统计报告

	/**
	 * For example, new BleReport(true) grants permission and saves error and action reports, while
	 * statistic saving and all three automatic uploads stay false; new BleReport(false) leaves
	 * every flag false.
	 */
	public BleReport(boolean isOpen) {
		this.sdkPermission = isOpen;
		this.saveActionReport = isOpen;
		this.saveErrorReport = isOpen;
	}

	public boolean isAutomaticUploadErrorReport() {
		return automaticUploadErrorReport;
	}

	public void setAutomaticUploadErrorReport(boolean automaticUploadErrorReport) {
		this.automaticUploadErrorReport = automaticUploadErrorReport;
	}

	public boolean isAutomaticUploadActionReport() {
		return automaticUploadActionReport;
	}

	public void setAutomaticUploadActionReport(boolean automaticUploadActionReport) {
		this.automaticUploadActionReport = automaticUploadActionReport;
	}

	public boolean isAutomaticUploadStatisticReport() {
		return automaticUploadStatisticReport;
	}

	/**
	 * Setting an automatic upload flag does not change the matching save flag.
	 */
	public void setAutomaticUploadStatisticReport(boolean automaticUploadStatisticReport) {
		this.automaticUploadStatisticReport = automaticUploadStatisticReport;
	}

	public boolean isSaveErrorReport() {
		return saveErrorReport;
	}

	public void setSaveErrorReport(boolean saveErrorReport) {
		this.saveErrorReport = saveErrorReport;
	}

	public boolean isSaveActionReport() {
		return saveActionReport;
	}

	public void setSaveActionReport(boolean saveActionReport) {
		this.saveActionReport = saveActionReport;
	}

	public boolean isSaveStatisticReport() {
		return saveStatisticReport;
	}

	public void setSaveStatisticReport(boolean saveStatisticReport) {
		this.saveStatisticReport = saveStatisticReport;
	}

	public boolean isSdkPermission() {
		return sdkPermission;
	}

	public void setSdkPermission(boolean sdkPermission) {
		this.sdkPermission = sdkPermission;
	}

	@Override
	public String toString() {
		return "BleReport [sdkPermission=" + sdkPermission + ", automaticUploadErrorReport="
				+ automaticUploadErrorReport + ", automaticUploadActionReport=" + automaticUploadActionReport
				+ ", automaticUploadStatisticReport=" + automaticUploadStatisticReport + ", saveErrorReport="
				+ saveErrorReport + ", saveActionReport=" + saveActionReport + ", saveStatisticReport="
				+ saveStatisticReport + "]";
	}
	
	
}
