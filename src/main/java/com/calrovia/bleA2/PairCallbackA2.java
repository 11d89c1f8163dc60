/*
 * Receives the one pairing result, which LsBleManagerA2 calls on the main thread.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

/**
 * Result of pairingWithDevice: status 0 = paired, otherwise failed.
 */
public interface PairCallbackA2 {
    public void onPairResults(LsDeviceInfo deviceInfo, int status);
}
