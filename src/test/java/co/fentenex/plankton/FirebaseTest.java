/*
 * Checks that the plug-in's analytics and remote-config calls reach Firebase, run under
 * Robolectric with the Unity host that UnityHostTest sets up. The analytics test calls
 * AbrPlankton.analytics and reads each logged event and its Bundle back through lastEvent. The
 * remote-config test sets what the server answers, fetches, and reads the replies sent to Unity
 * through messages(). messages() drains what it returns, so each call sees only what came after
 * the previous one.
 */
package co.fentenex.plankton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;


import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest extends UnityHostTest {
    /**
     * Re-reads the event list on every call and returns its newest entry, so it must only be
     * called after at least one event was logged.
     */
    private Pair<String, Bundle> lastEvent() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void analyticsCallsReachFirebaseWithTheirParameters() {
        AbrPlankton.analytics.levelEnd(3, "cave", "true");
        assertEquals("level_end", lastEvent().getFirst());
        Bundle level = lastEvent().getSecond();
        // The level is read back as a Long, so the expected value is written 3L; an Integer 3
        // would not be equal to it.
        assertEquals(3L, level.get("level"));
        assertEquals("cave", level.getString("level_name"));
        assertEquals("true", level.getString("success"));

        AbrPlankton.analytics.earnResource("gold", 50, "shop");
        assertEquals("earn_virtual_currency", lastEvent().getFirst());
        Bundle earn = lastEvent().getSecond();
        assertEquals("gold", earn.getString("virtual_currency_name"));
        // The currency is named only under virtual_currency_name; no separate currency key may
        // appear.
        assertFalse(earn.containsKey("currency"));
        assertEquals(50L, earn.get("value"));
        assertEquals("shop", earn.getString("item_category"));

        AbrPlankton.analytics.spendResource("gold", 20, "shop");
        assertEquals("spend_virtual_currency", lastEvent().getFirst());
        assertEquals("gold", lastEvent().getSecond().getString("virtual_currency_name"));

        AbrPlankton.analytics.logEvent("custom", Collections.singletonMap("count", "12"));
        assertEquals("custom", lastEvent().getFirst());
        // A custom parameter keeps its type: the string "12" is expected back as a string, not a
        // number.
        assertEquals("12", lastEvent().getSecond().get("count"));

        AbrPlankton.analytics.setUserProperty("tier", "gold");
        assertEquals("gold", FirebaseAnalytics.getInstance(activity).getUserProperties().get("tier"));
    }

    @Test
    public void remoteConfigFetchesActivatesAndFallsBack() throws Exception {
        Map<String, String> server = new HashMap<>();
        server.put("speed", "3");
        server.put("empty", "");
        FirebaseRemoteConfig.setServerValues(server);
        AbrPlankton.remoteConfig.fetchRemoteConfig();
        List<String> messages = messages();
        // One fetch gives exactly one reply to Unity, whose fetched values follow the
        // OnRemoteConfigFetched: prefix as JSON.
        assertEquals(1, messages.size());
        JSONObject values = new JSONObject(messages.get(0).substring("OnRemoteConfigFetched:".length()));
        // The empty value is still reported by the fetch, so both keys count and the length is 2.
        assertEquals(2, values.length());
        assertEquals("3", values.getString("speed"));

        assertEquals("3", AbrPlankton.remoteConfig.getRemoteConfigValue("speed", "1"));
        // An empty value counts as not set, so the default "1" comes back, just as it does for the
        // missing key below.
        assertEquals("1", AbrPlankton.remoteConfig.getRemoteConfigValue("empty", "1"));
        assertEquals("1", AbrPlankton.remoteConfig.getRemoteConfigValue("missing", "1"));

        // With no server values the fetch fails, and the failure reply carries nothing after its
        // colon.
        FirebaseRemoteConfig.setServerValues(null);
        AbrPlankton.remoteConfig.fetchRemoteConfig();
        assertEquals(Arrays.asList("OnRemoteConfigFetchFailed:"), messages());

        AbrPlankton.remoteConfig.setRemoteConfigMinimumFetchInterval(60);
        assertEquals(60, FirebaseRemoteConfig.getInstance().getSettings().getMinimumFetchIntervalInSeconds());
    }
}
