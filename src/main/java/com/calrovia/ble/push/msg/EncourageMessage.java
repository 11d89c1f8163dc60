/*
 * Holds the step-goal reminder setting, an on/off flag and a target step count; each getter and
 * setter is synchronized on the instance, so a value written on one thread is seen by others.
 */
package com.calrovia.ble.push.msg;

// 运动达标提醒设置（开关及目标步数）
public class EncourageMessage 
{
	private boolean enable;
	private int targetSteps;// 以步数 1 为单位
	
	public synchronized boolean isEnable() {
		return enable;
	}
	public synchronized void setEnable(boolean enable) {
		this.enable = enable;
	}

	public synchronized int getTargetSteps() {
		return targetSteps;
	}
	public synchronized void setTargetSteps(int targetSteps) {
		this.targetSteps = targetSteps;
	}
	@Override
	public String toString() {
		return "EncourageInfo [enable=" + enable + ", targetSteps=" + targetSteps + "]";
	}

}
