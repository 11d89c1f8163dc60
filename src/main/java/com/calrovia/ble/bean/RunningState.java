/*
 * Holds one period as a state code with start and end times; all three default to 0, and nothing
 * checks that the end follows the start.
 */
package com.calrovia.ble.bean;

/**
 * One running-state period of a band (state code, start and end UTC seconds).
 */
public class RunningState {
    private int state;
    private long startUTC;
    private long endUTC;

    public void setState(int state) {
        this.state = state;
    }

    public void setStartUTC(long startUTC) {
        this.startUTC = startUTC;
    }

    public void setEndUTC(long endUTC) {
        this.endUTC = endUTC;
    }
}
