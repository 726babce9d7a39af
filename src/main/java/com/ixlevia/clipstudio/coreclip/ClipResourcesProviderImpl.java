/*
 * Produces timeline thumbnails and preview frames for the items of a ClipModel and hands them to a
 * listener or a callback. Item thumb requests go through requestThumb, which samples evenly spaced
 * frames from a video with MediaMetadataRetriever or decodes a single image. Preview requests go
 * through requestTargetPreview, which maps a timeline time to an item and loads one small or
 * screen-sized frame. Loading runs on the RxJava io scheduler and results arrive on the Android
 * main thread. Decoded bitmaps go into the shared BitmapLruCache under an "m_" key for 320 px
 * thumbs or an "l_" key for screen-sized ones, and later requests read that cache before decoding.
 */
package com.ixlevia.clipstudio.coreclip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.load.engine.Resource;
import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.CropVideoCookie;
import com.ixlevia.clipstudio.data.RotateVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import app.bitmapcache.BitmapLruCache;
import app.bitmapcache.BitmapResource;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;


class ClipResourcesProviderImpl implements ClipProvider {

    /**
     * Cache shared by every load path; the keys built by makeKey and makeLargeKey decide whether a
     * request can skip decoding.
     */
    private final BitmapLruCache cache;
    private final ClipModel clip;

    /**
     * Decoding and frame extraction run on io threads, and results are observed on the main
     * thread, so the listener and the callback are invoked there.
     */
    private final Scheduler subscribeScheduler = Schedulers.io();
    private final Scheduler observeScheduler = AndroidSchedulers.mainThread();

    /**
     * Receives preview frames from requestTargetPreview; while it is null, loaded previews are
     * cached but not delivered.
     */
    private ClipProvider.Callback callback;
    /**
     * Receives thumb lists from requestThumb; finishVideoThumbs and deliverImage call it without a
     * null check, so it must be set before thumbs arrive.
     */
    private ClipProvider.Listener listener;

    /**
     * Only the preview path keeps its subscription here, so a new preview request cancels the
     * pending one; item thumb requests are not tracked.
     */
    private Disposable disposable;

    ClipResourcesProviderImpl(ClipModel clip, BitmapLruCache cache) {
        this.clip = clip;
        this.cache = cache;
    }

    /**
     * Loads the thumb of the given clip item at the given time and passes it to the callback.
     * A request that is still pending is disposed first.
     */
    private void subscribeThumb(int index, ClipItem clipItem, long timeSeconds, boolean small) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Converts the timeline time into a position in the untrimmed source: item offset 4000,
        // trim start 1000 and time 5500 give 1000 + 5500 - 4000 = 2500.
        final long nonTrimmedStart = clipItem.getInterval().getTimeStart() + timeSeconds - getItemOffset(index);
        // fromArray emits the single item, and map does the loading on an io thread because
        // subscribeOn applies to the whole chain; observeOn moves the result and any error to the
        // main thread.
        disposable = Observable.fromArray(clipItem)
                .map(originalClip -> resolveThumb(small, nonTrimmedStart, clipItem, originalClip))
                .observeOn(observeScheduler)
                .subscribeOn(subscribeScheduler)
                .subscribe(img -> notifyProgress(timeSeconds, img),
                        e -> Log.e("ClipResourcesProviderIm", "subscribeThumb: thumb loading failed", e));
    }

    /**
     * Grabs a video frame, fits it to the clip, scales it and puts it in the cache.
     */
    private Bitmap extractVideoFrame(ClipItem originalClip, MediaMetadataRetriever mmr, long positionSeconds, boolean small) {
        // getFrameAtTime takes microseconds, hence the multiplication by 1000; OPTION_CLOSEST_SYNC
        // returns the nearest sync frame rather than the exact one. A null frame is returned and
        // nothing is cached.
        Bitmap bitmap = mmr.getFrameAtTime(positionSeconds * 1000 + 100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (bitmap == null) {
            return null;
        }
        // Only video items carry crop and rotate operations, so image items skip this step.
        if (originalClip instanceof ClipVideoItem) {
            bitmap = applyCropAndRotate((ClipVideoItem) originalClip, bitmap);
        }

        String key;
        Bitmap resized;
        if (small) {
            // Small thumbs are always scaled with 320, whatever the frame size.
            resized = BitmapUtils.scaleBitmap(bitmap, 320);
            key = makeKey(originalClip, positionSeconds);
        } else {
            DisplayMetrics dm = clip.context.getResources().getDisplayMetrics();
            // Large thumbs are limited to 80% of the shorter screen side, e.g. 1080 x 2340 gives
            // 864; a frame whose longer side is already within that limit is cached unscaled.
            final int limit = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);
            resized = (limit < Math.max(bitmap.getWidth(), bitmap.getHeight())) ? BitmapUtils.scaleBitmap(bitmap, limit) : bitmap;
            key = makeLargeKey(originalClip, positionSeconds);
        }
        Log.d("ClipResourcesProviderIm", "requestThumb: put in cache " + key + " :: " + resized.getWidth() + " x " + resized.getHeight() + " | thread  " + Thread.currentThread().getName());
        // Cached before returning so that later requests with the same key, from extractFrame or
        // resolveThumb, skip extraction.
        cache.put(key, new BitmapResource(resized));
        Log.d(cache.getClass().getSimpleName(), "requestThumb: CACHE SIZE " + cache.size() + "/" + cache.maxSize() + " = " + (float) cache.size() / cache.maxSize());
        return resized;
    }

    private Bitmap loadImageThumb(ClipItem originalClip, boolean small) {
        final PhotoPath path = originalClip.getPhotoPath();
        final boolean isImage = originalClip instanceof ClipImageItem;
        // The crop rectangle of an image item limits decoding to that region; other items decode
        // without bounds.
        RectF bounds = isImage ? ((ClipImageItem) originalClip).getBounds() : null;

        final Bitmap bitmap;
        final String key;
        if (small) {
            bitmap = BitmapUtils.decodeRegion(path, -1, 320, null, null, bounds);
            // Image keys always use position 0, because an image has one thumb whatever time was
            // asked for.
            key = makeKey(originalClip, 0);
        } else {
            DisplayMetrics dm = clip.context.getResources().getDisplayMetrics();
            int limit = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);
            bitmap = BitmapUtils.decodeRegion(path, -1, limit, null, null, bounds);
            key = makeLargeKey(originalClip, 0);
        }
        Log.d("ClipResourcesProviderIm", "requestThumb: put in cache " + key + " :: "
                + bitmap.getWidth() + " x " + bitmap.getHeight() + " | thread  "
                + Thread.currentThread().getName());

        // Rotation is applied after decoding, so the size logged above is the unrotated one, while
        // the cache holds the rotated bitmap.
        final Bitmap out = isImage ? applyRotationIfNeeded(bitmap, (ClipImageItem) originalClip) : bitmap;
        cache.put(key, new BitmapResource(out));
        return out;
    }

    private Bitmap applyRotationIfNeeded(Bitmap src, ClipImageItem item) {
        int rotation = item.getRotation();
        return rotation != 0 ? BitmapUtils.rotateBitmap(src, rotation) : src;
    }

    private Bitmap applyCropAndRotate(ClipVideoItem clipVideoItem, Bitmap input) {
        Bitmap result = input;

        // Operation type 4 holds crop coordinates as fractions of the frame: on a 1920 x 1080
        // frame, x1 0.25 and x2 0.75 give x 480 and width 960.
        VideoOperation crop = clipVideoItem.getOperation(4);
        if (crop != null) {
            CropVideoCookie content = (CropVideoCookie) crop.getCookie();
            result = Bitmap.createBitmap(result,
                    (int) (content.getX1() * result.getWidth()),
                    (int) (content.getY1() * result.getHeight()),
                    (int) ((content.getX2() - content.getX1()) * result.getWidth()),
                    (int) ((content.getY2() - content.getY1()) * result.getHeight()));
        }

        // Operation type 5 rotates after the crop, so the crop fractions refer to the unrotated
        // frame.
        VideoOperation rotation = clipVideoItem.getOperation(5);
        if (rotation != null) {
            result = BitmapUtils.rotateBitmap(result, ((RotateVideoCookie) rotation.getCookie()).getAngle());
        }

        // Pads the frame with black to the clip output aspect ratio; nothing changes when the
        // output size is not positive or the two ratios are equal.
        if (clip.getOutputWidth() > 0 && clip.getOutputHeight() > 0) {
            float clipAspectRatio = (float) clip.getOutputWidth() / clip.getOutputHeight();
            float videoAspectRatio = (float) result.getWidth() / result.getHeight();
            // The clip is wider than the frame, so the canvas is widened and the frame centred: a
            // 1080 x 1080 frame in a 16:9 clip becomes 1920 x 1080, with the frame drawn at x 420.
            if (clipAspectRatio > videoAspectRatio) {
                Bitmap bluredBitmap = Bitmap.createBitmap((int) (result.getHeight() * clipAspectRatio), result.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bluredBitmap);
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(result, ((int) (result.getHeight() * clipAspectRatio) - result.getWidth()) / 2, 0, null);
                result = bluredBitmap;
            } else if (clipAspectRatio < videoAspectRatio) {
                Bitmap bluredBitmap = Bitmap.createBitmap(result.getWidth(), (int) (result.getWidth() / clipAspectRatio), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bluredBitmap);
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(result, 0, ((int) (result.getWidth() / clipAspectRatio) - result.getHeight()) / 2, null);
                result = bluredBitmap;
            }
        }

        return result;
    }

    private Bitmap getCachedBitmap(String key) {
        Resource cached = cache.get(key);
        // Only Bitmap resources count as hits; any other resource under the key is treated as a
        // miss.
        if (cached != null && cached.getResourceClass() == Bitmap.class) {
            return (Bitmap) cached.get();
        }
        return null;
    }

    private long computeOffset(int index, boolean withParts) {
        // Valid indexes run from 0 to getItemCount() - 1; anything else throws.
        if (index < 0 || index >= clip.getItemCount()) {
            throw new IllegalArgumentException("range should be 0..Clip.getItemCount()");
        }

        // Sums the durations of all earlier items, e.g. durations 3000 and 5000 give offset 8000
        // for index 2; index 0 yields 0.
        long offset = 0;
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                offset += clip.getItemDuration(withParts, i);
            }
        }
        return offset;
    }

    /** Cache key of a screen-sized thumb (video or image). */
    private String makeLargeKey(ClipItem clipItem, long positionSeconds) {
        // Keys come from the URI hash, so items with the same URI share entries; video positions
        // are bucketed by integer division by 1000, so 1500 and 1999 both map to l_<hash>_1.
        return clipItem instanceof ClipImageItem
                ? String.format("l_%d_%d", clipItem.getUri().hashCode(), 0)
                : String.format("l_%d_%d", clipItem.getUri().hashCode(), positionSeconds / 1000);
    }

    /** SMALL-RES CACHE KEY (video or image). Always 320 px. */
    private String makeKey(ClipItem clipItem, long positionSeconds) {
        // Uses the same scheme as makeLargeKey with an m_ prefix, which keeps the small and large
        // thumbs of one frame apart.
        return clipItem instanceof ClipImageItem
                ? String.format("m_%d_%d", clipItem.getUri().hashCode(), 0)
                : String.format("m_%d_%d", clipItem.getUri().hashCode(), positionSeconds / 1000);
    }

    private Bitmap extractFrame(float stepMs, ClipItem clipItem, MediaMetadataRetriever mmr, Integer i) throws Exception {
        // Samples the middle of step i: with step 2500 the positions are 1250, 3750, 6250 and so
        // on.
        final long positionSeconds = (long) (i * stepMs + stepMs * 0.5F);
        final String key = makeKey(clipItem, positionSeconds);
        final Bitmap cached = getCachedBitmap(key);
        // A recycled cached bitmap is treated as a miss, and the frame is extracted again.
        return (cached == null || cached.isRecycled())
                ? extractVideoFrame(clipItem, mmr, positionSeconds, true)
                : cached;
    }

    private static List unwrapList(Observable frames) throws Exception {
        // Blocks the io thread until every inner frame has been extracted, turning the inner
        // Observable into one list.
        return (List) frames.toList().blockingGet();
    }

    private void finishVideoThumbs(int index, MediaMetadataRetriever mmr, List list) throws Exception {
        // Runs on the main thread after all frames are done; the retriever is released here or in
        // the error handler of requestThumb.
        listener.onThumbs(index, list);
        mmr.release();
    }

    private Bitmap loadCachedOrCreate(ClipItem item) throws Exception {
        final Bitmap cached = getCachedBitmap(makeKey(item, 0));
        // Decodes a 320 px image thumb only when its m_ key is absent.
        return cached == null ? loadImageThumb(item, true) : cached;
    }

    private void deliverImage(int index, Bitmap bitmap) throws Exception {
        listener.onThumbs(index, Collections.singletonList(bitmap));
    }

    /** Loads the correct thumbnail (video-frame or image) and caches it. */
    private Bitmap resolveThumb(boolean small, long nonTrimmedStart, ClipItem clipItem, ClipItem originalClip) throws Exception {
        // The key uses the untrimmed source position, so a preview of the same source time is
        // found again whichever timeline time led to it.
        Bitmap cached = getCachedBitmap(small
                ? makeKey(originalClip, nonTrimmedStart)
                : makeLargeKey(originalClip, nonTrimmedStart)
        );
        if (cached != null) {
            return cached;
        }

        // Images need no retriever, and their thumb does not depend on the position.
        if (originalClip instanceof ClipImageItem) {
            Log.d("ClipResourcesProviderIm", "requestTargetPreviewForImpl: image thumb put in cache");
            return loadImageThumb(originalClip, small);
        }

        // A retriever is created for each request and released in finally, including when
        // extraction throws.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(clip.context, clipItem.getUri());
            Log.d("ClipResourcesProviderIm", "requestTargetPreviewForImpl: video thumb put in cache");
            return extractVideoFrame(originalClip, mmr, nonTrimmedStart, small);
        } finally {
            mmr.release();
        }
    }

    private void notifyProgress(long time, Bitmap img) throws Exception {
        if (callback != null) {
            callback.onProgress(time, img);
        }
    }

    private void requestThumb(int index, int partsCount) {
        ClipItem clipItem = clip.getItem(index);
        if (clipItem instanceof ClipVideoItem) {
            // Caps the parts at one per whole second: 20 parts for a 5000 ms video become 5, and a
            // video under 1000 ms drops to 0 and is then raised to 1.
            long durationSeconds = clipItem.getDurationMs() / 1000;

            if (partsCount >= durationSeconds) {
                partsCount = (int) durationSeconds;
            }
            if (partsCount == 0) {
                partsCount = 1;
            }

            // Gives an even step across the full duration, e.g. 10000 ms in 4 parts gives 2500.
            float stepMs = (float) clipItem.getDurationMs() / partsCount;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // The data source is set on the calling thread before the chain starts, and the same
            // retriever is then used on the io thread.
            mmr.setDataSource(clip.context, clipItem.getUri());

            // An outer Observable wraps the inner range, so unwrapList collects every frame into
            // one list and the listener gets a single onThumbs call per item.
            Observable.fromArray(Observable.range(0, partsCount)
                            .map(i -> extractFrame(stepMs, clipItem, mmr, i)))
                    .map(ClipResourcesProviderImpl::unwrapList)
                    .observeOn(observeScheduler)
                    .subscribeOn(subscribeScheduler)
                    .subscribe(list -> finishVideoThumbs(index, mmr, list), e -> {
                        mmr.release();
                        Log.e("ClipResourcesProviderIm", "requestThumb: frame extraction failed", e);
                    });

        } else {
            // Non-video items get one thumb, delivered as a one-element list.
            Observable.fromArray(clipItem)
                    .map(item -> loadCachedOrCreate(item))
                    .observeOn(observeScheduler)
                    .subscribeOn(subscribeScheduler)
                    .subscribe(img -> deliverImage(index, img),
                            e -> Log.e("ClipResourcesProviderIm", "requestThumb: image decoding failed", e));
        }
    }

    public long getItemOffset(int index) {
        // Offsets are computed from durations without parts, the same basis as getItemDuration and
        // getDuration.
        return computeOffset(index, false);
    }

    @Override
    public long getItemDuration(int index) {
        return clip.getItemDuration(false, index);
    }

    @Override
    public void setListener(ClipProvider.Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return clip.getItemCount();
    }

    @Override
    public void requestItemThumbs(int index, int count) {
        requestThumb(index, count);
    }

    @Override
    public long getDuration() {
        return clip.getTotalDuration(false);
    }

    @Override
    public void requestTargetPreview(long timeSeconds, boolean isSmall) {
        // Times outside every item are ignored.
        ClipItem target = clip.findItemAt(timeSeconds);
        if (target == null) {
            return;
        }
        // indexOf relies on ClipItem.equals, which matches on itemId and index.
        subscribeThumb(clip.items.indexOf(target), target, timeSeconds, isSmall);
    }
}
