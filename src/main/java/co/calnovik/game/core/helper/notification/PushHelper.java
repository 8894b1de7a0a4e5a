/*
 * Builds and posts status-bar notifications from server notification data, either at once or at a
 * time set with AlarmManager. scheduleNotification stores a NotificationResponse as an intent
 * extra and sets an alarm whose broadcast comes back to this same receiver class. onReceive then
 * reads that extra and passes its push info to makeNotification, which creates the channel, fills
 * a NotificationCompat builder and publishes the result. Publishing always calls notify on the
 * main thread, posting there when called from another thread.
 */
package co.calnovik.game.core.helper.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import co.calnovik.game.core.helper.ImageHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.notification.NotificationKey;
import co.calnovik.game.core.notification.NotificationTag;
import co.calnovik.game.core.response.NotificationResponse;

import java.io.Serializable;

public class PushHelper extends BroadcastReceiver {
    /**
     * Every notification is built on this channel id, so it must match the id given to the channel
     * that createNotificationChannel registers.
     */
    private final static String CHANNEL_ID = "FenteNexNotificationChannel";
    private static final String TAG = "PushHelper";

    private ImageHelper imageLoaderHelper = new ImageHelper();

    private void createNotificationChannel(Context context) {
        // Channels exist only from Android 8.0 (API 26), so nothing is created on older versions.
        // Registering a channel whose id already exists does not add a second one, so this can run
        // before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "FenteNexChannel";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private PendingIntent makeLaunchAppNotificationIntent(Context context) {
        // Null when the package has no launch activity; the notification is then posted without a
        // tap action.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        // NEW_TASK together with CLEAR_TASK clears any existing task of the app, so a tap starts
        // it fresh from the launch activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    public void makeAndPublishNotification(Context context, NotificationResponse notificationResponse) {
        NotificationKey pushInfo = notificationResponse.getPushInfo();
        makeNotification(context, pushInfo, new PushCallback() {
        });
    }

    public void makeNotification(Context context, NotificationKey pushInfo, PushHelper.PushCallback callback) {
        if (pushInfo == null) {
            return;
        }
        createNotificationChannel(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon);
        PendingIntent notifyPendingIntent = null;
        // Only the APP key sets content and a tap intent; any other key leaves just the small
        // icon, and that notification is still published unless the info is a default one.
        switch (pushInfo.getKey()) {
            case APP:
                // A default entry gets no title or text, and the check at the end skips publishing
                // it.
                if (!pushInfo.isDefault()) {
                    // Relies on every non-default APP entry being a NotificationTag; any other
                    // type throws ClassCastException here.
                    NotificationTag notificationTag = (NotificationTag) pushInfo;
                    mBuilder.setContentText(notificationTag.getContent())
                            .setContentTitle(notificationTag.getTitle())
                            .setAutoCancel(notificationTag.getAutoCancelOnPress())
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                    if (!Util.isEmpty(notificationTag.getImageUrl())) {
                        // A null bitmap leaves the notification without a large icon rather than
                        // failing.
                        Bitmap imageBitmap = imageLoaderHelper.getBitmapFromUrl(notificationTag.getImageUrl());
                        if (imageBitmap != null) {
                            mBuilder.setLargeIcon(imageBitmap);
                        }
                    }
                }
                notifyPendingIntent = makeLaunchAppNotificationIntent(context);
                break;
        }
        if (notifyPendingIntent != null) {
            mBuilder.setContentIntent(notifyPendingIntent);
        }
        if (!pushInfo.isDefault()) {
            // The push info id is the notification id, so a later notification with the same id
            // replaces this one in the status bar.
            publishNotification(context, pushInfo.getId(), mBuilder.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The key must match the one used by scheduleNotification; extras of any other type are
        // ignored.
        Serializable extra = intent.getSerializableExtra("notificationData");
        if (extra == null) {
            return;
        }
        if (extra instanceof NotificationResponse) {
            makeAndPublishNotification(context, (NotificationResponse) extra);
        }
    }

    /**
     * Puts the notification into the status bar
     */
    public void publishNotification(final Context context, final int id, final Notification notification) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Compares the current thread to the main looper's thread; when called from elsewhere,
        // notify is posted and runs after this method returns.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            notificationManager.notify(id, notification);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(id, notification);
                }
            });
        }
    }

    public void scheduleNotification(Context context, NotificationResponse response) {

        //build alert broadcast intent
        Intent intent = new Intent(context, getClass());
        // onReceive reads this back under the same key with getSerializableExtra.
        intent.putExtra("notificationData", response);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every scheduled notification the same
        // PendingIntent, so a new call overwrites the stored extra, and AlarmManager.set with a
        // matching intent replaces the earlier alarm; only the latest schedule fires.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //alarm service to send alert broadcasts
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        // RTC uses wall-clock milliseconds and does not wake the device; a publish date already in
        // the past fires at once.
        alarmMgr.set(AlarmManager.RTC, response.getPublishDate().getTime(), alarmIntent);
    }

    public interface PushCallback {

    }
}
