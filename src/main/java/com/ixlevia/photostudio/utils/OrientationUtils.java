/*
 * Reads the EXIF orientation of a photo, first through its content URI and then through its file
 * path, and turns the code into a rotation in degrees, a mirror flag and a rotation matrix. A code
 * of 0 means nothing could be read; like code 1, it leads to no rotation.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlevia.photostudio.data.PhotoPath;

import java.io.InputStream;

import app.core.Lib;
import androidx.exifinterface.media.ExifInterface;
import app.texture.RotationInfo;

public class OrientationUtils {
    /**
     * Gives -90 for codes 7 and 8, 180 for codes 3 and 4, 90 for codes 5 and 6, and 0 otherwise.
     * The mirroring in codes 2, 4, 5 and 7 is not reported here, only by getOrientationInfo.
     */
    public static int getRotationDegrees(PhotoPath photoPath) {
        if (photoPath == null || photoPath.isEmpty()) {
            return 0;
        }

        int orientation = getExifOrientation(photoPath);
        switch (orientation) {
            case 8:
            case 7:
                return -90;
            case 3:
            case 4:
                return 180;
            case 5:
            case 6:
                return 90;
        }

        return 0;
    }

    public static int readExifOrientation(Uri uri) {
        // Stays 1 when the stream comes back null or the tag is missing; only an exception yields
        // 0.
        int orientation = 1;

        InputStream is = null;
        try {
            is = Lib.getAppContext().getContentResolver().openInputStream(uri);
            
            if (is != null) {
                ExifInterface exif = new ExifInterface(is);
                orientation = exif.getAttributeInt("Orientation", 1);
            }
        } catch (Exception e) {
            // 0 marks an orientation that could not be read
            orientation = 0;
        } finally {
            // Closes the stream on every path, including the failing one.
            FileIOTools.close(is);
        }

        return orientation;
    }

    public static int getExifOrientation(PhotoPath photoPath) {
        int orientation = 0;
        if (photoPath.isEmpty()) {
            return orientation;
        }

        String scheme = photoPath.getUri();
        String filePath = photoPath.getPath();

        if (!TextUtils.isEmpty(scheme)) {
            orientation = readExifOrientation(Uri.parse(scheme));
        }

        // The file path is tried only when the URI is missing or could not be read. A URI that
        // reads successfully, even as code 1, is final.
        if (orientation == 0 && !TextUtils.isEmpty(filePath)) {
            orientation = readOrientationFromFile(filePath);
        }

        return orientation;
    }
    
    @Deprecated
    public static int readOrientationFromFile(String filename) {
        // Returns the tag value, or 1 if the tag is absent. Returns 0 if ExifInterface throws.
        int orientation = 1;
        // The suffix test is case sensitive, so ".PNG" files are still read through ExifInterface.
        if (filename.endsWith(".png")){
            orientation = 1;
        } else {
            try {
                ExifInterface exif = new ExifInterface(filename);
                orientation = exif.getAttributeInt("Orientation", 1);
            } catch (Exception e) {
                orientation = 0;
            }
        }
        return orientation;
    }

    public static RotationInfo getOrientationInfo(PhotoPath photoPath) {
        Matrix matrix = new Matrix();

        int degrees = 0;
        boolean mirror = false;
        int orientation = getExifOrientation(photoPath);
        // EXIF orientation codes
        switch (orientation) {
            // Unknown codes fall through together with 0 and 1 to no rotation and no mirroring.
            default:
            case 0:
            case 1:
                degrees = 0;
                mirror = false;
                break;
            case 6: // rotate 90
                degrees = 90;
                mirror = false;
                break;
            case 3: // rotate 180
                degrees = 180;
                mirror = false;
                break;
            case 8: // rotate 270
                degrees = -90;
                mirror = false;
                break;
            case 2: // flip horizontal
                degrees = 0;
                mirror = true;
                break;
            case 5: // transpose
                degrees = 90;
                mirror = true;
                break;
            case 4: // flip vertical
                degrees = 180;
                mirror = true;
                break;
            case 7: // transverse
                degrees = -90;
                mirror = true;
                break;
        }

        // The matrix carries only the rotation, and mirroring is returned as a separate flag. For
        // code 5, for example, the matrix rotates by 90 degrees and mirror is true.
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }

        return new RotationInfo(matrix, degrees, mirror);
    }
}
