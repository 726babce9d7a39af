/*
 * Shows a pack purchase prompt as an AlertDialog whose settings all travel in the fragment's
 * argument Bundle, filled by the nested Builder and read back in onCreateDialog. The banner comes
 * from a custom resource, from PreviewCache, or from a Glide load, in that order of preference.
 * Pack name, message and up to three buttons are shown only when their values are present. A
 * button click first notifies the optional DialogButtonListener and then dismisses the dialog.
 * onDismiss recycles the banner bitmap when it came from the cache.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.PreviewCache;

import app.core.Lib;

public class BuyPackDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Optional receiver of button clicks; each callback is skipped while this is null.
     */
    private DialogButtonListener listener;
    private ImageView bannerView;
    /**
     * Set only when the banner bitmap was taken from PreviewCache; onDismiss uses it to decide
     * whether to recycle that bitmap.
     */
    private boolean bannerFromCache;

    /**
     * A literal string stored under key wins; if it is null or empty, a string resource id under
     * keyId is used, but only when that id is positive. With neither, the result is the empty or
     * null literal, which hides the matching button or leaves the message unset.
     */
    private String getStringArgument(String key, String keyId) {
        String result = getArguments().getString(key);
        if (TextUtils.isEmpty(result)) {
            int resourceId = getArguments().getInt(keyId);
            if (resourceId > 0)
                result = getResources().getString(resourceId);
        }

        return result;
    }

    /**
     * The pack id is the only required setting; every other argument is optional.
     */
    public static Builder builder(int packId) {
        return new Builder(packId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every argument is read from the Bundle set by Builder.build, so getArguments is expected
        // to be non-null here.
        int packId = getArguments().getInt("ARGUMENT_PACK_ID");
        String message = getStringArgument("ARGUMENT_MESSAGE", "ARGUMENT_MESSAGE_ID");
        String positiveText = getStringArgument("ARGUMENT_POSITIVE_TEXT", "ARGUMENT_POSITIVE_TEXT_ID");
        String negativeText = getStringArgument("ARGUMENT_NEGATIVE_TEXT", "ARGUMENT_NEGATIVE_TEXT_ID");
        String neutralText = getStringArgument("ARGUMENT_NEUTRAL_TEXT", "ARGUMENT_NEUTRAL_TEXT_ID");
        // Missing icon keys read as 0, and the later checks only apply an icon when it is
        // positive.
        int positiveIcon = getArguments().getInt("ARGUMENT_POSITIVE_BTN_ICON");
        int negativeIcon = getArguments().getInt("ARGUMENT_NEGATIVE_BTN_ICON");
        int neutralIcon = getArguments().getInt("ARGUMENT_NEUTRAL_BTN_ICON");

        View content = ViewGroup.inflate(getContext(), R.layout.buy_pack_dialog, null);
        bannerView = content.findViewById(R.id.pack_banner);
        TextView packName = content.findViewById(R.id.pack_name);
        TextView packDescription = content.findViewById(R.id.pack_description);

        // The default of -1 means "no custom banner", so the cache or network path below runs
        // unless a positive resource id was stored.
        int customBannerResId = getArguments().getInt("ARGUMENT_CUSTOM_BANNER_RES_ID", -1);
        if (customBannerResId > 0) {
            bannerView.setImageResource(customBannerResId);
        } else {
            boolean shouldLoadFromWeb = true;
            // The cache is consulted first; a cache entry whose bitmap is null still falls through
            // to the network load.
            if (PreviewCache.getInstance().hasBitmap(packId)) {
                Bitmap bmp = PreviewCache.getInstance().getBitmap(packId);
                if (bmp != null) {
                    bannerFromCache = true;
                    shouldLoadFromWeb = false;
                    bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bannerView.setImageBitmap(bmp);
                }
            }

            if (shouldLoadFromWeb) {
                BasePackage basePackage = Lib.getDataCache().getPack(packId);
                // The string returned by titleFor for the pack is the model handed to Glide.
                String url = Lib.getPurchaseManager().titleFor(basePackage);

                // Glide loads straight into bannerView without animation or transformation and
                // caches on disk with the ALL strategy.
                Glide.with(content.getContext())
                        .load(url)
                        .apply(new RequestOptions().dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide run its normal failure handling on
                                // the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Center-crop is only switched on once an image has actually
                                // arrived; returning false lets Glide still set the drawable into
                                // bannerView.
                                bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                return false;
                            }
                        })
                        .into(bannerView);
            }
        }

        String name = Lib.getDataCache().getPackDescription(packId);
        if (!TextUtils.isEmpty(name)) {
            packName.setText(name);
        } else {
            // With no pack description, the whole name container is hidden, not only the text
            // view.
            content.findViewById(R.id.pack_name_container).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            packDescription.setText(message);
        }

        // Each button stays in its layout default state unless its text is non-empty; only then
        // does it receive text, a click listener, visibility and, if given, an icon.
        ImageButton positiveBtn;
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn = content.findViewById(R.id.positive_btn);
            positiveBtn.setText(positiveText);
            positiveBtn.setOnClickListener(this);
            positiveBtn.setVisibility(View.VISIBLE);
            if (positiveIcon > 0)
                positiveBtn.setImageResource(positiveIcon);
        }

        ImageButton negativeBtn;
        if (!TextUtils.isEmpty(negativeText)) {
            negativeBtn = content.findViewById(R.id.negative_btn);
            negativeBtn.setText(negativeText);
            negativeBtn.setOnClickListener(this);
            negativeBtn.setVisibility(View.VISIBLE);
            if (negativeIcon > 0)
                negativeBtn.setImageResource(negativeIcon);
        }

        ImageButton neutralBtn;
        if (!TextUtils.isEmpty(neutralText)) {
            neutralBtn = content.findViewById(R.id.neutral_btn);
            neutralBtn.setText(neutralText);
            neutralBtn.setOnClickListener(this);
            neutralBtn.setVisibility(View.VISIBLE);
            if (neutralIcon > 0)
                neutralBtn.setImageResource(neutralIcon);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(null);
        alertBuilder.setView(content);
        // The title is cleared so only the inflated content is shown, in line with STYLE_NO_TITLE
        // set in onCreate.
        return alertBuilder.create();
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before the dialog is dismissed; state loss is allowed so a
        // click after the host has saved its state still closes the dialog.
        int id = v.getId();
        if (id == R.id.neutral_btn) {
            if (listener != null) {
                listener.onNeutral();
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.negative_btn) {
            if (listener != null) {
                listener.onNegative();
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.positive_btn) {
            if (listener != null) {
                listener.onPositive();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a cache-sourced banner is recycled, and only when the view still holds a
        // BitmapDrawable.
        if (bannerFromCache && bannerView != null && bannerView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) bannerView.getDrawable()).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public BuyPackDialogFragment setListener(DialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The fragment is added with its class simple name as tag and committed allowing state loss.
     * Any exception, including a ClassCastException when the activity is not an AppCompatActivity,
     * is swallowed, and then nothing is shown.
     */
    public void show(Activity activity) {
        synchronized (BuyPackDialogFragment.class) {
            try {
                String tag = BuyPackDialogFragment.class.getSimpleName();
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(this, tag).commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Callers subclass this and override the callbacks they need; onClick invokes the matching one
     * before dismissing.
     */
    public static class DialogButtonListener {
        public void onPositive() {
        }

        public void onNegative() {
            throw null;
        }

        public void onNeutral() {
        }
    }

    /**
     * Accumulates dialog arguments in a Bundle; keys it never sets read as absent, so the positive
     * and negative texts here can only be resource ids and no neutral button is configured.
     */
    public static class Builder {
        Bundle args;

        Builder(int packId) {
            args = new Bundle();
            args.putInt("ARGUMENT_PACK_ID", packId);
        }

        public Builder setMessage(String message) {
            args.putString("ARGUMENT_MESSAGE", message);
            return this;
        }

        public Builder setNegativeTextId(int negativeTextId) {
            args.putInt("ARGUMENT_NEGATIVE_TEXT_ID", negativeTextId);
            return this;
        }

        public Builder setNegativeIcon(int negativeIcon) {
            args.putInt("ARGUMENT_NEGATIVE_BTN_ICON", negativeIcon);
            return this;
        }

        public Builder setPositiveTextId(int positiveTextId) {
            args.putInt("ARGUMENT_POSITIVE_TEXT_ID", positiveTextId);
            return this;
        }

        public BuyPackDialogFragment build() {
            BuyPackDialogFragment buyPackDialogFragment = new BuyPackDialogFragment();
            buyPackDialogFragment.setArguments(args);
            return buyPackDialogFragment;
        }
    }
}
