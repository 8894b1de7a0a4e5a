package co.calnovik.game.core.analytics.event;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An event for the analytics providers: its name, its type (providers take the types they
 * support) and its values.
 */
public class AnalyticsEvent {
    private final String eventName;
    private final String eventType;
    private final Map<String, Object> values;

    public AnalyticsEvent(String eventName, String eventType, Map<String, Object> values) {
        this.eventName = eventName;
        this.eventType = eventType;
        // A null map becomes an empty one, so toMap and toBundle never see null.
        this.values = values == null ? new HashMap<String, Object>() : values;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Returns a copy, so changes to it don't reach the event. The constructor keeps the map it was
     * given, not a copy.
     */
    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }

    /**
     * Whole numbers as longs, other numbers as doubles, anything else as text.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : toMap().entrySet()) {
            Object value = entry.getValue();
            // Short and Byte fall through to putDouble: a Short 5 becomes 5.0. A null value
            // becomes the text "null".
            if (value instanceof Long || value instanceof Integer) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
