package golden.ble.commom;

/**
 * Description：蓝牙状态监听
 * 
 */
public interface BluetoothStateListener {
	/**
	 * 检测在当前设备上蓝牙的状态信息，回调此函数
	 * @param btState 蓝牙的状态信息
	 */
	void onBluetoothEnabled(BluetoothState btState);
	
	/**
	 * 检测当前设备的android版本
	 * @param btState 具体的android版本信息
	 * @param sdkVersion  当前设备的系统版本号
	 */
	void onOsVersion(BluetoothState btState, int sdkVersion);
	
	/**
	 * 检测当前设备是否支持低功耗蓝牙
	 * @param btState 当前设备蓝牙相关的支持信息
	 */
	void onLowEnergyFunction(BluetoothState btState);
	
	/**
	 * 检测当前设备的蓝牙搜索功能
	 * @param btState 蓝牙搜索功能
	 * @param version 当前设备的系统版本号
	 */
	void onScanFunction(BluetoothState btState, int version);
	
	/**
	 * 检测当前设备的蓝牙连接功能
	 * @param btState 蓝牙连接功能
	 */
	void onConnectFunction(BluetoothState btState);
}
