package com.ixlevia.clipstudio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;

import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clip items as a caller hands them to the clip screens: parcels of media files made at run time
 * (Robolectric has no encoder: the media is a silent WAV and a PNG).
 */
public final class ClipItems {
    private ClipItems() {
    }

    /**
     * A silent 8 kHz mu-law WAV of the given length: no decoder takes it here, so ExoPlayer plays
     * its time line on its own clock, as it does a video it cannot decode.
     */
    public static File wav(File dir, String name, int durationMs) throws IOException {
        int samples = 8 * durationMs;
        File file = new File(dir, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 7));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            byte[] silence = new byte[samples];
            java.util.Arrays.fill(silence, (byte) 0xFF);
            out.write(silence);
        }
        return file;
    }

    public static File png(File dir, String name, int color) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** ClipItem's own fields, in its writeToParcel order. */
    private static Parcel item(int id, File file, long durationMs) {
        Parcel p = Parcel.obtain();
        p.writeInt(id);
        p.writeInt(-1);
        p.writeInt(0);
        p.writeInt(-1);
        p.writeParcelable(Uri.fromFile(file), 0);
        p.writeString(file.getPath());
        p.writeInt(640);
        p.writeInt(480);
        p.writeLong(durationMs);
        p.writeInt(0);
        p.writeByte((byte) 0);
        p.writeString(file.getName());
        return p;
    }

    public static ClipVideoItem video(int id, File file, long durationMs) {
        Parcel p = item(id, file, durationMs);
        p.writeInt(0);
        p.writeParcelable(null, 0);
        p.writeString(null);
        return read(p, ClipVideoItem.CREATOR);
    }

    /** A photo item with an edit cookie that holds no crop. */
    public static ClipImageItem image(int id, File file, long durationMs) {
        Parcel p = item(id, file, durationMs);
        p.writeString("com.ixlevia.clipstudio.data.ClipImageEditCookie");
        p.writeInt(id);
        for (int i = 0; i < 4; i++) p.writeParcelable(null, 0);
        p.writeInt(0);
        p.writeParcelable(null, 0);
        p.writeParcelable(null, 0);
        return read(p, ClipImageItem.CREATOR);
    }

    private static <T extends ClipItem> T read(Parcel p, android.os.Parcelable.Creator<T> creator) {
        p.setDataPosition(0);
        T item = creator.createFromParcel(p);
        p.recycle();
        return item;
    }
}
