package com.calrovia.bleA2.bean;

/***
 * 
 * This class is defines the sleep data .
 */
public class SleepData {

    /**
     * Codes for the sleep states. This class stores none of them itself; the status is kept as a
     * String.
     */
    public static final int SLEEP_STATUS_DEEPSLEEP = 0;// The deep sleep
    public static final int SLEEP_STATUS_SOMONLENCE = 1;// Sleepiness
    public static final int SLEEP_STATUS_WAKEUP = 2; // awake

    /**
     * Codes for sleep quality levels. setAvgLevel does not check that a value is one of these.
     */
    public static final int SLEEP_LEVEL_GOOD = 0; // Good sleep
    public static final int SLEEP_LEVEL_NORMAL = 1; // General sleep
    public static final int SLEEP_LEVEL_BAD = 2; // Bad sleep

    /**
     * Named with a capital S, unlike the other fields. It is null until setSleepStatus is called.
     */
    private String SleepStatus;
    /**
     * Both times are stored exactly as given. Nothing here checks that endTime is not before
     * startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * These durations and the wake count are stored as given, with no unit or range check.
     */
    private int deepSleep;
    private int somnolence;
    private int wakeUp;
    private int timeWakeUp;
    private int avgLevel;


    /****
     * Get sleep start time
     * @return
     */
    public long getStartTime() {
        return startTime;
    }

    /****
     * Set the sleep start time
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    /****
     * Get sleep end time
     * @return
     */
    public long getEndTime() {
        return endTime;
    }

    /****
     * Set sleep end time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /****
     * Get Deep sleep time length
     * @return
     */
    public int getDeepSleep() {
        return deepSleep;
    }

    /****
     * Set Deep sleep time length
     */
    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }


    /****
     * Get Sleepiness length
     * @return
     */
    public int getSomnolence() {
        return somnolence;
    }

    /****
     * Set Sleepiness length
     */
    public void setSomnolence(int somnolence) {
        this.somnolence = somnolence;
    }


    /****
     * Get awake length
     * @return
     */
    public int getWakeUp() {
        return wakeUp;
    }

    /****
     * Set awake length
     */
    public void setWakeUp(int wakeUp) {
        this.wakeUp = wakeUp;
    }


    /****
     * Get awake times
     * @return
     */
    public int getTimeWakeUp() {
        return timeWakeUp;
    }

    /****
     * set awake times
     */
    public void setTimeWakeUp(int timeWakeUp) {
        this.timeWakeUp = timeWakeUp;
    }


    /****
     * Get sleep quality
     *
     * @return
     */
    public int getAvgLevel() {
        return avgLevel;
    }

    public void setAvgLevel(int avgLevel) {
        this.avgLevel = avgLevel;
    }


    public String getSleepStatus() {
        return SleepStatus;
    }

    public void setSleepStatus(String sleepStatus) {
        SleepStatus = sleepStatus;
    }


   
    /**
     * Throws NullPointerException if setSleepStatus was never called or was given null. Each call
     * returns a new array, so changing it leaves the stored status unchanged.
     */
    public char[] getSleepStatusArray() {
        return SleepStatus.toCharArray();
    }

}
