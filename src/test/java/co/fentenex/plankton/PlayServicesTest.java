/*
 * Drives the Play Games sign-in and saved-game calls of AbrPlankton.playServices under Robolectric
 * and checks the replies sent to Unity. Sign-in goes through TransparentActivity: signInExplicitly
 * takes the intent the plug-in started, builds that activity from it, and answers the sign-in
 * request it makes with a chosen or cancelled result. Saves go through SavingService, which save()
 * starts by hand from the intent the plug-in queued, because Robolectric only records started
 * services. Tests that sign in first drain its reply with messages(), so later checks see only the
 * save or load replies.
 */
package co.fentenex.plankton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import co.calnovik.game.core.TestSupport;
import co.fentenex.plankton.playservices.SavingService;
import co.fentenex.plankton.playservices.TransparentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest extends UnityHostTest {
    /**
     * Also passed to SnapshotsClient.addConflictingVersion, so conflicts are planted for the
     * account that signs in.
     */
    private static final String PLAYER = "player@example.com";
    /** Signs in through the account chooser, which answers the sign-in intent with the given result. */
    private Activity signInExplicitly(int resultCode, boolean chooseAccount) throws Exception {
        AbrPlankton.playServices.signIn();
        TestSupport.waitFor(() -> true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TransparentActivity> controller = Robolectric.buildActivity(TransparentActivity.class, started).setup();
        ShadowActivity transparent = shadowOf(controller.get());
        ShadowActivity.IntentForResult signIn = transparent.getNextStartedActivityForResult();
        // Choosing an account copies the sign-in intent, keeping the scopes it requested, and adds
        // the email. Cancelling answers with null, which the sign-in side treats as no account
        // chosen.
        Intent result = chooseAccount ? new Intent(signIn.intent).putExtra(GoogleSignIn.EXTRA_EMAIL, PLAYER) : null;
        transparent.receiveResult(signIn.intent, resultCode, result);
        // TransparentActivity is expected to finish once it has handed on the result, whether or
        // not an account was chosen.
        assertTrue(controller.get().isFinishing());
        return controller.get();
    }

    private void save(String fileName, String data) throws Exception {
        AbrPlankton.playServices.save(fileName, data, "level 3");
        Intent service = shadowOf(activity).getNextStartedService();
        // Builds the service from the queued intent and runs its command with start id 1; the save
        // happens only here.
        Robolectric.buildService(SavingService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void explicitSignInSucceedsAndPlacesPopups() throws Exception {
        signInExplicitly(Activity.RESULT_OK, true);
        assertEquals(Arrays.asList("OnSignInResult:true"), messages());
        GamesClient games = Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        // After sign-in, Play Games popups are expected at the top centre, drawn over the
        // activity's content view.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, games.getGravityForPopups());
        assertSame(activity.findViewById(android.R.id.content), games.getViewForPopups());
    }

    @Test
    public void cancelledSignInFails() throws Exception {
        signInExplicitly(Activity.RESULT_CANCELED, false);
        assertEquals(Arrays.asList("OnSignInResult:false"), messages());
    }

    @Test
    public void accountThatSignedInBeforeSignsInWithoutChooser() throws Exception {
        AbrPlankton.playServices.signIn();
        TestSupport.waitFor(() -> true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, started).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(transparent).getNextStartedActivityForResult();
        // The chooser grants the account alone, without the saved-games scope.
        shadowOf(transparent).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, PLAYER));
        // Drains the first sign-in's reply so the assertion below sees only the two later ones.
        messages();
        // Clears the first launch of TransparentActivity, so the assertNull below can only catch a
        // launch made by the later sign-ins.
        shadowOf(activity).clearNextStartedActivities();

        AbrPlankton.playServices.signIn();
        AbrPlankton.playServices.signIn();
        assertEquals(Arrays.asList("OnSignInResult:true", "OnSignInResult:true"), messages());
        // Neither later sign-in started an activity, so both succeeded from the kept account
        // without the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedGameLoadsBack() throws Exception {
        signInExplicitly(Activity.RESULT_OK, true);
        messages();
        save("slot-1", "coins=12");
        assertEquals(Arrays.asList("OnSaveResult:true"), messages());
        AbrPlankton.playServices.load("slot-1");
        assertEquals(Arrays.asList("OnLoadResult:coins=12"), messages());
        // A second load gives the same data, so loading does not use up the saved game.
        AbrPlankton.playServices.load("slot-1");
        assertEquals(Arrays.asList("OnLoadResult:coins=12"), messages());
    }

    @Test
    public void withoutSignInNothingIsSavedOrLoaded() throws Exception {
        AbrPlankton.playServices.load("slot-1");
        save("slot-1", "coins=12");
        // Replies keep the order of the calls: the load answers with an empty message, then the
        // save with false.
        assertEquals(Arrays.asList("OnLoadResult:", "OnSaveResult:false"), messages());
    }

    @Test
    public void conflictsResolveToNewestAndGiveUpAfterTenRetries() throws Exception {
        signInExplicitly(Activity.RESULT_OK, true);
        messages();
        long now = System.currentTimeMillis();
        // The planted version is one hour (3,600,000 ms) newer than now. The save still succeeds,
        // and the version it resolved with holds that newer coins=99, not the coins=1 being saved.
        SnapshotsClient.addConflictingVersion(PLAYER, "slot-2", "coins=99".getBytes(), now + 3_600_000);
        save("slot-2", "coins=1");
        assertEquals(Arrays.asList("OnSaveResult:true"), messages());
        List<Snapshot> resolved = SnapshotsClient.resolvedWith;
        assertEquals("coins=99", new String(resolved.get(resolved.size() - 1).getSnapshotContents().readFully()));

        // Twelve conflicts, more than the ten retries named in the test, so the save gives up and
        // reports false.
        for (int i = 0; i < 12; i++) {
            SnapshotsClient.addConflictingVersion(PLAYER, "slot-3", new byte[0], now - i);
        }
        save("slot-3", "coins=2");
        assertEquals(Arrays.asList("OnSaveResult:false"), messages());

        // The conflict is met, then the network drops before it is resolved.
        SnapshotsClient.addConflictingVersion(PLAYER, "slot-4", new byte[0], now);
        AbrPlankton.playServices.save("slot-4", "coins=3", "level 3");
        // Expects onStartCommand to return with the conflict still unresolved. The offline switch
        // below then takes effect before messages() waits for the outcome.
        Robolectric.buildService(SavingService.class).create().get()
                .onStartCommand(shadowOf(activity).getNextStartedService(), 0, 1);
        SnapshotsClient.offline = true;
        try {
            assertEquals(Arrays.asList("OnSaveResult:false"), messages());
        } finally {
            SnapshotsClient.offline = false;
        }
    }
}
