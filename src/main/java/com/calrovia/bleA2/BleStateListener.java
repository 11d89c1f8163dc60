/*
 * Callback that receives a Bluetooth state change as an int code.
 */
package com.calrovia.bleA2;

public interface BleStateListener {
    

    public void onBluetoothStateChange(int state);
}
