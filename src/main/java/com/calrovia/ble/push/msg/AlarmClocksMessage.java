/*
 * Holds the alarm-clock setting as a plain mutable bean: an on/off flag plus a list of
 * PedometerAlarmClock entries, which is stored and returned as the same reference and is null
 * until set.
 */
package com.calrovia.ble.push.msg;

import com.calrovia.ble.bean.PedometerAlarmClock;

import java.util.List;

// 闹钟设置（开关及闹钟列表）
public class AlarmClocksMessage 
{
	private List<PedometerAlarmClock> alarmClocks;
	private boolean enable;
	
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public List<PedometerAlarmClock> getAlarmClocks() {
		return alarmClocks;
	}
	public void setAlarmClocks(List<PedometerAlarmClock> alarmClocks) {
		this.alarmClocks = alarmClocks;
	}

	@Override
	public String toString() {
		return "PedometerAlarmClockSetting [enable=" + enable + ", alarmClocks=" + alarmClocks + "]";
	}
	
}
