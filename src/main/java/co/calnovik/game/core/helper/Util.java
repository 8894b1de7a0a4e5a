/*
 * Small static checks: whether text is null or empty, whether a class can be loaded by name, and
 * the application's manifest meta-data.
 */
package co.calnovik.game.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * The application's manifest meta-data; an empty bundle when it has none.
     */
    public static Bundle getMetaDataBundle(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e("Util", "Failed to load meta-data", e);
        }
        // This is reached both when the package lookup fails and when the app declares no
        // meta-data, so callers can iterate the result without a null check.
        return new Bundle();
    }
}
