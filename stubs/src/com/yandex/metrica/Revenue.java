// Stand-in for Yandex AppMetrica (its SDK is not served whole here): one purchase's revenue.
package com.yandex.metrica;

import java.util.Currency;

public class Revenue {
    public final double price;
    public final Currency currency;
    public final String productID;

    private Revenue(double price, Currency currency, String productID) {
        this.price = price;
        this.currency = currency;
        this.productID = productID;
    }

    public static Builder newBuilder(double price, Currency currency) {
        return new Builder(price, currency);
    }

    /**
     * Sets only the product ID here; the AppMetrica builder also sets quantity, payload and
     * receipt.
     */
    public static class Builder {
        private final double price;
        private final Currency currency;
        private String productID;

        private Builder(double price, Currency currency) {
            this.price = price;
            this.currency = currency;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Revenue build() {
            return new Revenue(price, currency, productID);
        }
    }
}
