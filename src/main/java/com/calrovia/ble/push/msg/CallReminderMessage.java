/*
 * Holds the incoming-call reminder setting as a plain mutable bean: an on/off flag plus one
 * PedometerCallReminderInfo, which is null until set and is returned exactly as it was stored.
 */
package com.calrovia.ble.push.msg;

import com.calrovia.ble.bean.PedometerCallReminderInfo;

// 来电提醒设置（开关及提醒信息）
public class CallReminderMessage 
{
	private PedometerCallReminderInfo callReminderInfo;
	private boolean enable;
	
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public PedometerCallReminderInfo getCallReminderInfo() {
		return callReminderInfo;
	}
	public void setCallReminderInfo(PedometerCallReminderInfo callReminderInfo) {
		this.callReminderInfo = callReminderInfo;
	}
	@Override
	public String toString() {
		return "CallReminderMessage [enable=" + enable + ", callReminderInfo=" + callReminderInfo + "]";
	}
	
}
