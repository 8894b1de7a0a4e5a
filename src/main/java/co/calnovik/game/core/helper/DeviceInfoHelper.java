/*
 * Gathers the ids the SDK reports about this device: an install id, a device id, an IMEI and an
 * advertising id. The install id is a random UUID made on first run and kept in SharedPreferences.
 * The device id is read back from preferences and written by storeDeviceId. initialize fills these
 * together with the IMEI on the calling thread, then looks up the advertising id on a background
 * thread and calls back on the main thread. getAdId returns null until that lookup ends, and it
 * stays null if the lookup fails.
 */
package co.calnovik.game.core.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import co.calnovik.game.core.callback.DoneCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Ids of this device and install. The install id is made once and kept; the device id is the one
 * the server assigns.
 */
public class DeviceInfoHelper {
    private static final String TAG = "DeviceInfoHelper";
    private String adId;
    private String appInstallId;
    private String deviceId;
    private String imei;

    /**
     * Reads the advertising id off the main thread, then calls back on the main thread.
     */
    public void initialize(final Context context, final DoneCallback callback) {
        final Context appContext = context.getApplicationContext();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance();

        appInstallId = prefs.getStringPreference(appContext, "appInstallId");
        // A null read means no id has been saved yet, so a new UUID is made and saved, and later
        // starts reuse it.
        if (appInstallId == null) {
            appInstallId = UUID.randomUUID().toString();
            prefs.setStringPreference(appContext, "appInstallId", appInstallId);
        }
        // This is null until storeDeviceId has saved a value.
        deviceId = prefs.getStringPreference(appContext, "deviceId");
        imei = readImei(appContext);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup blocks, which is why it runs on AsyncTask's executor; if it
                    // throws, adId stays null.
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                } catch (Exception e) {
                    LogHelper.e(TAG, "Failed to get advertising id", e);
                }
                // The callback is posted to the main looper whether or not the advertising id was
                // found.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done();
                    }
                });
            }
        });
    }

    /**
     * Null where the platform refuses it, as it does without READ_PHONE_STATE.
     */
    private String readImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (Exception e) {
            LogHelper.d(TAG, "IMEI not available: " + e.getMessage());
            return null;
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void storeDeviceId(Context context, String deviceId) {
        this.deviceId = deviceId;
        // The id is kept both in memory and in preferences, so the next initialize reads it back.
        SharedPrefHelper.getInstance().setStringPreference(context, "deviceId", deviceId);
    }
}
