package com.meldarix.temperature.utility;

import android.app.Activity;

/**
 * Base of the temperature module's screens. For now it holds what the app outside the module uses:
 * the module's start settings and the preference key of its record row-version flag.
 */
public class BaseActivity extends Activity {

    /**
     * Set by whoever opens the module, before TemperatureStartup.start; shared by every screen.
     */
    public static TemperatureStartup mTemperatureStartup = null;

    /** Default-preferences key: 0 until the module has fetched the record version from the server. */
    public static final String PREF_TEMPERATURE_ROW_VERSION_FLAG = "PREF_TEMPERATURE_ROW_VERSION_FLAG";
}
