package co.fentenex.plankton;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import co.calnovik.game.core.TestSupport;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Unity's part for the plug-in's tests: its player activity, the plug-in started, and what it was sent.
 */
public abstract class UnityHostTest {
    protected Activity activity;

    @Before
    public void startPlugin() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before initialize() so the plugin starts on this activity.
        UnityPlayer.currentActivity = activity;
        AbrPlankton.initialize();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** What Unity was sent, as "Method:message", since the last call. */
    static List<String> messages() throws Exception {
        TestSupport.waitFor(() -> true);
        List<String> messages = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            // Every message must go to the "Plankton" object, or the test fails.
            assertEquals("Plankton", message[0]);
            messages.add(message[1] + ":" + message[2]);
        }
        // Cleared so each call returns only the messages sent since the previous call.
        UnityPlayer.sentMessages.clear();
        return messages;
    }
}
