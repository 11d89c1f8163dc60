/*
 * The device managers act only on CONNECTED, DISCONNECTED and BLE_ERROR; the other states pass
 * without effect.
 */
package com.meldarix.api;

/**
 * Link states that BLEManager reports through onUpdateStatus.
 */
public enum BluetoothStatus {
	BLE_STATUS_IDLE,
	BLE_STATUS_SCANNING,
	BLE_STATUS_CONNECTING,
	BLE_STATUS_CONNECTED,
	BLE_STATUS_DISCONNECTING,
	BLE_STATUS_DISCONNECTED,
	BLE_ERROR
}
