/*
 * Relays events from BLEManager and from the device drivers to a single listener kept in one
 * field. registerBleManagerCallback overwrites that field, so only the last listener registered
 * hears anything, and registering null silences every event. Each do method checks the field for
 * null before forwarding, so a driver can report readings before any listener exists without
 * failing. The discovery and status methods are package-private, so only this package can raise
 * them. The measurement and log methods are public, so drivers in other packages can reach them.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

/**
 * Forwards manager and driver events to the one registered listener; a later registration
 * replaces the earlier one, and events arriving with no listener are dropped.
 */
public class BleManagerCallback {

	/**
	 * The one listener. It is null until something is registered, and null again after null is
	 * registered.
	 */
	private bleManagerCallback mBleManagerCallback;

	public void registerBleManagerCallback(bleManagerCallback callback) {
		this.mBleManagerCallback = callback;
	}

	void doDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (mBleManagerCallback != null) mBleManagerCallback.onDiscoverDevice(device, rssi, scanRecord);
	}

	/**
	 * errorCode is passed on unchanged; the device managers in this code act on the status alone.
	 */
	void doUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
		if (mBleManagerCallback != null) mBleManagerCallback.onUpdateStatus(device, status, errorCode);
	}

	public void doReceiveLogMessage(String message) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveLogMessage(message);
	}

	public void doReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveBloodPressureMeasurementData(device, data);
	}

	public void doReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveBloodGlucoseMeasurementData(device, data);
	}

	public void doReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveWeightScaleMeasurementData(device, data);
	}

	public void doReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveTemperatureMeasurementData(device, data);
	}

	/**
	 * The frame array is passed on by reference, so the listener receives the driver's own array,
	 * not a copy made here.
	 */
	public void doReceiveEcgMeasurementData(BluetoothDevice device, int batteryValue, byte[] data) {
		if (mBleManagerCallback != null) mBleManagerCallback.onReceiveEcgMeasurementData(device, batteryValue, data);
	}

	/**
	 * The BLE manager callback interface
	 */
	public interface bleManagerCallback {
		public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
		public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode);
		public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data);
		public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data);
		public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data);
		public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data);
		/**
		 * One raw ECG frame with the latest battery level (0 until it has been read).
		 */
		public void onReceiveEcgMeasurementData(BluetoothDevice device, int batteryValue, byte[] data);
		public void onReceiveLogMessage(String message);
	}
}
