// Stand-in for Metrix analytics (not served here): keeps the attributes, events and revenues sent.
package ir.metrix.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetrixClient {
    public final MetrixConfig config;
    public final Map<String, String> userAttributes = new HashMap<>();
    /** Events as {name, attributes, metrics}; revenues as {name, amount, currency or null, orderId}. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();
    public final List<Object[]> revenues = new CopyOnWriteArrayList<>();

    MetrixClient(MetrixConfig config) {
        this.config = config;
    }

    public void addUserAttributes(Map<String, String> attributes) {
        userAttributes.putAll(attributes);
    }

    public void newEvent(String name, Map<String, String> attributes, Map<String, Double> metrics) {
        events.add(new Object[]{name, attributes, metrics});
    }

    public void newRevenue(String name, double amount, MetrixCurrency currency, String orderId) {
        revenues.add(new Object[]{name, amount, currency, orderId});
    }

    public void newRevenue(String name, double amount, String orderId) {
        newRevenue(name, amount, null, orderId);
    }
}
