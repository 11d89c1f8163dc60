/*
 * Wraps the SDK base class's scanner. startScan stores the caller's callback and starts scanning
 * with one shared listener, which parses each raw advertisement and passes it on. The manager sets
 * the terminal-test callback package-privately, and it receives only name, address and RSSI. The
 * scan callback also gets the parsed service UUIDs. Each callback is read into a local once per
 * advertisement, and the test callback always runs first.
 */
package golden.ble.commom;

import com.calrovia.bleA2.connector.BleConnectors;
import com.calrovia.bleA2.connector.OnScanResultsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.device.state.ScanResultsCallback;

/**
 * BLE link of the device manager: the A2 SDK's scanner and GATT link (BleConnectors), reporting
 * each advertisement (name, address, 16-bit service UUIDs, RSSI) to the scan callback and, while
 * one is set, to the terminal-test callback. The name is the one advertised (an A2 device changes
 * it between pairing and normal broadcasts), else the one the phone knows.
 */
public class BleConnector extends BleConnectors {
    private ScanResultsCallback mScanResultsCallback;
    private ConnectScanCallback mConnectScanCallback;

    public void init(android.content.Context context) {
        initWithContext(context);
    }

    public boolean isBluetoothSupported() {
        return isLowEnergySupported();
    }

    public boolean isBluetoothOpen() {
        return isBluetoothEnabled();
    }

    void setConnectScanCallback(ConnectScanCallback callback) {
        mConnectScanCallback = callback;
    }

    public boolean startScan(ScanResultsCallback callback) {
        // A null callback returns false without replacing the stored callback or starting a scan.
        if (callback == null) {
            return false;
        }
        mScanResultsCallback = callback;
        return startScanning(mScanListener);
    }

    public boolean stopScan() {
        return stopScanning();
    }

    private final OnScanResultsListener mScanListener = new OnScanResultsListener() {
        @Override
        public void onScanResults(String name, String address, byte[] scanRecord, int rssi) {
            List<UUID> uuids = new ArrayList<UUID>();
            // Walks the advertisement's length-type-data structures. Each step skips the length
            // byte plus that many bytes. A zero length byte, such as trailing padding, or a
            // missing type byte ends the walk.
            for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += (scanRecord[i] & 0xFF) + 1) {
                // end is clamped to the record length, so a truncated last structure is read only
                // as far as it goes.
                int len = scanRecord[i] & 0xFF, type = scanRecord[i + 1] & 0xFF, end = Math.min(i + 1 + len, scanRecord.length);
                if (type == 0x02 || type == 0x03) {
                    for (int p = i + 2; p + 1 < end; p += 2) {
                        // Each 16-bit service UUID is stored low byte first and expanded onto the
                        // Bluetooth base UUID: bytes 0x0D 0x18 give
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        uuids.add(UUID.fromString(String.format("0000%02x%02x-0000-1000-8000-00805f9b34fb", scanRecord[p + 1] & 0xFF, scanRecord[p] & 0xFF)));
                    }
                } else if ((type == 0x08 || type == 0x09) && end > i + 2) {
                    // A shortened or complete local name replaces the name passed in, decoded with
                    // the platform's default charset.
                    name = new String(scanRecord, i + 2, end - i - 2);
                }
            }
            ConnectScanCallback test = mConnectScanCallback;
            if (test != null) {
                test.onScanResult(name, address, rssi);
            }
            ScanResultsCallback results = mScanResultsCallback;
            if (results != null) {
                results.onScanResults(name, address, uuids, rssi);
            }
        }
    };
}
