/*
 * Picks how an alert dialog is built for a notification tag and hands the new builder and the
 * dismiss callback to ImageHelper, which does the rest.
 */
package co.calnovik.game.core.helper.notification;

import android.app.AlertDialog;
import android.content.Context;

import co.calnovik.game.core.helper.ImageHelper;
import co.calnovik.game.core.helper.Util;
import co.calnovik.game.core.notification.NotificationTag;

public class AlertDialogHelper {
    private ImageHelper imageLoaderHelper = new ImageHelper();
    public void showDialog(final Context context, final NotificationTag notificationTag, final AlertCallback callback) {
        if (notificationTag == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        String tag = notificationTag.getTag();

        // A tag of exactly "simple" takes the simple-dialog path; any other value, including an
        // empty or null tag, goes through loadDialog.
        if (!Util.isEmpty(tag) && tag.equals("simple")) {
            imageLoaderHelper.loadSimpleDialog(notificationTag, alertDialogBuilder, callback);
        } else {
            imageLoaderHelper.loadDialog(notificationTag, alertDialogBuilder, callback);
        }
    }

    public interface AlertCallback {
        void onDismiss();
    }
}
