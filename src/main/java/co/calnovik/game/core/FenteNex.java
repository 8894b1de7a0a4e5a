/*
 * Static entry point that holds a single FenteNexManager for the process. Only the first
 * initialize call creates and initializes it; later calls log an error and keep the first manager,
 * ignoring their arguments. getVersion returns 8 until a manager exists. isInitialized needs both
 * the manager object and its own initialized flag.
 */
package co.calnovik.game.core;

import android.content.Context;

import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.manager.FenteNexManager;

public class FenteNex implements NoProguard {

    private static final String TAG = "FenteNex";
    private static FenteNexManager fenteNexManager;

    /**
     * AbrApplication calls this when the device passes its test-device checks.
     */
    public static void enableDebug() {
        LogHelper.enable();
    }

    public static FenteNexManager getFenteNexManager() {
        return fenteNexManager;
    }

    public static int getVersion() {
        return (fenteNexManager == null)
                ? 8
                : fenteNexManager.getRuntimeInfoManager().getSdkVersionCode();
    }

    public static void initialize(String appId, String appKey, Context context) {
        if (fenteNexManager != null) {
            LogHelper.e(TAG, "FenteNex is already initialized!");

            return;
        }

        // Assigned before initialize runs, so a second call is rejected even if the first manager
        // never finished initializing.
        fenteNexManager = new FenteNexManager();
        fenteNexManager.initialize(appId, appKey, context);
    }

    public static boolean isInitialized() {
        return (fenteNexManager != null && fenteNexManager.isInitialized());
    }
}
