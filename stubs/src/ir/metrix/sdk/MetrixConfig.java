// Stand-in for Metrix analytics (not served here): its settings.
package ir.metrix.sdk;

import android.app.Application;

public class MetrixConfig {
    public final String appId;
    public boolean screenFlowsAutoFill;
    public String store;
    public long[] appSecret;
    public boolean loggingEnabled;
    public int logLevel;

    /**
     * This stub ignores the application, which the real SDK takes to start up.
     */
    public MetrixConfig(Application application, String appId) {
        this.appId = appId;
    }

    public void setScreenFlowsAutoFill(boolean enabled) {
        screenFlowsAutoFill = enabled;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
