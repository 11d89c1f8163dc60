package com.calrovia.ble.protocol.common;

import java.util.Collection;

/**
 * 数据处理器回调处理
 * 
 *
 */
public abstract class OnDataPackageHandlerListener
{
	/**
	 * 接收到测量数据所有帧
	 * 
	 * @param dataPackage
	 */
	public void onMeasuredDataDataPackage(DeviceDataPackage dataPackage) {
	}
	
	/**
	 * 接收到登陆请求
	 * 
	 * @param dataPackage
	 */
	public void onLoginRequestDataPackage(DeviceDataPackage dataPackage) {
	}
	
	/**
	 * 获取没有被处理的协议封包
	 *
	 * @param packageQueue
	 */
	public void onUntreatedDataPackage(Collection<DeviceDataPackage> packageQueue) {
	}
	
	/**
	 * 讲接收到的Protobuf协议数据传递出去处理
	 *
	 * @param data
	 */
	public void onReceiveProtobufDataPacket(String data){
		
	}
}
