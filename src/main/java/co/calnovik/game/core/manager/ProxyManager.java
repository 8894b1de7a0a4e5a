/*
 * A ProxySelector that routes connections through a fixed HTTP proxy while the useProxy flag is
 * on; the SDK's own API host always connects directly. The flag's starting value comes from shared
 * preferences if one was saved, otherwise from the useProxy field of the default config string
 * resource. After that it follows server responses through updateFromResponse, which saves each
 * change so the next start uses it. The instance is a lazily created singleton:
 * getInstance(Context) must be called first, because the no-argument getInstance returns whatever
 * has been created, which may be null. Logging happens only when the manifest debug flag is set.
 */
package co.calnovik.game.core.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.ResourceHelper;
import co.calnovik.game.core.helper.SharedPrefHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.response.GeneralResponse;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class ProxyManager extends ProxySelector {

    private static ProxyManager instance;
    private boolean debugMode;
    /**
     * The default true applies when neither a saved preference nor a parsable default config
     * provides a value.
     */
    private boolean useProxy = true;

    private ProxyManager(Context context) {
        Bundle metaData = Util.getMetaDataBundle(context);
        // Read from the app manifest meta-data; a missing key means false.
        this.debugMode = metaData.getBoolean("co.fentenex.DEBUG_MODE", false);
        String pref = SharedPrefHelper.getInstance()
                .getStringPreference(context, "useProxy");

        if (pref == null) {
            updateFromDefaultConfig(ResourceHelper.getString(context, "AbrDefaultConfig"));
        } else {
            logDebug("Updating useProxy from SharedPref: " + pref);
            // Boolean.valueOf gives true only for "true", ignoring case, so any other saved text
            // turns the proxy off.
            setUseProxy(Boolean.valueOf(pref));
        }
    }

    public static ProxyManager getInstance() {
        return instance;
    }

    public static ProxyManager getInstance(Context context) {
        // The first call fixes the context used to read settings; contexts passed in later calls
        // are ignored.
        if(instance == null) {
            instance = new ProxyManager(context);
        }

        return instance;
    }

    private void logDebug(String message) {
        if (debugMode) {
            Log.d("ProxyManager", message);
        }
    }

    private void logError(String message, Throwable e) {
        if (debugMode) {
            Log.e("ProxyManager", message, e);
        }
    }

    private synchronized void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
        logDebug("useProxy = " + useProxy);
    }

    private boolean isValidResponse(GeneralResponse response) {
        // A response with a non-positive version or time is treated as absent, so it cannot change
        // the flag.
        return response.getVersion() > 0 && response.getTime() > 0;
    }

    private void updateFromDefaultConfig(String defaultConfig) {
        if (defaultConfig == null) {
            return;
        }

        try {
            GeneralResponse response = JsonHelper.getGson()
                    .fromJson(defaultConfig, GeneralResponse.class);
            logDebug("Updating useProxy from AbrDefaultConfig: " + response.isUseProxy());
            setUseProxy(response.isUseProxy());
        } catch (JsonSyntaxException e) {
            logError("Failed to parse GeneralResponse", e);
        }
    }

    public void updateFromResponse(GeneralResponse response) {
        if (response == null || !isValidResponse(response)) {
            return;
        }

        // Writes only on a change, so repeated identical responses do not touch preferences. The
        // value is stored as the text "true" or "false", which the constructor reads back.
        if (response.isUseProxy() != useProxy) {
            logDebug("Updating useProxy from GeneralResponse: " + response.isUseProxy());
            SharedPrefHelper.getInstance().setStringPreference(
                    "useProxy",
                    String.valueOf(response.isUseProxy())
            );
            setUseProxy(response.isUseProxy());
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
        // Only logs the failure; select keeps returning the same proxy and there is no fallback.
        logError("Failed to connect to " + uri.toString() + " through " + socketAddress, e);
    }

    @Override
    public List<Proxy> select(URI uri) {
        Proxy proxy;

        // the SDK's own host is always reached directly
        if (!uri.getHost().equals("api.vendor.example")) {
            logDebug("Selecting proxy for: " + uri.toString());
            // The flag is read on every call, so a change applies to the next connection chosen.
            if (useProxy) {
                logDebug("Using proxy for: " + uri.getHost());
                proxy = new Proxy(
                        Proxy.Type.HTTP,
                        new InetSocketAddress("proxy.vendor.example", 15367)
                );
            } else {
                proxy = Proxy.NO_PROXY;
            }
        } else {
            proxy = Proxy.NO_PROXY;
        }

        // Always a single entry; NO_PROXY means a direct connection.
        return Collections.singletonList(
                proxy
        );
    }
}
