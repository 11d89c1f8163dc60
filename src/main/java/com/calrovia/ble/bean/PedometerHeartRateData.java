/*
 * Accumulates heart rates one at a time: addHeartRates appends to a list created with the object,
 * and getHeartRates returns that same list. Callers therefore see later additions and can change
 * the list themselves.
 */
package com.calrovia.ble.bean;

/**
 * Heart rates of one band packet: one value per interval from utc (seconds), with the packet
 * type, time delta, remaining packet count and the sending device.
 */
public class PedometerHeartRateData {
    private int type;
    private long utc;
    private int deltaUtc;
    private int remainCount;
    private String broadcastId;
    private String deviceId;
    /**
     * Starts empty rather than null, so callers can iterate it before any value is added.
     */
    private java.util.List<Integer> heartRates = new java.util.ArrayList<Integer>();

    public void setType(int type) {
        this.type = type;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public java.util.List<Integer> getHeartRates() {
        return heartRates;
    }

    public void addHeartRates(int heartRate) {
        heartRates.add(heartRate);
    }
}
