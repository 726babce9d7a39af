// Stand-in for the location/ads SDK core (outside code, served by no registry): saves a picture into one of the
// device's shared picture folders, on the SDK's background thread.
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.AdError;
import com.nornera.android.core.private_.TaskExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageStorage {
    /** Told where the picture went, or why it could not be saved. */
    public interface Callback {
        void onSaved(String filePath);

        void onError(AdError error);
    }

    private ImageStorage() {
    }

    public static void save(final Bitmap bitmap, final String directoryType, final String fileName,
                            final Bitmap.CompressFormat format, final Callback callback) {
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File directory = Environment.getExternalStoragePublicDirectory(directoryType);
                File file = new File(directory, fileName);
                try {
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("Can't make " + directory);
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        if (!bitmap.compress(format, 100, out)) {
                            throw new IOException("The picture could not be encoded");
                        }
                    }
                    callback.onSaved(file.getAbsolutePath());
                } catch (IOException e) {
                    callback.onError(new AdError("The picture could not be saved", e));
                }
            }
        });
    }

    /** Shared folders take writes without a permission from Android 10 on. */
    public static boolean hasStoragePermission(Context context, PermissionsManager permissionsManager) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Validator.isPermissionEnabled(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
