/*
 * Timer task that closes the terminal test scan window. It reads hasTestScanResults, which
 * TestScanConnectCallback sets on the first advertisement.
 */
package golden.ble.commom;

import java.util.TimerTask;

/**
 * Ends the terminal test scan; with no advertisement seen by then, scanning is reported unusual.
 */
class ReturnScanResultsTask extends TimerTask {
    private final BleDeviceManager manager;

    ReturnScanResultsTask(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // If test mode has already ended by the time the timer fires, the task does nothing.
        if (!manager.isTestOperatingMode) {
            return;
        }
        if (manager.hasTestScanResults) {
            manager.bleConnectors.stopScan();
            manager.bleConnectors.setConnectScanCallback(null);
        } else if (manager.bleStateListener != null) {
            // The unusual state is reported only when a state listener is set.
            manager.setBluetoothState(BluetoothState.BLUETOOTH_SCAN_UNUSUAL, null);
        }
    }
}
