/*
 * Callback contract for three GATT connection outcomes (connected, failed, reconnected), each
 * given the BluetoothGatt client.
 */
package com.calrovia.ble.connector;

import android.bluetooth.BluetoothGatt;

public interface OnGattConnectStateListener
{

    public void onConnectBluetoothDevice(BluetoothGatt gattClient);

    public void onFailedConnectBluetoothDevice(BluetoothGatt gattClient);

    public void onReConnectBluetoothDevice(BluetoothGatt gattClient);
}
