/*
 * Collects the account, server URL and database path the temperature module runs with, then
 * launches its entry screen by class name. start copies the values into static and instance fields
 * and into TemperatureServiceParamete and IHealthSQLiteHelper before firing the intent, so they
 * are already set when the new screen starts.
 */
package com.meldarix.temperature.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldarix.temperature.database.IHealthSQLiteHelper;
import com.meldarix.temperature.service.TemperatureServiceParamete;

/**
 * Start settings of the temperature module: the account, the web-service server, the database file
 * and the screen to go back to. start() opens the module's first screen.
 */
public class TemperatureStartup {
    private static final String TAG = "TemperatureStartup";
    /** The module's first screen, opened by name */
    private static final String ENTRY_ACTIVITY = "com.meldarix.temperature.ui.TemperatureNewActivity";

    /**
     * Static, so every instance, and any code reading TemperatureStartup.username, sees the
     * account from the latest start call.
     */
    public static String username = "";
    public static String password = "";
    public String url = "";
    public String db_path = "";

    private final Context mContext;
    private Class<?> returnClass;

    public TemperatureStartup(Context context) {
        mContext = context;
    }

    /**
     * Names the activity the module returns to when it is left.
     */
    public void setReturnClass(String clsName) {
        try {
            returnClass = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            // An unknown name is only logged; returnClass keeps its earlier value, which is null
            // if no name was ever found.
            Log.e(TAG, "return class not found: " + clsName);
        }
    }

    /** The activity named by setReturnClass (null when none was found). */
    public Class<?> getReturnClass() {
        return returnClass;
    }

    /**
     * Points the module's services at url and its database at dbPath, then opens its first screen
     * in a new task.
     */
    public void start(String username, String password, String url, String dbPath) {
        TemperatureStartup.username = username;
        TemperatureStartup.password = password;
        this.url = url;
        this.db_path = dbPath;
        TemperatureServiceParamete.WSServerURL = url;
        IHealthSQLiteHelper.DB_NAME = dbPath;

        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), ENTRY_ACTIVITY);
        // Required when mContext is not an Activity, because Android will not start an activity
        // from such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
