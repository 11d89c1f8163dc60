/*
 * A bean filled through setters only, one field per value. date is kept as text, not as a time
 * value, and the status fields are stored as the codes given, with no interpretation here.
 */
package com.calrovia.ble.bean;

/**
 * A scale reading of the WeChat/A2 scales: weight, date, two resistances, user number and the
 * status flags of the record.
 */
public class WeightData_A2 {
    private String broadcastId;
    private String deviceId;
    private String date;
    private float weight;
    /**
     * Two separate resistance readings; either may be set alone, and an unset one stays 0.
     */
    private float resistance_1;
    private float resistance_2;
    private int userNo;
    private int weightStatus;
    private int impedanceStatus;
    /**
     * A String, unlike the int weightStatus and impedanceStatus, so it is kept exactly as given.
     */
    private String accuracyStatus;
    private boolean hasAppendMeasurement;

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setResistance_1(float resistance_1) {
        this.resistance_1 = resistance_1;
    }

    public void setResistance_2(float resistance_2) {
        this.resistance_2 = resistance_2;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public void setWeightStatus(int weightStatus) {
        this.weightStatus = weightStatus;
    }

    public void setImpedanceStatus(int impedanceStatus) {
        this.impedanceStatus = impedanceStatus;
    }

    public void setAccuracyStatus(String accuracyStatus) {
        this.accuracyStatus = accuracyStatus;
    }

    public void setHasAppendMeasurement(boolean hasAppendMeasurement) {
        this.hasAppendMeasurement = hasAppendMeasurement;
    }
}
