package co.calnovik.game.core.notification;

import co.calnovik.game.core.response.NotificationResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ids of every notification seen, and the ones kept to be shown (again).
 */
public class NotificationStore {
    private List<NotificationItem> savedItems = new ArrayList<>();
    /**
     * Can hold ids with no kept item; nothing in this class adds to it, only callers through
     * getIdSet.
     */
    private Set<String> idSet = new HashSet<>();

    public List<NotificationItem> getSavedItems() {
        return savedItems;
    }

    public Set<String> getIdSet() {
        return idSet;
    }

    public void addNotification(NotificationResponse notification) {
        // No duplicate check: the same id added twice keeps two items, and findById returns the
        // first.
        savedItems.add(new NotificationItem(notification));
    }

    public NotificationItem findById(String id) {
        for (NotificationItem item : savedItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the kept item's content with the new one, keeping its publish count.
     */
    public void updateNotification(String id, NotificationResponse notification) {
        NotificationItem oldItem = findById(id);
        NotificationItem newItem = new NotificationItem(notification);
        newItem.setPublishCount(oldItem.getPublishCount());
        // The new item takes the old one's position, so the list keeps its order of adding.
        savedItems.set(savedItems.indexOf(oldItem), newItem);
    }
}
