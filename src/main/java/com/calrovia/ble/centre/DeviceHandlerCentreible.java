/*
 * Contract for marking, querying and clearing devices that must not be connected, keyed by a
 * string identifier.
 */
package com.calrovia.ble.centre;

import android.content.Context;

/**
 * 设备不可连接管理接口
 */
public interface DeviceHandlerCentreible 
{
	public void initDeviceHandlerCentre(Context context) ;
	public boolean isDisableConnectDevice(String macAddress) ;
	public void addDisableConnectObj(String macAddress) ;
	public void removeDisableConnectObj(String macAddress) ;
	public void removeAllDisableConnectObj() ;
}
