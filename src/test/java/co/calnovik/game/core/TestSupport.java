package co.calnovik.game.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.calnovik.game.core.helper.LogHelper;
import co.calnovik.game.core.manager.ProxyManager;
import co.calnovik.game.core.manager.TimeManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for tests that run the SDK as the app does. Robolectric keeps the SDK's statics from one
 * test to the next in one JVM, where a device would start a new process: reset() stands for that.
 */
public final class TestSupport {

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; fail() throws and ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        // Idles once before the first check, so already-posted work runs even if the condition
        // holds at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A short sleep lets background threads move on between looper runs.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the SDK as a game does, against a server on this machine, and waits until it is ready. */
    public static MockWebServer startSdk(Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        // Points the SDK at this server; set before initialize so the start uses it.
        System.setProperty("co.fentenex.BASE_URL", server.url("/").toString());
        FenteNex.initialize("app-id", "app-secret", RuntimeEnvironment.getApplication());
        waitFor(FenteNex::isInitialized);
        return server;
    }

    public static void reset() throws Exception {
        setStatic(FenteNex.class, "fenteNexManager", null);
        setStatic(ProxyManager.class, "instance", null);
        // TimeManager gets a fresh instance rather than null.
        Constructor<TimeManager> constructor = TimeManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(TimeManager.class, "instance", constructor.newInstance());
        setStatic(LogHelper.class, "enabled", false);
        // Looked up by name, so this file does not import BannerAd.
        setStatic(Class.forName("co.fentenex.plankton.admob.banner.BannerAd"), "container", null);
        UnityPlayer.sentMessages.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
