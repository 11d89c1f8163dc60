package com.calrovia.ble.protocol;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.Queue;

/**
 * Entry points the business layer uses to drive the protocol layer; initWithCallback must be
 * called before starting pairing or reading so results have a listener.
 */
public interface ProtocolHandleCenterible {
	/**
	 * 设置运行上下文
	 * @param context
	 */
	void setContext(Context context);
	/**
	 * 初始化并且设置回调
	 * @param callback
	 */
	void initWithCallback(OnProtocolHandleListener callback);
	/**
	 * 切换到配对流程
	 * @param deviceInfo 设备信息
	 * @param pairCommand 配对命令
	 * @param pairedData 配对阶段的控制数据
	 */
	void pairingWithDevice(LsDeviceInfo deviceInfo,String pairCommand,Queue<ProtocolMessage> pairedData);
	/**
	 * 读取设备端的测量数据
	 * @param deviceInfo 设备信息
	 * @param readCommand 读取测量数据命令
	 * @param bodyMeasureData  需要发送到设备身上的测量数据站队列
	 */
	void readingMeasureedData(LsDeviceInfo deviceInfo,String readCommand,Queue<ProtocolMessage> bodyMeasureData);
	/**
	 * 启动GATTSERVER,A3协议设备可以直接广播设备通知
	 */
	void startingMeasured();
	/**
	 * 绑定并且同步设备用户
	 * @param macAddress
	 * @param userNumber
	 */
	boolean bindingDeviceUser(int userNumber,String macAddress);
	/**
	 * 与设备解绑用户
	 * @param userNumber
	 */
	boolean unBindingDeviceUser(int userNumber);
	/**
	 * 中断当前数据传输流程
	 */
	void interruptCurrentTask();
	
}
