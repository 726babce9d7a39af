/*
 * Shows one pack as a list item with a preview image, a bottom bar that holds either a download
 * label or the pack description, and a download progress indicator. bindPack resolves the pack
 * from the data cache and takes the preview from PreviewCache under the key packId + "_small";
 * otherwise Glide loads it, and onResourceReady stores the loaded bitmap under that same key for
 * later binds. Download state lives in a static table that every instance shares, keyed by pack
 * id, so a view rebound to a pack restores its downloading flag and percent. Each call to
 * invalidate reruns updateState, which maps the installed and downloading flags onto visibility,
 * text and background.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.LoadingImageBackground;
import com.ixlevia.photostudio.utils.PreviewCache;

import app.core.Lib;

import java.util.Hashtable;

import com.bumptech.glide.request.target.Target;

public class CustomAddOnElementView extends FrameLayout implements PackListItem, RequestListener<Drawable> {
    /**
     * Maps a pack id to {downloading flag as 1 or 0, percent clamped to at least 0}. The table is
     * created by the first constructor call and shared by every instance, and an entry is dropped
     * when its pack becomes installed or through removeProgressCache.
     */
    private static Hashtable<Integer, Integer[]> progressCache;

    private boolean downloading;
    private boolean installed;
    /**
     * True only while the image came from PreviewCache. releaseImage uses this flag to decide
     * whether to recycle the bitmap or clear a Glide request.
     */
    private boolean imageFromCache;
    /**
     * Set as the last step of construction, so invalidate and setProgress calls made during
     * inflation skip updateState and updateProgress while the child views are still unassigned.
     */
    private boolean ready;

    /**
     * -1 means no pack is bound yet, and bindPack ignores a pack id of -1.
     */
    private int packId = -1;
    private int backgroundIndex;
    private int backgroundColor;
    private int percent = 0;

    private BasePackage pack;

    private TextView nameView;
    private View bottomBar;
    private ImageView imageView;
    private PackProgressView progressView;
    private RequestManager requestManager;

    public static void removeProgressCache(int packId) {
        if (progressCache != null) {
            progressCache.remove(packId);
        }
    }

    public CustomAddOnElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(VERSION_CODES.HONEYCOMB)
    public CustomAddOnElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (progressCache == null) {
            progressCache = new Hashtable<>();
        }

        // A layoutId attribute can replace the default item layout, but that layout must still
        // provide the image, progress, name and bottom_bar ids looked up below.
        int layout = R.layout.custom_add_on_element_view;
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.CustomAddOnElementView, defStyle, 0);
                layout = a.getResourceId(R.styleable.CustomAddOnElementView_layoutId, layout);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        View.inflate(getContext(), layout, this);

        imageView = findViewById(R.id.image);
        imageView.setScaleType(ScaleType.CENTER);
        progressView = findViewById(R.id.progress);

        nameView = findViewById(R.id.name);
        nameView.setText(R.string.download);

        bottomBar = findViewById(R.id.bottom_bar);
        backgroundColor = getResources().getColor(R.color.addon_preview_item_top_view_color);
        bottomBar.setBackgroundColor(backgroundColor);

        // This must come after the lookups because it resizes imageView and bottomBar, and the
        // cast inside it requires the image's parent in the layout to be a RelativeLayout.
        setPreviewSize(Lib.getMiniatureSize());
        requestManager = Glide.with(getContext());
        ready = true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide, including any error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The loaded image replaces the centered placeholder, so the image is stretched to fill
        // the view, the same way a cached preview is shown in bindPack. The cast assumes Glide
        // delivered a BitmapDrawable.
        imageView.setScaleType(ScaleType.FIT_XY);
        PreviewCache.getInstance().putBitmapByKey(packId + "_small", ((BitmapDrawable) resource).getBitmap());
        return false;
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    public void releaseImage() {
        if (imageFromCache) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap currBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (currBitmap != null) {
                    currBitmap.recycle();
                    imageView.setImageResource(0);
                }
            }
        } else {
            requestManager.clear(imageView);
        }

        imageFromCache = false;
    }

    @Override
    public void setProgress(int percent) {
        if (ready) {
            updateProgress(percent);
        }

        super.invalidate();
    }

    private void updateProgress(int percent) {
        // A negative percent is stored as 0. The installed flag is synced first, so a pack that
        // has just finished installing drops its progress entry before anything is recorded.
        this.percent = Math.max(percent, 0);
        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }
        if (!installed && downloading) {
            progressView.setProgress(this.percent);
            Integer[] pack = {downloading ? 1 : 0, Math.max(this.percent, 0)};
            progressCache.put(packId, pack);
        }
    }

    @Override
    public void setDownloadingState(boolean isDownloading) {
        downloading = isDownloading;
        invalidate();
    }
    @Override
    public void setUninstallingState(boolean isUninstalling) {

    }

    /**
     * The order matters here: releaseImage runs before the new image is set so the previous bitmap
     * or pending Glide request cannot land on the view. Progress is then restored from the shared
     * table, and both updateState and the invalidate inside setDownloadingState refresh the
     * labels.
     */
    public void bindPack(int index, int packID) {
        if (packID == -1) {
            return;
        }
        packId = packID;
        backgroundIndex = index;

        // The pack object is reused when this view is rebound to the same id, which avoids another
        // data cache lookup.
        if (pack == null || pack.getPackId() != packId) {
            pack = Lib.getDataCache().getPack(packId);
        }
        releaseImage();

        String key = packId + "_small";
        if (PreviewCache.getInstance().containsKey(key)) {
            imageFromCache = true;
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setImageBitmap(PreviewCache.getInstance().getBitmapByKey(key));
        } else {
            imageView.setScaleType(ScaleType.CENTER);

            requestManager.load(Lib.getDataCache().getPackUri(packId))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().format(DecodeFormat.PREFER_RGB_565).placeholder(R.drawable.pic_empty))
                    .listener(this)
                    .into(imageView);
        }

        if (progressView.getVisibility() == VISIBLE) {
            progressView.setVisibility(INVISIBLE);
        }

        Integer[] pack = progressCache.get(packId);
        if (pack != null) {
            downloading = pack[0] == 1;
            // A stored negative percent reads back as 0.
            percent = pack[1] >= 0 ? pack[1] : 0;
        } else {
            percent = 0;
            downloading = false;
        }

        updateState();
        setDownloadingState(downloading);
    }

    @Override
    public BasePackage getPack() {
        return pack;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Three outcomes are possible. When the pack is not installed and is downloading, the progress
     * view is shown at the current percent with a downloading label. When it is not installed and
     * not downloading, the progress view is hidden and the download label is shown. When it is
     * installed, the pack description is shown over a rotating background.
     */
    public void updateState() {
        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }
        if (!installed) {
            if (downloading) {
                progressView.setVisibility(VISIBLE);
                nameView.setText(R.string.pack_downloading);
                progressView.setProgress(percent);
            } else {
                progressView.setVisibility(INVISIBLE);
                nameView.setText(R.string.download);
            }
            bottomBar.setBackgroundColor(backgroundColor);
        } else {
            progressView.setVisibility(INVISIBLE);
            nameView.setText(Lib.getDataCache().getPackDescription(packId));
            // The background cycles by list index; for example, index 7 with 5 backgrounds uses
            // entry 2.
            bottomBar.setBackgroundResource(LoadingImageBackground.ALL[backgroundIndex % LoadingImageBackground.ALL.length].getDrawableId());
        }
    }

    @Override
    public void invalidate() {
        if (ready) {
            updateState();
        }

        super.invalidate();
    }

    public void setPreviewSize(int itemSize) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // With itemSize 200 and a name bar height of 40, the image becomes 200 wide by 160 high
        // and the bar 200 wide.
        params.height = itemSize - getResources().getDimensionPixelSize(R.dimen.miniature_name_background_height);
        params.width = itemSize;
        imageView.setLayoutParams(params);
        bottomBar.getLayoutParams().width = itemSize;
    }

    private void setInstalled(boolean installed) {
        this.installed = installed;
        if (installed) {
            // Once a pack is installed its progress entry is no longer needed, so the entry is
            // removed.
            progressCache.remove(packId);
        }
    }

    @Override
    public int getOptions() {
        return 0;
    }

    public void setOptions(int options) {
    }

}
