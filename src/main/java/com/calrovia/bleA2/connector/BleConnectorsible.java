package com.calrovia.bleA2.connector;

import android.content.Context;

import com.calrovia.bleA2.commom.PhoneBrand;

import java.util.UUID;

/**
 * 蓝牙设备管理协议
 */
public interface BleConnectorsible {
	/**
	 * 蓝牙是否已开启
	 */
	public boolean isBluetoothEnabled();
	/**
	 * 是否支持低功耗蓝牙
	 */
	public boolean isLowEnergySupported();
	/**
	 * 是否正在扫描设备
	 */
	public boolean isScanning();
	/**
	 * 设置设备事件监听器
	 * @param bleConnectorListener
	 */
	public void setBleConnectorCallback(OnBleConnectorListener bleConnectorListener);
	/**
     * 开启扫描设备
     * @param scanListener
     */
   public boolean startScanning(OnScanResultsListener scanListener);
   /**
   * 开启扫描设备
   * @param scanListener
   * @param scveUUIDs
   */
  public boolean statrScanningWithServices(OnScanResultsListener scanListener, UUID[] scveUUIDs);
   /**
    * 停止扫描设备
    */
 public boolean stopScanning();
	/**
	 * 连接指定的设备
	 * @param address
	 */
	public boolean connectDeviceWithAddress(String address);
	/**
	 * 断开当前连接的设备
	 */
	public boolean disconnectedDevice();
	/**
	 * 取消配对流程或配对连接请求
	 */
	public void cancelPairingConnect();
	 /**
     * 初始化bluetooth管理器
     * @param context
     * @return Return true if the initialization is successful.
     */
	public boolean initWithContext(Context context);
	/**
	 * 设置手机品牌
	 */
	public void setPhoneBrand(PhoneBrand phoneBrand);
	/**
     * 读取指定特征的值
     * 
     * @param serviceUUID
     *            服务UUID
     * @param characteristicUUID
     *            特征UUID
     */
	public boolean readValueFromCharacteristic(UUID serviceUUID, UUID characteristicUUID);
	/**
     * 启用特征的通知属性并监听特征值的变化
     * 
     * @param serviceUUID
     *            服务UUID
     * @param characteristicUUID
     *            特征UUID
     * @param enabled
     * 			  Enable the notification property
     */
	public boolean setNotifyForCharacteristic(UUID serviceUUID, UUID characteristicUUID, boolean enabled);
	/**
     * 启用特征描述
     * 
     * @param serviceUUID
     *            服务UUID
     * @param characteristicUUID
     *            特征UUID
     * @param descriptorUUID
     *            描述UUID
     */
	public boolean setNotifyForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID);
	/**
     * 启用指示特征值
     * 
     * @param serviceUUID
     *            服务UUID
     * @param characteristicUUID
     *            特征UUID
     */
	public boolean setIndicatForDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID);
	/**
     * 写指定的值到对应的特征UUID
     * 
     * @param serviceUUID
     *            服务UUID
     * @param characteristicUUID
     *            特征UUID
     * @param value
     *            写入值
     */
	public boolean writeValueForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value);
	
}
