/*
 * The manager calls these from runnables posted to the main thread. reScan echoes the flag given
 * to disconnectLeDevice and is always false on connect.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

/**
 * What the thermometer manager reports to its screen.
 */
public interface TemperatureDeviceCallback {
	void onDiscoverDevice(BluetoothDevice device);

	/**
	 * result: connected (true) or the link is gone (false).
	 */
	void onConnectStatusChange(boolean result, boolean reScan);

	void onReceiveTemperatureMeasurementData(TemperatureData tData);
}
