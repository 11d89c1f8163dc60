package com.calrovia.ble.protocol;

/**
 * Communication protocol spoken by a device; names are also used as map keys elsewhere, so
 * renaming a constant changes lookups.
 */
public enum ProtocolType {
	/**未知协议*/
	UNKNOWN,
	/**BLE3.0的app广播，设备连接,比较节约电量与BOND状态，不推荐*/
	A2,
	/**这里只有初始化密码，其它都需要用户升级API，或者工厂重置才能绑定*/
	A3,
	/**此协议定为通用协议体脂秤，血压计*/
	GENERIC_FAT,
	/**
	 * Glucose meter protocol.
	 */
	GLUCOSE_METER_PROTOCOL,
	/**没有密码，使用XORKEY*/
	A4,
	/**A4协议*/
	KITCHEN_PROTOCOL,
	/**
	 * Blood pressure protocol whose measurement starts on command.
	 */
	BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
	/**改良的A3协议，没有密码最好初始化为厂商的密码，否则不推荐,不需要设备广播*/
	A3_1,
	/**计步协议，因为要匹配微信协议，加强密码安全，不需要设备广播*/
	A5,
	/**与微信共用计步协议*/
	WECHAT_PEDOMETER,
	/**微信来电提醒*/
	WECHAT_CALL_PEDOMETER,
	/**
	 * Scale protocol shared with WeChat.
	 */
	WECHAT_WEIGHT_SCALE,
	/**
	 * Firmware upgrade protocol.
	 */
	UPGRADE,
	/**APOLLO 协议*/
	APOLLO_UPGRADE
}
