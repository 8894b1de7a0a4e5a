/*
 * Shows the dialog part of the NotificationResponse passed in the "notificationData" extra through
 * AlertDialogHelper, and finishes when that dialog is dismissed. If the extra is missing or has no
 * dialog info, the activity finishes at once.
 */
package co.calnovik.game.core.activity;

import android.app.Activity;
import android.os.Bundle;

import co.calnovik.game.core.helper.notification.AlertDialogHelper;
import co.calnovik.game.core.response.NotificationResponse;

/**
 * Shows the dialog of the notification in its "notificationData" extra, and closes with it.
 */
public class NotificationActivity extends Activity implements AlertDialogHelper.AlertCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationResponse notification =
                (NotificationResponse) getIntent().getSerializableExtra("notificationData");
        if (notification == null || notification.getDialogInfo() == null) {
            finish();
            return;
        }
        // Passing this as the callback ties the activity's life to the dialog, because onDismiss
        // below finishes it.
        new AlertDialogHelper().showDialog(this, notification.getDialogInfo(), this);
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
