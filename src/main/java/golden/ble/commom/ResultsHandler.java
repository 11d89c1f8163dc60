/*
 * Handler bound to the looper the manager passes in, so the callbacks run on that looper's thread;
 * each branch reads the manager's state at delivery time.
 */
package golden.ble.commom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.LSDeviceInfo;

/**
 * Delivers results on the manager's result thread: arg1 2 = a discovered device (arg2 0 A2
 * device, 1 glucose meter), arg1 15 = a Bluetooth state (arg2 = SDK version or 2).
 */
class ResultsHandler extends Handler {
    private final BleDeviceManager manager;

    ResultsHandler(BleDeviceManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once, so the null check and the call use the same callback even if the field
        // changes meanwhile.
        DeviceManagerCallback callback = manager.deviceManagerCallback;
        if (msg.arg1 == 2 && callback != null) {
            if (msg.arg2 == 0) {
                callback.onDiscoverDevice((LSDeviceInfo) msg.obj);
            } else if (msg.arg2 == 1) {
                callback.onDiscoverBeneCheckDevice((GlucoseDeviceInfo) msg.obj);
            }
        } else if (msg.arg1 == 15) {
            // Bluetooth state messages reach the manager whether or not a callback is set;
            // messages with any other arg1 are dropped.
            manager.sendBluetoothState((BluetoothState) msg.obj, msg.arg2);
        }
    }
}
