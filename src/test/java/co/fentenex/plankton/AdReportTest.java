/*
 * Sends one ad report through NetworkHelper after the SDK has started and catches it on a second
 * MockWebServer bound to port 9141. The checks are that it arrives at /api/ad/log/new addressed to
 * adlog.example and carries the signing and api key headers. Its JSON body must hold the unit,
 * format and mediation network. GameServer answers both servers.
 */
package co.fentenex.plankton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import co.calnovik.game.core.TestSupport;
import co.fentenex.plankton.admob.report.AdReportItem;
import co.fentenex.plankton.admob.report.NetworkHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** The test run's hosts file (src/test/hosts) points the ad-log host at this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdReportTest {
    private final GameServer gameServer = new GameServer("IR");
    private final MockWebServer adLog = new MockWebServer();
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        adLog.shutdown();
        server.shutdown();
        TestSupport.reset();
    }

    @Test
    public void reportReachesAdLogServerSigned() throws Exception {
        server = TestSupport.startSdk(gameServer);
        adLog.setDispatcher(gameServer);
        // The port is fixed at 9141 because the Host header assertion below expects the report to
        // name that port.
        adLog.start(9141);

        NetworkHelper.INSTANCE.sendReport(new AdReportItem("banner-unit", "banner", "AdMob"));
        // Held until the server time is known, which the main looper hears.
        TestSupport.waitFor(() -> adLog.getRequestCount() > 0);
        // The wait has already seen the request, so taking it needs no timeout.
        RecordedRequest report = adLog.takeRequest(0, TimeUnit.SECONDS);

        assertEquals("/api/ad/log/new", report.getPath());
        assertEquals("adlog.example:9141", report.getHeader("Host"));
        assertNotNull(report.getHeader("DigitalSign"));
        assertEquals("app-id", report.getHeader("X-ApiKey"));
        JSONObject body = new JSONObject(report.getBody().readUtf8());
        assertEquals("banner-unit", body.getString("unitId"));
        assertEquals("banner", body.getString("format"));
        assertEquals("AdMob", body.getString("mediationNetwork"));
    }
}
