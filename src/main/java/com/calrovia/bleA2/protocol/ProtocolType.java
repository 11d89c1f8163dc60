/*
 * Names the data-transfer protocol, which onCompleteOfDataReceive reports alongside each upload
 * result.
 */
package com.calrovia.bleA2.protocol;

public enum ProtocolType {
	UNKNOWN,
	/** A2协议传输数据 */
	A2,
	/** A3协议传输数据 **/
	A3,
	/** 通用体脂秤协议 **/
	GENERIC_FAT,
	
	GLUCOSE_METER_PROTOCOL, 
	KITCHEN_PROTOCOL,
	
	//蓝牙血压
	BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
	
	/** A3协议的进行修改之后的 **/
	A3_1
}
