package com.calrovia.bleA2.protocol;

import android.content.Context;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.connector.BleConnectors;

import java.util.Queue;

/**
 * Entry point for a protocol handler; initWithCallback must be called before any pairing, binding
 * or reading call so events have a listener and a connector.
 */
public interface ProtocolHandleCenterible {
	/**
	 * 初始化
	 */
	void initWithCallback(BleConnectors bleConnectors,OnProtocolHandleListener receivableCallback);

	/**
	 * The handler takes the Android Context separately from initialisation.
	 */
	void setContext(Context context);

	/**
	 * 终止当前运行
	 */
	void interruptCurrentTask();

	/**
	 * 与设备配对
	 * @param deviceInfo 设备信息
	 * @param clientId 用户标识
	 * @param commandQueue 指令队列
	 * @param workMode 协议工作模式
	 */
	void pairingWithDevice(LsDeviceInfo deviceInfo, String clientId, Queue<ProtocolMessage> commandQueue, int workMode);

	/**
	 * A2设备绑定用户
	 * @param userNumber 用户编号
	 * @param clientId 客户标识
	 */
	boolean bindingDeviceUser(int userNumber, String clientId);

	/**
	 * 取消设备绑定用户
	 * @param userNumber 用户编号
	 */
	boolean unBindingDeviceUser(int userNumber);

	/**
	 * 量测数据之后读取
	 */
	void readingMeasureedData(LsDeviceInfo deviceInfo, String clientId, Queue<ProtocolMessage> commandQueue);

	/**
	 * 准备好数据,写到三方通知开始量测
	 **/
	public void startingMeasured();

}
