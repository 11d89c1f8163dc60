package com.calrovia.ble.dfu;

import com.calrovia.ble.DeviceUpgradeStatus;

/**
 * Higher-level DFU listener reporting state changes per device and overall progress as a
 * percentage.
 */
public interface OnDfuManagerListener {

	/**
	 * 设备状态改变
	 * @param deviceMac ： 设备MAC地址
	 * @param deviceUpgradeStatus ： 只有 DeviceUpgradeStatus.COMPLETED 和 DeviceUpgradeStatus.FAILED 才算成功和失败
	 * @param result
	 */
	public void onUpgradeStateChanges(String deviceMac, DeviceUpgradeStatus deviceUpgradeStatus, int result);

	/**
	 * Dfu升级正在处理（进度）
	 * @param percent
	 */
	public void onUpgradeProcessing(int percent);

}
