/*
 * Set on BleConnector during the terminal test; ReturnScanResultsTask later reads the flags it
 * sets.
 */
package golden.ble.commom;

/**
 * Terminal test: the first advertisement seen proves that scanning works.
 */
class TestScanConnectCallback implements ConnectScanCallback {
    private final BleDeviceManager manager;

    TestScanConnectCallback(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResult(String deviceName, String deviceAddress, int rssi) {
        // hasTestScanResults makes this one-shot: later advertisements, and any seen outside test
        // mode, change nothing.
        if (manager.isTestOperatingMode && !manager.hasTestScanResults) {
            manager.hasTestScanResults = true;
            manager.isScanFunctionNormal = true;
            manager.setBluetoothState(BluetoothState.BLUETOOTH_SCAN_NORMAL, deviceAddress);
        }
    }
}
