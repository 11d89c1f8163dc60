/*
 * Gives every bleManagerCallback method an empty body, so a subclass overrides only the events it
 * needs; both device managers extend it as anonymous classes. It declares no abstract method, so
 * being abstract only means it must be subclassed.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

/**
 * A bleManagerCallback that ignores every event: a device manager overrides just the events of
 * the devices it drives.
 */
public abstract class BleManagerCallbackAdapter implements BleManagerCallback.bleManagerCallback {
	public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}

	public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
	}

	public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
	}

	public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
	}

	public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
	}

	public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data) {
	}

	public void onReceiveEcgMeasurementData(BluetoothDevice device, int batteryValue, byte[] data) {
	}

	public void onReceiveLogMessage(String message) {
	}
}
