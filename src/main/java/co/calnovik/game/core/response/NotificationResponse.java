/*
 * A server notification that can travel as a Serializable Intent extra, as NotificationActivity
 * reads it. Its push and dialog parts are NotificationTag objects. It has no public constructor,
 * only a protected copy constructor that subclasses such as NotificationItem use to wrap an
 * existing response.
 */
package co.calnovik.game.core.response;

import co.calnovik.game.core.notification.NotificationTag;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * A notification from the server: shown as a push, a dialog or both ("push", "dialog" in typeSet),
 * from publishDate until expirationDate.
 */
public class NotificationResponse implements Serializable {
    private String id;
    private Set<String> typeSet;
    private Date publishDate;
    private Date expirationDate;
    private NotificationTag pushInfo;
    private NotificationTag dialogInfo;
    private int repeatCount;

    /**
     * The copy is shallow: typeSet, both dates and both NotificationTag objects are shared with
     * the original, so changing one in place changes the other.
     */
    protected NotificationResponse(NotificationResponse other) {
        id = other.id;
        typeSet = other.typeSet;
        publishDate = other.publishDate;
        expirationDate = other.expirationDate;
        pushInfo = other.pushInfo;
        dialogInfo = other.dialogInfo;
        repeatCount = other.repeatCount;
    }

    public String getId() {
        return id;
    }

    public Set<String> getTypeSet() {
        return typeSet;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public NotificationTag getPushInfo() {
        return pushInfo;
    }

    public NotificationTag getDialogInfo() {
        return dialogInfo;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
