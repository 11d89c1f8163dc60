/*
 * Forwards temperature-device events to one registered TemperatureDeviceCallback. Registering
 * again replaces the previous listener. registerDeviceManagerCallback must run before any do*
 * method, because each of them calls the stored field directly without a null check.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

public class DeviceManagerCallback {
	private TemperatureDeviceCallback mdeviceManagerCallback;
	
	public void registerDeviceManagerCallback(TemperatureDeviceCallback Callback){
		mdeviceManagerCallback = Callback;
	}
	
    protected void doDiscoverDevice(BluetoothDevice device){
    	mdeviceManagerCallback.onDiscoverDevice(device);
    }

    protected void doConnectStatusChange(boolean connect_result,boolean reScan){
    	mdeviceManagerCallback.onConnectStatusChange(connect_result, reScan);
    }
    
    protected void doReceiveTemperatureMeasurementData(TemperatureData tData){
    	mdeviceManagerCallback.onReceiveTemperatureMeasurementData(tData);
    }
}
