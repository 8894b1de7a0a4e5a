package co.calnovik.game.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import co.calnovik.game.core.AbrApplication;

/**
 * String preferences of the SDK, in one preferences file of the app.
 */
public class SharedPrefHelper {
    private static final SharedPrefHelper instance = new SharedPrefHelper();

    public static SharedPrefHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        // Every SDK key shares this one file: "config", "deviceId", "appInstallId" and
        // "notificationCache".
        return context.getSharedPreferences("FenteNexPreferences", Context.MODE_PRIVATE);
    }

    public String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public void setStringPreference(Context context, String key, String value) {
        // apply writes to disk in the background. The new value can be read at once from memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * For callers that hold no context: writes through the running application.
     */
    public void setStringPreference(String key, String value) {
        // Relies on AbrApplication.getInstance() returning the running application when this is
        // called.
        setStringPreference(AbrApplication.getInstance(), key, value);
    }
}
