package co.calnovik.game.core.notification;

import java.io.Serializable;

/**
 * What a notification opens (key) and its id in the status bar; a default one shows nothing.
 */
public class NotificationKey implements Serializable {
    private Key key;
    private boolean isDefault;
    private int id;

    /**
     * APP is the only value, so every non-null key opens the app.
     */
    public enum Key {
        APP
    }

    public Key getKey() {
        return key;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getId() {
        return id;
    }
}
