// Stand-in for Yandex AppMetrica (its SDK is not served whole here): keeps what it is sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YandexMetrica {
    public static YandexMetricaConfig activatedConfig;
    public static String userProfileId;
    public static Application autoTrackedApplication;
    /** What was reported, for a run to read: events as {name, attributes}, errors as {message, error}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<>();
    public static final List<Object[]> errors = new CopyOnWriteArrayList<>();
    public static final List<Revenue> revenues = new CopyOnWriteArrayList<>();

    public static void activate(Context context, YandexMetricaConfig config) {
        activatedConfig = config;
    }

    public static void setUserProfileID(String profileId) {
        userProfileId = profileId;
    }

    public static void enableActivityAutoTracking(Application application) {
        autoTrackedApplication = application;
    }

    public static void reportError(String message, Throwable error) {
        errors.add(new Object[]{message, error});
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        events.add(new Object[]{eventName, attributes});
    }

    public static void reportRevenue(Revenue revenue) {
        revenues.add(revenue);
    }
}
