/*
 * Holds the sedentary reminder setting as a plain mutable bean: an on/off flag plus a list of
 * PedometerSedentaryInfo entries, stored and returned as the same reference and null until set.
 */
package com.calrovia.ble.push.msg;

import com.calrovia.ble.bean.PedometerSedentaryInfo;

import java.util.List;

// 久坐提醒设置（开关及久坐提醒列表）
public class SedentaryMessage 
{
	private boolean enable;
	private List<PedometerSedentaryInfo> sedentaryInfos;
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public List<PedometerSedentaryInfo> getSedentaryInfos() {
		return sedentaryInfos;
	}
	public void setSedentaryInfos(List<PedometerSedentaryInfo> sedentaryInfos) {
		this.sedentaryInfos = sedentaryInfos;
	}
	@Override
	public String toString() {
		return "PedometerSedentarySetting [enable=" + enable + ", sedentaryInfos=" + sedentaryInfos + "]";
	}
	
}
