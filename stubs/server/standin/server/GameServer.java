// Stand-in for the SDK's game server and its ad-log server (game servers), for runs on this machine:
// a MockWebServer dispatcher that answers from what it is sent and keeps every request.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServer extends Dispatcher {
    /** The version of the config this server hands out. */
    private static final int CONFIG_VERSION = 1;
    private final String country;
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** country: where this server's address lookup places its clients. */
    public GameServer(String country) {
        this.country = country;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        switch (request.getPath()) {
            case "/open/time":
                return json(String.valueOf(System.currentTimeMillis()));
            case "/api/country":
                return json("{\"country\":\"" + country + "\"}");
            case "/api/play/metainfo":
            case "/api/play/log/new":
                return json(play(request));
            case "/api/ad/log/new":
                return json("{}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** The server's answer to a play: its config, its time, and the device id it keeps for the install. */
    private String play(RecordedRequest request) {
        String installId = request.getHeader("X-AppInstallId");
        return "{\"version\":" + CONFIG_VERSION + ",\"time\":" + System.currentTimeMillis() + ",\"useProxy\":false"
                + (installId == null ? "" : ",\"deviceId\":\"device-" + installId + "\"") + "}";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
