/*
 * Reads and writes pedometer preferences as strings in a SharedPreferences store, under the keys
 * "sensitivity" and "operation_level".
 */
package com.obbelix.pedometer;

import android.content.SharedPreferences;

/**
 * This class provides access to the settings of the pedometer.
 */
public class PedometerSettings {
    SharedPreferences mSettings;
    
    /**
     * Constructor.
     */
    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    public float getSensitivity() {
        // Parses the stored string as a float, using "50.625" when the key is absent; a
        // non-numeric value throws NumberFormatException.
        return Float.valueOf(mSettings.getString("sensitivity", "50.625"));
    }

    public String getSensitivityString() {
    	return (mSettings.getString("sensitivity", "50.625"));
    }
    
    public boolean setSensitivity(String strSens) {
        // commit writes synchronously; its result is ignored, and the method always returns true.
        mSettings.edit().putString("sensitivity", strSens).commit();
        return true;
    }

    public String getOPMode() {
    	return (mSettings.getString("operation_level", "wake_up"));
    }
    
    public boolean setOPMode(String strOPMode) {
        mSettings.edit().putString("operation_level", strOPMode).commit();
        return true;
    }
    
    public boolean wakeAggressively() {
        // When no value is stored, this defaults to "run_in_background", so the method returns
        // false even though getOPMode would report "wake_up".
        String state = mSettings.getString("operation_level", "run_in_background");
        return state.equals("wake_up");
    }

    public boolean keepScreenOn() {
        String state = mSettings.getString("operation_level", "run_in_background");
        return state.equals("keep_screen_on");
    }
}
