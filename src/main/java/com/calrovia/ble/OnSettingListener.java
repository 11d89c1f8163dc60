/*
 * Each outcome arrives as one of these two calls; the MAC passed to onSuccess tells which band
 * accepted the setting.
 */
package com.calrovia.ble;

/**
 * Result of pushing a setting to a band: onSuccess with its MAC, or onFailure with a code (1 = no
 * connected device with that MAC, 6 = write failed, 8 = not permitted for the device's protocol or
 * service type, others from the band's response).
 */
public interface OnSettingListener {
    void onSuccess(String macAddress);

    void onFailure(int errorCode);
}
