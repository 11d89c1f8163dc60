/*
 * Holds one set of integer readings together with a device MAC address as a plain mutable bean:
 * each getter and setter stores or returns its field with no checks, clear() returns everything to
 * zero and the empty string, and toString() gives a newline-separated key=value dump.
 */
package com.meldarix.ecgbox;

public class ECGBoxData {
    private int HeartRate = 0;
    private int RobustHeartRate = 0;
    private int Mood = 0;
    private int r2r = 0;
    private int hrv = 0;
    private int heartage = 0;
    private int afib = 0;
    private int rdetected = 0;
    private int stress = 0;
    private int heartbeat = 0;
    private int resp = 0;
    private String macAddress = "";

    /**
     * Routing construction through clear() means a new instance and a reset one share a single
     * definition of the empty state.
     */
    public ECGBoxData() {
        clear();
    }

    /**
     * Lets one instance be reused between readings; macAddress is reset to "" rather than null, so
     * getMacAddress() stays non-null unless a caller sets null.
     */
    public void clear() {
        HeartRate = 0;
        RobustHeartRate = 0;
        Mood = 0;
        r2r = 0;
        hrv = 0;
        heartage = 0;
        afib = 0;
        rdetected = 0;
        stress = 0;
        heartbeat = 0;
        resp = 0;
        macAddress = "";
    }

    public int getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(int heartRate) {
        HeartRate = heartRate;
    }

    public int getRobustHeartRate() {
        return RobustHeartRate;
    }

    public void setRobustHeartRate(int robustHeartRate) {
        RobustHeartRate = robustHeartRate;
    }

    public int getMood() {
        return Mood;
    }

    public void setMood(int mood) {
        Mood = mood;
    }

    public int getR2r() {
        return r2r;
    }

    public void setR2r(int r2r) {
        this.r2r = r2r;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public int getHeartage() {
        return heartage;
    }

    public void setHeartage(int heartage) {
        this.heartage = heartage;
    }

    public int getAfib() {
        return afib;
    }

    public void setAfib(int afib) {
        this.afib = afib;
    }

    public int getRdetected() {
        return rdetected;
    }

    public void setRdetected(int rdetected) {
        this.rdetected = rdetected;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getResp() {
        return resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        String result = "";

        // Prints nine of the twelve fields in this fixed order, one per line; afib, rdetected and
        // resp are not included, so their values have to be read through their getters.
        result = "HeartRate=" + HeartRate + "\nr2r=" + r2r + "\nRobustHeartRate="
                + RobustHeartRate + "\nheartbeat=" + heartbeat + "\nhrv=" + hrv
                + "\nMood=" + Mood + "\nheartage=" + heartage + "\nstress=" + stress +
                "\nmacAddress=" + macAddress;
        return result;
    }

}
