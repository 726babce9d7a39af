/*
 * Builds and shows a purchase dialog for one pack. It inflates a layout, fills the banner, name
 * and description from the pack cache, and sets up up to two TwoLinesButton rows. The first row
 * always offers buying. The second offers a rewarded video or a bundle purchase, or is hidden,
 * depending on the flag and on PackRegistry membership. Each button press notifies the optional
 * BuyPackListener and then dismisses the dialog. The price is read from the billing database on a
 * background thread and posted back to the view to rewrite the first button's top line.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.photostudio.billing.db.BillingDatabase;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.visual.components.TwoLinesButton;
import com.ixlevia.valrivex.R;

import app.core.Lib;

import java.util.concurrent.Executors;

import app.editor.PackRegistry;

public class BuyPackDialog {

    /**
     * One of these callbacks is invoked per button press, right before the dialog is dismissed.
     */
    public interface BuyPackListener {
        void onWatchVideoClick();
        void onBuyClick();
        void onBuyBundleClick();
    }

    /**
     * isShowWatchVideo decides both the description text and what the second button does; a null
     * listener makes every button simply close the dialog.
     */
    public static void showBuyPackDialog(Context context, int packId,
                                         boolean isShowWatchVideo, BuyPackListener listener) {
        View view = ViewGroup.inflate(context, R.layout.new_buy_pack_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        ImageView packBanner = (ImageView) view.findViewById(R.id.pack_banner);
        TextView packName = (TextView) view.findViewById(R.id.pack_name);
        TextView packDesc = (TextView) view.findViewById(R.id.pack_description);

        BasePackage pkg = Lib.getDataCache().getPack(packId);

        // The banner loads asynchronously with pic_empty as the placeholder, and
        // DiskCacheStrategy.ALL keeps both source and decoded data on disk.
        Glide.with(view.getContext())
                .load(Lib.getPurchaseManager().titleFor(pkg))
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .placeholder(BitmapCache.loadDrawable(view.getContext().getResources(), R.drawable.pic_empty, true))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(packBanner);

        String pack = Lib.getDataCache().getPackName(packId);
        // A null or empty name hides the whole name container rather than leaving a blank label.
        if (!TextUtils.isEmpty(pack)) {
            packName.setText(pack);
        } else {
            view.findViewById(R.id.pack_name_container).setVisibility(View.GONE);
        }

        // With video enabled, the two strings are joined by one space, as "A B"; otherwise only
        // the purchase message is shown.
        packDesc.setText(isShowWatchVideo ?
                String.format("%s %s",context.getResources().getString(R.string.purchase_message),
                        context.getResources().getString(R.string.dialog_buyorwatch_desc)) :
                context.getResources().getString(R.string.purchase_message));

        // The top text starts as the plain buy label; the async price load later replaces it with
        // the price appended.
        setupButton(view, R.id.btn_1, context.getResources().getString(R.string.buy_now),
                context.getResources().getString(R.string.unlock_it_forever),
                v -> handleBuyNowClick(listener, dialog, v));

        loadPriceTextAsync(view, packId);

        if (isShowWatchVideo) {
            // Line breaks are stripped from the video label so it fits on the button's single top
            // line.
            setupButton(view, R.id.btn_2, context.getResources().getString(R.string.review_rewarded_video).replace("\n", ""),
                    context.getResources().getString(R.string.to_save_your_work_now),
                    v -> handleWatchVideoClick(listener, dialog, v));
        } else if (PackRegistry.getInstance().containsItem(packId)) {
            setupButton(view, R.id.btn_2, context.getResources().getString(R.string.purchase_buy_bundle),
                    context.getResources().getString(R.string.common_save) + " 50%",
                    v -> handleBuyBundleClick(listener, dialog, v));
        } else {
            // With neither alternative available, only the buy button remains.
            view.findViewById(R.id.btn_2).setVisibility(View.GONE);
        }

        dialog.show();
    }

    private static void setupButton(View view, int buttonId, String topText, String bottomText, View.OnClickListener onClickListener) {
        TwoLinesButton button = (TwoLinesButton) view.findViewById(buttonId);
        button.setTopText(topText);
        button.setBottomText(bottomText);
        button.setOnClickListener(onClickListener);
        button.setVisibility(View.VISIBLE);
    }

    private static void handleBuyNowClick(BuyPackListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onBuyClick();
        }
        dialog.dismiss();
    }

    private static void handleWatchVideoClick(BuyPackListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onWatchVideoClick();
        }
        dialog.dismiss();
    }

    private static void handleBuyBundleClick(BuyPackListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onBuyBundleClick();
        }
        dialog.dismiss();
    }

    private static void loadPriceTextAsync(View view, int packId) {
        // A fresh single-thread executor is created on each call, so the database query runs off
        // the calling thread.
        Executors.newSingleThreadExecutor().execute(() -> loadPriceText(view, packId));
    }

    private static void loadPriceText(View view, int packId) {
        BillingDatabase database = BillingDatabase.getInstance(view.getContext());
        String sku = Lib.getDataCache().getPack(packId).getSku();
        // When no price is stored, "" is returned and the label becomes the buy text plus a
        // trailing space.
        String price = database.skuDetailsDao().getPriceOrDefault(sku, "");
        // Posting to the view moves the label update back onto the UI thread, where views may be
        // changed.
        view.post(() -> setBuyButtonText(view, price));
    }

    private static void setBuyButtonText(View view, String price) {
        TwoLinesButton btn1 = (TwoLinesButton) view.findViewById(R.id.btn_1);
        btn1.setTopText(view.getResources().getString(R.string.buy_now) + " " + price);
    }
}
