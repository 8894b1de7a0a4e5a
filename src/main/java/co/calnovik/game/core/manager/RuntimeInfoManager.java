/*
 * Holds the runtime facts the SDK reports: api key and sign, app package and version, a play id
 * for this run, SDK version values, store name, device identifiers and the config manager.
 * initialize checks the key and sign, fills these fields, builds the config manager from the
 * default config resource and starts the device info helper. The helper's completion callback
 * marks this manager initialized and then runs the caller's DoneCallback. Device-derived getters
 * go through getDeviceInfoHelper, which throws until that callback has run, while plain fields can
 * be read earlier but may still be null. Only the application context is kept, and only through a
 * weak reference.
 */
package co.calnovik.game.core.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import co.calnovik.game.core.callback.DoneCallback;
import co.calnovik.game.core.exception.ConfigException;
import co.calnovik.game.core.exception.NetworkException;
import co.calnovik.game.core.exception.ParseException;
import co.calnovik.game.core.helper.DeviceInfoHelper;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.UserCountryHelper;
import co.calnovik.game.core.helper.Util;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.Future;

public class RuntimeInfoManager {

    /**
     * GooglePlayName is also the fallback that getStoreName returns when the store meta-data is
     * missing.
     */
    public static final String DirectName = "Direct";
    public static final String GooglePlayName = "GooglePlay";
    public static final String CafeBazaarName = "CafeBazaar";
    public static final String MyketName = "Myket";
    private String apiKey;
    /**
     * getContext can return null once the referent is cleared; setDeviceId checks for that.
     */
    private WeakReference<Context> contextRef;
    private String gameVersion = null;
    /**
     * Stays 0, with gameVersion null, if the package lookup fails.
     */
    private int gameVersionCode = 0;
    private boolean initialized = false;
    private boolean initializing = false;
    private String sdkVersion;
    private int sdkVersionCode;
    private String sign;
    private String packageName;
    private String playId;
    private DeviceInfoHelper deviceInfoHelper;
    private ConfigManager configManager;
    private UserCountryHelper geoHelper;

    private String loadDefaultConfig(Context context) {
        LogHelper.d("RuntimeInfoManager", "Loading default config.");

        // getIdentifier returns 0 when the app package has no string resource with that name,
        // which is the only case reported as missing.
        int id = context.getResources().getIdentifier("AbrDefaultConfig", "string", context.getPackageName());
        if (id == 0) {
            LogHelper.e("RuntimeInfoManager", "Couldn't find the default config.");
            return null;
        }
        return context.getResources().getString(id);
    }

    private void initSdkVersion() {
        // Fixed values, returned as they are by getSdkVersion and getSdkVersionCode.
        sdkVersion = "1.0.5";
        sdkVersionCode = 8;
    }

    protected void ensureInitialized() {
        if (!isInitialized()) {
            // Every device-id getter reaches this check through getDeviceInfoHelper.
            throw new NetworkException("must call initialize before usage");
        }
    }

    protected void loadAppInfo(Context context) {
        packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);
            gameVersion = packageInfo.versionName;
            gameVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    protected String generatePlayId() {
        // A new random id on each initialize, returned by getPlayId afterwards.
        this.playId = UUID.randomUUID().toString();
        return playId;
    }

    protected void onInitialized() {
        LogHelper.d("RuntimeInfoManager", "Successfully initialized.");
        // Both flags change together under the same lock that initialize uses for its checks.
        synchronized (this) {
            this.initializing = false;
            this.initialized = true;
        }
    }

    public String getAdId() {
        return getDeviceInfoHelper().getAdId();
    }

    public int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getAppInstallId() {
        return getDeviceInfoHelper().getAppInstallId();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public int getDataVersion() {
        return getConfigManager().getVersion();
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceId() {
        return getDeviceInfoHelper().getDeviceId();
    }

    public DeviceInfoHelper getDeviceInfoHelper() {
        ensureInitialized();
        return this.deviceInfoHelper;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getGameVersion() {
        return this.gameVersion;
    }

    public int getGameVersionCode() {
        return this.gameVersionCode;
    }

    public String getImei() {
        return getDeviceInfoHelper().getImei();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPlayId() {
        return playId;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public int getSdkVersionCode() {
        return this.sdkVersionCode;
    }

    public String getSign() {
        return this.sign;
    }

    public String getStoreName() {
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA
            );

            // Uses GooglePlayName when the key or the whole meta-data bundle is absent.
            return appInfo.metaData == null ? GooglePlayName : appInfo.metaData.getString("co.fentenex.STORE", GooglePlayName);
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception into an unchecked one for the caller.
            throw new IllegalStateException("Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
    }

    public Future<String> getUserCountry() {
        return geoHelper.getCountry();
    }

    public String getPackageName() {
        return packageName;
    }

    public void initialize(String apiKey, String sign, Context context, final DoneCallback done) {
        // When already initialized, the caller's callback still runs at once, so a caller waiting
        // on it continues.
        if (this.initialized) {
            LogHelper.e("RuntimeInfoManager", "Already initialized.");
            if (done != null) {
                done.done();
            }
            return;
        }

        synchronized (this) {
            // A second call made while the first is still running throws instead of waiting.
            if (this.initializing) {
                LogHelper.e("RuntimeInfoManager", "Already initializing.");
                throw new ParseException("already initializing");
            }

            LogHelper.d("RuntimeInfoManager", "Initializing");
            this.initializing = true;
        }

        // Only the application context is kept, never the context that was passed in, such as an
        // activity.
        contextRef = new WeakReference<Context>(context.getApplicationContext());

        this.apiKey = apiKey;
        this.sign = sign;

        // Empty values clear initializing again before they throw, so a later call may retry.
        if (Util.isEmpty(this.apiKey) || Util.isEmpty(this.sign)) {
            LogHelper.e("RuntimeInfoManager", "Empty sign or api key!");
            synchronized (this) {
                this.initializing = false;
            }
            throw new ConfigException("sign or api cannot be empty");
        }

        // The play id and app info are set before the config manager and device helper are
        // created.
        generatePlayId();
        loadAppInfo(context);
        initSdkVersion();

        deviceInfoHelper = new DeviceInfoHelper();
        // The default config string may be null when the resource is missing; ConfigManager
        // receives it as it is.
        this.configManager =
                new ConfigManager(context, loadDefaultConfig(context));
        // Initialization completes only when the device info helper calls back. Until then
        // getDeviceInfoHelper throws, even though the field is already set.
        deviceInfoHelper.initialize(context, new DoneCallback() {
            @Override
            public void done() {
                onInitialized();

                if (done != null) {
                    done.done();
                }
            }
        });
        // getUserCountry returns this helper's Future, so the country may not be known yet when it
        // is returned.
        geoHelper = new UserCountryHelper();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isInitializing() {
        return this.initializing;
    }

    public void setDeviceId(String deviceId) {
        Context context = getContext();

        // An empty id or a cleared context is ignored silently; before initialization completes,
        // getDeviceInfoHelper still throws.
        if (!Util.isEmpty(deviceId) && context != null) {
            getDeviceInfoHelper().storeDeviceId(context, deviceId);
        }
    }
}
