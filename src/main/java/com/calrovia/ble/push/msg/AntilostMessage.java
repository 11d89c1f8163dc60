/*
 * Holds the anti-lost reminder's on/off flag, set through a synchronized setter.
 */
package com.calrovia.ble.push.msg;

// 防丢提醒设置（开关）
public class AntilostMessage 
{
	private boolean enable;

	public synchronized void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public String toString() {
		return "AntilostMessage [enable=" + enable + "]";
	}
}
