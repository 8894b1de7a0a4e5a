package co.calnovik.game.core.debug;

import android.content.Context;
import android.provider.Settings;

/**
 * A test device is one with USB debugging switched on, so its written log can be pulled.
 */
public class TestDeviceChecker {

    public static boolean isTestDevice(Context context) {
        // A missing setting reads as 0, which means not a test device.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
