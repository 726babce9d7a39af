/*
 * Plays a clip model's items in sequence inside this layout: video items through a ClipPlayer
 * shown in a CSPlayerView, and image items as Glide-loaded ImageViews cropped by
 * RotateCropTransformation. prepare builds a ClipSequence of PreviewClip entries, starting with
 * the item that contains the play offset, and adds each view invisibly at index 0. start then runs
 * the first entry's starter. Each starter schedules an end task on the handler that fades its view
 * out and runs the next starter, or calls finishPlayback after the last item. A 25 ms runnable
 * reports elapsed time to the PlaybackListener, and stop cancels the posted tasks and releases the
 * players.
 */
package com.ixlevia.clipstudio.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.ClipPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import com.annimon.stream.Stream;

/**
 * This view plays series of video and image clip items using instances of ClipPlayer when it needed.
 *
 */
public class MultiItemPreviewView extends TextureVideoLayout {

    /**
     * Posts the progress updater and each item's end task; new Handler() binds to the looper of
     * the thread that constructs this view.
     */
    private Handler handler = new Handler();

    /**
     * Non-null from prepare until stop; progressUpdater stops rescheduling once it becomes null.
     */
    private ClipSequence clips;
    private PlaybackListener listener;
    private ImageView previewImage;

    /**
     * Set by prepare() when at least one item was queued; start() does nothing without it.
     */
    private boolean ready = false;
    /**
     * Set by finishPlayback and cleared by prepare; progressUpdater ends its loop when it sees
     * true.
     */
    private boolean stopped = false;
    /**
     * Copied into each CSPlayerView as prepare creates it, so setVideoSize must run before prepare
     * to take effect.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Set to elapsedRealtime minus the play offset, so elapsed minus startTime is the clip
     * position in ms. For example, starting at 3000 ms and 500 ms later reports 3500.
     */
    private long startTime;
    private long duration;

    public MultiItemPreviewView(Context context) {
        super(context);
        initImageView(context, null);
    }

    public MultiItemPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView(context, attrs);
    }

    public MultiItemPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView(context, attrs);
    }

    /**
     * The still image shown when nothing plays; start detaches it, and finishPlayback and restore
     * attach it again.
     */
    private void initImageView(Context context, AttributeSet attrs) {
        previewImage = new ImageView(context);
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(previewImage);
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(rlp);
        return imageView;
    }

    private CSPlayerView createPlayerView(ClipVideoItem itemVideo, ClipPlayer player) {
        CSPlayerView csPlayerView = new CSPlayerView(getContext(), null);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.gravity = Gravity.CENTER;
        csPlayerView.setLayoutParams(rlp);
        csPlayerView.setPlayer(player);
        csPlayerView.applyOperations(itemVideo.getOperations());

        return csPlayerView;
    }

    private void removeCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Run by the last item's end task. It releases players still attached, drops every item view,
     * restores the still image and then reports onFinish. Setting stopped makes the next progress
     * tick end its loop.
     */
    private void finishPlayback() {
        stopped = true;
        releasePlayers();
        removeAllViews();
        addView(previewImage);
        if (listener != null) listener.onFinish();
    }

    /**
     * Only CSPlayerView children own players; image views need no release.
     */
    private void releasePlayers() {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof CSPlayerView) {
                CSPlayerView playerView = (CSPlayerView) child;
                playerView.getPlayer().stop();
                playerView.getPlayer().release();
            }
        }
    }

    /**
     * Reschedules itself every 25 ms while a sequence exists and playback has not finished.
     * Progress is not reported while duration is 0.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (clips != null && !stopped) {
                if (listener != null && duration != 0L) {
                    listener.onProgress(SystemClock.elapsedRealtime() - startTime, duration);
                }
                handler.postDelayed(progressUpdater, 25); // report progress every 25 ms
            } else {
                handler.removeCallbacks(progressUpdater);
            }
        }
    };

    /**
     * prepare rebuilds the sequence; ready stays false when the model is empty or every item ends
     * at or before playOffset, and then nothing starts.
     */
    public void start(int playOffset, ClipModel clipModel) {
        prepare(playOffset, clipModel);
        if (!ready) {
            Log.e("MultiItemPreviewView", "start: Clip is not ready ");
            return;
        }

        if (!clips.items.isEmpty()) {
            startTime = SystemClock.elapsedRealtime() - playOffset;
            duration = clipModel.getTotalDuration(true);
            handler.post(progressUpdater);
            if (listener != null) {
                listener.onStart();
            }

            // If still attached, the still image draws above the item views because prepare
            // inserts them at index 0, so it is cleared and detached to reveal the first item.
            previewImage.setImageDrawable(null);
            removeView(previewImage);

            PreviewClip firstPiece = clips.items.get(0);
            // The starter removes its clip from clips.items, so each later end task finds the next
            // item at index 0.
            firstPiece.starter.run();
            ready = false;
        }
    }

    /**
     * Cancels the progress loop and every registered callback, then drops the sequence. With
     * keepLast, the last child's drawable is copied into the still image if that child is an
     * ImageView; a video view copies nothing. Players are released before the views are removed,
     * and the still image is detached as well. onReset fires only when a sequence existed.
     */
    public void stop(boolean keepLast) {
        handler.removeCallbacks(progressUpdater);
        if (clips != null) {
            Stream.of(clips.endCallbacks).forEach(this::removeCallback);
            clips.items.clear();
            clips = null;

            if (keepLast && getChildCount() > 0) {
                View lastFrame = getChildAt(getChildCount() - 1);
                if (lastFrame instanceof ImageView) {
                    previewImage.setImageDrawable(((ImageView) lastFrame).getDrawable());
                }
            }
            releasePlayers();
            removeAllViews();
            if (listener != null) listener.onReset();
        }
    }

    /**
     * Like stop(true), but it re-attaches the still image that stop removes.
     */
    public void restore() {
        stop(true);
        if (indexOfChild(previewImage) == -1) {
            addView(previewImage);
        }
    }

    public interface PlaybackListener {
        void onStart();
        void onFinish();
        void onReset();
        void onProgress(long time, long duration);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the still image; this shows nothing while playback has the image detached.
     */
    public void setPreview(Bitmap bitmap) {
        if (previewImage.getVisibility() != VISIBLE) {
            previewImage.setVisibility(VISIBLE);
        }
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Walks the items while tracking each one's [itemBegin, itemEnd) span in ms. Items that end at
     * or before playOffset are skipped, the item containing playOffset starts playOffset minus
     * itemBegin into itself, and later items start at 0. For example, with durations 4000, 3000
     * and 5000 and playOffset 5500, item 0 is skipped, item 1 starts 1500 ms in, and item 2 starts
     * at 0.
     */
    public void prepare(int playOffset, ClipModel model) {
        ready = false;
        // An empty model leaves the current sequence, the views and the stopped flag untouched.
        if (model.getItemCount() == 0) return;
        stopped = false;
        // Tears down any previous sequence without copying a last frame.
        stop(false);

        long itemBegin = 0, itemEnd = 0;
        clips = new ClipSequence();

        for (int i = 0; i < model.getItemCount(); i++) {
            ClipItem clipItem = model.getItem(i);
            itemEnd += clipItem.getDuration();

            if (itemEnd <= playOffset) {
                itemBegin += clipItem.getDuration();
                continue;
            }
            long offset;
            if (playOffset >= itemBegin && playOffset < itemEnd) {
                offset = playOffset - itemBegin;
            } else {
                offset = 0L;
            }

            PreviewClip clip;
            // The containing branch already keeps offset below the item's duration, so this only
            // picks between the computed offset and 0.
            if (offset != 0L && offset < clipItem.getDuration()) {
                clip = clips.addItem(clipItem, (int) offset, this);
            } else {
                clip = clips.addItem(clipItem, 0, this);
            }
            clip.view.setVisibility(View.INVISIBLE);
            // Each view is inserted at index 0 and starts invisible, so earlier items sit above
            // later ones until their starter reveals them.
            addView(clip.view, 0);
            ready = true;
            itemBegin += clipItem.getDuration();
        }
    }


    /**
     * This class include player and view for a clip item.
     */
    class PreviewClip {
        private View view;
        private ClipSequence clips;
        private ClipPlayer player;
        /**
         * Runs when this item's turn comes: it reveals the view, removes this clip from
         * clips.items, posts the end task and removes itself from endCallbacks.
         */
        private Runnable starter;

        /**
         * @param clips      the list of clips
         * @param itemData  the clip data of current part
         * @param playOffset millisecond
         */
        public PreviewClip(ClipSequence clips, ClipItem itemData, final int playOffset, final TextureVideoLayout mask) {
            this.clips = clips;

            if (playOffset < 0) {
                throw new IllegalArgumentException("Play offset can't be negative: playOffset=" + playOffset);
            }

            if (itemData instanceof ClipVideoItem) {
                ClipVideoItem videoItem = (ClipVideoItem) itemData;
                player = new ClipPlayer(getContext());
                final CSPlayerView playerView = createPlayerView(videoItem, player);
                // The player is created paused and, for a non-zero offset, seeked ahead; the
                // starter later only sets playWhenReady to true.
                player.setClipSource(itemData.getUri(), itemData.getDurationMs());
                player.setPlayWhenReady(false);
                playerView.setSourceDimensions(videoWidth, videoHeight);
                // The view takes its source size from setVideoSize and reports aspect ratios to
                // this layout, which TextureVideoLayout uses for its bars.
                playerView.addAspectRatioListener(mask);

                if (playOffset != 0) {
                    player.seekTo(playOffset);
                }
                view = playerView;

                // Fades the video in over 400 ms, making it visible when the fade starts. The end
                // task is posted after the remaining time minus 200 ms, so the hand-off begins
                // early. For example, a 5000 ms item started at 1500 ms ends its turn after 3300
                // ms.
                starter = new Runnable() {
                    @Override
                    public void run() {
                        player.setPlayWhenReady(true);
                        ObjectAnimator transition = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
                        transition.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator anim) {
                                playerView.setVisibility(View.VISIBLE);
                            }
                        });
                        transition.setDuration(400L);
                        transition.start();
                        clips.items.remove(PreviewClip.this);
                        handler.postDelayed(createEndTask(), itemData.getDuration() - playOffset - 200L);
                        clips.endCallbacks.remove(this);
                    }
                };
            } else if (itemData instanceof ClipImageItem) {
                ImageView imageView = createImageView();

                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new RotateCropTransformation(((ClipImageItem) itemData).getBounds(), itemData.getRotation()));

                Glide.with(getContext())
                        .load(itemData.getPhotoPath().getPath())
                        .apply(requestOptions)
                        .into(imageView);
                view = imageView;
                // Images appear at once with no fade-in, and their end task waits the full
                // remaining time with no 200 ms lead.
                starter = new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(VISIBLE);
                        clips.items.remove(PreviewClip.this);
                        handler.postDelayed(createEndTask(), itemData.getDuration() - playOffset);
                        clips.endCallbacks.remove(this);
                    }
                };
            }
            // Registers the starter in the sequence's callback list, each entry of which stop
            // passes to handler.removeCallbacks.
            clips.endCallbacks.add(starter);
        }


        /**
         * Builds and registers the task that ends this item. The task fades the view out over 400
         * ms and, when the fade ends, removes the view. Meanwhile it starts the next queued item
         * or finishes playback. Registration lets stop cancel the task, and the task removes
         * itself once it has run.
         */
        private Runnable createEndTask() {
            final List<Runnable> endCallbacks = clips.endCallbacks;
            final List<PreviewClip> items = clips.items;

            Runnable endCallback = new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator t = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
                    t.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator anim) {
                            // When stop or finishPlayback has already detached the view,
                            // releasePlayers has already released this player, so the check skips
                            // a second release.
                            if (player != null && indexOfChild(view) != -1) {
                                player.stop();
                                player.release();
                            }
                            removeView(view);
                        }
                    });
                    t.setDuration(400L);
                    t.start();
                    if (!items.isEmpty()) {
                        PreviewClip newItem = items.get(0);
                        // The next item starts while this one is fading out, so the two overlap
                        // for the fade.
                        newItem.starter.run();
                    } else {
                        finishPlayback();
                    }
                    endCallbacks.remove(this);
                }
            };
            endCallbacks.add(endCallback);
            return endCallback;
        }
    }

    /**
     * This class initializes list of video and image clip items.
     */
    class ClipSequence {
        /**
         * items holds the clips not yet started, in play order; endCallbacks holds starters not
         * yet run plus end tasks not yet run.
         */
        private List<PreviewClip> items = new ArrayList<>();
        private List<Runnable> endCallbacks = new ArrayList<>();

        protected PreviewClip addItem(ClipItem itemData, int playOffset, final TextureVideoLayout mask) {
            PreviewClip clip = new PreviewClip(this, itemData, playOffset, mask);
            items.add(clip);

            return clip;
        }
    }

    /**
     * Only views created by later prepare calls use these values.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /*
     * Crops a photo to the given bounds, taking its rotation into account.
     */
    public class RotateCropTransformation extends BitmapTransformation {

        /**
         * cropRect holds fractions of the bitmap size, because transform multiplies them by width
         * and height.
         */
        private int rotation;
        private RectF cropRect;
        private final byte[] idBytes = "com.bumptech.glide.transformations.RotateTransformation"
                .getBytes(Charset.forName("UTF-8"));

        public RotateCropTransformation(RectF c, int degrees) {
            super();
            rotation = degrees;
            cropRect = c;
        }

        /**
         * The key combines the fixed id with the text "rotation:rect", so each distinct rotation
         * and crop gets its own cached result. equals and hashCode compare the same two fields.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(idBytes);
            messageDigest.update((rotation + ":" + String.valueOf(cropRect)).getBytes(Charset.forName("UTF-8")));
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (cropRect == null)
                return toTransform;

            if ((rotation > 0 && (rotation % 360 == 90)) || (rotation < 0 && (Math.abs(rotation) % 360 == 270))) {
                return Bitmap.createBitmap(toTransform,
                        (int) ((1.0f - cropRect.bottom) * toTransform.getWidth()),
                        (int) ((1.0f - cropRect.right) * toTransform.getHeight()),
                        (int) (cropRect.height() * toTransform.getWidth()),
                        (int) (cropRect.width() * toTransform.getHeight()));
            } else if ((rotation > 0 && (rotation % 360 == 270)) || (rotation < 0 && (Math.abs(rotation) % 360 == 90))) {
                return Bitmap.createBitmap(toTransform,
                        (int) (cropRect.top * toTransform.getWidth()),
                        (int) (cropRect.left * toTransform.getHeight()),
                        (int) (cropRect.height() * toTransform.getWidth()),
                        (int) (cropRect.width() * toTransform.getHeight()));
            }

            return Bitmap.createBitmap(toTransform, (int) (cropRect.left * toTransform.getWidth()), (int) (cropRect.top * toTransform.getHeight()),
                    (int) (cropRect.width() * toTransform.getWidth()), (int) (cropRect.height() * toTransform.getHeight()));

        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RotateCropTransformation)) return false;
            RotateCropTransformation other = (RotateCropTransformation) o;
            return rotation == other.rotation
                    && (cropRect == null ? other.cropRect == null : cropRect.equals(other.cropRect));
        }

        @Override
        public int hashCode() {
            // A fixed seed plus rotation and the rect's hash, which keeps it consistent with
            // equals.
            return 981390694 + 31 * rotation + (cropRect == null ? 0 : cropRect.hashCode());
        }
    }
}
