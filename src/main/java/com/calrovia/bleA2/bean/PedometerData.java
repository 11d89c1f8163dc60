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
