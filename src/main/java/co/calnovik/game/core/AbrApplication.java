/*
 * Application subclass that prepares the process and tracks the latest activity. In
 * attachBaseContext it loads a class by reflection from one of two stored names, calls that
 * class's static install(Context), and then sets a process-wide ProxySelector from ProxyManager.
 * onCreate goes further only in the main process. There it registers lifecycle callbacks that
 * record the latest created, started or resumed activity. The first such activity also starts the
 * reflective ad-manager setup and a background check that turns on debug logging when the
 * advertising id is listed in a resource array and TestDeviceChecker accepts the device.
 */
package co.calnovik.game.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import co.calnovik.game.core.debug.LogWriter;
import co.calnovik.game.core.debug.TestDeviceChecker;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.manager.ProxyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.List;

public class AbrApplication extends Application {

    public static final String TAG = "AbrApplication";
    // Class names are stored reversed
    private static final String AndroidSupportMultiDex = "xeDitluM.xeditlum.troppus.diordna";
    private static final String AndroidXMultiDex = "xeDitluM.xeditlum.xdiordna";
    /**
     * Set in the constructor, so it holds the most recently constructed instance;
     * MetrixAnalyticsProvider reads it through getInstance for its config context.
     */
    private static AbrApplication _instance;
    /**
     * Weak so a finished activity is not kept alive; it stays null until the first lifecycle
     * callback, which setCurrentActivity relies on for its one-time setup.
     */
    private WeakReference<Activity> activityRef;

    public AbrApplication() {
        super();

        _instance = this;
    }

    /**
     * Returns null instead of throwing when the class is absent, so each caller tests for null.
     */
    private static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, className + " does not exist.");

            return null;
        }
    }

    public static AbrApplication getInstance() {
        return _instance;
    }

    /**
     * Each stored name is reversed before loading; the second name is tried only if the first
     * fails, and null means neither class is on the classpath.
     */
    private Class<?> getMultiDexClass() {
        Class<?> multiDexClass = getClass(new StringBuilder(AndroidSupportMultiDex).reverse().toString());

        if (multiDexClass == null)
            multiDexClass = getClass(new StringBuilder(AndroidXMultiDex).reverse().toString());

        return multiDexClass;
    }

    private void initializeTestDeviceLogger(Activity activity) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on
        // AsyncTask's shared executor.
        AsyncTask.execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                String adId = info.getId();

                LogHelper.d(TAG, "AdId: " + adId);

                List<String> adIds = Arrays.asList(activity.getResources().getStringArray(R.array.test_device_ad_ids));

                // Both checks must pass: an id in the resource list on a device the checker
                // rejects leaves logging off.
                if (adIds.contains(adId) && TestDeviceChecker.isTestDevice(activity)) {
                    FenteNex.enableDebug();
                    LogWriter.startLogging();
                }
            } catch (Exception e) {
                // Any failure, such as missing Play services, is logged and swallowed, so debug
                // logging simply stays off.
                LogHelper.e(TAG, "Failed to get advertising id, message: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    private static void initializeWrapperAdManager(Activity activity) {
        Log.d(TAG, "Trying to initialize WrapperAdManager");
        // Looked up by name so the ad module is optional; if it is absent only an error line is
        // logged.
        Class<?> clazz = getClass("co.fentenex.game.ad.WrapperAdManager");

        if (clazz != null) {
            try {
                Method method = clazz.getMethod("initialize", Activity.class);
                // The receiver is null because initialize is static; exceptions it throws come
                // back wrapped and are logged, not rethrown.
                method.invoke(null, activity);
            } catch (Exception e) {
                Log.e(TAG, "Failed to initialize WrapperAdManager", e);
            }
        }
    }

    /** If the current process is the main process */
    private boolean isMainProcess() {
        // Finds this pid in the running processes and returns true only if that entry's name
        // equals the package name, so a process named like "package:remote" gives false.
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
            if (pid == appProcessInfo.pid) {
                return getApplicationContext().getPackageName().equals(appProcessInfo.processName);
            }
        }

        return false;
    }

    /**
     * The ad manager and the test-device logger are initialized once, on the first activity seen,
     * because activityRef is non-null after that.
     */
    private void setCurrentActivity(Activity activity) {
        if (activityRef == null) {
            initializeWrapperAdManager(activity);
            initializeTestDeviceLogger(activity);
        }

        // Replaced on every call so it follows the latest created, started or resumed activity.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext() called");
        super.attachBaseContext(base);
        // Runs here, before onCreate, so whatever install sets up is ready before the rest of the
        // app starts.
        Class<?> multiDexClass = getMultiDexClass();

        if (multiDexClass == null) {
            Log.e(TAG, "MultiDex not available");
        } else {
            try {
                Method method = multiDexClass.getMethod("install", Context.class);
                method.invoke(null, this);
            } catch (Exception e) {
                Log.e(TAG, "MultiDex install failed", e);
            }
        }

        // Replaces the JVM-wide default, so connections that consult ProxySelector.getDefault go
        // through ProxyManager; this happens in every process because it runs before the
        // main-process check.
        ProxySelector.setDefault(ProxyManager.getInstance(base));
    }

    public Activity getCurrentActivity() {
        // WeakReference.get can return null once the activity has been collected.
        return activityRef.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Started.");

        // Secondary processes keep the attachBaseContext setup but get no activity tracking, ad
        // manager or test-device logging.
        if (!isMainProcess()) {
            return;
        }

        // Only created, started and resumed update the current activity, so a paused or stopped
        // activity stays current until another one arrives.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
