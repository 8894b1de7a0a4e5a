package co.calnovik.game.core.notification;

/**
 * The visible part of a notification; tag "simple" picks the simple dialog.
 */
public class NotificationTag extends NotificationKey {
    /**
     * Inherits key, isDefault and id from NotificationKey, so one object carries both parts.
     */
    private String tag;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * Stays false when the data leaves it out.
     */
    private boolean autoCancelOnPress;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getAutoCancelOnPress() {
        return autoCancelOnPress;
    }
}
