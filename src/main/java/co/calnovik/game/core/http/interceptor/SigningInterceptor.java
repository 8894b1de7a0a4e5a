/*
 * OkHttp interceptor that, once runtime info is initialized, adds identity headers and a
 * "DigitalSign" header to every outgoing request. signRequest first adds the common headers, then
 * builds a sign string from the raw path, the sorted query, the headers listed in
 * ApiHeaders.headerNames that the request carries and the body, and hashes it with the secret from
 * getSign. The order matters because the signature covers the headers added just before it. Device
 * info is built once and cached for later requests.
 */
package co.calnovik.game.core.http.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import co.calnovik.game.core.ApiHeaders;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.manager.TimeManager;
import co.calnovik.game.core.request.DeviceInfoRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SigningInterceptor implements Interceptor {
    /**
     * Base64 of the device-info JSON; rebuilt only while empty, so a failed build is retried on
     * the next request, while a built value is not refreshed later, even if the device id changes.
     */
    private String cachedDeviceInfo = null;
    private RuntimeInfoManager runtimeInfoManager;

    public SigningInterceptor(RuntimeInfoManager runtimeInfoManager) {
        this.runtimeInfoManager = runtimeInfoManager;
    }

    private String buildDeviceInfoHeader() {
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
        deviceInfoRequest.setAdId(runtimeInfoManager.getAdId());
        deviceInfoRequest.setAndroidSdkVersion(runtimeInfoManager.getAndroidSdkVersion());
        deviceInfoRequest.setDeviceBrand(runtimeInfoManager.getDeviceBrand());
        deviceInfoRequest.setDeviceId(runtimeInfoManager.getDeviceId());
        deviceInfoRequest.setDeviceModel(runtimeInfoManager.getDeviceModel());
        deviceInfoRequest.setGameVersion(runtimeInfoManager.getGameVersion());
        deviceInfoRequest.setGameVersionCode(runtimeInfoManager.getGameVersionCode());
        deviceInfoRequest.setImei(runtimeInfoManager.getImei());
        deviceInfoRequest.setOsVersion(runtimeInfoManager.getOsVersion());
        deviceInfoRequest.setPackageName(runtimeInfoManager.getPackageName());

        // NO_WRAP keeps the Base64 on one line, since a header value cannot hold line breaks.
        String deviceInfo = JsonHelper.getGson().toJson(deviceInfoRequest);

        String deviceInfoBase64 = null;
        try {
            byte[] encodedDeviceInfo = Base64.encode(deviceInfo.getBytes("UTF-8"), Base64.NO_WRAP);
            deviceInfoBase64 = new String(encodedDeviceInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            deviceInfoBase64 = null;
        }
        return deviceInfoBase64;
    }

    private String computeSignature(String baseString) {
        String encodeSignString;
        try {
            // The sign string is Base64-encoded, wrapped in the secret on both sides, hashed with
            // SHA-256 and Base64-encoded again: secret S and string B give Base64(SHA-256(S +
            // Base64(B) + S)). Any exception yields null, and addHeaderIfPresent then leaves the
            // request without a DigitalSign header.
            byte[] encodedBase = Base64.encode(baseString.getBytes("UTF-8"), Base64.NO_WRAP);
            baseString = new String(encodedBase, "UTF-8");
            String apiSecret = runtimeInfoManager.getSign();
            logDebug("SignKey: " + apiSecret);
            baseString = apiSecret + baseString + apiSecret;
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(baseString.getBytes("UTF-8"));
            encodeSignString = Base64.encodeToString(sha256.digest(), Base64.NO_WRAP);
            logDebug("encodeSign: " + encodeSignString);
        } catch (Exception exception) {
            exception.printStackTrace();
            encodeSignString = null;
        }
        return encodeSignString;
    }

    @NonNull
    private Request addSignature(@NonNull Request request) {
        Request.Builder builder = request.newBuilder();
        String signature = buildSignature(request);
        addHeaderIfPresent(builder, "DigitalSign", signature);
        return builder.build();
    }

    private void appendSignedHeaders(StringBuilder builder, Request request) {
        //every header in headerNames that the request carries is included in the signature
        for (String headerKey : ApiHeaders.headerNames) {
            // Headers the request lacks are skipped, and names and values are joined with no
            // separator in headerNames order, e.g. "X-ApiKeyk1Time1700".
            if (request.header(headerKey) != null) {
                builder.append(headerKey);
                builder.append(request.header(headerKey));
            }
        }
    }

    private void addHeaderIfPresent(Request.Builder builder, String key, String value) {
        // Null or empty values are skipped; a number concatenated onto "" is never empty, so those
        // headers are always added.
        if (Util.isEmpty(value)) {
            return;
        }
        logDebug(String.format("Adding %s = %s", key, value));
        // addHeader appends rather than replaces, so a header already on the request ends up with
        // two values.
        builder.addHeader(key, value);
    }

    private String getDeviceInfoHeader() {
        if (Util.isEmpty(cachedDeviceInfo)) {
            cachedDeviceInfo = buildDeviceInfoHeader();
        }
        return cachedDeviceInfo;
    }

    @NonNull
    private Request addCommonHeaders(@NonNull Request request) {
        Date currentDate = TimeManager.getInstance().getCurrentDate();
        Request.Builder builder = request.newBuilder();

        addHeaderIfPresent(builder, "X-PlayId", runtimeInfoManager.getPlayId());
        addHeaderIfPresent(builder, "X-ApiKey", runtimeInfoManager.getApiKey());
        addHeaderIfPresent(builder, "X-AppInstallId", runtimeInfoManager.getAppInstallId());
        addHeaderIfPresent(builder, "X-DataVersion", "" + runtimeInfoManager.getDataVersion());
        // The current time from TimeManager, in milliseconds since the epoch.
        addHeaderIfPresent(builder, "Time", "" + currentDate.getTime());
        addHeaderIfPresent(builder, "X-DeviceInfo", getDeviceInfoHeader());
        addHeaderIfPresent(builder, "X-SdkVersion", "" + runtimeInfoManager.getSdkVersionCode());
        return builder.build();
    }

    private void logDebug(String message) {

    }

    private String buildSignature(Request request) {
        String signString = this.buildSignString(request);
        return this.computeSignature(signString);
    }

    private String buildSignString(Request request) {
        StringBuilder builder = new StringBuilder();
        String body = this.readRequestBody(request);
        URI uri = request.url().uri();
        // The raw, still percent-encoded path and query are signed, so the string matches the
        // bytes actually sent.
        String url = uri.getRawPath();
        String rawQuery = uri.getRawQuery();
        String query = "";
        if (!TextUtils.isEmpty(rawQuery)) {
            // Whole "key=value" pieces are sorted, e.g. "b=2&a=1" becomes "?a=1&b=2"; without a
            // query no "?" is added.
            String[] params = rawQuery.split("&");
            Arrays.sort(params);
            query = "?" + TextUtils.join("&", params);
        }
        builder.append("url: ").append(url).append(query).append(",header: ");
        this.appendSignedHeaders(builder, request);
        String signString = builder.append(",body: ").append(body).toString();

        // Removes every space and newline in the whole string, including those inside header
        // values and the body, so the labels become "url:", ",header:" and ",body:".
        signString = signString.replaceAll(" ", "");
        signString = signString.replaceAll("\n", "");

        logDebug("calculateSignString: " + signString);
        return signString;
    }

    private Request signRequest(Request request) {
        if (!runtimeInfoManager.isInitialized()) {
            // requests made before initialization are sent unsigned
            return request;
        }
        // Common headers go first because the sign string reads them back from the request.
        Request requestWithHeaders = this.addCommonHeaders(request);
        return this.addSignature(requestWithHeaders);
    }

    private String readRequestBody(Request request) {
        String requestBody = "";
        RequestBody body = request.body();
        // GET requests always sign an empty body. Writing into a Buffer copies the body for
        // signing; if writeTo fails, whatever was written before the failure is signed.
        if (!request.method().equals("GET") && body != null) {
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            requestBody = buffer.readUtf8();
        }
        return requestBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request signedRequest = signRequest(chain.request());
        return chain.proceed(signedRequest);
    }
}
