/*
 * OkHttp interceptor that reads every response body, parses it as GeneralResponse JSON and passes
 * it to ProxyManager and, once runtime info is initialized, to the config manager, the device id
 * and the notification manager. Reading the body consumes it, so the response is rebuilt with a
 * new body made from the same string and content type, letting later readers still get it.
 */
package co.calnovik.game.core.http.interceptor;

import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.manager.NotificationManager;
import co.calnovik.game.core.manager.ProxyManager;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.GeneralResponse;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseInterceptor implements Interceptor {
    private RuntimeInfoManager runtimeInfoManager;

    private NotificationManager responseListener;

    public ResponseInterceptor(RuntimeInfoManager runtimeInfoManager, NotificationManager responseListener) {
        this.runtimeInfoManager = runtimeInfoManager;
        this.responseListener = responseListener;
    }

    private GeneralResponse parseResponse(String responseString) {
        // Empty and non-JSON bodies yield null and are ignored, so a failed parse never breaks the
        // request; only JsonSyntaxException is caught.
        if (Util.isEmpty(responseString)) {
            return null;
        }
        try {
            return JsonHelper.getGson().fromJson(responseString, GeneralResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private void handleResponse(final String responseString) {
        GeneralResponse response = parseResponse(responseString);
        if (response == null) {
            return;
        }
        ProxyManager.getInstance().updateFromResponse(response);
        // Proxy state is updated for every parsed response, the rest only after initialization.
        if (runtimeInfoManager.isInitialized()) {
            runtimeInfoManager.getConfigManager().updateData(response);
            runtimeInfoManager.setDeviceId(response.getDeviceId());
            responseListener.handleResponse(response);
        }
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        ResponseBody originalBody = originalResponse.body();
        if (originalBody != null) {
            MediaType contentType = originalBody.contentType();
            // Reads the whole body into memory and closes the original, so it cannot be read again
            // below.
            String body = originalBody.string();
            handleResponse(body);
            // The content type is kept so callers decoding the rebuilt body see the original media
            // type.
            ResponseBody newResponseBody = ResponseBody.create(contentType, body);
            return originalResponse.newBuilder().body(newResponseBody).build();
        }
        return originalResponse;
    }
}
