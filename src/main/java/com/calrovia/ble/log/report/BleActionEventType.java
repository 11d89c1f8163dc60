package com.calrovia.ble.log.report;

/**
 * 
 * ClassName: BleActionEventType <br/>
 * Function: BleActionEventType. <br/>
 */
public enum BleActionEventType {
	/**
	 * Constants are written to logs by name, so renaming one changes what reports contain;
	 * reordering changes ordinal() for any code that relies on it.
	 */
	Start_SDK,// 启动SDK
	Start_Service,// 启动蓝牙服务
	Start_Scan,// 开始搜索设备
	Stop_Scan,// 停止搜索设备
	Connect_Device,// 连接设备
	Connect_State_Change,// 连接状态变化
	Discover_Service,// 发现服务
	Enable_Character,// 特征变化
	Receive_Data,// 接收数据
	Write_Response,// 写数据回应
	Write_Call_Msg,// 发送同步消息
	Write_Push_Msg,// 发送推送消息
	Close_Bluetooth,// 关闭蓝牙
	Enable_Bluetooth,// 开启蓝牙
	Abnormal_Disconnect,// 异常断开连接
	Call_State_Changed,// 通话状态变化
	Cancel_Connection,// 通过APP断开连接
	Close_Gatt,// 断开Gatt
	App_Message,// APP 消息
	Stop_Service,// 停止蓝牙服务
	Stop_SDK,// 停止SDK
	Data_Parse;// 数据解析
}
