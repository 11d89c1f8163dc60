/*
 * Picks out the devices whose protocol type appears in a fixed three-entry table, then matches
 * them by MAC address against the devices the system reports as connected over GATT.
 * checkMultiProtocolDevices must run first. Until it has been given a non-empty map, the stored
 * list is null, both find methods return null, and hasMultiProtocolDevices returns false. That
 * list is shared state that each check replaces, and every method synchronizes on the manager.
 */
package com.calrovia.ble.protocol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.log.BleDebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @ClassName MultiProtocolDeviceManager
 * 多协议设备管理类
 */
@SuppressLint({"NewApi", "InlinedApi"})
public class MultiProtocolDeviceManager {
	private Context mContext;
	// Null until checkMultiProtocolDevices receives a non-empty map. After that it holds only
	// devices whose protocol type string is a key of protocolServiceMap, in the map's iteration
	// order.
	private List<LsDeviceInfo> multiProtocolDevices;
	// Keys are ProtocolType names such as "A5", and values are service UUID strings. In this class
	// only the keys are read.
	private static final Map<String,String> protocolServiceMap;
	static {
		Map<String,String> map = new HashMap<String, String>();
		map.put(ProtocolType.A5.toString(), GattServiceConstants.PEDOMETER_SERVICE_UUID_A5.toString());
		map.put(ProtocolType.WECHAT_PEDOMETER.toString(), GattServiceConstants.PEDOMETER_SERVICE_UUID_WECHAT.toString());
		map.put(ProtocolType.WECHAT_CALL_PEDOMETER.toString(), GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID.toString());
		protocolServiceMap = Collections.unmodifiableMap(map);
	}
	public MultiProtocolDeviceManager(Context appContext){
		mContext = appContext;
		multiProtocolDevices = null;
	}
	/**
	 * 检查是否同时支持多种协议的设备
	 * @param address
	 * @return
	 */
	public synchronized MultiProtocolDevice findTargetMultiProtocolDevice(String address){
		MultiProtocolDevice multiProtocolDevice = null;
		// Returning early here skips the system query when there is nothing to match.
		if(multiProtocolDevices == null || multiProtocolDevices.size() == 0){			
			return multiProtocolDevice;
		}
		List<BluetoothDevice> devicelist = getConnectedBleDevices();
		if(devicelist == null || devicelist.size() == 0){
			return multiProtocolDevice;
		}
		for(BluetoothDevice device : devicelist){
			String macAddress = device.getAddress();
			// Connected devices with a null or empty address are skipped.
			if(macAddress == null || macAddress.length() <= 0) continue;
			for(LsDeviceInfo lsDevice :multiProtocolDevices){
				// The address comparison ignores case, so "ab" and "AB" match. The first match
				// found in connected-device order is returned.
				if(macAddress.equalsIgnoreCase(lsDevice.getMacAddress())){
					multiProtocolDevice = new MultiProtocolDevice();
					multiProtocolDevice.setBleDevice(device);
					multiProtocolDevice.setLsDevcie(lsDevice);
					return multiProtocolDevice;
				}
			}
		}
		
		return multiProtocolDevice;
	}
	/**
	 * 查找支持多种协议的设备(已经配对)
	 * @return
	 */
	public synchronized List<MultiProtocolDevice> findTargetBluetoothDevices(){
		// Returns null when nothing is stored or nothing is connected, but returns an empty list
		// when devices are connected and none match, so callers must handle both cases.
		if(multiProtocolDevices == null || multiProtocolDevices.size() == 0){
			return null;
		}
		List<BluetoothDevice> devicelist = getConnectedBleDevices();
		if(devicelist == null || devicelist.size() == 0){
			return null;
		}
		List<MultiProtocolDevice> targetlist = new ArrayList<MultiProtocolDevice>();
		for(BluetoothDevice device : devicelist){
			String macAddress = device.getAddress();
			if(macAddress == null || macAddress.length() <= 0) continue;
			for(LsDeviceInfo lsDevice :multiProtocolDevices){
				if(macAddress.equalsIgnoreCase(lsDevice.getMacAddress())){
					MultiProtocolDevice multiProtocolDevice = new MultiProtocolDevice();
					multiProtocolDevice.setBleDevice(device);
					multiProtocolDevice.setLsDevcie(lsDevice);
					// There is no break here. A connected device that matches two stored entries
					// with the same address is added twice.
					targetlist.add(multiProtocolDevice);
				}
			}
		}
		return targetlist;
	}

	public synchronized boolean hasMultiProtocolDevices(){
		if(multiProtocolDevices == null || multiProtocolDevices.size() == 0){
			BleDebugLogger.printMessage(this, "no multi protocol devices.....", Log.DEBUG);
			return false;
		}
		return true;
	}
	/**
	 * 检查已经配对的是否同时支持多种通信协议
	 * @param measuredDeviceMap
	 * @return
	 */
	public synchronized List<LsDeviceInfo> checkMultiProtocolDevices(Map<String,LsDeviceInfo> measuredDeviceMap){
		// A null or empty map returns null and leaves the previously stored list unchanged.
		if(measuredDeviceMap == null || measuredDeviceMap.size() <= 0 ) return null;
		// The returned list is the same object the find methods later read, so a caller that edits
		// it changes their results.
		multiProtocolDevices = new ArrayList<LsDeviceInfo>();
		Iterator<Entry<String, LsDeviceInfo>> iterator = measuredDeviceMap.entrySet().iterator();
		Entry<String, LsDeviceInfo> entry = null;
		while(iterator.hasNext()){
			entry = iterator.next();
			LsDeviceInfo device = entry.getValue();
			if(device == null) continue;
			// This check compares against the enum name, and it is case-sensitive. A device whose
			// type string is "A5" is kept, while "A3" or "a5" is dropped.
			if(protocolServiceMap.containsKey(device.getProtocolType())){
				multiProtocolDevices.add(device);
			}
		}
		return multiProtocolDevices;
	}
	/**
	 * 获取已连接的蓝牙设备
	 * @return
	 */
	private synchronized List<BluetoothDevice> getConnectedBleDevices(){		
		// getConnectedDevices is asked about the GATT profile. If getSystemService yields no
		// manager, null is returned, and callers treat that the same as an empty list.
		BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return  mBluetoothManager != null?mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT):null;
	}
}
