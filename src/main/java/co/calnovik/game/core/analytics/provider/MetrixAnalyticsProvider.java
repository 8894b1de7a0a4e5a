/*
 * Forwards analytics to the Metrix SDK. initialize builds a config from the response key and the
 * store name. It adds app-secret values from the response extras when the signature_active flag is
 * set and turns on verbose logging when LogHelper is enabled. It then starts the SDK and attaches
 * runtime ids as user attributes. The extras map serves two roles: config values and renames for
 * event names. reportEvent records successful purchases as revenue, then sends every event under
 * its mapped name with both string and numeric attribute maps.
 */
package co.calnovik.game.core.analytics.provider;

import android.util.Log;

import co.calnovik.game.core.AbrApplication;
import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.analytics.event.IabAnalyticsEvent;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse;

import ir.metrix.sdk.Metrix;
import ir.metrix.sdk.MetrixClient;
import ir.metrix.sdk.MetrixConfig;
import ir.metrix.sdk.MetrixCurrency;

import java.util.HashMap;
import java.util.Map;

public class MetrixAnalyticsProvider implements AnalyticsProvider {

    public static final String[] requiredClasses = {"ir.metrix.sdk.Metrix"};
    private AnalyticsProviderResponse response;
    private boolean initialized = false;

    /**
     * Ids are added only once runtimeInfoManager reports it is initialized; otherwise an empty map
     * is sent, and null ids are always skipped.
     */
    private Map<String, String> buildUserAttributes(RuntimeInfoManager runtimeInfoManager) {
        final Map<String, String> map = new HashMap<>();

        if (runtimeInfoManager.isInitialized()) {
            putIfNotNull(map, "abrDeviceId", runtimeInfoManager.getDeviceId());
            putIfNotNull(map, "abrInstallId", runtimeInfoManager.getAppInstallId());
            putIfNotNull(map, "abrPlayId", runtimeInfoManager.getPlayId());
            putIfNotNull(map, "adId", runtimeInfoManager.getAdId());
        }

        return map;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case; a missing entry gives null and so
     * false.
     */
    private boolean getBooleanExtra(String name) {
        String value = getStringExtra(name);

        return Boolean.valueOf(value);
    }

    /**
     * A null, missing or non-numeric value is logged and gives -1, e.g. "12a" yields -1.
     */
    private long getLongExtra(String name) {
        try {
            String value = getStringExtra(name);

            return Long.parseLong(value);
        } catch (Exception exception) {
            LogHelper.e("MetrixAnalyticsProvider", "Failed to get long extra: " + name, exception);
        }

        return -1;
    }

    /**
     * Returns null for an absent key; if the lookup throws, for example on a null extras map or a
     * non-String value, it returns the name itself.
     */
    private String getStringExtra(String name) {
        try {
            return (String) response.getExtra().get(name);
        } catch (Exception exception) {
            LogHelper.e("MetrixAnalyticsProvider", "Failed to get extra: " + name, exception);
        }

        return name;
    }

    /**
     * A name with no entry in the extras is kept as it is.
     */
    private String mapEventName(String name) {
        String mappedName = getStringExtra(name);
        return mappedName == null ? name : mappedName;
    }

    @Override
    public void initialize(RuntimeInfoManager runtimeInfoManager, AnalyticsProviderResponse response) {
        synchronized (this) {
            if (initialized)
                return;

            this.response = response;

            // Uses the Application instance, not runtimeInfoManager's context, and does no null
            // check on either.
            MetrixConfig config = new MetrixConfig(AbrApplication.getInstance(), response.getKey());
            config.setScreenFlowsAutoFill(true);
            config.setStore(runtimeInfoManager.getStoreName());

            // The five secret values are read only when this flag is true; any missing one becomes
            // -1.
            boolean signatureActive = getBooleanExtra("signature_active");

            if (signatureActive) {
                long secretId = getLongExtra("secret_id");
                long info1 = getLongExtra("info1");
                long info2 = getLongExtra("info2");
                long info3 = getLongExtra("info3");
                long info4 = getLongExtra("info4");

                config.setAppSecret(secretId, info1, info2, info3, info4);
            }

            if (LogHelper.isEnabled()) {
                config.enableLogging(true);
                config.setLogLevel(Log.VERBOSE);
            }

            // The config is complete before the SDK starts; user attributes are added only after
            // Metrix.onCreate.
            Metrix.onCreate(config);

            MetrixClient metrix = Metrix.getInstance();
            metrix.addUserAttributes(buildUserAttributes(runtimeInfoManager));

            initialized = true;
        }
    }

    @Override
    public void reportError(String message, Throwable error) {
    }

    private void putIfNotNull(final Map<String, String> map, final String key, final String value) {
        if (value != null)
            map.put(key, value);
    }

    @Override
    public void reportEvent(AnalyticsEvent event) {
        // The event is serialized to JSON before LogHelper.d is called, whatever the log level.
        LogHelper.d("MetrixAnalyticsProvider", "reportEvent: " + JsonHelper.getGson().toJson(event));

        // An IAB event gets a revenue record and still goes through the normal event call below;
        // the cast assumes each "IAB" event is an IabAnalyticsEvent.
        if (event.getEventType().equals("IAB"))
            trackPurchase((IabAnalyticsEvent) event);

        Metrix.getInstance().newEvent(mapEventName(event.getEventName()), toStringMap(event), toNumberMap(event));
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isSupportedType(String key) {
        return this.response.getSupportedTypes().contains(key);
    }

    private void trackPurchase(IabAnalyticsEvent event) {
        // Other IAB event names produce no revenue record.
        if (event.getEventName().equals("abr_successful_purchase")) {
            String revenueName = mapEventName("abr_revenue");

            // IRR, USD and EUR map to Metrix currency constants; a null or other currency uses the
            // overload with no currency. The price is passed unscaled.
            if (event.getCurrency() != null && event.getCurrency().equals("IRR"))
                Metrix.getInstance().newRevenue(
                        revenueName,
                        (double) event.getPrice(),
                        MetrixCurrency.IRR,
                        event.getToken()
                );
            else if (event.getCurrency() != null && event.getCurrency().equals("USD"))
                Metrix.getInstance().newRevenue(
                        revenueName,
                        (double) event.getPrice(),
                        MetrixCurrency.USD,
                        event.getToken()
                );
            else if (event.getCurrency() != null && event.getCurrency().equals("EUR"))
                Metrix.getInstance().newRevenue(
                        revenueName,
                        (double) event.getPrice(),
                        MetrixCurrency.EUR,
                        event.getToken()
                );
            else
                Metrix.getInstance().newRevenue(
                        revenueName,
                        (double) event.getPrice(),
                        event.getToken()
                );
        }
    }

    /**
     * Each value goes through String.valueOf, so null becomes "null" and numbers also appear here
     * as text.
     */
    private Map<String, String> toStringMap(AnalyticsEvent event) {
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<String, Object> entry : event.toMap().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return map;
    }

    /**
     * Only Number values are kept, e.g. {price=1500, sku="a"} gives {price=1500.0}.
     */
    private Map<String, Double> toNumberMap(AnalyticsEvent event) {
        Map<String, Double> map = new HashMap<>();

        for (Map.Entry<String, Object> entry : event.toMap().entrySet()) {
            if (entry.getValue() instanceof Number) {
                map.put(entry.getKey(), ((Number) entry.getValue()).doubleValue());
            }
        }

        return map;
    }
}
