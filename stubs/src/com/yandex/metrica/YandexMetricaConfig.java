// Stand-in for Yandex AppMetrica (its SDK is not served whole here).
package com.yandex.metrica;

public class YandexMetricaConfig {
    public final String apiKey;
    public final String appVersion;

    private YandexMetricaConfig(String apiKey, String appVersion) {
        this.apiKey = apiKey;
        this.appVersion = appVersion;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    /**
     * Only the app version here; the AppMetrica builder also sets logging and more.
     */
    public static class Builder {
        private final String apiKey;
        private String appVersion;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey, appVersion);
        }
    }
}
