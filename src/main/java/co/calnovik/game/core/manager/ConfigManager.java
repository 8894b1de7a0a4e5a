/*
 * Holds the current GeneralResponse config. The constructor parses the JSON kept under "config" in
 * SharedPreferences, or the given default JSON when nothing is kept. updateData replaces the
 * config with a newer server response and writes it back as JSON. Readers go through the volatile
 * field without locking, while writes are serialized by the synchronized updateData.
 */
package co.calnovik.game.core.manager;

import android.content.Context;

import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.SharedPrefHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.response.GeneralResponse;

import com.google.gson.JsonSyntaxException;

/**
 * The config the server sent last, kept in SharedPreferences; until there is one, the default
 * config of the app.
 */
public class ConfigManager {
    private static final String CONFIG_KEY = "config";
    private final Context context;
    private volatile GeneralResponse config;

    public ConfigManager(Context context, String defaultConfigJson) {
        this.context = context.getApplicationContext();
        String storedConfig = SharedPrefHelper.getInstance().getStringPreference(this.context, CONFIG_KEY);
        // A stored config wins over the default whatever its version; empty or unparsable JSON
        // leaves config null, which getVersion reports as 0.
        config = parse(storedConfig != null ? storedConfig : defaultConfigJson);
    }

    private GeneralResponse parse(String json) {
        if (Util.isEmpty(json)) {
            return null;
        }
        try {
            return JsonHelper.getGson().fromJson(json, GeneralResponse.class);
        } catch (JsonSyntaxException e) {
            LogHelper.e("ConfigManager", "Failed to parse config", e);
            return null;
        }
    }

    public GeneralResponse getConfig() {
        return config;
    }

    public int getVersion() {
        // The field is copied to a local so that the null check and the read use the same object
        // even if updateData swaps it in between.
        GeneralResponse current = config;
        return current == null ? 0 : current.getVersion();
    }

    /**
     * Keeps the response only when its version is above the current one.
     */
    public synchronized void updateData(GeneralResponse response) {
        // With current version 4, a response of version 4 or 3 is dropped and version 5 is kept;
        // with no config, any version above 0 is kept.
        if (response == null || response.getVersion() <= getVersion()) {
            return;
        }
        config = response;
        SharedPrefHelper.getInstance().setStringPreference(context, CONFIG_KEY, JsonHelper.getGson().toJson(response));
    }
}
