/*
 * Starts the SDK against a local MockWebServer and checks its HTTP layer end to end. Requests
 * whose path begins with /test get the test's current answer and are remembered. All other
 * requests go to GameServer, and its /api/play answers are replaced by "{}". The tests cover the
 * signed play log sent at start, the DigitalSign header, and how JSON answers update device id,
 * data version and proxy. They also cover ProxyManager's switching, the user country, failures
 * carrying their status code, and the plain HttpRequest and HttpResponse wrappers.
 */
package co.calnovik.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import co.calnovik.game.core.exception.RequestErrorException;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.SharedPrefHelper;
import co.calnovik.game.core.http.HttpRequest;
import co.calnovik.game.core.http.HttpResponse;
import co.calnovik.game.core.manager.HttpRequestManager;
import co.calnovik.game.core.manager.ProxyManager;
import co.calnovik.game.core.manager.RuntimeInfoManager;
import co.calnovik.game.core.response.GeneralResponse;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * These calls are made through the SDK's own HttpRequestManager, so they pass its signing and
     * answer handling. The POST path lists its query out of order so the signing test can show it
     * gets sorted.
     */
    interface TestApi {
        @POST("/test?b=2&a=1")
        Call<ResponseBody> post(@Body RequestBody body);

        @GET("/test")
        Call<ResponseBody> get();

        @GET("/missing")
        Call<ResponseBody> missing();
    }

    /**
     * GameServer keeps the requests it handles in its requests list, which lastRequest scans.
     */
    private final GameServer gameServer = new GameServer("IR");
    /**
     * Body returned for /test requests; it is volatile because MockWebServer dispatches on its own
     * thread while the test thread sets it.
     */
    private volatile String answer = "";
    /**
     * Written by the dispatcher thread and read by send on the test thread.
     */
    private volatile RecordedRequest lastTestRequest;
    private MockWebServer server;
    private TestApi api;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSdk(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/test")) {
                    // The start's own answers carry nothing, so they can't race the tests' answers.
                    MockResponse response = gameServer.dispatch(request);
                    return request.getPath().startsWith("/api/play") ? response.setBody("{}") : response;
                }
                lastTestRequest = request;
                return new MockResponse().setBody(answer);
            }
        });
        // The TestApi is built only after startSdk has waited for initialization, when the SDK
        // manager exists.
        api = manager().create(TestApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.reset();
    }

    private static HttpRequestManager manager() {
        return FenteNex.getFenteNexManager().getHttpRequestManager();
    }

    /**
     * The loop keeps overwriting found, so the last matching request is returned, not the first;
     * null when none matched.
     */
    private RecordedRequest lastRequest(String path) {
        RecordedRequest found = null;
        for (RecordedRequest request : gameServer.requests) {
            if (request.getPath().startsWith(path)) {
                found = request;
            }
        }
        return found;
    }

    /**
     * Runs synchronously and closes the body to free the connection. The dispatcher stored the
     * request before answering, so it is already set when read here.
     */
    private RecordedRequest send(Call<ResponseBody> call) throws Exception {
        call.execute().body().close();
        return lastTestRequest;
    }

    @Test
    public void startPostsSignedPlayLog() throws Exception {
        // Start sends both play requests in the background, so the test polls until both have
        // reached GameServer.
        TestSupport.waitFor(() -> lastRequest("/api/play/log/new") != null && lastRequest("/api/play/metainfo") != null);
        assertTrue(FenteNex.isInitialized());
        RecordedRequest playLog = lastRequest("/api/play/log/new");
        for (String header : new String[]{"X-PlayId", "X-ApiKey", "X-AppInstallId", "X-DataVersion", "Time",
                "X-DeviceInfo", "X-SdkVersion", "DigitalSign"}) {
            assertNotNull(header, playLog.getHeader(header));
        }
        assertEquals("app-id", playLog.getHeader("X-ApiKey"));
        // This 8 is the same value that appears as X-SdkVersion in the sign string of the next
        // test.
        assertEquals(8, FenteNex.getVersion());
    }

    @Test
    public void digitalSignCoversSortedQueryHeadersAndStrippedBody() throws Exception {
        // The body holds spaces, including one inside a string value, plus a newline. The
        // signature must strip them while the bytes sent stay unchanged.
        String body = "{\"name\": \"a b\",\n \"n\": 1}";
        RecordedRequest request = send(api.post(RequestBody.create(MediaType.parse("application/json"), body)));

        // The sign string is rebuilt by hand. The query is sorted, so b=2&a=1 becomes a=1&b=2.
        // Headers follow in this fixed order, each as name then value. The body has all whitespace
        // removed, so "a b" signs as "ab".
        String signString = "url:/test?a=1&b=2,header:"
                + "X-AppInstallId" + request.getHeader("X-AppInstallId")
                + "X-ApiKey" + "app-id"
                + "X-PlayId" + request.getHeader("X-PlayId")
                + "X-DeviceInfo" + request.getHeader("X-DeviceInfo")
                + "X-DataVersion" + request.getHeader("X-DataVersion")
                + "X-SdkVersion" + "8"
                + "Time" + request.getHeader("Time")
                + ",body:{\"name\":\"ab\",\"n\":1}";
        // The sign string is Base64-encoded, wrapped in the secret on both sides, hashed with
        // SHA-256, and the digest is Base64-encoded again.
        String encoded = java.util.Base64.getEncoder().encodeToString(signString.getBytes("UTF-8"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("app-secret" + encoded + "app-secret").getBytes("UTF-8"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(digest), request.getHeader("DigitalSign"));
        // The wire carries the original body, so whitespace stripping applies only to what is
        // signed.
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void serverAnswersUpdateDeviceIdVersionAndProxy() throws Exception {
        long now = System.currentTimeMillis();
        // A JSON answer carrying deviceId updates the runtime device id by the time the call
        // returns to the test.
        answer = "{\"version\":7,\"time\":" + now + ",\"useProxy\":false,\"deviceId\":\"server-device\"}";
        api.get().execute().body().close();
        assertEquals("server-device", FenteNex.getFenteNexManager().getRuntimeInfoManager().getDeviceId());

        // A non-JSON body still reaches the caller unchanged. The data version stays at 7 from the
        // earlier answer, as the next request's X-DataVersion header shows.
        answer = "not json {";
        retrofit2.Response<ResponseBody> plain = api.get().execute();
        assertEquals("not json {", plain.body().string());
        assertEquals("7", send(api.get()).getHeader("X-DataVersion"));

        // An answer with useProxy true is saved as the string "true" in shared preferences and
        // turns on the HTTP proxy for other hosts.
        answer = "{\"version\":8,\"time\":" + now + ",\"useProxy\":true}";
        api.get().execute().body().close();
        assertEquals("true", SharedPrefHelper.getInstance().getStringPreference(RuntimeEnvironment.getApplication(), "useProxy"));
        assertEquals(Proxy.Type.HTTP, ProxyManager.getInstance().select(URI.create("https://other.example/")).get(0).type());
    }

    @Test
    public void proxyRoutesOtherHostsOnlyWhileOn() {
        ProxyManager proxyManager = ProxyManager.getInstance();
        URI own = URI.create("https://api.vendor.example/api");
        URI other = URI.create("https://other.example/");
        // Before any answer turns the proxy on, other hosts go direct.
        assertEquals(Collections.singletonList(Proxy.NO_PROXY), proxyManager.select(other));

        proxyManager.updateFromResponse(parse("{\"version\":1,\"time\":1,\"useProxy\":true}"));
        // The proxy address and port are fixed. The SDK's own API host keeps going direct even
        // while the proxy is on.
        assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("proxy.vendor.example", 15367)),
                proxyManager.select(other).get(0));
        assertEquals(Proxy.NO_PROXY, proxyManager.select(own).get(0));

        // Answers with version 0 or time 0 do not switch the proxy off, as the assertion after
        // them shows.
        proxyManager.updateFromResponse(parse("{\"version\":0,\"time\":1,\"useProxy\":false}"));
        proxyManager.updateFromResponse(parse("{\"version\":1,\"time\":0,\"useProxy\":false}"));
        assertEquals(Proxy.Type.HTTP, proxyManager.select(other).get(0).type());

        // An answer with both version and time set does turn it off, and that choice is stored as
        // "false".
        proxyManager.updateFromResponse(parse("{\"version\":1,\"time\":1,\"useProxy\":false}"));
        assertEquals(Proxy.NO_PROXY, proxyManager.select(other).get(0));
        assertEquals("false", SharedPrefHelper.getInstance().getStringPreference(RuntimeEnvironment.getApplication(), "useProxy"));
    }

    private static GeneralResponse parse(String json) {
        return JsonHelper.getGson().fromJson(json, GeneralResponse.class);
    }

    @Test
    public void userCountryComesFromServer() throws Exception {
        // The future resolves to the country GameServer was built with. The five-second bound
        // makes a hang fail the test instead of blocking it.
        assertEquals("IR", FenteNex.getFenteNexManager().getRuntimeInfoManager().getUserCountry().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void startedRuntimeInfoAcceptsRepeatStartAndMissingMetaData() throws Exception {
        RuntimeInfoManager runtimeInfo = FenteNex.getFenteNexManager().getRuntimeInfoManager();
        // Calling initialize again on the already started manager must not throw.
        runtimeInfo.initialize("app-id", "app-secret", RuntimeEnvironment.getApplication(), null);

        // With the package's metaData cleared, the store name is expected to be GooglePlayName.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        assertEquals(RuntimeInfoManager.GooglePlayName, runtimeInfo.getStoreName());
    }

    @Test
    public void failedAnswerThrowsWithStatusCode() throws Exception {
        try {
            // /missing does not begin with /test, so GameServer answers it. The resulting 404 must
            // come back from executeRequestSync as a RequestErrorException, not as a value.
            manager().executeRequestSync(api.missing());
            // Reached only if no exception was thrown.
            fail();
        } catch (RequestErrorException e) {
            assertEquals(404, e.getErrorResponse().getCode());
        }
    }

    @Test
    public void httpWrapperBuildsRequestsAndWrapsAnswers() throws Exception {
        // HttpRequest is a builder: the method and URL come first, then headers or body, and
        // build() yields an OkHttp Request.
        Request get = new HttpRequest().get("http://localhost/a").headers(Collections.singletonMap("X-Key", "k")).build();
        assertEquals("GET", get.method());
        assertEquals("k", get.header("X-Key"));
        Request post = new HttpRequest().post("http://localhost/b").body("{\"a\":1}").build();
        assertEquals("POST", post.method());
        // A string body is sent as JSON in UTF-8.
        assertEquals("application/json; charset=utf-8", post.body().contentType().toString());
        Buffer buffer = new Buffer();
        post.body().writeTo(buffer);
        assertEquals("{\"a\":1}", buffer.readUtf8());

        // isSuccessful follows the status code: 200 counts, but a 302 does not.
        HttpResponse ok = new HttpResponse(answer(get, 200, "hello"));
        assertTrue(ok.isSuccessful());
        assertEquals("hello", ok.getBody().string());
        assertFalse(new HttpResponse(answer(get, 302, "")).isSuccessful());
    }

    /**
     * Builds an OkHttp response in memory, so the wrapper can be checked without a server.
     */
    private static okhttp3.Response answer(Request request, int code, String body) {
        return new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("text/plain"), body)).build();
    }
}
