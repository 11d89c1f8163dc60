/*
 * Carries flash data from the device: the chip type plus start address, end address and content
 * kept as strings. The setters are synchronized on the instance, and the values are read back only
 * through toString.
 */
package com.calrovia.ble.push.msg;

import com.calrovia.ble.FlashInfoType;

// 设备 flash 数据（芯片类型、起止地址、内容）
public class FlashDataMessage 
{
	private FlashInfoType type;
	private String startAddress;
	private String endAddress;
	private String content;

	public synchronized void setType(FlashInfoType type) {
		this.type = type;
	}

	public synchronized void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public synchronized void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public synchronized void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "FlashDataMessage [type=" + type + ", startAddress=" + startAddress + ", endAddress=" + endAddress
				+ ", content=" + content + "]";
	}
}
