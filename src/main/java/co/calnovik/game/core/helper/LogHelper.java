/*
 * Gate in front of android.util.Log: every method drops its message while the volatile flag is
 * false. enable turns logging on for all threads, and no method turns it off again.
 */
package co.calnovik.game.core.helper;

import android.util.Log;

/**
 * SDK logging, silent until enable() is called (FenteNex.enableDebug).
 */
public class LogHelper {
    private static volatile boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }
}
