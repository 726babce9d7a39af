/*
 * A card that shows one add-on pack in a list, with its preview, title, lock corner, sale badge,
 * download progress and an action button. setPack stores the pack and picks one of two binds:
 * negative special ids get a colored tile with a fixed icon, while other packs load a preview from
 * PreviewCache and Glide and derive the button, lock and progress state from the pack. Once a bind
 * sets bound, each setProgress or invalidate call re-derives that state from the pack. Button
 * clicks are routed by the button's string tag to the listener given to setDirectAction. Preview
 * bitmaps are shared with PreviewCache: Glide results are stored there, and a cached bitmap shown
 * directly is recycled by releaseBitmap.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.PackTitleHelper;
import com.ixlevia.photostudio.utils.PreviewCache;
import com.ixlevia.photostudio.utils.SystemUtils;

import app.core.Lib;
import app.highlight.HighlightManager;
import app.pack.PackDownloads;

import java.util.Locale;

public class AddOnsListElement extends CardView implements PackListItem, View.OnClickListener, RequestListener<Drawable> {
    /**
     * Changed only through setDownloadingState, which triggers a state refresh on each change.
     */
    private boolean downloading;

    private BasePackage pack;
    private TextView nameView;
    private ImageView imageView;
    private ImageView customImageView;
    private ImageView lockView;
    private ImageView buttonView;
    private PackProgressView progressView;
    private View bottomBar;
    private View cornerView;
    private View cornerSaleView;
    private TextView saleTextView;
    private View contentView;
    private View newHighlightView;
    /**
     * Holds the last value passed to setProgress, stored even when no download is shown.
     */
    private int percent;
    /**
     * Only stored and returned through getOptions; nothing in this class reads it.
     */
    private int options = 0;
    /**
     * When false, installed locked packs get the delete button instead of the options menu.
     */
    private boolean optionsBtnVisible = true;

    /**
     * Clicks on the button and popup menu call this without a null check, so it must be set before
     * the card is clickable.
     */
    private ToolSelectionListener directAction;
    private boolean largeScreen;
    private boolean installed;
    private boolean locked;
    /**
     * pack is null until setPack, so this flag keeps invalidate and setProgress from deriving
     * state before a bind.
     */
    private boolean bound = false;
    private Bitmap cachedBitmap;
    /**
     * True when cachedBitmap came from PreviewCache and is shown directly; it tells releaseBitmap
     * to recycle the bitmap instead of clearing a Glide request.
     */
    private boolean usingCachedBitmap;

    private RequestManager glideManager;
    private RequestOptions requestOptions;
    private OnClickListener clickListener;

    public AddOnsListElement(Context context) {
        super(context);
        init(context);
    }

    public AddOnsListElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddOnsListElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Built-in sticker, favorites and user-made sticker categories
    private boolean isSpecialPack() {
        int packId = pack.getPackId();
        return packId == -99 || packId == -100 ||
                packId == -101;
    }

    private void bindStorePack() {
        // Only the pack whose url is "pro" can show a discount badge; a messenger value of 30
        // gives the text "-30%", and Locale.US keeps the digits ASCII.
        if (pack.getUrl().equals("pro")) {
            int sale = Lib.getMessenger().getInt("SHOW_PRO_DEAL2");
            if (sale > 0) {
                cornerSaleView.setBackgroundResource(R.color.sale_background);
                cornerSaleView.setVisibility(VISIBLE);
                saleTextView.setVisibility(VISIBLE);
                saleTextView.setText(String.format(Locale.US, "-%d%%", sale));
            }
        } else {
            cornerSaleView.setVisibility(GONE);
            saleTextView.setVisibility(GONE);
        }

        nameView.setText(PackTitleHelper.getTitle(Lib.getDataCache().getPackTitle(pack.getPackId())));
        setLocked(pack.isLocked());
        int percent = pack.getProgressPercent();
        // An uninstalled pack with partial progress shows its progress bar at once.
        if (!pack.isInstalled() && pack.getProgressPercent() > 0) {
            setDownloadingState(true);
            progressView.setProgress(percent);
        } else {
            progressView.setVisibility(GONE);
        }
        setInstalled(pack.isInstalled());
        bottomBar.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        bound = true;

        // Clears any tile color a special bind left on this view.
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (!Lib.isContextDestroyed(getContext())) {
            // Drops the previous pack's bitmap or Glide request so the view does not keep showing
            // an old preview.
            releaseBitmap();
            boolean shouldUseGlide = true;
            if (PreviewCache.getInstance().hasBitmap(pack.getPackId())) {
                cachedBitmap = PreviewCache.getInstance().getBitmap(pack.getPackId());
                if (cachedBitmap != null) {
                    usingCachedBitmap = true;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(cachedBitmap);
                    // A cached bitmap no wider than the miniature size still starts a Glide load
                    // for a larger image. With a miniature size of 128, a 128 px bitmap triggers
                    // the load, while a 512 px one is kept as final.
                    shouldUseGlide = cachedBitmap.getWidth() <= Lib.getMiniatureSize();
                }
            }

            if (shouldUseGlide) {
                // Cloned so the per-pack placeholder never changes the shared base options.
                RequestOptions requestOptions = this.requestOptions.clone();
                if (cachedBitmap != null) {
                    // The cached miniature stays on screen as the placeholder until Glide delivers
                    // the full image.
                    requestOptions = requestOptions.placeholder(new BitmapDrawable(cachedBitmap));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
                glideManager.load(Lib.getDataCache().getPackUri(pack.getPackId()))
                        .apply(requestOptions)
                        .listener(this)
                        .into(imageView);
            }
        }

        // Hides the icon overlay a special bind may have shown.
        customImageView.setVisibility(GONE);

        // The downloading state ends up following PackDownloads.isDownloading, whatever was set
        // above. refreshState then recomputes visibility from it.
        setDownloadingState(PackDownloads.getInstance().isDownloading(pack.getPackId()));
        refreshState();
    }

    private void bindSpecialPack() {
        int packId = pack.getPackId();
        nameView.setText(PackTitleHelper.getTitle(Lib.getDataCache().getPackTitle(pack.getPackId())));

        // Each special id picks a tile color, a white icon and a scale factor.
        int background = R.color.sale_background;
        int drawable = 0;
        float scaleY = 1.0f;
        if (packId == -99) {
            background = R.color.grid_1;
            drawable = R.drawable.lib_ic_sticker_white;
        } else if (packId == -100) {
            background = R.color.grid_2;
            drawable = R.drawable.lib_ic_favorite_white;
            scaleY = 1.2f;
        } else if (packId == -101) {
            background = R.color.grid_3;
            drawable = R.drawable.lib_ic_sticker_constructor_white;
            scaleY = 0.7f;
        }

        // Cancels pending Glide loads and drops any cached bitmap so an earlier request cannot
        // overwrite the tile.
        glideManager.clear(imageView);
        releaseBitmap();
        imageView.setBackgroundColor(getResources().getColor(background));
        imageView.setImageDrawable(null);

        customImageView.setVisibility(VISIBLE);
        customImageView.setImageResource(drawable);
        // The icon is scaled to half size times the factor: 0.5 for -99, 0.6 for -100 and 0.35 for
        // -101.
        customImageView.setScaleX(0.5f * scaleY);
        customImageView.setScaleY(0.5f * scaleY);

        // Special tiles have no action button, lock or sale badge.
        buttonView.setVisibility(GONE);
        cornerSaleView.setVisibility(GONE);
        saleTextView.setVisibility(GONE);
        cornerView.setVisibility(GONE);
        lockView.setVisibility(GONE);

        bottomBar.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        bound = true;
    }

    /**
     * Sets the button icon and the string tag that onClick dispatches on.
     */
    private void setInstalled(boolean isInstalled) {
        installed = isInstalled;

        if (buttonView.getVisibility() != VISIBLE) {
            buttonView.setVisibility(VISIBLE);
        }
        if (isInstalled) {
            // The options menu is used only for an installed, locked pack when largeScreen is
            // false and optionsBtnVisible is true; every other installed case gets delete.
            if (largeScreen || !optionsBtnVisible || !pack.isLocked()) {
                buttonView.setTag("TAG_DELETE");
                buttonView.setImageResource(R.drawable.delete);
            } else {
                buttonView.setTag("TAG_OPTIONS");
                buttonView.setImageResource(R.drawable.options);
            }
            // Resets the bar so an installed pack shows no leftover progress.
            progressView.setProgress(0);
        } else {
            buttonView.setTag("TAG_DOWNLOAD");
            buttonView.setImageResource(R.drawable.download);
        }
    }

    private void setLocked(boolean isLocked) {
        // locked is never true when largeScreen is set, whatever the pack reports.
        locked = !largeScreen && isLocked;
        if (locked) {
            cornerView.setVisibility(VISIBLE);
            lockView.setVisibility(VISIBLE);
        } else {
            cornerView.setVisibility(GONE);
            lockView.setVisibility(GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v, Gravity.BOTTOM);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.add_on, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.buy) {
                    // "buy" goes to onToolDeselected, the same callback as the download button,
                    // and "delete" goes to onToolSelected, the same callback as the delete button.
                    directAction.onToolDeselected(AddOnsListElement.this);
                } else if (item.getItemId() == R.id.delete) {
                    directAction.onToolSelected(AddOnsListElement.this);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void updateProgress(int percent) {
        this.percent = percent;
        // Installed and locked are resynced only when they differ from the pack, so each progress
        // tick does not reset the icons.
        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }

        if (locked != pack.isLocked()) {
            setLocked(pack.isLocked());
        }

        if (downloading) {
            if (progressView.getVisibility() != VISIBLE) {
                progressView.setVisibility(VISIBLE);
            }

            progressView.setProgress(percent);
        }
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void setProgress(int percent) {
        if (bound) {
            // Before a bind, only a redraw is requested.
            updateProgress(percent);
        }
        // super.invalidate skips the overridden invalidate, because updateProgress has already
        // synced the state.
        super.invalidate();
    }

    public View getImageNewHighlight() {
        return newHighlightView;
    }

    @Override
    public int getOptions() {
        return options;
    }

    @Override
    public void setUninstallingState(boolean isUninstalling) {
    }

    @Override
    public BasePackage getPack() {
        return pack;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Overridden so that each redraw request after a bind also recomputes the button, progress and
     * lock state from the pack.
     */
    @Override
    public void invalidate() {
        if (bound) {
            refreshState();
        }
        super.invalidate();
    }

    public void init(Context ctx) {
        largeScreen = Lib.shouldDrawWatermark();

        // With this card as the root, the layout is attached to the card and the returned view is
        // the card itself. Hiding contentView therefore hides the whole card until a bind shows
        // it.
        contentView = View.inflate(ctx, R.layout.add_ons_item_view, this);
        contentView.setVisibility(INVISIBLE);
        nameView = findViewById(R.id.name);
        imageView = findViewById(R.id.image);
        customImageView = findViewById(R.id.imageCustom);
        lockView = findViewById(R.id.lock);
        buttonView = findViewById(R.id.button);
        progressView = findViewById(R.id.progress);
        bottomBar = findViewById(R.id.bottom_bar);
        cornerView = findViewById(R.id.corner);
        cornerSaleView = findViewById(R.id.corner_sale);
        saleTextView = findViewById(R.id.text_sale);
        bottomBar.setVisibility(INVISIBLE);
        newHighlightView = findViewById(R.id.new_highlight_view_item);

        int primaryColor = SystemUtils.resolveThemeAttribute(ctx, R.attr.colorPrimaryLite);
        bottomBar.setBackgroundColor(primaryColor);
        cornerView.setBackgroundColor(primaryColor);

        setCardBackgroundColor(SystemUtils.resolveThemeAttribute(ctx, R.attr.colorPrimaryDark));
        setCardElevation(getResources().getDimension(R.dimen.margin));
        setUseCompatPadding(true);
        setRadius(0.0f);

        glideManager = Glide.with(this);
        // The base request caches everything on disk, loads at low priority and shows pic_empty
        // until the image arrives; each bind clones it.
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.LOW).placeholder(R.drawable.pic_empty);
        // Only the button is wired here; image clicks are added in setOnClickListener.
        buttonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button carries a string tag set by setInstalled. The image view has no tag set in
        // this code, so its clicks fall through to clickListener.
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            if ("TAG_DOWNLOAD".equals(tag)) {
                // A download click is ignored while a download is already shown.
                if (!downloading) {
                    directAction.onToolDeselected(this);
                }
            } else if ("TAG_OPTIONS".equals(tag)) {
                showPopupMenu(v);
            } else if ("TAG_DELETE".equals(tag)) {
                directAction.onToolSelected(this);
            }
        } else if (clickListener != null) {
            clickListener.onClick(this);
        }

        // Any click dismisses this pack's highlight, and the badge is hidden only when the manager
        // reports that the dismissal happened.
        if (HighlightManager.getInstance().dismissByTargetId(pack.getPackId())) {
            newHighlightView.setVisibility(GONE);
        }
    }

    /**
     * Must run before any click or progress update, since those read pack.
     */
    public void setPack(BasePackage pack) {
        this.pack = pack;
        if (isSpecialPack()) {
            bindSpecialPack();
        } else {
            bindStorePack();
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves the failure to Glide's normal handling of the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cached bitmap served only as a placeholder and is released now that the loaded image
        // replaces it.
        if (usingCachedBitmap) {
            releaseBitmap();
        }

        // Assumes Glide delivered a BitmapDrawable and stores its bitmap for the next bind of this
        // pack. Returning false lets Glide still set the drawable on imageView.
        PreviewCache.getInstance().putBitmap(pack.getPackId(), ((BitmapDrawable) resource).getBitmap());
        return false;
    }

    /**
     * Either recycles the cached bitmap this view showed or cancels the Glide request on the
     * image, then resets the flag.
     */
    public void releaseBitmap() {
        if (usingCachedBitmap) {
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        } else {
            glideManager.clear(imageView);
        }
        usingCachedBitmap = false;
    }

    public void setDirectAction(ToolSelectionListener directAction) {
        this.directAction = directAction;
    }

    @Override
    public void setDownloadingState(boolean isDownloading) {
        // Only a real change triggers invalidate, which refreshes the state once a pack is bound.
        if (downloading != isDownloading) {
            downloading = isDownloading;
            invalidate();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;

        // The image forwards its clicks through onClick, which passes this card to the stored
        // listener.
        imageView.setOnClickListener(this);
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setOptionsBtnVisible(boolean visible) {
        optionsBtnVisible = visible;
    }


    public void refreshState() {
        // Special tiles keep the fixed layout from bindSpecialPack.
        if (isSpecialPack()) {
            return;
        }

        // setInstalled always makes the button visible, and the branches below hide it again while
        // downloading.
        setInstalled(pack.isInstalled());

        if (!installed) {
            if (downloading) {
                if (progressView.getVisibility() != VISIBLE) {
                    progressView.setVisibility(VISIBLE);
                }
                if (buttonView.getVisibility() != INVISIBLE) {
                    // INVISIBLE keeps the button's space so the bar layout does not shift during a
                    // download.
                    buttonView.setVisibility(INVISIBLE);
                }
            } else {
                buttonView.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
            }
        } else {
            progressView.setVisibility(GONE);
        }

        setLocked(pack.isLocked());
    }
}
