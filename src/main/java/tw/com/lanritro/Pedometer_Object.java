/*
 * Plain mutable record of one set of pedometer readings: a date string, distance, walk and run
 * step counts, calories, Examount, exercise time, sleep status and intensity level. Each setter
 * stores its value unchanged and each getter returns it, with no checks or unit conversion, so
 * units and ranges are whatever the caller supplies.
 */
package tw.com.lanritro;

public class Pedometer_Object {
    /**
     * Kept as text and never parsed here; until set, Date reads as null and the numeric fields as
     * zero.
     */
    String Date;
    int Distance;
    int Walksteps;
    int Runsteps;
    double Calories;
    double Examount;
    int ExerciseTime;
    int SleepStatus;
    int IntensityLevel;

    public void setDate(String value) {
        this.Date = value;
    }

    public String getDate() {
        return this.Date;
    }

    public void setDistance(int value) {
        this.Distance = value;
    }

    public int getDistance() {
        return this.Distance;
    }

    public void setWalksteps(int value) {
        this.Walksteps = value;
    }

    public int getWalksteps() {
        return this.Walksteps;
    }

    public void setRunsteps(int value) {
        this.Runsteps = value;
    }

    public int getRunsteps() {
        return this.Runsteps;
    }

    public void setCalories(double value) {
        this.Calories = value;
    }

    public double getCalories() {
        return this.Calories;
    }

    public void setExamount(double value) {
        this.Examount = value;
    }

    public double getExamount() {
        return this.Examount;
    }

    public void setExerciseTime(int value) {
        this.ExerciseTime = value;
    }

    public int getExerciseTime() {
        return this.ExerciseTime;
    }

    public void setSleepStatus(int value) {
        this.SleepStatus = value;
    }

    public int getSleepStatus() {
        return this.SleepStatus;
    }

    public void setIntensityLevel(int value) {
        this.IntensityLevel = value;
    }

    public int getIntensityLevel() {
        return this.IntensityLevel;
    }
}
