package com.calrovia.ble.protocol;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;

import java.util.List;
import java.util.UUID;

/**
 * Callbacks from the protocol layer to the business layer for discovery, pairing, measurement data
 * and connection state.
 */
public interface OnProtocolHandleListener  {
	enum PairedResultsStatus{
		PAIR_SUCCESSFULLY,
		PAIR_FAILED
	}
	/**
	 * Identifies which kind of user data a write confirmation refers to.
	 */
	enum ProductUserInfoType{
		/**体脂秤用户信息/幸福联盟用户信息*/
		WEIGHT_USER_INFO,
		/**计步产品用户信息列表*/
		PEDOMETER_USER_INFO,
		/**
		 * Pedometer alarm clock settings.
		 */
		PEDOMETER_ALARM_CLOCK,
		/**
		 * Vibration and voice reminder settings.
		 */
		VIBRATION_VOICE
	}
	enum UploadResultsStatus{
		UPLOAD_SUCCESSFULLY,
		UPLOAD_FAILED
	}
	/**
	 * 发现连接设备信息
	 * @param deviceInfo
	 */
	void onDiscoveredDeviceInfo(LsDeviceInfo deviceInfo);
	/***
	 * 等待开始测量
	 * @param status
	 * @param deviceInfo
	 */
	void onWaitingForCommandToStartMeasure(DeviceConnectState status,LsDeviceInfo deviceInfo);
	/**
	 * 返回测量数据
	 * @param deviceInfo 设备信息 
	 * @param characteristicValue 返回データ
	 * @param characteristicUUID 特征值uuid
	 */
	void onReceivedMeasuredData(LsDeviceInfo deviceInfo,byte [] characteristicValue,UUID characteristicUUID);
	/**
	 * 返回已经绑定的用户列表，体脂相关的协议使用
	 * @param userList
	 */
	void onDiscoveredUserList(List<DeviceUserInfo> userList);
	/**
	 * 接收到产品用户信息，健身相关的协议
	 */
	void onReceivedProductUserInfo(WeightUserInfo userInfo);
	/**
	 * 通知上层业务接口设备通信状态
	 * @param status
	 */
	void onGattConnectStateChange(DeviceConnectState status,String macAddress);
	/**
	 * 配对结果处理
	 * @param deviceInfo
	 */
	void onPairedResult(LsDeviceInfo deviceInfo,PairedResultsStatus resultStatus);
	/**
	 * 数据上传行为结束
	 */
	void onCompleteOfDataReceive(UploadResultsStatus resultStatus,ProtocolType protocolType);
	/**
	 * 数据写入成功通知业务层
	 * @param productUserInfoType
	 */
	void onSuccessOfWriteUserInfo(String userId, String broadcastId, String macAddress,
			ProductUserInfoType productUserInfoType);

	/***
	 *
	 *  manager working status Change
	 */

	void onManagerWorkStatusChange(ManagerStatus status);

	/**
	 * Reports a device the protocol layer will not connect to.
	 */
	void onDisableConnectDevice(LsDeviceInfo deviceInfo);

}
