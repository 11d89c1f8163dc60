/*
 * Timer task that sets the manager's isAllowConnectOtherDevice flag when it fires; the flag is
 * written from the Timer's thread, not from the thread that scheduled it.
 */
package golden.ble.commom;

import java.util.TimerTask;

/**
 * Marks the end of the terminal test's quiet period, after which other devices may be connected.
 */
class AllowConnectOtherDeviceTask extends TimerTask {
    private final BleDeviceManager manager;

    AllowConnectOtherDeviceTask(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.isAllowConnectOtherDevice = true;
    }
}
