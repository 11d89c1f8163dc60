/*
 * Bridges protocol events to the manager. Events that end a job reset its status to FREE, with a
 * reason text naming the event and status, and then reach deviceManagerCallback. Per-record events
 * only pass data on.
 */
package golden.ble.commom;

import app.device.state.ManagerStatus;
import app.device.state.ProtocolCallback;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerData;

/**
 * Frees the manager when a protocol job ends and passes the outcome, and each record received, to
 * its callback.
 */
class ProtocolCallbackImpl implements ProtocolCallback {
    private final BleDeviceManager manager;

    ProtocolCallbackImpl(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPairedResults(LSDeviceInfo deviceInfo, int status) {
        // Status is set free before the callback runs, so the callback already sees the manager
        // free.
        manager.setLsBleManagerStatus(ManagerStatus.FREE, "onPairedResults " + status);
        if (manager.deviceManagerCallback != null) {
            manager.deviceManagerCallback.onPairedResults(deviceInfo, status);
        }
    }

    @Override
    public void onDataReceiveFinish(LSDeviceInfo deviceInfo, int status) {
        // Only the status is passed on here; deviceInfo is dropped.
        manager.setLsBleManagerStatus(ManagerStatus.FREE, "onDataReceiveFinish " + status);
        if (manager.deviceManagerCallback != null) {
            manager.deviceManagerCallback.onReceiveDataFinish(status);
        }
    }

    @Override
    public void onReceivePedometerData(LSDeviceInfo deviceInfo, PedometerData data) {
        // A pedometer record leaves the manager's status unchanged; only the two job-ending events
        // reset it.
        if (manager.deviceManagerCallback != null) {
            manager.deviceManagerCallback.onReceivePedometerMeasurementData(data);
        }
    }
}
