/*
 * Turns a numeric level into an Android log priority and writes one line. A null source is tagged
 * "Logger", and levels 4 and 0 both go out as DEBUG.
 */
package app.device.state;

import android.util.Log;

/**
 * Device-layer log: level 1 = error, 2 = warning, 3 = info, anything else = debug; the tag is the
 * caller's class name.
 */
public class Logger {

    public static void log(Object source, String message, int level) {
        int priority = level == 1 ? Log.ERROR : level == 2 ? Log.WARN : level == 3 ? Log.INFO : Log.DEBUG;
        Log.println(priority, source == null ? "Logger" : source.getClass().getSimpleName(), message);
    }
}
