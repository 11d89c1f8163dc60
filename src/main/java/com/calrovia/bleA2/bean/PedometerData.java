/*
 * Holds a copy of one pedometer record. The constructor copies every field once from the device
 * manager's PedometerData, and no setters follow, so later changes to the source object do not
 * appear here.
 */
package com.calrovia.bleA2.bean;

/**
 * One pedometer record of an A2 band (date "yyyy-MM-dd HH:mm:ss").
 */
public class PedometerData {
    private String date;
    private int walkSteps;
    private int runSteps;
    private double calories;
    private int exerciseTime;
    private double distance;
    private int sleepStatus;
    private int intensityLevel;

    /**
     * The record as the device manager parsed it from the band.
     */
    public PedometerData(golden.ble.bean.PedometerData data) {
        // A null source throws a NullPointerException at the first getter; LsBleManagerA2 passes
        // the object the manager's callback delivered.
        date = data.getDate();
        walkSteps = data.getWalkSteps();
        runSteps = data.getRunSteps();
        calories = data.getCalories();
        exerciseTime = data.getExerciseTime();
        distance = data.getDistance();
        sleepStatus = data.getSleepStatus();
        intensityLevel = data.getIntensityLevel();
    }

    public String getDate() {
        return date;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public double getCalories() {
        return calories;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public double getDistance() {
        return distance;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }

    public int getIntensityLevel() {
        return intensityLevel;
    }

    @Override
    public String toString() {
        return "PedometerData [date=" + date + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", calories="
                + calories + ", exerciseTime=" + exerciseTime + ", distance=" + distance + ", sleepStatus=" + sleepStatus
                + ", intensityLevel=" + intensityLevel + "]";
    }
}
