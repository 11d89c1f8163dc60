package com.meldarix.ecgbox;

import android.content.Context;

/**
 * Startup settings with public mutable fields; the constructor sets every string to "" and every
 * reference to null so no field starts unset.
 */
public class ECGBoxStartup {
    public String username;
    public String password;
    public String url;
    public int Height;
    public String Age;
    public int Weight;
    public String db_path;
    public boolean gender;

    public Context mReturnActivity;
    public Class<?> returnClass;

    public ECGBoxStartup() {

        username = "";
        password = "";
        url = "";
        Height = 0;
        Age = "";
        Weight = 0;
        db_path = "";
        gender = false;

        mReturnActivity = null;
        returnClass = null;

    }

    /**
     * Shows "null" for the return context when mReturnActivity is null, which is the state the
     * constructor leaves it in. The output also includes the password.
     */
    @Override
    public String toString() {
        return String.format("username:%s password:%s\n age:%s w:%d h:%d  %s",
                username, password, Age, Weight, Height,
                mReturnActivity == null ? "null" : mReturnActivity.getClass().toString());
    }

    // Builds a startup configuration filled with sample values.
    public static ECGBoxStartup Fake(Context _returnActivity) {
        ECGBoxStartup result = new ECGBoxStartup();

        result.username = "";
        result.password = "";
        result.url = "http://cloud1.health-service.example";
        result.Height = 170;
        result.Age = "1986-1-1";
        result.Weight = 68;
        result.db_path = "iHealthDB.db";
        result.gender = false;

        result.mReturnActivity = _returnActivity;

        return result;
    }

}
