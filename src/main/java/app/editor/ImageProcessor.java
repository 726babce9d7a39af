/*
 * Applies the current photo's edit operations one after another and reports the result through
 * ProcessorCallback. start runs processOperations on a new thread, which turns the EXIF
 * orientation into a rotate operation, sorts the operations by priority into the photo, decodes
 * the photo as large as memory allows, copies its pixels and starts the first step. Each
 * BitmapTask reports to onDone, which advances currentIndex and starts the next step, or to
 * onError, which retries an out-of-memory step at three quarters of the size or falls back to the
 * held bitmap. currentTask, currentIndex and workerThread carry the run's state across these
 * callbacks.
 */
package app.editor;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import app.talletor.BitmapTask;
import app.talletor.MultiTextRenderTask;
import app.talletor.ScaleTask;
import app.talletor.SvgRenderTask;
import app.talletor.TaskListener;
import app.talletor.TalleTorRenderer;

import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.data.cookies.RotateCookie;
import com.ixlevia.photostudio.data.cookies.StickerOperationCookie;
import com.ixlevia.photostudio.utils.IntArrayAllocator;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.data.CropCookie;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.ixlevia.valrivex.data.PreviewCookies;

import model.CookieBundle;

import pip.effect.CropOperation;
import pip.effect.EffectTask;
import pip.effect.PipEffectTask;
import pip.effect.RotateTask;
import pip.effect.WatermarkTask;

import app.core.Lib;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class ImageProcessor implements TaskListener {

    /**
     * onStart comes before any decoding; onPixelsReady receives the final pixel array, whose size
     * is then the photo's width and height; onBitmapReady receives a whole bitmap when the list is
     * empty or the run cannot go on.
     */
    public interface ProcessorCallback {
        void onStart();
        void onBitmapReady(Bitmap resultBitmap);
        void onPixelsReady(int[] pixels);
    }

    /**
     * May be null; each callback method then returns at once, and processOperations still does its
     * work without reporting.
     */
    private final ProcessorCallback callback;
    /**
     * Task of the step now running, released in onDone and in onError before anything else is
     * started.
     */
    private BitmapTask currentTask;
    /**
     * Position in the photo's sorted operations; onDone raises it and onError restarts the step it
     * names.
     */
    private int currentIndex;
    /**
     * Non-null while a run is in progress, which makes start ignore further calls until a final
     * callback clears it.
     */
    private Thread workerThread;

    public ImageProcessor(ProcessorCallback callback) {
        this.callback = callback;
    }

    private static final Comparator<Operation> OPERATION_COMPARATOR =
            (lhs, rhs) -> compareByPriority(lhs, rhs);

    // Higher priority first
    private static int compareByPriority(Operation lhs, Operation rhs) {
        // Arguments are swapped, so a larger priority sorts earlier: priorities 3 and 8 give the
        // order 8, 3.
        return Integer.compare(rhs.getPriority(), lhs.getPriority());
    }

    private void clearWorkerThread() {
        workerThread = null;
    }

    /**
     * Works on a copy of Lib's operations, so the sort does not reorder Lib's own list; the photo
     * receives the sorted copy.
     */
    private void sortOperations() {
        Vector<Operation> vec = new Vector<>();
        Photo currentPhoto = PhotoHolder.getInstance().getPhoto(false);

        Vector<Operation> operations = Lib.getOperations().getAll();
        for (int i = 0; i < operations.size(); i++) {
            vec.addElement(operations.elementAt(i));
        }

        // Collections.sort is stable, so operations of equal priority keep the order they had in
        // Lib's list, including a rotate added just before by applyExifRotation.
        Collections.sort(vec, OPERATION_COMPARATOR);
        currentPhoto.setOperations(vec);
    }

    public static boolean canFitInMemory(int bitmapWidth, int bitmapHeight) {
        // Four bytes per pixel times a 3.6 margin, compared with the large memory class in
        // megabytes. For 2000 by 1500 this is 43,200,000 bytes, below the 268,435,456 allowed by a
        // class of 256.
        int bytes = (int) (4 * bitmapWidth * bitmapHeight * 3.6f);
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(
                "activity");
        int memoryClass = am.getLargeMemoryClass();
        return bytes < memoryClass * 1024 * 1024;
    }

    // Turns the EXIF orientation into an explicit rotate operation
    private void applyExifRotation() {
        // Orientations other than the three rotations, including normal and the flipped ones, add
        // nothing.
        Photo currentPhoto = PhotoHolder.getInstance().getPhoto(false);
        int orient = currentPhoto.getOrientation();
        Vector<Integer> rotations = new Vector<>();

        switch (orient) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotations.addElement(1);
                Lib.getOperations().add(new Operation(8, new RotateCookie(rotations, true)));
                // Resetting the orientation keeps a later run from adding a second rotate for the
                // same photo.
                currentPhoto.resetOrientation();
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotations.addElement(0);
                Lib.getOperations().add(new Operation(8, new RotateCookie(rotations, true)));
                currentPhoto.resetOrientation();
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotations.addElement(10);
                Lib.getOperations().add(new Operation(8, new RotateCookie(rotations, true)));
                currentPhoto.resetOrientation();
                break;
        }
    }

    // Builds the task matching the operation type, or null for an unknown type
    private BitmapTask createOperationTask(Operation op, int[] pixels, TaskListener listener, int w, int h) {
        Photo currentPhoto = PhotoHolder.getInstance().getPhoto(false);
        BitmapTask renderer = null;

        // Each branch casts the cookie to a fixed class, so a cookie of another class throws
        // ClassCastException, which startOperation catches and treats as a skipped step.
        if (op.getType() == 7) {
            int[] dst = (int[]) op.getCookie();
            // The scale task is given null pixels and reads its target width and height from the
            // first two entries of the int array cookie.
            renderer = new ScaleTask(null, currentPhoto, listener, w, h, dst[0], dst[1]);
        } else if (op.getType() == 8) {
            RotateCookie rotateCookie = (RotateCookie) op.getCookie();
            renderer = new RotateTask(pixels, currentPhoto, listener, rotateCookie);
        } else if (op.getType() == 13) {
            PIPEffectCookie pipEffectCookie = null;
            PreviewCookies previewCookies = null;
            // A cookie of any other class leaves both cookies null for the effect task.
            if (op.getCookie() instanceof PIPEffectCookie) {
                pipEffectCookie = (PIPEffectCookie) op.getCookie();
            } else if (op.getCookie() instanceof CookieBundle) {
                CookieBundle cookies = (CookieBundle) op.getCookie();
                pipEffectCookie = cookies.get(PIPEffectCookie.class);
                previewCookies = cookies.get(PreviewCookies.class);
            }
            renderer = new PipEffectTask(pixels, currentPhoto, listener, w, h, pipEffectCookie, previewCookies);
        } else if (op.getType() == 38) {
            renderer = new WatermarkTask(pixels, listener, w, h);
        } else if (op.getType() == 25) {
            StickerOperationCookie cookie = (StickerOperationCookie) op.getCookie();
            renderer = new SvgRenderTask(pixels, listener, w, h, cookie.getSvgCookies());
        } else if (op.getType() == 16) {
            TextCookie textCookie = (TextCookie) op.getCookie();
            renderer = new TalleTorRenderer(pixels, listener, w, h, textCookie);
        } else if (op.getType() == 18) {
            MultiTextCookie textCookie = (MultiTextCookie) op.getCookie();
            renderer = new MultiTextRenderTask(pixels, listener, w, h, textCookie);
        } else if (op.getType() == 9) {
            CropCookie cropCookie = (CropCookie) op.getCookie();
            renderer = new CropOperation(pixels, currentPhoto, listener, w, h, cropCookie);
        } else if (op.getType() == 0) {
            int[] filterParams = (int[]) op.getCookie();
            renderer = new EffectTask(pixels, listener, w, h, filterParams[0]);
        }

        return renderer;
    }

    // Decodes the photo at the largest size that fits in memory, shrinking step by step
    public static Bitmap loadScaledBitmap(Photo currentPhoto) {
        Bitmap bmp = null;
        int w = currentPhoto.getWidth();
        int h = currentPhoto.getHeight();

        // The loop runs only while the requested width is above the held bitmap's width, so it
        // returns null as soon as shrinking reaches that width, and also at once if the photo is
        // no wider than its bitmap.
        while (bmp == null && w > currentPhoto.getBitmap().getWidth()) {
            try {
                if (canFitInMemory(w, h)) {
                    bmp = currentPhoto.decodeScaled(w, h);
                } else {
                    // Each step removes about 100 pixels from the width and scales the height by
                    // the same factor: 4000 by 3000 gives delta 0.975 and then 3900 by 2925.
                    int minSide = 100;
                    float delta = (float) (w - minSide) / (float) w;
                    w = (int) (w * delta);
                    h = (int) (h * delta);
                }
            } catch (OutOfMemoryError e) {
                int minSide = 100;
                float delta = (float) (w - minSide) / (float) w;
                w = (int) (w * delta);
                h = (int) (h * delta);
            } catch (Exception e) {
                // bmp is still null whenever the loop body runs, so any exception other than
                // OutOfMemoryError returns null.
                return bmp;
            }
        }
        return bmp;
    }

    @Override
    public void onError(Throwable error) {
        if (callback == null) return;

        // Only memory errors are retried; any other error releases the task and reports the held
        // bitmap.
        if (error instanceof OutOfMemoryError) {
            Photo photo = PhotoHolder.getInstance().getPhoto(false);
            // The pixels are taken before release so the same step can be rerun on them at the
            // smaller size.
            int[] processedPixels = currentTask.getPixels();

            currentTask.cancel();
            currentTask.release();
            currentTask = null;

            // Three quarters of each side, using integer division: 4000 by 3000 loses 1000 and 750
            // and becomes 3000 by 2250.
            int width = photo.getWidth();
            int height = photo.getHeight();
            int dw = width / 4;
            int dh = height / 4;
            int targetWidth = width - dw;
            int originalWidth = photo.getBitmap().getWidth();

            // Retry the current operation at three quarters of the size
            if (targetWidth > originalWidth) {
                try {
                    // The photo's size is updated only after scaling succeeds; if scaling throws,
                    // the run ends with the held bitmap.
                    ScaleTask.scalePixels(processedPixels, width, height, targetWidth, height - dh);
                    photo.setWidth(targetWidth);
                    photo.setHeight(height - dh);
                } catch (Throwable tr) {
                    clearWorkerThread();
                    callback.onBitmapReady(PhotoHolder.getInstance().getPhoto().getBitmap());
                    return;
                }

                // currentIndex is unchanged here, so the step that ran out of memory is the one
                // started again.
                startStep(photo.getOperations().get(currentIndex), processedPixels,
                        photo.getWidth(), photo.getHeight());
            } else {
                clearWorkerThread();
                callback.onBitmapReady(PhotoHolder.getInstance().getPhoto().getBitmap());
            }
        } else {
            if (currentTask != null) {
                currentTask.release();
                currentTask = null;
            }
            clearWorkerThread();
            callback.onBitmapReady(PhotoHolder.getInstance().getPhoto().getBitmap());
        }

    }

    @Override
    public void onDone(int[] pixels, int width, int height) {
        if (callback == null) return;

        Photo currentPhoto = PhotoHolder.getInstance().getPhoto(false);

        // A step such as a scale or crop can change the size, and the next step is started with
        // the photo's stored size, so the two must match here.
        if (width != currentPhoto.getWidth() || height != currentPhoto.getHeight()) {
            currentPhoto.setWidth(width);
            currentPhoto.setHeight(height);
        }

        List<Operation> operations = currentPhoto.getOperations();

        if (currentTask != null) {
            currentTask.release();
            currentTask = null;
        }

        // When startOperation fails, it calls onDone itself with the unchanged pixels, so this
        // increment also skips a step that could not start.
        if (++currentIndex < operations.size()) {
            startStep(operations.get(currentIndex), pixels,
                    currentPhoto.getWidth(), currentPhoto.getHeight());
        } else {
            clearWorkerThread();
            // workerThread is cleared before the callback so the callback itself may call start
            // for a new run.
            callback.onPixelsReady(pixels);
        }
    }

    /**
     * An unknown type yields a null task, so start throws. That exception, like any failure
     * while creating or starting the task, is caught. The step is then skipped by passing the
     * unchanged pixels to onDone, and the method returns null.
     */
    public BitmapTask startOperation(Operation op, int[] pixels, TaskListener listener, int w, int h) {
        BitmapTask task = null;
        try {
            task = createOperationTask(op, pixels, listener, w, h);
            task.start();
        } catch (Exception e) {
            listener.onDone(pixels, w, h);
        }
        return task;
    }

    /**
     * Starts a step of this run. A step that fails to start has already passed its pixels to
     * onDone, which may have started the next step, so currentTask is kept then.
     */
    private void startStep(Operation op, int[] pixels, int w, int h) {
        BitmapTask task = startOperation(op, pixels, this, w, h);
        if (task != null) {
            currentTask = task;
        }
    }

    public void processOperations() {
        Photo photo = PhotoHolder.getInstance().getPhoto(false);

        // Runs before sortOperations so that the rotate it adds is part of the sorted list.
        applyExifRotation();

        sortOperations();

        // Memory is trimmed before the decode and the large pixel array allocation below.
        IntArrayAllocator.trimMemory();

        // Reset so that onDone counts the steps of this run from the first one.
        currentIndex = 0;
        if (callback != null) {
            callback.onStart();
        }

        List<Operation> operations = photo.getOperations();
        if (operations.isEmpty()) {
            Logger.error(new Exception("Operation list is empty"));
            // Nothing to apply: the picture itself, at the largest size that fits in memory.
            Bitmap full = loadScaledBitmap(photo);
            // If the decode returns null, control falls to the end of the method and the held
            // bitmap is reported instead.
            if (full != null && callback != null) {
                clearWorkerThread();
                callback.onBitmapReady(full);
                return;
            }
        } else {
            Operation firstOp = operations.get(currentIndex);

            Bitmap bmp = null;
            while (true) {
                try {
                    bmp = loadScaledBitmap(photo);

                    // A null decode means no larger size fitted, so the run continues from the
                    // photo's held bitmap at its own size.
                    if (bmp == null) {
                        if (operations.isEmpty()) {
                            Logger.error(new Exception("Operation list is empty(2)"));
                            break;
                        }

                        firstOp = operations.get(currentIndex);

                        if (photo.getBitmap() != null) {
                            photo.getBitmap().recycle();
                        }

                        // Fall back to the photo as held
                        photo = PhotoHolder.getInstance().getPhoto();
                        bmp = photo.getBitmap();
                    }

                    int w = bmp.getWidth();
                    int h = bmp.getHeight();
                    // The photo's size now matches the pixel array the first step gets.
                    photo.setWidth(w);
                    photo.setHeight(h);
                    // A null allocation ends the run with the held bitmap, as do the other breaks
                    // below.
                    int[] pixels = IntArrayAllocator.allocateIntArray(w * h);
                    if (pixels == null) {
                        break;
                    }
                    // Copies every pixel as ARGB ints, row stride w, so the decoded bitmap is no
                    // longer needed once this returns.
                    bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                    startStep(firstOp, pixels, w, h);
                    return;
                } catch (OutOfMemoryError e) {
                    int width = photo.getWidth();
                    int height = photo.getHeight();

                    // Shrink by a quarter and retry, unless that gets down to the bitmap's own width
                    if (width - (width / 4) <= photo.getBitmap().getWidth()) {
                        break;
                    }

                    // Shrinking the stored size makes the next loadScaledBitmap call decode
                    // smaller: 4000 wide with a 1000 wide bitmap retries at 3000.
                    photo.setWidth(width - (width / 4));
                    photo.setHeight(height - (height / 4));
                } catch (Exception e) {
                    if (bmp != null) {
                        Logger.logBoolean("bmp recycled", bmp.isRecycled());
                    }
                    if (photo.getBitmap() != null) {
                        Logger.logBoolean("photo bmp recycled", photo.getBitmap().isRecycled());
                    }
                    Logger.error(new Exception("OperationsProcessor::startFinalProcessing exception: " + e));
                    break;
                } finally {
                    // finally also runs on the return above, so a decoded copy is recycled once
                    // its pixels are read, while the photo's own bitmap is kept for the fallback.
                    if (bmp != null && bmp != photo.getBitmap()) {
                        bmp.recycle();
                    }
                }
            }
        }

        // Reached after a break, or when the list is empty and no scaled bitmap could be decoded.
        if (callback != null) {
            clearWorkerThread();
            Photo resultPhoto = PhotoHolder.getInstance().getPhoto();
            callback.onBitmapReady(resultPhoto.getBitmap());
        }
    }

    public void start() {
        // A second call while a run is going on is ignored rather than queued.
        if (workerThread != null) return;
        workerThread = new Thread(this::processOperations);
        workerThread.start();
    }
}
