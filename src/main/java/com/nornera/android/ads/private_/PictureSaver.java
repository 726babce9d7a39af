/*
 * Downloads an image by URL, writes it to the pictures directory, scans it into the media library
 * and posts a notification that opens it. saveImage starts a chain of asynchronous steps, each
 * started from the previous step's success callback: load through the request handler, save with
 * ImageStorage, scan with MediaScanner, then notify. A failure at any step goes to reportError.
 * Both the final success and every error reach the optional callback on the main executor.
 */
package com.nornera.android.ads.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.nornera.android.ads.R;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.NotificationChannelConfig;
import com.nornera.android.core.private_.NotificationChannels;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.TaskRunnable;
import com.nornera.android.core.private_.Tasks;
import com.nornera.android.core.util.MediaScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for saving images to the phone gallery.
 */

public class PictureSaver {

    private final static String LOG_TAG = com.nornera.android.core.log.LogTag.of(PictureSaver.class);

    /**
     * Sets both the compression and the file extension; the name pattern below appends this
     * constant's name, so files end in .PNG.
     */
    private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    /**
     * Quoted parts are literal, so names are IMG_ followed by the date and the time to the second.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'" + imageFormat + "'", Locale.getDefault());

    /**
     * Both methods are called on the main executor; a null callback is allowed and receives
     * nothing.
     */
    public interface SaveCallback {
        void onSaved(String path);

        void onError(AdError error);
    }

    private static void loadAndSave(final Context context, String imageUrl, final SaveCallback callback) {
        AdsServiceLocator.getRequestHandler().loadImage(imageUrl, new com.nornera.android.core.private_.RequestCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                saveToGallery(context, result, callback);
            }

            @Override
            public void onFailure(RequestError e) {
                reportError(callback, e);
            }
        });
    }

    private static void saveToGallery(final Context context, final Bitmap bitmap, final SaveCallback callback) {
        // The name comes from the time the bitmap arrives, not the time saveImage was called.
        final String fileName = fileNameFormat.format(new Date());
        com.nornera.android.core.util.ImageStorage.save(bitmap, Environment.DIRECTORY_PICTURES, fileName, imageFormat, new com.nornera.android.core.util.ImageStorage.Callback() {
            @Override
            public void onSaved(String filePath) {
                scanAndNotify(context, bitmap, filePath, callback);
            }

            @Override
            public void onError(AdError error) {
                reportError(callback, error);
            }
        });
    }

    private static void scanAndNotify(final Context context, final Bitmap bitmap, String filePath, final SaveCallback callback) {
        com.nornera.android.core.util.MediaScanner mediaScanner = new MediaScanner(context, filePath);
        mediaScanner.scan(new MediaScanner.Listener() {
            @Override
            public void onScanned(final String path) {
                // The notification and onSaved run on the main executor, using the path the
                // scanner reports rather than the path ImageStorage returned.
                Tasks.create().on(TaskExecutors.getMainExecutor()).run(new TaskRunnable() {
                    @Override
                    public void run() {
                        showNotification(context, bitmap, path);
                        if (callback != null) {
                            callback.onSaved(path);
                        }
                    }
                }).submit();
            }

            @Override
            public void onFailed() {
                // A scan failure reports a generic error; no notification is shown and onSaved is
                // not called.
                reportError(callback, new AdError("The media scanning has failed."));
            }
        });
    }

    public static boolean hasStoragePermission(Context context) {
        return com.nornera.android.core.util.ImageStorage.hasStoragePermission(context, AdsServiceLocator.getPermissionsManager());
    }

    public static void saveImage(final Context context, String imageUrl, final SaveCallback callback) {
        PictureSaver.loadAndSave(context, imageUrl, callback);
    }

    /**
     * Posts to the main executor, so errors from the request, storage and scanning steps all
     * arrive on the same thread; with a null callback it does nothing.
     */
    static void reportError(final SaveCallback callback, final AdError error) {
        Tasks.create().on(TaskExecutors.getMainExecutor()).run(new TaskRunnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }).submit();
    }

    private static void showNotification(Context context, Bitmap bitmap, String filePath) {
        // The file is exposed as a content URI through the FileProvider whose authority is the
        // package name plus the ads provider suffix; the read-grant flag lets the opened activity
        // read that URI.
        Intent sendIntent = com.nornera.android.core.util.IntentFactory.createImageIntent(context, FileProvider.getUriForFile(context, context.getPackageName() + ".com.nornera.android.ads.provider", new File(filePath)));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The request code is the bitmap's generation id, so each saved bitmap keeps its own
        // pending intent; FLAG_CANCEL_CURRENT only replaces the one for the same bitmap.
        PendingIntent startAppIntent = PendingIntent.getActivity(context, bitmap.getGenerationId(), sendIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel is set up each time a notification is posted, and the builder must use the
        // id this returns.
        String id = NotificationChannels.createChannel(
                context,
                new NotificationChannelConfig.Builder()
                        .setName(R.string.ilm_notification_store_picture)
                        .setDefaultName("Acme Content Loading")
                        .setDescription(R.string.ilm_notification_store_picture_description)
                        .setShowBadge(false)
                        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
                        .build()
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setAutoCancel(true);
        builder.setContentIntent(startAppIntent);
        builder.setContentTitle(context.getString(R.string.ilm_store_image_notification_title));
        builder.setSmallIcon(android.R.drawable.ic_menu_gallery);
        builder.setLargeIcon(bitmap);
        builder.addAction(android.R.drawable.ic_menu_gallery, context.getString(R.string.ilm_store_image_notification_action), startAppIntent);

        // Constructing the style with the builder attaches it, so this must happen before build()
        // for the big picture to appear.
        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPicStyle.bigPicture(bitmap);
        bigPicStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_gallery));
        bigPicStyle.setSummaryText(context.getString(R.string.ilm_store_image_notification_summary));

        Notification notification = builder.build();

        // The tag plus the bitmap's generation id form the notification key, the same number the
        // pending intent uses as its request code.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(LOG_TAG, bitmap.getGenerationId(), notification);
        }
    }
}
