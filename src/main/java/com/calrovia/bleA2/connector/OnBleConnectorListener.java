package com.calrovia.bleA2.connector;

import java.util.Queue;
import java.util.UUID;

/**
 * Bluetooth event management interface
 */
public interface OnBleConnectorListener {
	/**
	 * 发现蓝牙特征值回调
	 */
	public void onDiscoveredGattServicesCharacteristic(UUID serviceUUID, Queue<CharacteristicMessage> characteristicQueue, Queue<CharacteristicMessage> descriptorQueue);
	/**
	 * 发现蓝牙特征值失败回调
	 */
	public void onFailToDiscoverGattServices();
	/**
	 * 当读特征完成时回调
	 */
	public void onReadForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] success);
	/**
	 * 当写特征完成时回调
	 */
	public void onWriteForCharacteristic(UUID serviceUUID, UUID charaUUID, byte[] success);
	/**
	 * 当写特征描述符完成时回调
	 */
	public void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID);
	/**
	 * 监听特征值
	 * 
	 * @param CBCharacteristic
	 *            消息的特征
	 */
	public void onChangeForCharacteristic(UUID serviceUUID, UUID CBCharacteristic, byte[] characteristicValue);
	/**
	 * 断开蓝牙连接
	 */
	public void onDisconnectedGatt();
}
