package com.calrovia.ble.log.report;

/**
 * 
 * ClassName: BleStatisticType <br/>
 * Function: BleStatisticType. <br/>
 */
public enum BleStatisticType {
	/**
	 * Values are written in hex, so STOP_RECEIVE_DATA (0x10) is 16, not 10, and entries after 0x09
	 * jump past 10 to 15.
	 */
	START_SEARCH_DEVICE(0x01),// 搜索设备开始

	STOP_SEARCH_DEVICE(0x02),// 搜索设备结束

	START_SYSTEM_CONNECT_DEVICE(0x03),// 蓝牙连接开始

	STOP_SYSTEM_CONNECT_DEVICE(0x04),// 蓝牙连接结束

	START_DISCOVER_SERVICE(0x05), // Discover Service 开始

	STOP_DISCOVER_SERVICE(0x06),// Discover Service 结束

	START_PROTOCOL_CONNECT_DEVICE(0x07),// 开始进行同步协议连接

	STOP_PROTOCOL_CONNECT_DEVICE(0x08),// 完成同步协议连接

	START_RECEIVE_DATA(0x09),// 开始接收到连接设备的包数据

	STOP_RECEIVE_DATA(0x10),// 最后一条接收到连接设备的包数据

	ABNORMAL_DISCONNECT(0x11),// 异常断开连接统计

	START_RECONNECT_DEVICE(0x12),// 开始重连蓝牙设备

	STOP_RECONNECT_DEVICE(0x13), // 结束重连蓝牙设备

	/**
	 * Failure kinds use the 0xE0 range (224 and up), kept apart from the paired start and stop
	 * events.
	 */
	SCAN_FAILED(0xE0), // 搜索异常

	CONNECTION_FAILED(0xE1),// 连接失败

	ABNORMAL_DATA(0xE2); // 异常数据

	private int value;

	private BleStatisticType(int type) {
		this.value = type;
	}

	/**
	 * Returns the declared code, e.g. ABNORMAL_DISCONNECT gives 0x11 (17).
	 */
	public int getValue() {
		return value;
	}

}
