/*
 * Gathers the result of one running session read from a pedometer: the device and broadcast
 * identifiers, an ordered list of RunningState entries, and summary figures for time, steps,
 * calories, heart rate and pitch. Entries are appended through add, while each summary value is
 * set on its own and is never derived from the list here. The accessors do no validation, and
 * getStateList hands out the live list, so changes made through it show up in this object.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *       PedometerRunningStatus
 *         计步器运动状态数据
 */
public class PedometerRunningStatus {

    /**
     * MAC address
     */
    private String deviceId;
    /**
     * broadcast ID
     */
    private String broadcastId;

    /**
     * Starts empty so add can append at once; setStateList may replace it with another list or
     * with null.
     */
    private List<RunningState> stateList = new ArrayList<RunningState>();

    private int runningTime;
    private int totalSteps;
    private double maxCalories;
    private int maxHeartRate;
    private int avgHeartRate;
    private int maxPitch;
    private int avgPitch;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public List<RunningState> getStateList() {
        return stateList;
    }

    public void setStateList(List<RunningState> stateList) {
        this.stateList = stateList;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public double getMaxCalories() {
        return maxCalories;
    }

    public void setMaxCalories(double maxCalories) {
        this.maxCalories = maxCalories;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxPitch() {
        return maxPitch;
    }

    public void setMaxPitch(int maxPitch) {
        this.maxPitch = maxPitch;
    }

    public int getAvgPitch() {
        return avgPitch;
    }

    public void setAvgPitch(int avgPitch) {
        this.avgPitch = avgPitch;
    }

    /**
     * Appends in call order; if setStateList(null) was called earlier, a fresh empty list is
     * created first, so add never fails on a null list.
     */
    public void add(RunningState state) {
        if (stateList == null) {
            stateList = new ArrayList<RunningState>();
        }
        stateList.add(state);
    }

    @Override
    public String toString() {
        // Prints the state list through its own toString, then the seven summary values in
        // declaration order.
        return "PedometerRunningStatus [deviceId=" + deviceId + ", broadcastId="
                + broadcastId + ", stateList=" + stateList + ", runningTime="
                + runningTime + ", totalSteps=" + totalSteps + ", maxCalories="
                + maxCalories + ", maxHeartRate=" + maxHeartRate
                + ", avgHeartRate=" + avgHeartRate + ", maxPitch=" + maxPitch
                + ", avgPitch=" + avgPitch + "]";
    }

}
