// Stand-in for the location/ads SDK core (outside code, served by no registry): adds a saved file to the
// device's media store through the platform's media scanner.
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
    /** Told once the file is in the media store, or that the scan failed. */
    public interface Listener {
        void onScanned(String path);

        void onFailed();
    }

    private final Context context;
    private final String path;

    public MediaScanner(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void scan(final Listener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                if (uri != null) {
                    listener.onScanned(scannedPath);
                } else {
                    listener.onFailed();
                }
            }
        });
    }
}
