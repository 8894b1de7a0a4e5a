// Stand-in for the advertising-id service of Google Play services (a device service): one id per
// device, kept in its secure settings under "advertising_id", where a run can set it.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Works on the main thread here; the real call throws there.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, "advertising_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.Secure.putString(resolver, "advertising_id", id);
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
