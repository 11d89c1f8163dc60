package golden.ble.commom;

/**
 * 
* 类描述：蓝牙在当前设备上的各种状态信息
 */
public enum  BluetoothState {
	/**
	 * android系统版本小于18
	 */
	OS_SDK_VERSION_LESS_THAN_18,
	
	/**
	 * android系统版本版本大于等于18
	 */
	OS_SDK_VERSION_GREATER_THAN_18,
	
	/**
	 * 当前设备不支持低功耗蓝牙
	 */
	NOT_SUPPORT_BLUETOOTH_LOW_ENERGY,
	
	/**
	 * 当前设备支持低功耗蓝牙
	 */
	SUPPORT_BLUETOOTH_LOW_ENERGY,
	
	/**
	 * 蓝牙关闭
	 */
	BLUETOOTH_TURN_OFF,
	
	/**
	 * 蓝牙打开
	 */
	BLUETOOTH_TURN_ON,
	
	/**
	 * 蓝牙搜索功能异常
	 */
	BLUETOOTH_SCAN_UNUSUAL,
	
	/**
	 * 蓝牙搜索功能正常
	 */
	BLUETOOTH_SCAN_NORMAL,
	
	/**
	 * 蓝牙连接功能异常
	 */
	BLUETOOTH_CONNECT_UNUSUAL,
	
	/**
	 * 蓝牙连接功能正常
	 */
	BLUETOOTH_CONNECT_NORMAL
}
