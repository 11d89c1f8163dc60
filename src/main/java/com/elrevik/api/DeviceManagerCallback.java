/*
 * Relays device events to one registered listener. Code in this package calls the protected do
 * methods, and each forwards its arguments unchanged to the matching method of the
 * deviceManagerCallback interface, on the caller's own thread. Only one listener is kept, so
 * registering again replaces the previous one. registerDeviceManagerCallback must run before any
 * do method, since each one dereferences the listener field directly.
 */
package com.elrevik.api;

import android.bluetooth.BluetoothDevice;

public class DeviceManagerCallback {
	
	/**
	 * The single listener; null until registerDeviceManagerCallback is called.
	 */
	private deviceManagerCallback mdeviceManagerCallback;
	
	public void registerDeviceManagerCallback(deviceManagerCallback Callback) {
		this.mdeviceManagerCallback  =  Callback;
	   }
	
	protected void doDiscoverDevice(BluetoothDevice device) {
	    this.mdeviceManagerCallback.onDiscoverDevice(device);
	}
	
	protected void doConnectStatusChange(boolean connect_result) {
	    this.mdeviceManagerCallback.onConnectStatusChange(connect_result);
	}
	
	protected void doReceiveBloodPressureMeasurementData(BloodPressure_Data bData) {
	    this.mdeviceManagerCallback.onReceiveBloodPressureMeasurementData(bData);
	}
	
	protected void doReceiveWeightMeasurementData(Weight_Data wData) {
	    this.mdeviceManagerCallback.onReceiveWeightMeasurementData(wData);
	}
	
	protected void doReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData) {
	    this.mdeviceManagerCallback.onReceiveBloodGlucoseMeasurementData(gData);
	}
	
	protected void doReceiveUserProfile(User_Data uData) {
	    this.mdeviceManagerCallback.onReceiveUserProfile(uData);
	}
	
	/**
	 * The type value is passed through as recordType without being checked or interpreted here.
	 */
	protected void doReceiveRawData(int type, String RawData) {
	    this.mdeviceManagerCallback.onReceiveRawData(type, RawData);
	}
	
	/**
	 * The device manager callback interface
	 */
	public interface deviceManagerCallback {
	    public void onDiscoverDevice(BluetoothDevice device);
	    public void onConnectStatusChange(boolean connect_result);
	    public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData);
	    public void onReceiveWeightMeasurementData(Weight_Data wData);
	    public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData);
	    public void onReceiveUserProfile(User_Data uData);
	    public void onReceiveRawData(int recordType, String RawData);
	}
}
