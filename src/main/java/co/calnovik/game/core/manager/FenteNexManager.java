/*
 * Builds the SDK's managers and drives its one-time startup. initialize() uses two flags under the
 * instance lock to stop repeated and concurrent calls, constructs the runtime info, notification,
 * analytics and HTTP managers, and then hands control to RuntimeInfoManager.initialize. That
 * call's done callback leads to onInitialized, which sets the flags and runs finishInitialization:
 * the HTTP manager is told startup is done, the notification cache is loaded, analytics providers
 * are initialized and a play log is sent. The getters return null until initialize() has
 * constructed the managers.
 */
package co.calnovik.game.core.manager;

import android.content.Context;

import co.calnovik.game.core.api.SdkApi;
import co.calnovik.game.core.callback.DoneCallback;
import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.helper.MetaInfoHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FenteNexManager {

    private AnalyticsManager analyticsManager;
    private RuntimeInfoManager runtimeInfoManager;
    private HttpRequestManager httpRequestManager;
    private NotificationManager notificationManager;
    private MetaInfoHelper metaInfoHelper;
    /**
     * Read without the lock in initialize() and isInitialized(); it is set together with
     * initializing, under the lock, in onInitialized.
     */
    private boolean initialized = false;
    private boolean initializing = false;

    /**
     * Runs from the runtime info manager's done callback, so the config that analytics
     * initialization reads is already available. The HTTP manager is notified before anything else
     * here can send a request.
     */
    private void finishInitialization() {
        httpRequestManager.onInitializeDone();
        notificationManager.loadCache();
        getAnalyticsManager().initialize();
        // metaInfoHelper was built from a Context in initialize; here it gets null.
        metaInfoHelper.initialize(null);
        sendPlayLog();
    }

    private void sendPlayLog() {
        LogHelper.d("FenteNexManager", "Sending play log.");
        SdkApi sdkApi = getHttpRequestManager().create(SdkApi.class);
        // The play log is posted with an empty string as its body; the reply body is only logged.
        Call<ResponseBody> call = sdkApi.postLog("");

        Callback<ResponseBody> responseCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody data = response.body();

                if (response == null) {
                    LogHelper.e("FenteNexManager", "PlayLog response is null.");
                } else if (data != null) {
                    try {
                        LogHelper.d("FenteNexManager", "PlayLog response: " + data.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogHelper.e("FenteNexManager", "PlayLog response body is null.");
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, Throwable e) {
                LogHelper.e("FenteNexManager", "Failed to send play log due to exception, message: " + e.getMessage());
                e.printStackTrace();
            }
        };

        // The result is handled only by the callback above; nothing is returned to the caller.
        getHttpRequestManager().executeRequest(call, responseCallback);
    }

    /**
     * Called from RuntimeInfoManager's callback, which that class also runs at once if it was
     * already initialized.
     */
    private void onInitialized() {
        LogHelper.d("FenteNexManager", "Successfully initialized.");

        synchronized (this) {
            initializing = false;
            initialized = true;
        }

        finishInitialization();
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public HttpRequestManager getHttpRequestManager() {
        return httpRequestManager;
    }

    public RuntimeInfoManager getRuntimeInfoManager() {
        return runtimeInfoManager;
    }

    public void initialize(String apiKey, String sign, Context context) {
        // Fast check outside the lock. A second caller that arrives while initialization is in
        // progress gets past this check and is stopped by the initializing check below.
        if (initialized) {
            LogHelper.e("FenteNexManager", "Already initialized.");
            return;
        }

        synchronized (this) {
            LogHelper.d("FenteNexManager", "Initializing FenteNex.");

            // Returns without a log line, unlike the already-initialized case above.
            if (initializing) {
                return;
            }

            initializing = true;
        }

        // Built outside the lock, but only by the one caller that set initializing to true.
        runtimeInfoManager = new RuntimeInfoManager();
        metaInfoHelper = new MetaInfoHelper(context);
        notificationManager = new NotificationManager(context);
        analyticsManager = new AnalyticsManager();
        // The HTTP manager receives the runtime info and notification managers created just above.
        httpRequestManager = new HttpRequestManager(runtimeInfoManager, notificationManager);
        runtimeInfoManager.initialize(apiKey, sign, context, new DoneCallback() {
            @Override
            public void done() {
                onInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }
}
