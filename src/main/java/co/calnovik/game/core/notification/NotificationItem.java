package co.calnovik.game.core.notification;

import co.calnovik.game.core.response.NotificationResponse;

/**
 * A kept notification and how often it has been shown.
 */
public class NotificationItem extends NotificationResponse {
    /**
     * Starts at 0 for a new item; updateNotification copies it onto the replacing item.
     */
    private int publishCount;

    public NotificationItem(NotificationResponse response) {
        super(response);
    }

    public int getPublishCount() {
        return publishCount;
    }

    public void setPublishCount(int publishCount) {
        this.publishCount = publishCount;
    }
}
