package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * PedometerSleepData
 *         计步器睡眠数据
 */
public class PedometerSleepData {

    /**
     * MAC address
     */
    private String deviceId;
    /**
     * broadcast ID, product ID
     */
    private String broadcastId;
    /**
     * broadcast sending cycle (seconds)
     */
    private int sendingPeriod;
    /**
     * UTC in seconds
     */
    private long utc;
    /**
     * The remaining data in the device;<br> 0, means no more sleep data, stop requesting continuous data;<br> &gt;0, indicates the quantity of the remaining data, it is necessary to continue sending the request for continuous data.
     */
    private int remainCount;
    /**
     * Accumulate the time delta, the time unit is seconds.<br> Use a normal distribution, between -32767 and + 32767.
     */
    private int deltaUtc;
    /**
     * sleep data, each sleep block will send  2 bytes of status data(4 states duration, each status will use 4bits);<br> status value:<br> 0-Unknown;<br> 1-Awake;<br> 2-Light Sleep;<br> 3-Deep Sleep;
     */
    private List<Integer> sleeps = new ArrayList<Integer>();
    /**
     * Measurement time,the measured data is counted from this time.
     */
    private Date measureTime = new Date();

    public int getSendingPeriod() {
        return sendingPeriod;
    }

    public void setSendingPeriod(int sendingPeriod) {
        this.sendingPeriod = sendingPeriod;
    }

    public long getUtc() {
        return utc;
    }

    /**
     * Seconds are turned into milliseconds and written into the existing Date, so utc 1500000000
     * gives 1500000000000 ms and earlier holders of the Date see the change.
     */
    public void setUtc(long utc) {
        this.utc = utc;
        this.measureTime.setTime(utc * 1000);
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getDeltaUtc() {
        return deltaUtc;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public int getLength() {
        return sleeps.size();
    }

    /**
     * Returns the live list; each entry is one sleep record as received, packed as the field
     * comment describes, and is not unpacked here.
     */
    public List<Integer> getSleeps() {
        return sleeps;
    }

    public void addSleeps(int sleeps) {
        this.sleeps.add(sleeps);
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    /**
     * set measurement time, ignored when null
     *
     * @param measureTime
     */
    public void setMeasureTime(Date measureTime) {
        // A null date is ignored, leaving both measureTime and utc as they were.
        if (measureTime != null) {
            this.measureTime = measureTime;
            // Integer division drops milliseconds, so setting a Date and reading utc back loses
            // sub-second precision.
            this.utc = measureTime.getTime() / 1000;
        }
    }

    /**
     * Equality uses only sendingPeriod and utc; deviceId, broadcastId and the sleep values are
     * ignored, so records from different devices at the same time compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + sendingPeriod;
        result = prime * result + (int) (utc ^ (utc >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PedometerSleepData other = (PedometerSleepData) obj;
        if (sendingPeriod != other.sendingPeriod)
            return false;
        if (utc != other.utc)
            return false;
        return true;
    }

    /**
     * Only the id accessors are synchronized; the other fields, including the sleeps list, have no
     * locking.
     */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized String getBroadcastId() {
        return broadcastId;
    }

    public synchronized void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    @Override
    public String toString() {
        return "PedometerSleepData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", sendingPeriod=" + sendingPeriod + ", utc="
                + utc + ", remainCount=" + remainCount + ", deltaUtc=" + deltaUtc + ", sleeps=" + sleeps + ", measureTime=" + measureTime + "]";
    }

}
