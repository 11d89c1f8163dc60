package com.calrovia.bleA2.protocol;

import com.calrovia.bleA2.DeviceConnectState;
import com.calrovia.bleA2.ManagerStatus;
import com.calrovia.bleA2.bean.DeviceUserInfo;
import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.WeightUserInfo;

import java.util.List;
import java.util.UUID;

/**
 * Callbacks raised by a protocol handler while it drives one device session; each method reports
 * one event, so implementations should return quickly and not assume any particular calling
 * thread.
 */
public interface OnProtocolHandleListener {
	
	/**
	 * 连接状态变化
	 * @param connectstatus
	 * @param errCode
	 */
	void onGattConnectStateChange(DeviceConnectState connectstatus, String errCode);
	
	/**
	 * 设备管理管理者的工作状态
	 * @param status
	 */
	void onManagerWorkStatusChange(ManagerStatus status);

	/**
	 * 获取设备信息
	 * 
	 * @param deviceInfo
	 */
	void onDiscoveredDeviceInfo(LsDeviceInfo deviceInfo);

	/**
	 * 获取连接提示信息
	 * 
	 * @param infos
	 */
	void onConnectMsg(String infos);
	
	/**
	 * 禁用连接设备
	 * 
	 * @param deviceInfo
	 */
	void onDisableConnectDevice(LsDeviceInfo deviceInfo);

	/**
	 * A2设备绑定结果操作类型
	 */
	public enum PairedResultsStatus {
		/**
		 * Only two outcomes exist, so a pairing either fully succeeds or is reported as failed,
		 * with no partial result.
		 */
		PAIR_SUCCESSFULLY, PAIR_FAILED
	}

	/**
	 * 绑定操作设备返回结果
	 * 
	 * @param deviceInfo
	 * @param status
	 *            PairedResultsStatus操作类型
	 */
	void onPairedResult(LsDeviceInfo deviceInfo, PairedResultsStatus status);

	/**
	 * 准备要启动设备测量
	 * 
	 * @param currentConnectState
	 *            设备连接状态
	 * @param deviceInfo
	 *            设备信息
	 */
	void onWaitingForCommandToStartMeasure(DeviceConnectState currentConnectState, LsDeviceInfo deviceInfo);

	/**
	 * 获取当前绑定用户列表
	 * 
	 * @param users
	 */
	void onDiscoveredUserList(List<DeviceUserInfo> users);

	/**
	 * A2设备数据上传结果操作类型
	 */
	enum UploadResultsStatus {
		/**
		 * Reported together with the ProtocolType that produced the data, so one listener can tell
		 * A2, A3 and other transfers apart.
		 */
		UPLOAD_SUCCESSFULLY, UPLOAD_FAILED
	}

	/**
	 * 指令操作完后，结果推送
	 * 
	 * @param status
	 * @param type
	 */
	void onCompleteOfDataReceive(UploadResultsStatus status, ProtocolType type);

	/**
	 * 返回量测的数据
	 * 
	 * @param deviceInfo
	 * @param measureData
	 * @param deviceType
	 */
	void onReceivedMeasuredData(LsDeviceInfo deviceInfo, byte[]  measureData,  UUID deviceType);

	/**
	 * 用户信息类型
	 */
	public enum ProductUserInfoType {
		/**
		 * Tells the listener which kind of user data was written, since one write callback serves
		 * all four kinds.
		 */
		WEIGHT_USER_INFO, PEDOMETER_USER_INFO, PEDOMETER_ALARM_CLOCK, VIBRATION_VOICE
	}

	/**
	 * 设备用户信息写入成功的回调处理
	 * 
	 * @param productId
	 * @param sdkAppId
	 * @param deviceMac
	 * @param type
	 */
	void onSuccessOfWriteUserInfo(String productId, String sdkAppId, String deviceMac, ProductUserInfoType type);

	/**
	 * 返回获取设备用户信息数据
	 * @param infos
	 */
	void onReceivedProductUserInfo(WeightUserInfo infos);
}
