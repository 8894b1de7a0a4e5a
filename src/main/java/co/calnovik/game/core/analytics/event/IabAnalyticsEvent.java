/*
 * Purchase event of type "IAB" whose values map holds productId, price and currency. The token is
 * kept only in its field, so toMap and toBundle leave it out.
 */
package co.calnovik.game.core.analytics.event;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-app purchase ("IAB"); price in the smallest unit the store reports.
 */
public class IabAnalyticsEvent extends AnalyticsEvent {
    private final String productId;
    private final long price;
    private final String currency;
    private final String token;

    public IabAnalyticsEvent(String eventName, String productId, long price, String currency, String token) {
        // The price is stored as a Long, so AnalyticsEvent.toBundle writes it with putLong; for
        // example, 199 stays 199 and does not become 199.0.
        super(eventName, "IAB", values(productId, price, currency));
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.token = token;
    }

    private static Map<String, Object> values(String productId, long price, String currency) {
        Map<String, Object> values = new HashMap<>();
        values.put("productId", productId);
        values.put("price", price);
        values.put("currency", currency);
        return values;
    }

    public String getProductId() {
        return productId;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getToken() {
        return token;
    }
}
