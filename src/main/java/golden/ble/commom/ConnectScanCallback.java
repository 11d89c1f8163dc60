/*
 * Package-private hook through which BleConnector passes each advertisement's name, address and
 * RSSI.
 */
package golden.ble.commom;

/**
 * Receives every advertisement of the terminal test scan (see BleConnector).
 */
interface ConnectScanCallback {
    void onScanResult(String deviceName, String deviceAddress, int rssi);
}
