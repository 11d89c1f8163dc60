/*
 * Extends the band record with pairStatus, which LsBleManagerA2 sets from the advertised name's
 * first character when it builds a search result.
 */
package com.calrovia.bleA2.bean;

/**
 * An A2 device found by a search or kept for data receiving: the band SDK's device record plus
 * pairStatus (1 = advertising for pairing, 0 = normal).
 */
public class LsDeviceInfo extends com.calrovia.ble.bean.LsDeviceInfo {
    private int pairStatus;

    public int getPairStatus() {
        return pairStatus;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }
}
