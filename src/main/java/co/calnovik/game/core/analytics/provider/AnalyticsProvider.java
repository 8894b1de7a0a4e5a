/*
 * Contract for each analytics backend: initialize with runtime info and the provider response,
 * then report events and errors. isSupportedType tells callers whether an event type belongs to
 * this provider.
 */
package co.calnovik.game.core.analytics.provider;

import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse;

public interface AnalyticsProvider {

    void initialize(RuntimeInfoManager runtimeInfoManager, AnalyticsProviderResponse response);
    void reportError(String message, Throwable error);
    void reportEvent(AnalyticsEvent event);
    boolean isInitialized();
    boolean isSupportedType(String value);
}
