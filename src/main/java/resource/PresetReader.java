/*
 * Loads one asset preset into an Operation. readOperation reads the whole asset into memory,
 * rebuilds a Parcel from those bytes, and reads the int type first and the Parcelable cookie
 * second. The reader keeps only the asset manager and the path, so each call opens the asset
 * again.
 */
package resource;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.utils.FileIOTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One preset file: a marshalled Parcel holding the operation type (int) followed by its cookie
 * (Parcelable).
 */
public class PresetReader {
    private final AssetManager assets;
    private final String path;

    public PresetReader(AssetManager assets, String path) {
        this.assets = assets;
        this.path = path;
    }

    /**
     * Throws IllegalStateException when the preset cannot be read.
     */
    public Operation readOperation() {
        InputStream in = null;
        Parcel parcel = Parcel.obtain();
        try {
            in = assets.open(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // any field is read.
            parcel.setDataPosition(0);
            int type = parcel.readInt();
            Parcelable cookie = parcel.readParcelable(PresetReader.class.getClassLoader());
            return new Operation(type, cookie);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read preset " + path, e);
        } finally {
            // The parcel is recycled on every path, including the IOException path, which reaches
            // the caller as an IllegalStateException.
            parcel.recycle();
            FileIOTools.close(in);
        }
    }
}
