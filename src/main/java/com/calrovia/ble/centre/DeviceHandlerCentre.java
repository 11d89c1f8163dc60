/*
 * Keeps one process-wide list of broadcast IDs for devices that must not be connected. Each
 * lookup, add and remove first normalises the ID with BleToolsCenter.formatMapKey, so stored and
 * queried forms match. getInstance lazily creates the single instance. initDeviceHandlerCentre
 * must run before any other method, because it creates the list.
 */
package com.calrovia.ble.centre;

import android.content.Context;

import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleDebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备不可连接管理中心
 */
public class DeviceHandlerCentre implements DeviceHandlerCentreible
{
	private static DeviceHandlerCentre mDeviceCentre ;
	private List<String> disableConnectDevices ;	//不可连接的设备列表
	
	
	/**
	 * 获取管理中心实例
	 */
	public synchronized static DeviceHandlerCentre getInstance()
	{
		if(mDeviceCentre==null)
		{
			mDeviceCentre = new DeviceHandlerCentre() ;
		}
		return mDeviceCentre ;
	}
	
	private DeviceHandlerCentre()
	{
		
	}
	

	@Override
	public void initDeviceHandlerCentre(Context context)
	{
		// The context is unused, and calling this again replaces the list, dropping every stored
		// ID.
		disableConnectDevices = new ArrayList<String>() ;
	}
	
	//是否不可连接设备
	@Override
	public synchronized boolean isDisableConnectDevice(String broadcastId)
	{
		broadcastId = BleToolsCenter.formatMapKey(broadcastId);
		// An ID that formats to null is reported as connectable.
		if(disableConnectDevices.size() > 0 && broadcastId!=null)
		{
			return disableConnectDevices.contains(broadcastId);
		}
		else
		{
			return false;
		}
	}
	
	//添加不可连接设备
	@Override
	public synchronized void addDisableConnectObj(String broadcastId) 
	{
		broadcastId = BleToolsCenter.formatMapKey(broadcastId);
		if(broadcastId!=null)
		{
			BleDebugLogger.printMessage(this, "Warning,add disable connect obj in centre with broadcastId:"+broadcastId, 3) ;
			// Removing before adding keeps each ID once and moves a repeated one to the end.
			if(disableConnectDevices.contains(broadcastId))
			{
				disableConnectDevices.remove(broadcastId) ;
			}
			disableConnectDevices.add(broadcastId);
		}
	}

	//移除不可连接设备
	@Override
	public synchronized void removeDisableConnectObj(String broadcastId) 
	{
		broadcastId = BleToolsCenter.formatMapKey(broadcastId);
		if(broadcastId!=null)
		{
			BleDebugLogger.printMessage(this, "Warning,remove disable connect obj in centre with broadcastId:"+broadcastId, 3) ;
			// An ID not in the list leaves it unchanged.
			disableConnectDevices.remove(broadcastId);
		}
	}

	//移除所有设备
	@Override
	public synchronized void removeAllDisableConnectObj() 
	{
		disableConnectDevices.clear();
	}



	
}
