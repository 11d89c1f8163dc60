package golden.ble.commom;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.device.state.ScanResultsCallback;

/**
 * BLE scanner of the device manager: reports each advertisement (name, address, 16-bit service
 * UUIDs, RSSI) to the scan callback and, while one is set, to the terminal-test callback.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BleConnector {
    private BluetoothAdapter mAdapter;
    private Context mContext;
    private ScanResultsCallback mScanResultsCallback;
    private ConnectScanCallback mConnectScanCallback;

    public void init(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothSupported() {
        return mAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpen() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    void setConnectScanCallback(ConnectScanCallback callback) {
        mConnectScanCallback = callback;
    }

    public boolean startScan(ScanResultsCallback callback) {
        if (mAdapter == null || callback == null) {
            return false;
        }
        mScanResultsCallback = callback;
        return mAdapter.startLeScan(mLeScanCallback);
    }

    public boolean stopScan() {
        if (mAdapter == null) {
            return false;
        }
        mAdapter.stopLeScan(mLeScanCallback);
        return true;
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            List<UUID> uuids = new ArrayList<UUID>();
            for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += (scanRecord[i] & 0xFF) + 1) {
                int len = scanRecord[i] & 0xFF, type = scanRecord[i + 1] & 0xFF, end = Math.min(i + 1 + len, scanRecord.length);
                if (type == 0x02 || type == 0x03) {
                    for (int p = i + 2; p + 1 < end; p += 2) {
                        uuids.add(UUID.fromString(String.format("0000%02x%02x-0000-1000-8000-00805f9b34fb", scanRecord[p + 1] & 0xFF, scanRecord[p] & 0xFF)));
                    }
                } else if ((type == 0x08 || type == 0x09) && name == null && end > i + 2) {
                    name = new String(scanRecord, i + 2, end - i - 2);
                }
            }
            ConnectScanCallback test = mConnectScanCallback;
            if (test != null) {
                test.onScanResult(name, device.getAddress(), rssi);
            }
            ScanResultsCallback results = mScanResultsCallback;
            if (results != null) {
                results.onScanResults(name, device.getAddress(), uuids, rssi);
            }
        }
    };
}
