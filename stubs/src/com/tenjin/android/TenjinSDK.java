// Stand-in for Tenjin attribution (not served here): keeps the keys it connected with.
package com.tenjin.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TenjinSDK {
    public static final List<String> connectedKeys = new CopyOnWriteArrayList<>();
    private final String apiKey;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return new TenjinSDK(apiKey);
    }

    public void connect() {
        connectedKeys.add(apiKey);
    }
}
