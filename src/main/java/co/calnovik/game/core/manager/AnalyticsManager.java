/*
 * Routes analytics events and error reports to a set of analytics providers. When the manager is
 * constructed, each provider type is created and registered by name, but only if every class it
 * depends on can be loaded at runtime; a provider with missing classes is logged and left out.
 * initialize() then reads the provider map from the runtime config and initializes each registered
 * provider whose name appears there, passing it the runtime info manager and its own config entry.
 * reportEvent sends an event to every initialized provider that supports its type, while
 * reportError goes to one provider looked up by a fixed key.
 */
package co.calnovik.game.core.manager;

import co.calnovik.game.core.FenteNex;
import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.analytics.provider.AnalyticsProvider;
import co.calnovik.game.core.analytics.provider.FirebaseAnalyticsProvider;
import co.calnovik.game.core.analytics.provider.MetrixAnalyticsProvider;
import co.calnovik.game.core.analytics.provider.TenjinProvider;
import co.calnovik.game.core.analytics.provider.YandexAnalyticsProvider;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.response.GeneralResponse;
import co.calnovik.game.core.response.analytic.AnalyticsConfigResponse;
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    /**
     * Keyed by provider name, and the same names are looked up in the config's provider map, so a
     * provider is initialized only when the config uses the exact key it was registered under. It
     * is a HashMap, so the order in which reportEvent visits providers is unspecified.
     */
    private Map<String, AnalyticsProvider> providers = new HashMap<>();

    public AnalyticsManager() {
        // Only registration happens here, before any config is read; initialization waits for
        // initialize().
        registerProviders();
    }

    /*
         Initializes the named provider if it is not initialized yet.
         Returns null when the config holds no entry for it.
     */
    private AnalyticsProvider initializeProvider(String name) {
        AnalyticsProvider provider = providers.get(name);

        // A name that is in the config but was never registered gives null here and returns null
        // without a log line. A provider that is already initialized is returned as it is, with no
        // second initialize call.
        if (provider != null && !provider.isInitialized())
        {
            AnalyticsProviderResponse providerInfo = getProviderConfig(name);

            if (providerInfo == null) {
                LogHelper.d("AnalyticsManager", "Analytics provider info not found: " + name);
                return null;
            }

            // The provider gets the whole runtime info manager plus only its own entry from the
            // config.
            provider.initialize(FenteNex.getFenteNexManager().getRuntimeInfoManager(), providerInfo);

            LogHelper.d("AnalyticsManager", "Initialized analytics provider: " + name);
        }

        return provider;
    }

    private void registerProviders() {
        registerProvider("Google", FirebaseAnalyticsProvider.requiredClasses, FirebaseAnalyticsProvider.class);
        registerProvider("Yandex", YandexAnalyticsProvider.requiredClasses, YandexAnalyticsProvider.class);
        registerProvider("Metrix", MetrixAnalyticsProvider.requiredClasses, MetrixAnalyticsProvider.class);
        // Unlike the three entries above, the last provider supplies its name and its list of
        // required classes through static methods rather than fields.
        registerProvider(TenjinProvider.getName(), TenjinProvider.getSdkClassName() , TenjinProvider.class);
    }

    private void registerProvider(String name, String[] requiredClasses, Class<? extends AnalyticsProvider> clazz) {
        // A null list counts as "no dependencies", so the provider is always instantiated.
        if (requiredClasses == null) {
            requiredClasses = new String[0];
        }

        boolean requiredClassesExist = true;

        // The loop does not stop at the first missing class, so every missing class is logged. For
        // example, two absent classes give two error lines and then one summary line.
        for (String className : requiredClasses) {
            if (!Util.isClassAvailable(className)) {
                LogHelper.e("AnalyticsManager", "Analytics class not found. provider: " + name
                        + ", class: " + className);
                requiredClassesExist = false;
            }
        }

        if (!requiredClassesExist) {
            LogHelper.e("AnalyticsManager", "Analytics provider dependencies not found: " + name);
            return;
        }

        // newInstance needs an accessible no-argument constructor; any exception thrown while
        // creating the provider is caught and the provider stays out of the map.
        try {
            providers.put(name, clazz.newInstance());
            LogHelper.d("AnalyticsManager", "Added analytics provider: " + name);
        } catch (Exception e) {
            LogHelper.e("AnalyticsManager", "Could not add analytics provider: " + name, e);
        }
    }

    private AnalyticsProviderResponse getProviderConfig(String name) {
        // Reached only through initialize(), which has already checked that the config and its
        // analytics section are non-null.
        AnalyticsConfigResponse config = FenteNex.getFenteNexManager().getRuntimeInfoManager()
                .getConfigManager().getConfig().getAnalyticsConfig();

        if (config.getProviders() == null) {
            return null;
        }

        return config.getProviders().get(name);
    }

    /* Initializes every provider listed in the config. */
    void initialize() {
        GeneralResponse data = FenteNex.getFenteNexManager().getRuntimeInfoManager().getConfigManager().getConfig();
        if (data == null || data.getAnalyticsConfig() == null || data.getAnalyticsConfig().getProviders() == null) {
            LogHelper.e("AnalyticsManager", "Failed to initialize");
        } else {
            // Iterates the names in the config, not the registered providers. A registered
            // provider that is missing from the config stays uninitialized and is skipped by
            // reportEvent and reportError.
            for (String name : data.getAnalyticsConfig().getProviders().keySet()) {
                initializeProvider(name);
            }
        }

        // Both calls return at once on null arguments
        reportEvent(null);
        reportError(null, null);
    }

    public void reportError(String message, Throwable t) {
        if (message == null) {
            return;
        }

        // Logging and forwarding happen only for a non-null message; a null Throwable is still
        // passed on.
        LogHelper.d("AnalyticsManager", "reportError() called with: message = [" + message + "], error = [" + t + "]");

        // default crash report provider
        AnalyticsProvider provider = providers.get("Yandex");

        // If that one provider is absent or not initialized, the error is dropped; it is never
        // forwarded to other providers.
        if (provider != null && provider.isInitialized()) {
            provider.reportError(message, t);
        }
    }

    public void reportEvent(AnalyticsEvent event) {
        if (event == null) {
            return;
        }

        // Each provider decides by event type, so one event may reach zero, one or several
        // providers.
        for (AnalyticsProvider provider: providers.values()) {
            if (provider.isInitialized() && provider.isSupportedType(event.getEventType())) {
                provider.reportEvent(event);
            }
        }
    }
}
