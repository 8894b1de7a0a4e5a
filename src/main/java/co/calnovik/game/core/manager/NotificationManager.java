/*
 * Receives notifications from server responses and shows them as a push notification, a dialog
 * activity, or both. It keeps a store of seen ids and repeatable items, saved as JSON in shared
 * preferences. loadCache must run before handleResponse, because handleResponse uses the store
 * that loadCache creates. loadCache also drops invalid or used-up items and shows at most one
 * stored item that is due. handleResponse checks each notification id: a new one is validated,
 * then either scheduled (publish date in the future) or shown now and kept if it can repeat; a
 * known one updates its stored item. Every path ends with saveCache, and all times come from
 * TimeManager's server-adjusted clock.
 */
package co.calnovik.game.core.manager;

import android.content.Context;
import android.content.Intent;

import co.calnovik.game.core.activity.NotificationActivity;
import co.calnovik.game.core.helper.JsonHelper;
import co.calnovik.game.core.helper.SharedPrefHelper;
import co.calnovik.game.core.helper.notification.PushHelper;
import co.calnovik.game.core.notification.NotificationItem;
import co.calnovik.game.core.notification.NotificationStore;
import co.calnovik.game.core.response.GeneralResponse;
import co.calnovik.game.core.response.NotificationResponse;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotificationManager {

    /**
     * Null until loadCache runs; saveCache creates an empty store if it is still null.
     */
    private NotificationStore notificationCache;
    private Context context;
    private TimeManager timeManager;
    private PushHelper pushHelper;
    private SharedPrefHelper sharedPrefHelper;

    public NotificationManager(Context context) {
        this.context = context;
        this.pushHelper = new PushHelper();
        this.timeManager = TimeManager.getInstance();
        this.sharedPrefHelper = SharedPrefHelper.getInstance();
    }

    private void processCache() {
        // remove non repeatables and invalids
        List<NotificationItem> storedNotificationList = notificationCache.getSavedItems();

        if (storedNotificationList == null || storedNotificationList.isEmpty()) {
            return;
        }

        // Iterator.remove allows removal during the scan; calling remove on the list inside a
        // for-each loop would throw ConcurrentModificationException.
        Iterator<NotificationItem> iterator = storedNotificationList.iterator();

        while (iterator.hasNext()) {
            NotificationItem item = iterator.next();
            // A NotificationItem is passed where a NotificationResponse is expected, so the same
            // validity and display checks used by handleResponse apply to stored items.
            if (!isValid(item) || !isRepeatable(item)) {
                iterator.remove();
            }
        }

        if (!storedNotificationList.isEmpty()) {
            for (NotificationItem notification : storedNotificationList) {
                // Only the first due item in list order is shown on each load, and its publish
                // count goes up by one. For example, with items due at 9:00 and 10:00 and the
                // clock at 11:00, only the 9:00 item is shown; the other waits for a later load.
                if (notification.getPublishDate().before(timeManager.getCurrentDate())) {
                    showNotification(notification);
                    notification.setPublishCount(notification.getPublishCount() + 1);
                    break;
                }
            }
        }

        // Saves even when nothing was shown, so the pruning above is kept.
        saveCache();
    }

    private boolean isRepeatable(NotificationItem notification) {
        // A negative repeat count means no limit. Otherwise an item is kept while its publish
        // count is below repeatCount: with repeatCount 3, counts 0, 1 and 2 are kept and 3 is
        // dropped. A repeatCount of 0 is never repeatable.
        return notification.getRepeatCount() < 0 || notification.getPublishCount() < notification.getRepeatCount();
    }

    private boolean hasDialog(NotificationResponse notification) {
        // Listing the type is not enough; the matching payload must also be present.
        return notification.getTypeSet().contains("dialog") && notification.getDialogInfo() != null;
    }

    private boolean hasPush(NotificationResponse notification) {
        return notification.getTypeSet().contains("push") && notification.getPushInfo() != null;
    }

    private String loadCacheJson() {
        // Null when nothing has been saved yet; loadCache treats that as an empty store.
        return sharedPrefHelper.getStringPreference(context, "notificationCache");
    }

    /**
     * The expiration date is optional and null means it never expires. An expiration equal to the
     * current time is not "before" it, so the notification is still valid.
     */
    private boolean isValid(NotificationResponse notification) {
        // notification without a supported type
        if (notification.getTypeSet() == null || notification.getTypeSet().isEmpty()) {
            return false;
        }

        // notification without a publish date
        if (notification.getPublishDate() == null) {
            return false;
        }

        // expired notification
        if (notification.getExpirationDate() != null
                && notification.getExpirationDate().before(timeManager.getCurrentDate())) {
            return false;
        }

        return true;
    }

    private void saveCache() {
        // Covers a save that happens before loadCache has created the store.
        if (notificationCache == null) {
            notificationCache = new NotificationStore();
        }
        sharedPrefHelper.setStringPreference(
                context, "notificationCache",
                JsonHelper.getGson().toJson(notificationCache));
    }

    private void showNotification(NotificationResponse notification) {
        // The two checks are independent, so a notification with both types produces a push and a
        // dialog.
        if (hasPush(notification)) {
            pushHelper.makeAndPublishNotification(context, notification);
        }

        if (hasDialog(notification)) {
            Intent intent = new Intent(context, NotificationActivity.class);
            // The context may be the application's, which can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Intent.putExtra accepts an object only through its Serializable or Parcelable
            // overloads, so the notification must be one of these.
            intent.putExtra("notificationData", notification);
            context.startActivity(intent);
        }
    }

    private void scheduleNotification(NotificationResponse notification) {
        // Only push notifications are handed to PushHelper for later delivery; a dialog-only
        // notification is just added to the store.
        notificationCache.addNotification(notification);

        if (hasPush(notification)) {
            pushHelper.scheduleNotification(context, notification);
        }
    }

    private boolean isScheduled(NotificationResponse notification) {
        Date publishDate = notification.getPublishDate();
        // A publish date equal to now does not count as scheduled, so that notification is shown
        // at once.
        return publishDate != null && publishDate.after(timeManager.getCurrentDate());
    }

    public void handleResponse(GeneralResponse data) {
        if (data == null) {
            return;
        }

        NotificationResponse notification = data.getNotification();
        if (notification == null) {
            return;
        }

        String notificationId = notification.getId();
        // Set.add returns false for an id already seen, which is how duplicates are detected. The
        // id is recorded even if the notification is invalid, so a later copy with the same id
        // goes to the update branch and, having no stored item, is ignored.
        if (notificationCache.getIdSet().add(notificationId)) {
            // new notification
            if (isValid(notification)) {
                if (isScheduled(notification)) {
                    scheduleNotification(notification);
                } else {
                    showNotification(notification);
                    NotificationItem item = new NotificationItem(notification);
                    // The count starts at 1 because the notification was just shown. With
                    // repeatCount 1 the item is therefore not kept.
                    item.setPublishCount(1);
                    if (isRepeatable(item)) {
                        notificationCache.getSavedItems().add(item);
                    }
                }
            }
        } else {
            // older notification
            NotificationItem item = notificationCache.findById(notificationId);
            // A known id with no stored item, such as a one-time or invalid notification, is
            // ignored.
            if (item != null) {
                // update notification
                notificationCache.updateNotification(notificationId, notification);
            }
        }

        saveCache();
    }

    void loadCache() {
        String json = loadCacheJson();
        if (json == null) {
            notificationCache = new NotificationStore();
        } else {
            notificationCache = JsonHelper.getGson().fromJson(json, NotificationStore.class);
        }
        // Pruning and the display of a due item happen on every load.
        processCache();
    }
}
