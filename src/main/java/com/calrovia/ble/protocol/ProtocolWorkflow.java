/*
 * Names the stages a device session moves through: idle, connect, reading info, enabling
 * notifications, pairing handshakes, user and clock writes, pedometer sync and firmware upgrade.
 * Each ProtocolMessage carries one of these stages as its directive.
 */
package com.calrovia.ble.protocol;

/**
 * @ClassName ProtocolWorkflow
 * 协议阶段处理
 */
public enum ProtocolWorkflow {
	/**空闲未做任何处理*/
	OPERATING_FREE,
	/**连接设备*/
	OPERATING_CONNECT_DEVICE,
	/**读取设备基本信息*/
	OPERATING_READ_DEVICE_INFO,
	/**接收到产商密码*/
	OPERATING_RECEIVE_PASSWORD,
	/**设置GATT_SERVICE 通知*/
	OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS,
	/**设置通知回调描述*/
	OPERATING_SET_NOTIFY_FOR_DESCRIPTOR,
	/**发送绑定广播ID*/
	OPERATING_WRITE_BROADCAST_ID,
	/**接收到设备端的随机数*/
	OPERATING_RECEIVE_RANDOM_NUMBER,
	/**发送加密密钥*/
	OPERATING_WRITE_XOR_RESULTS,
	/**把绑定用户同步到体脂秤*/
	OPERATING_WRITE_BIND_USER_NUMBER,
	/**把解绑用户同步到体脂秤*/
	OPERATING_WRITE_UNBIND_USER_NUMBER,
	/**把用户信息同步到体脂秤*/
	OPERATING_WRITE_USER_INFO,
	/**
	 * Declaration order fixes each ordinal(), so inserting a constant here shifts the ordinal of
	 * every constant after it.
	 */
	OPERATING_WRITE_ALARM_CLOCK,
	/**写入系统UTC时间到体脂秤*/
	OPERATING_WRITE_UTC_TIME,
	/**请求断开连接*/
	OPERATING_WRITE_DISCONNECT,
	/**
	 * These two stages come right after the disconnect request and before the indicate setup.
	 */
	OPERATING_PAIRED_RESULTS_PROCESS,
	OPERATING_UPLOADED_RESULTS_PROCESS,
	/**设置指示回调*/
	OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
	/**
	 * These generic auth and init response stages are distinct constants from the WECHAT variants
	 * further down, so a switch that must handle both needs both cases.
	 */
	OPERATING_WRITE_AUTH_RESPONSE,
	OPERATING_WRITE_INIT_RESPONSE,
	/**写入命令，等待接收设备的数据*/
	OPERATING_WAITING_TO_RECEIVE_DATA,
	/**写入C7命令到设备*/
	OPERATING_WRITE_C7_COMMAND_TO_DEVICE,
	/**写入C4命令到设备，C4只需要写目录*/
	OPERATING_WRITE_C4_COMMAND_TO_DEVICE,
	/**写入C9命令到设备*/
	OPERATING_WRITE_C9_COMMAND_TO_DEVICE,
	/**写入CA命令到设备*/
	OPERATING_WRITE_CA_COMMAND_TO_DEVICE,
	/**写入CB命令到设备*/
	OPERATING_WRITE_CB_COMMAND_TO_DEVICE,
	/**写入CE命令到设备*/
	OPERATING_WRITE_CE_COMMAND_TO_DEVICE,
	/**写入CC命令到设备*/
	OPERATING_WRITE_CC_COMMAND_TO_DEVICE,
	/**写入C3命令到设备*/
	OPERATING_WRITE_C3_COMMAND_TO_DEVICE,
	/**写入震动屏命令到设备*/
	OPERATING_WRITE_VIBRATION_VOICE,
	/**写入B7指令通知设备进行计步*/
	OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2,
	/**等待厨房秤的数据*/
	OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE,
	/**写入测量读取数据命令*/
	OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE,
	/**写入计步用户信息数据命令*/
	OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER,
	/**写入同步计步数据到设备命令*/
	OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER,
	/**写入主动同步计步目标数据到设备的命令*/
	OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER,
	/**写入主动更新单位换算参数到设备*/
	OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER,
	/**
	 * This constant is distinct from OPERATING_WRITE_BROADCAST_ID, so code can tell the sync-time
	 * write apart from the earlier one.
	 */
	OPERATING_WRITE_BROADCAST_ID_ON_SYNC,
	/**等待设备回执消息，把电话短信等推送到手环*/
	OPERATING_WAITING_TO_SEND_CALL_MESSAGE,
	/**计步协议，做协议认证*/
	OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
	/**计步协议,发送初始化结果*/
	OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT,
	/**计步设备APOLLO升级模式*/
	OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE,
	/**计步设备升级*/
	OPERATING_WRITE_START_DFU_COMMAND,
	/**
	 * The update stages run in declared order: start, init, image size, receive image, validate,
	 * then activate and reset.
	 */
	OPERATING_WRITE_INIT_DFU_COMMAND,
	OPERATING_WRITE_IMAGE_SIZE_COMMAND,
	OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND,
	OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND,
	OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND,
	OPERATING_WRITE_FILE_DATA_TO_DEVICE,
	/**APOLLO升级模式*/
	OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO,
	/**
	 * The last two constants lack the OPERATING_ prefix that every earlier one carries, so any
	 * match on that prefix would miss them.
	 */
	OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO,
	OPERATING_WRITE_START_VERIFY_FOR_APOLLO,
	WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE,
	WRITE_SEND_NOFITY_FOR_START_UPGRADING
	}
