/*
 * Declares the interface that BLEManager calls on the driver matched with a device, following one
 * link from discovery and connect, through service discovery, to value updates, write completions
 * and disconnect. Only the value update carries the BleManagerCallback, so that is the one place
 * where a driver can pass its parsed readings on to the listener.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Driver side of BLEManager: each device driver implements bleDeviceCallback and receives the
 * GATT events of the device it was matched with.
 */
public class BleDeviceCallback {

	public interface bleDeviceCallback {
		public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
		public void onConnectDevice(BluetoothDevice device);
		public void onDisconnectDevice(BluetoothDevice device);
		public void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> gattServices);
		/**
		 * Called for notifications, indications and read results; the driver parses the value and
		 * reports readings through the callback's do methods.
		 */
		public void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback);
		/**
		 * Reports a finished write on a characteristic. Unlike the value update, it gets no
		 * BleManagerCallback, so it cannot pass a reading on.
		 */
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device);
	}
}
