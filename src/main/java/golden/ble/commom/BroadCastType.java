package golden.ble.commom;

/**
 * ALL stands for every type, alongside the scan and pair kinds.
 */
public enum BroadCastType {
	
	/**
	 * 代表所有类型
	 */
	ALL,
	/**
	 * 发送扫描广播
	 */
	NORMAL,
	
	/**
	 * 发送配对广播
	 */
	PAIR
}
