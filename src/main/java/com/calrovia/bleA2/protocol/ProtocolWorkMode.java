package com.calrovia.bleA2.protocol;

/**
 * Overall mode a handler runs in; each value pairs one device family with either pairing or data
 * upload, and WORKING_FREE means no session is active.
 */
public enum ProtocolWorkMode {
	/** 当前空闲模式 */
	WORKING_FREE,

	/** A2 设备配对模式 */
	WORKING_DEVICE_PAIRING_FOR_A2,

	/** A2 数据上传模式 */
	WORKING_DATA_UPLOADING_FOR_A2,

	/** A3 设备配对模式 */
	WORKING_DEVICE_PAIRING_FOR_A3,

	/** A3 数据上传模式 */
	WORKING_DATA_UPLOADING_FOR_A3,
	
	/**通用体脂称数据上传模式*/
	WORKING_DATA_UPLOADING_FOR_GENERIC_FAT,

	/**通用血糖仪数据上传模式*/
	WORKING_DATA_UPLOADING_FOR_GLUCOSE_METER,

	//A4设备配对
	WORKING_DEVICE_PAIRING_FOR_A4,

	/** 营养秤模式 */
	WORKING_DATA_UPLOADING_FOR_KITCHEN_SCALE,

	// 蓝牙血压量测模式
	WORKING_DATA_UPLOADING_FOR_COMMAND_START,

	/**
	 * Upload mode for the A3_1 protocol type.
	 */
	WORKING_DATA_UPLOADING_FOR_A3_1,
}
