package com.calrovia.ble.connector;

/**
 * the interface for listener scan results
 */
public interface OnScanResultsListener
{

    /**
     * on scan results
     * 
     * @param deviceName
     * @param deviceMac
     * @param scanData
     * @param rssi
     */
    public void onScanResults(String deviceName, String deviceMac, byte[] scanData, int rssi);
}
