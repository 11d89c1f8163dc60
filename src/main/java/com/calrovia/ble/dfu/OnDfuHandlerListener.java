package com.calrovia.ble.dfu;

import com.calrovia.ble.DeviceUpgradeStatus;

/**
 * Callbacks for one DFU run, keyed by device MAC; result is read together with the reported
 * DeviceUpgradeStatus.
 */
public interface OnDfuHandlerListener {
	
	/**
	 * dfu升级状态回调
	 * @param deviceMac : 设备MAC地址
	 * @param deviceUpgradeStatus : 升级状态DeviceUpgradeStatus
	 * @param result : 升级结果 成功 DfuConstants.RESULT_SUCCESS / 失败 DfuConstants.RESULT_FAILED
	 */
	public void onUpgradeState( String deviceMac , DeviceUpgradeStatus deviceUpgradeStatus , int result );

	/**
	 * dfu升级过程回调
	 * @param operate
	 * @param imageNumber : 当前Image number
	 * @param amount : 多个Image number（Howe & Deo）
	 */
	public void onUpgradeProcess( int operate , int imageNumber , int amount );

}
