/*
 * Drives NotificationManager with notifications built as JSON and checks what Android ends up
 * showing, through Robolectric shadows of the notification, alarm and dialog services. A due push
 * is posted under id 7, taken from its info. A due dialog starts NotificationActivity, whose alert
 * dialog finishes the activity when dismissed. A future push becomes an RTC alarm whose broadcast
 * posts it. Each new manager runs loadCache, and the tests rely on that to carry repeat counts and
 * expiry from one start to the next.
 */
package co.calnovik.game.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import co.calnovik.game.core.TestSupport;
import co.calnovik.game.core.activity.NotificationActivity;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.response.GeneralResponse;

import java.util.Date;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        TestSupport.reset();
    }

    /**
     * Serializes a Date offset from now with the SDK's own Gson, so the format matches what the
     * manager parses; negative offsets lie in the past.
     */
    private static String date(long offsetMillis) {
        return JsonHelper.getGson().toJson(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * pushInfo and dialogInfo share the same info with id 7, which postedTitle looks up. A null
     * expiration leaves the field out.
     */
    private static String notification(String id, String type, long publishOffset, String expiration, int repeatCount, String tag) {
        String info = "{\"key\":\"APP\",\"id\":7,\"tag\":\"" + tag + "\",\"title\":\"Hello\",\"content\":\"World\"}";
        return "{\"notification\":{\"id\":\"" + id + "\",\"typeSet\":[\"" + type + "\"],\"publishDate\":" + date(publishOffset)
                + (expiration == null ? "" : ",\"expirationDate\":" + expiration)
                + ",\"repeatCount\":" + repeatCount + ",\"pushInfo\":" + info + ",\"dialogInfo\":" + info + "}}";
    }

    private static GeneralResponse parse(String json) {
        return JsonHelper.getGson().fromJson(json, GeneralResponse.class);
    }

    private NotificationManager loadedManager() {
        NotificationManager manager = new NotificationManager(app);
        manager.loadCache();
        return manager;
    }

    /**
     * Returns the title of notification 7 from the shadow, or null if nothing has been posted.
     */
    private String postedTitle() {
        Notification posted = shadowOf(notifications).getNotification(7);
        return posted == null ? null : posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void duePushInServerAnswerIsPosted() throws Exception {
        final String answer = notification("n1", "push", -60_000, null, 0, "t");
        final GameServer gameServer = new GameServer("IR");
        server = TestSupport.startSdk(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the play log answer carries the notification; every other path gets
                // GameServer's answer.
                return request.getPath().equals("/api/play/log/new")
                        ? new MockResponse().setBody(answer) : gameServer.dispatch(request);
            }
        });
        // The push arrives in the play log answer during start and is handled in the background,
        // so the test polls.
        TestSupport.waitFor(() -> postedTitle() != null);
        assertEquals("Hello", postedTitle());
        assertEquals("World", shadowOf(notifications).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private AlertDialog showDialog(String tag, String imageUrl) throws Exception {
        // Adds imageUrl to the info by text replacement, so the dialog has an image to load.
        String json = notification("d-" + tag, "dialog", -60_000, null, 0, tag)
                .replace("\"content\":\"World\"", "\"content\":\"World\",\"imageUrl\":\"" + imageUrl + "\"");
        loadedManager().handleResponse(parse(json));
        // Handling a due dialog starts NotificationActivity instead of showing anything directly.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, started).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("World", shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog must finish the activity, which the wait below checks.
        dialog.dismiss();
        TestSupport.waitFor(() -> controller.get().isFinishing());
        return dialog;
    }

    @Test
    public void dueDialogOpensNotificationActivityThatClosesWithIt() throws Exception {
        MockWebServer images = new MockWebServer();
        // A single image body is queued, which the server returns for the first request.
        Buffer png = new Buffer().write(android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        images.enqueue(new MockResponse().setBody(png));
        images.start();
        String url = images.url("/image.png").toString();
        // With tag full the dialog's view is an ImageView; with tag simple it has no custom view.
        assertTrue(shadowOf(showDialog("full", url)).getView() instanceof ImageView);
        // Clears the latest dialog so the second call waits for its own.
        ShadowAlertDialog.reset();
        assertNull(shadowOf(showDialog("simple", url)).getView());
        images.shutdown();
    }

    @Test
    public void futurePushIsScheduledAndPostedWhenAlarmFires() throws Exception {
        loadedManager().handleResponse(parse(notification("f1", "push", 3_600_000, null, 0, "t")));
        assertNull(postedTitle());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger is about an hour from now, allowing a minute of slack for test timing.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 3_600_000) < 60_000);

        // Sends the alarm's saved intent by hand, as the system would when the alarm fires.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        TestSupport.waitFor(() -> postedTitle() != null);
    }

    @Test
    public void repeatableIsShownAgainOnLaterStartsUntilUsedUp() throws Exception {
        // repeatCount 2 allows two showings: one now and one on the next loadCache, with none on
        // the third.
        loadedManager().handleResponse(parse(notification("r1", "push", -60_000, null, 2, "t")));
        assertEquals("Hello", postedTitle());
        // cancelAll clears what was posted, so the next postedTitle reflects only the new start.
        notifications.cancelAll();

        loadedManager();
        assertEquals("Hello", postedTitle());
        notifications.cancelAll();

        loadedManager();
        assertNull(postedTitle());
    }

    @Test
    public void expiredIsNeitherShownNorKept() throws Exception {
        // Published two minutes ago but expired one minute ago. Despite repeatCount 5 it is shown
        // neither now nor on a later load.
        loadedManager().handleResponse(parse(notification("e1", "push", -120_000, date(-60_000), 5, "t")));
        assertNull(postedTitle());
        loadedManager();
        assertNull(postedTitle());
    }
}
