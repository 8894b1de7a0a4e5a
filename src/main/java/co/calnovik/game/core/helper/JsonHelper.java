package co.calnovik.game.core.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson for the SDK's JSON. Dates are written as ISO 8601 with milliseconds; any ISO 8601
 * date is read.
 */
public class JsonHelper {
    /**
     * Gson instances are thread-safe, so all callers share this one. Z writes the zone as an
     * offset such as +0100.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    public static Gson getGson() {
        return gson;
    }
}
