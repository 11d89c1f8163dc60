package com.calrovia.ble.log.report;

/**
 * 
 * ClassName: BleErrorType <br/>
 * Function: BleErrorType. <br/>
 */
public enum BleErrorType {
	/**
	 * Codes are fixed values that do not follow declaration order, so new entries need an unused
	 * explicit code rather than an ordinal.
	 */
	UNKNOWN(0x0),// 未知错误
	SCAN_ERROR(0x100),// 扫描异常
	GATT_CONNECT_ERROR(0x101),// 连接异常
	GATT_DISCOVER_SERVICE_ERROR(0x102),// 发现服务异常
	SET_NOTIFY_OR_INDICATE_ERROR(0x103),// 特征变化异常
	READ_DEVICE_INFO_ERROR(0x104),// 设备消息读取异常
	PUSH_MESSAGE_ERROR(0x105),// 推送消息发送异常
	CRC_ERROR(0x106),// CRC不通过异常
	ABNORMAL_DISCONNECT_ERROR(0x107);// 异常断开连接
	private int errorCode;

	private BleErrorType(int code) {
		this.errorCode = code;
	}

	/**
	 * Returns the numeric code given at declaration, e.g. CRC_ERROR gives 0x106 (262).
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
