/*
 * Checks that AnalyticsManager starts only the providers named in the stored config and routes
 * each event only to providers that list its type. setUp clears the libraries' recorded calls and
 * saves CONFIG through ConfigManager before any test starts the SDK, so the start reads Yandex and
 * Metrix settings from it. Tenjin and Firebase are left out of the config and must stay unused.
 * The tests cover event routing, purchase revenue by currency, Metrix settings read from its extra
 * map, a config with no providers, and errors reported before and after start.
 */
package co.calnovik.game.core.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.calnovik.game.core.FenteNex;
import co.calnovik.game.core.TestSupport;
import co.calnovik.game.core.analytics.event.AnalyticsEvent;
import co.calnovik.game.core.analytics.event.IabAnalyticsEvent;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.response.GeneralResponse;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import ir.metrix.sdk.Metrix;
import ir.metrix.sdk.MetrixCurrency;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Yandex takes game and IAB events, and Metrix takes IAB and level events. Metrix's extra map
     * holds its numeric settings as strings. It also holds event slugs: abr_revenue names the
     * revenue event and level_up renames that one event.
     */
    private static final String CONFIG = "{\"version\":3,\"time\":1,\"analyticsConfig\":{\"providers\":{"
            + "\"Yandex\":{\"key\":\"yandex-key\",\"supportedTypes\":[\"game\",\"IAB\"]},"
            + "\"Metrix\":{\"key\":\"metrix-key\",\"supportedTypes\":[\"IAB\",\"level\"],\"extra\":{"
            + "\"signature_active\":\"true\",\"secret_id\":\"1\",\"info1\":\"2\",\"info2\":\"3\",\"info3\":\"4\",\"info4\":\"5\","
            + "\"abr_revenue\":\"revenue-slug\",\"level_up\":\"level-slug\"}}}}}";
    private MockWebServer server;

    @Before
    public void setUp() {
        YandexMetrica.events.clear();
        YandexMetrica.errors.clear();
        YandexMetrica.revenues.clear();
        TenjinSDK.connectedKeys.clear();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents().clear();
        // Saves CONFIG as if the server had sent it, so the later start reads these providers.
        new ConfigManager(RuntimeEnvironment.getApplication(), null)
                .updateData(JsonHelper.getGson().fromJson(CONFIG, GeneralResponse.class));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.reset();
    }

    private static AnalyticsManager analytics() {
        return FenteNex.getFenteNexManager().getAnalyticsManager();
    }

    @Test
    public void onlyConfiguredProvidersStartAndGetTheirTypes() throws Exception {
        server = TestSupport.startSdk(new GameServer("IR"));
        assertEquals("yandex-key", YandexMetrica.activatedConfig.apiKey);
        assertEquals("metrix-key", Metrix.getInstance().config.appId);
        // Tenjin is absent from the config, so no key is connected.
        assertTrue(TenjinSDK.connectedKeys.isEmpty());

        // A game event reaches Yandex only: Metrix does not list game, and Firebase is not
        // configured.
        analytics().reportEvent(new AnalyticsEvent("game_over", "game", Collections.<String, Object>singletonMap("score", 42)));
        assertEquals("game_over", YandexMetrica.events.get(0)[0]);
        assertEquals(Collections.singletonMap("score", 42), YandexMetrica.events.get(0)[1]);
        assertTrue(Metrix.getInstance().events.isEmpty());
        assertTrue(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents().isEmpty());
    }

    @Test
    public void purchaseBooksRevenueByCurrency() throws Exception {
        server = TestSupport.startSdk(new GameServer("IR"));
        // GBP has no Metrix currency, so its revenue is booked with a null currency, yet all four
        // purchases still reach Metrix in order.
        String[] currencies = {"IRR", "USD", "EUR", "GBP"};
        MetrixCurrency[] metrixCurrencies = {MetrixCurrency.IRR, MetrixCurrency.USD, MetrixCurrency.EUR, null};
        for (String currency : currencies) {
            analytics().reportEvent(new IabAnalyticsEvent("abr_successful_purchase", "gems", 129999, currency, "token"));
        }
        List<Object[]> revenues = Metrix.getInstance().revenues;
        for (int i = 0; i < currencies.length; i++) {
            assertArrayEquals(new Object[]{"revenue-slug", 129999.0, metrixCurrencies[i], "token"}, revenues.get(i));
        }
        Revenue irr = YandexMetrica.revenues.get(0);
        // IRR is converted for Yandex: 129999 IRR becomes 12.9999 USD, a division by 10000. Other
        // currencies keep their price and code, as EUR shows.
        assertEquals(12.9999, irr.price, 0);
        assertEquals("USD", irr.currency.getCurrencyCode());
        Revenue eur = YandexMetrica.revenues.get(2);
        assertEquals(129999.0, eur.price, 0);
        assertEquals("EUR", eur.currency.getCurrencyCode());
        assertEquals("gems", eur.productID);
    }

    @Test
    public void metrixReadsItsSettingsAndEventNamesFromExtra() throws Exception {
        server = TestSupport.startSdk(new GameServer("IR"));
        // secret_id and info1 to info4 become the long array 1, 2, 3, 4, 5, in that order.
        assertArrayEquals(new long[]{1, 2, 3, 4, 5}, Metrix.getInstance().config.appSecret);

        // level_up has a slug in extra, so Metrix receives level-slug. level_down has none and
        // keeps its own name.
        analytics().reportEvent(new AnalyticsEvent("level_up", "level", null));
        analytics().reportEvent(new AnalyticsEvent("level_down", "level", null));
        assertEquals("level-slug", Metrix.getInstance().events.get(0)[0]);
        assertEquals("level_down", Metrix.getInstance().events.get(1)[0]);
    }

    @Test
    public void configWithoutProvidersStillFinishesStart() throws Exception {
        // An analyticsConfig with no providers map replaces the setUp config, and start must still
        // reach the play log request.
        new ConfigManager(RuntimeEnvironment.getApplication(), null)
                .updateData(JsonHelper.getGson().fromJson("{\"version\":4,\"time\":1,\"analyticsConfig\":{}}", GeneralResponse.class));
        GameServer gameServer = new GameServer("IR");
        server = TestSupport.startSdk(gameServer);
        TestSupport.waitFor(() -> gameServer.requests.stream().anyMatch(request -> request.getPath().equals("/api/play/log/new")));
    }

    @Test
    public void errorsReachYandexOnceStarted() throws Exception {
        // Started by hand rather than through startSdk, so an error can be reported before start
        // completes.
        server = new MockWebServer();
        server.setDispatcher(new GameServer("IR"));
        server.start();
        System.setProperty("co.fentenex.BASE_URL", server.url("/").toString());
        FenteNex.initialize("app-id", "app-secret", RuntimeEnvironment.getApplication());
        // Reported before isInitialized is true; Yandex is expected to hold only the later error.
        analytics().reportError("before start", null);
        TestSupport.waitFor(FenteNex::isInitialized);
        analytics().reportError("after start", null);

        assertEquals(1, YandexMetrica.errors.size());
        assertEquals("after start", YandexMetrica.errors.get(0)[0]);
        // A null throwable arrives at Yandex as null.
        assertNull(YandexMetrica.errors.get(0)[1]);
    }
}
