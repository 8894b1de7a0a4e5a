/*
 * Runs the SDK and its Unity-facing plugin end to end under Robolectric and prints what came out.
 * Two MockWebServer instances both dispatch to one GameServer, so every request to either server
 * is recorded in gameServer.requests. The first server's URL goes into the co.fentenex.BASE_URL
 * system property before the SDK starts, and the second listens on a fixed port for ad reports.
 * After initialization the calls follow a set order: ad loads, then shows, an ad report, analytics
 * and remote config, then sign-in, save and load. Each waitFor holds the next step until the
 * previous one has produced what it needs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.calnovik.game.core.FenteNex;
import co.calnovik.game.core.TestSupport;
import co.fentenex.plankton.AbrPlankton;
import co.fentenex.plankton.admob.report.AdReportItem;
import co.fentenex.plankton.admob.report.NetworkHelper;
import co.fentenex.plankton.playservices.SavingService;
import co.fentenex.plankton.playservices.TransparentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.GameServer;

/**
 * The start of this hosted code: does the host's part (Unity's player activity and calls, the game's
 * SDK start, the user's account choice) under Robolectric, against the server stand-in, and prints
 * what Unity was sent. Run with: mvn -B test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /** Keeps the HTTP log (OkHttp's and the server's) out of what the example prints. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3");

    @Test
    public void run() throws Exception {
        HTTP_LOG.setLevel(Level.WARNING);
        GameServer gameServer = new GameServer("IR");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(gameServer);
        server.start();
        MockWebServer adLog = new MockWebServer();
        adLog.setDispatcher(gameServer);
        // The port is fixed, unlike the first server's random one, because the ad report below is
        // awaited through this server's request count.
        adLog.start(9141);
        System.setProperty("co.fentenex.BASE_URL", server.url("/").toString());

        // Unity's player activity, and the game starting the SDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sign-in and save later start their activity and service from this activity, which is why
        // shadowOf(activity) can hand their intents back below.
        UnityPlayer.currentActivity = activity;
        FenteNex.initialize("example-app-id", "example-app-secret", activity);
        TestSupport.waitFor(FenteNex::isInitialized);
        // Waits until the servers have recorded at least three requests from the SDK start, so the
        // printed request list includes them.
        TestSupport.waitFor(() -> gameServer.requests.size() >= 3);
        System.out.println("SDK initialized: " + FenteNex.isInitialized() + ", SDK version " + FenteNex.getVersion());
        System.out.println("User country: " + FenteNex.getFenteNexManager().getRuntimeInfoManager().getUserCountry().get(10, TimeUnit.SECONDS));

        // Unity's calls.
        AbrPlankton.initialize();
        AbrPlankton.ad.loadBannerAd();
        AbrPlankton.ad.loadInterstitialAd();
        AbrPlankton.ad.loadRewardedAd();
        // The three loads must have sent Unity three messages before the show calls are made.
        TestSupport.waitFor(() -> UnityPlayer.sentMessages.size() == 3);
        AbrPlankton.ad.showBannerAd();
        AbrPlankton.ad.showInterstitialAd();
        AbrPlankton.ad.showRewardedAd();
        AbrPlankton.ad.hideBannerAd();
        NetworkHelper.INSTANCE.sendReport(new AdReportItem("banner-unit", "banner", "AdMob"));
        TestSupport.waitFor(() -> adLog.getRequestCount() > 0);
        // takeRequest returns the first request this server recorded, which is the report sent
        // just above.
        System.out.println("Ad report reached the ad-log server: " + adLog.takeRequest().getBody().readUtf8());

        AbrPlankton.analytics.levelStart(1, "intro");
        // The server values are set before the fetch so that the fetch receives "difficulty" =
        // "hard".
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("difficulty", "hard"));
        AbrPlankton.remoteConfig.fetchRemoteConfig();

        AbrPlankton.playServices.signIn();
        TestSupport.waitFor(() -> true);
        // The intent that sign-in started from the Unity activity is used to build
        // TransparentActivity, which in turn starts the account chooser for a result.
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The chooser's request is kept so that the picked account can be returned as its result.
        ShadowActivity.IntentForResult chooser = shadowOf(transparent).getNextStartedActivityForResult();
        // The user picks an account in the chooser.
        shadowOf(transparent).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent(chooser.intent).putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com"));
        TestSupport.waitFor(() -> true);
        AbrPlankton.playServices.save("slot-1", "coins=12", "after the intro");
        // Saving starts SavingService from the activity; here the service is built from that
        // intent and run with flags 0 and start id 1.
        Robolectric.buildService(SavingService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitFor(() -> true);
        AbrPlankton.playServices.load("slot-1");
        TestSupport.waitFor(() -> true);

        System.out.println("Firebase Analytics got: " + FirebaseAnalytics.getInstance(activity).getEvents());
        System.out.println("Server requests:");
        // The list covers both servers, since both use gameServer as their dispatcher.
        for (RecordedRequest request : gameServer.requests) {
            System.out.println("  " + request.getMethod() + " " + request.getPath());
        }
        System.out.println("Unity was sent:");
        for (String[] message : UnityPlayer.sentMessages) {
            // Each message holds the object name, the method name and the argument, in that order.
            System.out.println("  " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }
        adLog.shutdown();
        server.shutdown();
    }

}
