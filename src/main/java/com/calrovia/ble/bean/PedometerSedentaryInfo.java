/*
 * Holds the settings for a pedometer's sedentary reminder: whether it is on, the daily time window
 * as hh:mm:ss strings, how long the wearer may sit before a reminder, the vibration length, two
 * intensities and a mode, and the weekdays on which it repeats. It is a plain holder, and no
 * setter checks the time format, the 0 to 100 intensity range or that the end time comes after the
 * start. Until they are set, vibrationMode and repeatDay are null and the numeric fields are 0.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * 
 * 
 *         PedometerSedentaryInfo 计步器久坐提醒信息
 */
public class PedometerSedentaryInfo {

    /**
     * 是否开启久坐提醒
     */
    private boolean enableSedentaryReminder;
    /**
     * 久坐提醒的开始时间 格式为：hh:mm:ss
     */
    private String reminderStartTime;
    /**
     * 久坐提醒的结束时间 格式为：hh:mm:ss
     */
    private String reminderEndTime;

    /**
     * 久坐时间事件，当超过该设定的时间后进行提醒，单位：分钟
     */
    private int enableSedentaryTime;

    /**
     * 震动时长
     * 单位ms
     */
    private int vibrationDuration;

    /**
     * 第一组震动的强度值。强度值为0-100，其数值越大表示马达震动强度越大
     */
    private int vibrationIntensity1;
    /**
     * 第二组震动的强度值。强度值为0-100，其数值越大表示马达震动强度越大
     */
    private int vibrationIntensity2;
    /**
     * 震动模式
     */
    private ReminderVibrationMode vibrationMode;

    /**
     * 重复提醒的星期
     */
    private List<WeekDay> repeatDay;

    public int getVibrationDuration() {
        return vibrationDuration;
    }

    public void setVibrationDuration(int vibrationDuration) {
        this.vibrationDuration = vibrationDuration;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null when setRepeatDay was never
     * called.
     */
    public List<WeekDay> getRepeatDay() {
        return repeatDay;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list also change
     * the repeat days here.
     */
    public void setRepeatDay(List<WeekDay> repeatDay) {
        this.repeatDay = repeatDay;
    }

    public boolean isEnableSedentaryReminder() {
        return enableSedentaryReminder;
    }

    public void setEnableSedentaryReminder(boolean enableSedentaryReminder) {
        this.enableSedentaryReminder = enableSedentaryReminder;
    }

    public String getReminderStartTime() {
        return reminderStartTime;
    }

    public void setReminderStartTime(String reminderStartTime) {
        this.reminderStartTime = reminderStartTime;
    }

    public String getReminderEndTime() {
        return reminderEndTime;
    }

    public void setReminderEndTime(String reminderEndTime) {
        this.reminderEndTime = reminderEndTime;
    }

    public ReminderVibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(ReminderVibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    /**
     * Intensity of the first vibration group; a value such as 150 is stored unchanged, because
     * nothing here enforces the documented range.
     */
    public int getVibrationIntensity1() {
        return vibrationIntensity1;
    }

    public void setVibrationIntensity1(int vibrationIntensity1) {
        this.vibrationIntensity1 = vibrationIntensity1;
    }

    public int getVibrationIntensity2() {
        return vibrationIntensity2;
    }

    public void setVibrationIntensity2(int vibrationIntensity2) {
        this.vibrationIntensity2 = vibrationIntensity2;
    }

    public int getEnableSedentaryTime() {
        return enableSedentaryTime;
    }

    public void setEnableSedentaryTime(int enableSedentaryTime) {
        this.enableSedentaryTime = enableSedentaryTime;
    }

    @Override
    public String toString() {
        // Lists the settings in a different order from the field declarations, with repeatDay and
        // vibrationMode printing as null until set.
        return "PedometerSedentaryInfo [enableSedentaryReminder="
                + enableSedentaryReminder + ", reminderStartTime="
                + reminderStartTime + ", reminderEndTime=" + reminderEndTime
                + ", enableSedentaryTime=" + enableSedentaryTime
                + ", vibrationDuration=" + vibrationDuration + ", repeatDay="
                + repeatDay + ", vibrationMode=" + vibrationMode
                + ", vibrationIntensity1=" + vibrationIntensity1
                + ", vibrationIntensity2=" + vibrationIntensity2 + "]";
    }

}
