package co.calnovik.game.core.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import co.calnovik.game.core.helper.notification.AlertDialogHelper.AlertCallback;
import co.calnovik.game.core.notification.NotificationTag;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads notification images and builds the notification dialogs.
 */
public class ImageHelper {
    private static final String TAG = "ImageHelper";

    /**
     * Blocks while downloading; null when the image can't be fetched or decoded.
     */
    public Bitmap getBitmapFromUrl(String url) {
        // Does network I/O. On the main thread Android throws NetworkOnMainThreadException, which
        // ends in the catch below. The stream is closed either way.
        try (InputStream stream = new URL(url).openStream()) {
            // decodeStream returns null for data it can't decode.
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to load image: " + url, e);
            return null;
        }
    }

    /**
     * Title, content and an OK button; the callback hears when the dialog is dismissed.
     */
    public void loadSimpleDialog(NotificationTag tag, AlertDialog.Builder builder, final AlertCallback callback) {
        builder.setTitle(tag.getTitle())
                .setMessage(tag.getContent())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The callback may be null. The dialog then just closes.
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * The simple dialog with the tag's image above its text; the image is fetched off the main
     * thread first.
     */
    public void loadDialog(final NotificationTag tag, final AlertDialog.Builder builder, final AlertCallback callback) {
        // With no image URL the dialog is shown right away on the calling thread.
        if (Util.isEmpty(tag.getImageUrl())) {
            loadSimpleDialog(tag, builder, callback);
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmapFromUrl(tag.getImageUrl());
                // The builder is used and the dialog shown on the main thread, as views require.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An image that fails to load leaves the dialog without one, and the
                        // dialog still shows.
                        if (bitmap != null) {
                            ImageView imageView = new ImageView(builder.getContext());
                            imageView.setImageBitmap(bitmap);
                            builder.setView(imageView);
                        }
                        loadSimpleDialog(tag, builder, callback);
                    }
                });
            }
        });
    }
}
