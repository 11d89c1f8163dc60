/*
 * Receives every advertisement of a normal scan from BleConnector, wraps each match in a device
 * bean and queues it through the manager.
 */
package golden.ble.commom;

import java.util.List;
import java.util.UUID;

import app.device.state.ScanResultsCallback;
import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.LSDeviceInfo;

/**
 * Passes scan results of a normal scan through the manager's filters: an A2 device becomes an
 * LSDeviceInfo (operation 0), a glucose meter a GlucoseDeviceInfo (operation 1). Ignored during
 * the terminal test.
 */
class ScanResultsCallbackImpl implements ScanResultsCallback {
    private final BleDeviceManager manager;

    ScanResultsCallbackImpl(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResults(String deviceName, String deviceAddress, List<UUID> serviceUuids, int rssi) {
        if (manager.isTestOperatingMode) {
            return;
        }
        // The A2 filter is tried first, so a device that matches both filters is reported only as
        // an A2 device.
        if (manager.calroviaDeviceFilters(deviceName, serviceUuids)) {
            LSDeviceInfo info = new LSDeviceInfo();
            info.setDeviceName(deviceName);
            info.setDeviceAddress(deviceAddress);
            info.setDeviceType(manager.tempDeviceType);
            info.setProtocolType(manager.tempProtocolType);
            // The device id is the name without its first character: a name of A1234 gives 1234.
            info.setDeviceId(deviceName.substring(1));
            manager.sendHandlerMessage(info, 0);
        } else if (manager.glucoseDeviceFilter(deviceName, serviceUuids)) {
            GlucoseDeviceInfo info = new GlucoseDeviceInfo();
            info.setDeviceName(deviceName);
            info.setDeviceAddress(deviceAddress);
            // Glucose meters get a fixed device type, whereas A2 devices take whatever the manager
            // holds in tempDeviceType and tempProtocolType.
            info.setDeviceType(DeviceType.GLUCOSE_METER);
            manager.sendHandlerMessage(info, 1);
        }
    }
}
