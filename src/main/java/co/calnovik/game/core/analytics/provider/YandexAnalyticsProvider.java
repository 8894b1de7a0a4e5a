/*
 * Forwards analytics to AppMetrica through YandexMetrica. initialize activates it with the
 * response key and game version. It sets the device id as the user profile id when present and
 * turns on activity auto-tracking through whichever of the context or its application context is
 * an Application. reportEvent turns successful purchases into revenue reports, converting IRR
 * prices, then sends every event with its attribute map. reportError forwards errors unchanged.
 */
package co.calnovik.game.core.analytics.provider;

import android.app.Application;
import android.content.Context;

import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.analytics.event.IabAnalyticsEvent;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse;

import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;

public class YandexAnalyticsProvider implements AnalyticsProvider {

    public static final String[] requiredClasses = {"com.yandex.metrica.YandexMetricaConfig",
                                                    "com.yandex.metrica.YandexMetrica"};
    private AnalyticsProviderResponse response;
    private boolean initialized = false;

    /**
     * Keeps the fraction, e.g. 129999 gives 12.9999.
     */
    private double convertMicrosToUnits(long micros) {
        return micros / 10000.0;
    }

    @Override
    public void initialize(RuntimeInfoManager runtimeInfoManager, AnalyticsProviderResponse response) {
        // The lock with the flag makes setup run once even if several threads call initialize
        // together.
        synchronized (this) {
            if (initialized)
                return;

            this.response = response;

            Context context = runtimeInfoManager.getContext();

            // Returns before setting the flag, so a later call can retry.
            if (context == null)
                return;

            String profileId = runtimeInfoManager.getDeviceId();

            YandexMetricaConfig config = YandexMetricaConfig
                    .newConfigBuilder(response.getKey())
                    .withAppVersion(runtimeInfoManager.getGameVersion())
                    .build();

            YandexMetrica.activate(context, config);

            if (!Util.isEmpty(profileId)) {
                LogHelper.d("Yandex", "profileId: " + runtimeInfoManager.getDeviceId());
                YandexMetrica.setUserProfileID(runtimeInfoManager.getDeviceId());
            }

            // The context itself is preferred if it is an Application; if neither it nor its
            // application context is one, auto-tracking stays off but setup still completes.
            if (context instanceof Application) {
                YandexMetrica.enableActivityAutoTracking((Application) context);
            }
            else if (context.getApplicationContext() instanceof Application) {
                YandexMetrica.enableActivityAutoTracking((Application) context.getApplicationContext());
            }

            initialized = true;
        }
    }

    @Override
    public void reportError(String message, Throwable error) {
        YandexMetrica.reportError(message, error);
    }

    @Override
    public void reportEvent(AnalyticsEvent event) {
        if (event.getEventType().equals("IAB"))
            trackPurchase((IabAnalyticsEvent) event);

        // The event's map is passed as is, so its values are sent with their own types.
        YandexMetrica.reportEvent(event.getEventName(), event.toMap());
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
        if (event.getEventName().equals("abr_successful_purchase")) {
            double price;
            String currency;

            // An IRR price is divided by 10,000 and reported as USD, e.g. 129999 IRR becomes
            // 12.9999 USD; any other currency keeps its price and code.
            if (event.getCurrency().equals("IRR")) {
                price = convertMicrosToUnits(event.getPrice());
                currency = "USD";
            }
            else {
                price = event.getPrice();
                currency = event.getCurrency();
            }

            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 currency, and that exception propagates out of reportEvent.
            YandexMetrica.reportRevenue(Revenue
                    .newBuilder(
                            price,
                            Currency.getInstance(currency)
                    )
                    .withProductID(event.getProductId())
                    .build()
            );
        }
    }
}
