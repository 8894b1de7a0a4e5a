/*
 * Sends analytics events to Firebase Analytics. Under the instance lock, initialize stores the
 * provider response, gets the FirebaseAnalytics instance for the runtime context and sets the
 * device id as user id when one exists. initialized is set only after all of that. reportEvent
 * logs each event's name with its bundle, and reportError does nothing.
 */
package co.calnovik.game.core.analytics.provider;

import android.content.Context;

import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.analytic.AnalyticsProviderResponse;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsProvider implements AnalyticsProvider {

    public static final String[] requiredClasses = {"com.google.firebase.analytics.FirebaseAnalytics"};
    private AnalyticsProviderResponse response;
    private FirebaseAnalytics firebaseAnalytics;
    private boolean initialized = false;

    @Override
    public void initialize(RuntimeInfoManager runtimeInfoManager, AnalyticsProviderResponse response) {
        // The lock with the flag makes setup run once even if several threads call initialize
        // together.
        synchronized (this) {
            if (initialized)
                return;

            this.response = response;

            Context context = runtimeInfoManager.getContext();

            // Returns before setting the flag, so a later call can retry; the response is already
            // stored, which lets isSupportedType work anyway.
            if (context == null)
                return;

            String profileId = runtimeInfoManager.getDeviceId();

            firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            if (!Util.isEmpty(profileId))
                firebaseAnalytics.setUserId(profileId);

            initialized = true;
        }
    }

    @Override
    public void reportError(String message, Throwable error) {
    }

    @Override
    public void reportEvent(AnalyticsEvent event) {
        // Depends on a completed initialize, since firebaseAnalytics is assigned only there.
        firebaseAnalytics.logEvent(event.getEventName(), event.toBundle());
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isSupportedType(String key) {
        // Reads the response stored by initialize.
        return this.response.getSupportedTypes().contains(key);
    }
}
