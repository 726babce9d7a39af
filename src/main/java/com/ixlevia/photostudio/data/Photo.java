/*
 * Models one editable image identified by a file path and/or a content URI. Construction reads
 * only the image bounds, `loadScaled` decodes a working bitmap at a requested size, and
 * `rotateByOrientation` applies the EXIF orientation cached by `readOrientation`.
 * `setBitmap`/`applyBitmap` swap in new pixels and set the modified flag. Each change goes through
 * `notifyBitmapChanged`, which registers this object with `FaceDetectionManager` and starts
 * asynchronous detection; `onFaceDetected` then records eye landmarks, may draw face marks onto
 * the bitmap, and forwards the result to an optional listener. `release` unregisters from
 * detection and gives up the bitmap.
 */
package com.ixlevia.photostudio.data;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.ixlevia.photostudio.utils.BitmapPool;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FaceDetectionManager;
import com.ixlevia.photostudio.utils.FaceDetectionManager.OnFaceDetectedListener;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.photostudio.utils.PhotoPathResolver;
import com.ixlevia.photostudio.utils.SystemUtils;

import app.core.Lib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import app.pack.KeyedInputStream;
import app.pack.KeyStreamCipher;

public class Photo implements OnFaceDetectedListener {

    /**
     * Working bitmap. It is replaced by `loadScaled` and `applyBitmap`, drawn on by
     * `onFaceDetected`, and recycled and cleared by `release`.
     */
    private Bitmap bitmap;

    private final Vector<Operation> operations = new Vector<>();
    /**
     * Current size: starts as the decoded bounds and can then be overridden through `setWidth` and
     * `setHeight`.
     */
    private int height;
    private int width;
    /**
     * Source dimensions from the bounds decode; `decodeScaled` derives its sample size from
     * `originalWidth`.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * EXIF orientation constant; `reset` sets it to 0, and any value other than the 90, 180 and
     * 270 rotations makes `rotateByOrientation` skip rotating.
     */
    private int orientation;
    private String path;
    private String uri;
    /**
     * Set only when `applyBitmap` actually replaces the pixels; cleared by `reset`.
     */
    private boolean modified;

    private OnFaceDetectedListener listener;
    /**
     * Per face index, a pair of left-eye and right-eye positions, with (-1,-1) marking an eye that
     * was not found.
     */
    private SparseArray<Pair<PointF, PointF>> landmarks = new SparseArray<>();
    private SparseArray<Face> faces;

    /**
     * Bounds are read here, so width and height are known right after `create` without decoding
     * any pixels.
     */
    private Photo(String path, String uri) {
        this.path = path;
        this.uri = uri;

        loadImageBounds();
    }

    private void loadImageBounds() {
        // With both path and URI empty, the dimensions keep their current values, which are zero
        // for a new object or after `reset`.
        if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded; if decoding fails, `outWidth` and `outHeight` are set to
            // -1, and those values are stored as is.
            options.inJustDecodeBounds = true;
            decodeWithOptions(path, uri, options);

            width = originalWidth = options.outWidth;
            height = originalHeight = options.outHeight;
        }
    }

    public static Photo create(String path, String uri) {
        return new Photo(path, uri);
    }

    /**
     * Passes a null cipher, so the stream is decoded exactly as stored.
     */
    public static Bitmap decodeWithOptions(String path, String uri, BitmapFactory.Options options) {
        return decodeWithProgress(path, uri, options, null);
    }

    public static Bitmap decodeWithProgress(String path, String uri, BitmapFactory.Options options,
                                            KeyStreamCipher cipher)
    {
        Context context = Lib.getAppContext();
        InputStream in = FileIOTools.openStream(context, path, uri);
        // With a cipher, the decoder reads through a `KeyedInputStream` built over the opened
        // stream.
        InputStream source = cipher != null ? new KeyedInputStream(in, cipher) : in;
        // If the source cannot be opened, this returns null without decoding.
        if (in != null) {
            try {
                return BitmapFactory.decodeStream(source, null, options);
            } finally {
                // The opened stream is closed in `finally`, so it is released even when decoding
                // throws.
                FileIOTools.close(in);
            }
        }
        return null;
    }

    /**
     * The file path is tried first; the URI is checked only when the path is empty or does not
     * decode.
     */
    public static boolean isValidImage(PhotoPath photoPath, ContentResolver cr) {
        if (isValidImagePath(photoPath.getPath())) {
            return true;
        }

        String uri = photoPath.getUri();
        return isValidImageUri(uri, cr);
    }

    public static boolean isValidImagePath(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // A failed bounds decode leaves the dimensions at -1, so both must be positive for the
        // image to count as valid.
        return (options.outWidth > 0) && (options.outHeight > 0);
    }

    public static boolean isValidImageUri(String stringUri, ContentResolver cr) {
        if (TextUtils.isEmpty(stringUri)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            Uri uri = Uri.parse(stringUri);
            // The descriptor is opened read-only; any failure here or below is caught and reported
            // as false.
            parcelFileDescriptor = cr.openFileDescriptor(uri, "r");
            in = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            BitmapFactory.decodeStream(in, null, options);
            return (options.outWidth > 0) && (options.outHeight > 0);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
            return false;
        } finally {
            // Both the stream and the descriptor are closed whatever the outcome.
            FileIOTools.close(in);
            FileIOTools.close(parcelFileDescriptor);
        }
    }

    /**
     * Decodes a new scaled bitmap and replaces the current one with it.
     *
     * @param scaledWidth  width of scaled Bitmap
     * @param scaledHeight height of scaled Bitmap
     * @return scaled Bitmap
     * @throws Exception if the image can't be decoded or scaled
     */
    public Bitmap loadScaled(int scaledWidth, int scaledHeight) throws Exception {
        // The old bitmap goes to the pool before the new decode, so the decode never needs to hold
        // both.
        BitmapPool.recycle(bitmap);
        Bitmap newBitmap = decodeScaled(scaledWidth, scaledHeight);
        BitmapPool.release(newBitmap);
        bitmap = newBitmap;
        return bitmap;
    }

    /**
     * Rotations are done about the center with filtering; 90 and 270 swap the dimensions, so
     * 400x300 becomes 300x400. `setBitmap` then copies the result, which is why the temporary
     * bitmap can be recycled afterwards. Other orientations only re-run face detection on the
     * current bitmap.
     */
    public void rotateByOrientation() {

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270,bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            setBitmap(newBitmap, null);
            newBitmap.recycle();
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90,bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            setBitmap(newBitmap, null);
            newBitmap.recycle();
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
            Matrix matrix = new Matrix();
            matrix.postRotate(180,bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            setBitmap(newBitmap, null);
            newBitmap.recycle();
        } else {
            notifyBitmapChanged();
        }
    }

    public void setHeight(int h) {
        height = h;
    }

    /**
     * Elements are copied into the internal vector, so later changes to the caller's vector do not
     * affect this photo.
     */
    public void setOperations(Vector<Operation> operations) {
        this.operations.clear();
        this.operations.addAll(operations);
    }

    /**
     * Clears all per-image state and re-reads the bounds for the new source; the current bitmap is
     * left in place until it is replaced or released.
     */
    public void reset(String path, String uri) {
        this.path = path;
        this.uri = uri;
        operations.clear();
        orientation = 0;
        modified = false;
        landmarks.clear();
        if (faces != null) faces.clear();
        height = 0;
        width = 0;
        originalHeight = 0;
        originalWidth = 0;
        loadImageBounds();
    }

    public void updatePath(PhotoPath photoPath) {
    }

    public void setWidth(int w) {
        width = w;
    }

    /**
     * Same as `applyBitmap` with notification, so face detection always re-runs.
     */
    public void setBitmap(Bitmap newBitmap, int[] pixels) {
        applyBitmap(newBitmap, pixels, true);
    }

    /**
     * Does nothing when either bitmap is null or both are the same object, so the first bitmap
     * must come from `loadScaled`.
     */
    public void applyBitmap(Bitmap newBitmap, int[] pixels, boolean notify) {
        if (bitmap != null && newBitmap != null && bitmap != newBitmap) {
            // For a mutable bitmap of the same size, the pixels are copied in place, so references
            // to the existing `Bitmap` object see the new content.
            if (bitmap.isMutable() && bitmap.getWidth() == newBitmap.getWidth() && bitmap.getHeight() == newBitmap.getHeight()) {
                // The caller's buffer is reused when large enough; for a 100x50 image it needs
                // 5000 ints, so an array of 4000 is replaced.
                if (pixels == null || pixels.length < newBitmap.getWidth() * newBitmap.getHeight()) {
                    pixels = new int[newBitmap.getWidth() * newBitmap.getHeight()];
                }

                // Marks the target as having alpha so transparent source pixels are kept; the flag
                // is never cleared here.
                if (newBitmap.hasAlpha()) {
                    bitmap.setHasAlpha(true);
                }

                newBitmap.getPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                bitmap.setPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
            } else {
                // Otherwise the bitmap is replaced with a mutable copy in the same config;
                // `newBitmap` itself stays owned by the caller.
                BitmapPool.recycle(bitmap);
                bitmap = newBitmap.copy(newBitmap.getConfig(), true);
                BitmapPool.release(bitmap);
            }
            modified = true;
            if (notify)
                notifyBitmapChanged();
        }
    }

    @Override
    public void onFaceDetected(float scaleX, float scaleY, android.util.SparseArray<Face> faces) {
        this.faces = faces;
        if (faces != null && faces.size() > 0) {

            for (int i = 0; i < faces.size(); i++) {
                PointF leftEye = new PointF(-1,-1);
                PointF rightEye = new PointF(-1,-1);
                for (Landmark landmark : faces.valueAt(i).getLandmarks()) {
                    if (landmark.getType() == Landmark.LEFT_EYE) {
                        leftEye = landmark.getPosition();
                    } else if (landmark.getType() == Landmark.RIGHT_EYE) {
                        rightEye = landmark.getPosition();
                    }
                }
                landmarks.append(i, new Pair<>(leftEye, rightEye));
            }
        }

        // When marks are hidden, the method returns here, before drawing and before forwarding to
        // the listener.
        if (Lib.getAppConfig().hideFaceMarks || Lib.getAppConfig().hideFaceDetection) {
            return;
        }

        if (faces != null && faces.size() > 0) {

            // Drawing needs a mutable bitmap, so an immutable one is first replaced through
            // `BitmapUtils.reloadThroughCache`.
            if (!bitmap.isMutable()) {
                bitmap = BitmapUtils.reloadThroughCache(bitmap, false);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLUE);

            for (int i = 0; i < faces.size(); i++) {

                // Face box: from the face position, extended by the face's width and height.
                canvas.drawRect(new RectF(faces.valueAt(i).getPosition().x, faces.valueAt(i).getPosition().y, faces.valueAt(i).getPosition().x + faces.valueAt(i).getWidth(), faces.valueAt(i).getPosition().y + faces.valueAt(i).getHeight()), paint);
                PointF topMouth = null;
                PointF rightMouth = null;
                PointF bottomMouth = null;
                for (Landmark landmark :  faces.valueAt(i).getLandmarks()) {
                    if (landmark.getType() == Landmark.LEFT_MOUTH) {
                        topMouth = landmark.getPosition();
                    } else if (landmark.getType() == Landmark.BOTTOM_MOUTH) {
                        bottomMouth = landmark.getPosition();
                    } else if (landmark.getType() == Landmark.RIGHT_MOUTH) {
                        rightMouth = landmark.getPosition();
                    }
                }
                // The mouth box is drawn only when all three points were found: x from the
                // LEFT_MOUTH point to RIGHT_MOUTH, and y from the LEFT_MOUTH point down to
                // BOTTOM_MOUTH.
                if (topMouth != null && rightMouth != null && bottomMouth != null) {
                    canvas.drawRect(new RectF(topMouth.x, topMouth.y, rightMouth.x, bottomMouth.y), paint);
                }

                if (landmarks.get(i) != null) {
                    PointF leftEye = landmarks.get(i).first;
                    PointF rightEye = landmarks.get(i).second;

                    // The width is truncated to an int before integer division; a face 155.7 wide
                    // gives 155 / 10 = 15.
                    int halfRadius = (int) faces.valueAt(i).getWidth() / 10;
                    // A coordinate of -1 is the sentinel set in the first loop for an eye that was
                    // not found.
                    if (leftEye.x != -1 && leftEye.y != -1) {
                        canvas.drawCircle(leftEye.x, leftEye.y, halfRadius, paint);
                    }
                    if (rightEye.x != -1 && rightEye.y != -1) {
                        canvas.drawCircle(rightEye.x, rightEye.y, halfRadius, paint);
                    }
                }
            }
        }

        // Forwards the same scale factors and faces unchanged.
        if (listener != null) {
            listener.onFaceDetected(scaleX, scaleY, faces);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap decodeScaled(int scaledWidth, int scaledHeight) throws Exception {
        Bitmap newBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division; for example 4000 / 1000 = 4. The decoder rounds non-powers of two
        // down, so 3000 / 1000 = 3 samples at 2 and yields 1500 pixels wide, which is then scaled
        // to exactly 1000.
        options.inSampleSize = getOriginalWidth() / scaledWidth;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inPreferQualityOverSpeed = true;
        // Mutable output lets later pixel copies and face marks write into the bitmap directly.
        options.inMutable = true;

        Bitmap original = decodeWithOptions(path, uri, options);

        if (original == null) {
            throw new Exception("Can't open file, path: " + path + " " + uri);
        }

        // If the decode already matches the target size, it is returned without an extra scaled
        // copy.
        if (original.getWidth() == scaledWidth && original.getHeight() == scaledHeight) {
            newBitmap = original;
        } else {
            // The decoded original goes to `BitmapPool.release` before scaling and to
            // `BitmapPool.recycle` after it, so only the scaled bitmap is returned.
            BitmapPool.release(original);
            newBitmap = Bitmap.createScaledBitmap(original, scaledWidth, scaledHeight, true);
            BitmapPool.recycle(original);

            if (newBitmap == null) {
                throw new Exception("Can't create scaled bitmap path: " + path + " w = " + scaledWidth + " h = " + scaledHeight);
            }
        }

        return newBitmap;
    }

    /**
     * Registers this photo as a listener and starts detection on the current bitmap; the result
     * arrives in `onFaceDetected`. Nothing happens when there is no bitmap.
     */
    public void notifyBitmapChanged() {
        if (bitmap != null) {
            FaceDetectionManager.getInstance().addListener(this, true);
            FaceDetectionManager.getInstance().detectFacesAsync(bitmap);
        }
    }

    /**
     * Reads the EXIF orientation from the path or URI and caches it for `rotateByOrientation`.
     */
    public int readOrientation() {
        PhotoPath realPath = PhotoPath.create(path, uri);
        orientation =  OrientationUtils.getExifOrientation(realPath);
        return orientation;
    }

    public void resetOrientation() {
        // With NORMAL, `rotateByOrientation` takes its no-rotation branch.
        orientation = ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Unregisters from detection before dropping the bitmap; the recycle and null assignment
     * happen under this object's lock, after which `isBitmapEmpty` reports true.
     */
    public void release() {
        if (faces != null)
            faces.clear();
        FaceDetectionManager.getInstance().removeListener(this);
        synchronized (this) {
            if (bitmap != null) {
                BitmapPool.recycle(bitmap);
                bitmap = null;
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Uses the path first. Otherwise it resolves the URI to a file path and stores it in `path`,
     * so later calls and `getPath` reuse it. If neither works, it logs both values and returns a
     * newly generated name.
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(path)) {
            return SystemUtils.getFileName(path);
        }

        if (!TextUtils.isEmpty(uri)) {
            Context context = Lib.getAppContext();
            String filePath = PhotoPathResolver.getPathFromUri(context, Uri.parse(uri), false);
            if (!TextUtils.isEmpty(filePath)) {
                path = filePath;
                return SystemUtils.getFileName(path);
            }
        }

        Logger.logPair("path", TextUtils.isEmpty(path) ? "empty path; " : path);
        Logger.logPair("uri", TextUtils.isEmpty(uri) ? "empty uri; " : uri);
        Logger.error(new Exception("Photo.getFileName()"));

        // Fallback
        return FileIOTools.getNewFileName();
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * Returns the path to the picture.
     *
     * @return path to the picture
     */
    public String getPath() {
        return path;
    }

    /**
     * @return SystemUtils.getParentPath(path) which doesn't have a file name.
     */
    public String getPathWithoutFileName() {
        // Resolves the same way as `getFileName`, but falls back to the configured save directory.
        if (!TextUtils.isEmpty(path)) {
            return SystemUtils.getParentPath(path);
        }

        if (!TextUtils.isEmpty(uri)) {
            Context context = Lib.getAppContext();
            String filePath = PhotoPathResolver.getPathFromUri(context, Uri.parse(uri), false);
            if (!TextUtils.isEmpty(filePath)) {
                path = filePath;
                return SystemUtils.getParentPath(path);
            }
        }

        Logger.logPair("path", TextUtils.isEmpty(path) ? "empty path; " : path);
        Logger.logPair("uri", TextUtils.isEmpty(uri) ? "empty uri; " : uri);
        Logger.error(new Exception("Photo.getPathWithoutFileName()"));

        // Fallback
        return FileIOTools.getRealPath(Lib.getMessenger().getString("SAVE_FILE_PATH"));
    }

    public int getOrientation() {
        return orientation;
    }

    public Vector<Operation> getOperations() {
        return operations;
    }

    public String getUri() {
        return uri;
    }

    public boolean isBitmapEmpty() {
        // A recycled bitmap also counts as empty.
        return bitmap == null || bitmap.isRecycled();
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isFileExists() {
        // Existence is tested by opening a stream; null means the source could not be opened.
        InputStream in = FileIOTools.openStream(Lib.getAppContext(), path, uri);
        FileIOTools.close(in);
        return in != null;
    }
}
