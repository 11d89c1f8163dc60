/*
 * Reuses the inherited scale callback but exposes a BleDevice named "0202B-0001", hiding the
 * inherited bleDevice field.
 */
package com.meldarix.weightscale;

import android.annotation.SuppressLint;

import com.meldarix.api.BleDevice;

@SuppressLint("NewApi")
public class WS0202B0001BleDevice extends WS0202B00000000BleDevice {
    private static String strName = "0202B-0001";

    public BleDevice bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);
}
