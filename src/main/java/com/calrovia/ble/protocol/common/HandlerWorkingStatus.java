package com.calrovia.ble.protocol.common;

/**
 * 协议处理器当前运行状态，在此状态下，处理不同的请求
 * 
 * 协议处理器有不同的几种状态：
 *  
 * FREE_STATUS：默认状态，未工作
 * PAIR_DEVICE_STATUS：尝试配对某个设备
 * DATA_UPLOAD_STATUS：资料上传状态
 * UPGRADE_DEVICE_STATUS：设备固件升级状态
 *
 */
public enum HandlerWorkingStatus {
	/**
	 * Starting and idle state, in which no pairing, upload or upgrade is running.
	 */
	FREE_STATUS,        //空闲状态
	PAIR_DEVICE_STATUS,  //设备配对状态
	DATA_UPLOAD_STATUS,  //运行中
	UPGRADE_DEVICE_STATUS; //设备固件升级状态
}
