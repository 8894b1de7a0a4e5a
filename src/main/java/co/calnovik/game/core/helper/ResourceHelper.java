package co.calnovik.game.core.helper;

import android.content.Context;

public class ResourceHelper {

    /**
     * The app's string resource of this name, or null when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string has this name, and that maps to null.
        return id == 0 ? null : context.getResources().getString(id);
    }
}
