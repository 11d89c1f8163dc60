/*
 * Extends the ECG module's base activity with the temperature module's keys, limits and a static
 * startup object shared by every screen, so intents, preferences and pickers use the same strings
 * and bounds. getNow is overridden, so every getNow() call in the inherited code also yields the
 * record-time format.
 */
package com.meldarix.temperature.utility;

/**
 * Base of the temperature module's screens. The resource-by-name helpers, the progress dialog,
 * the back-key routing to backActivity() and the shared fields are the ECG module's base screen's;
 * this adds the temperature module's extras, limits and start settings.
 */
public class BaseActivity extends com.meldarix.ecgbox.utility.BaseActivity {

    /**
     * Set by whoever opens the module, before TemperatureStartup.start; shared by every screen.
     */
    public static TemperatureStartup mTemperatureStartup = null;

    /** Default-preferences key: 0 until the module has fetched the record version from the server. */
    public static final String PREF_TEMPERATURE_ROW_VERSION_FLAG = "PREF_TEMPERATURE_ROW_VERSION_FLAG";

    /** Extras the screens hand to the services */
    public static final String ID = "id";
    /**
     * Intent extra keys are plain strings, so the sending screen and the receiving service agree
     * only if both use these constants.
     */
    public static final String PASSWORD = "password";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String VERSION = "version";
    public static final String SERVER_ID = "serverId";
    public static final String COUNT = "count";
    public static final String COST = "cost";
    /** The record the list hands to the edit screen */
    public static final String TEMPERATURE_ENTITY = "temperatureEntity";

    /** The body temperatures (degrees Celsius) the wheels and the thermometer readings may take */
    public static final float MIN_VALUE = 34.0f;
    /**
     * Nothing in this class enforces the 34 to 42 range; callers compare against these bounds
     * themselves.
     */
    public static final float MAX_VALUE = 42.0f;

    /**
     * Now as "yyyy/MM/dd HH:mm:ss", the form the module keeps record times in.
     */
    @Override
    protected String getNow() {
        // Goes through the inherited overload that takes a pattern. HH gives a 24-hour clock, so 9
        // pm appears as 21.
        return getNow("yyyy/MM/dd HH:mm:ss");
    }
}
