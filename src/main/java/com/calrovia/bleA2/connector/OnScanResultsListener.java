package com.calrovia.bleA2.connector;

/**
 * 扫描蓝牙结果接口
 */
public interface OnScanResultsListener {
	/**
	 * 扫描到蓝牙设备回调
	 * @param rssi 信号强度
	 */
	public void onScanResults(String deviceModel, String deviceName, byte[] broadcastData, int rssi);
}
