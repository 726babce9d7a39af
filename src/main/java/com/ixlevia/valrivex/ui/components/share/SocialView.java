/*
 * A share bar that inflates a layout of six share buttons, tags each with a SocialAction and
 * forwards clicks to a listener. initViews binds the views and assigns the tags; setAdapter then
 * supplies a ShareAvailabilityChecker, and refreshShareButtons hides the container of each button
 * whose action is unavailable. A click on a tagged button reaches the SocialClickListener, if one
 * is set, with that button's action. The SocialAction enum holds each target's app link, web link
 * and package and performs availability checks, link opening and image sharing through
 * MarketUtils.
 */
package com.ixlevia.valrivex.ui.components.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;

import app.editor.MarketUtils;
import utils.ViewUtils;

public class SocialView extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.facebook)
    View uiFaceBook;
    @BindView(R.id.instagram)
    View uiInstagram;
    @BindView(R.id.twitter)
    View uiTwitter;
    @BindView(R.id.whatsapp)
    View uiWhatsapp;
    @BindView(R.id.vk)
    View uiVK;
    @BindView(R.id.share)
    View uiShare;
    @BindView(R.id.viewShareLayout)
    LinearLayout viewShareLayout;

    /**
     * Stays null until setAdapter gets a non-null checker; until then refreshShareButtons does
     * nothing.
     */
    private ShareAvailabilityChecker adapter;
    protected SocialClickListener socialClickListener;
    private View rootView;

    public SocialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SocialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public void refreshShareButtons() {
        setUpShareButtons(uiFaceBook, uiInstagram, uiTwitter, uiVK, uiWhatsapp, uiShare);
    }

    /**
     * Toggles the button's parent when that parent is a View, so the wrapper collapses with the
     * button; GONE also frees its layout space.
     */
    private void setButtonVisible(View button, boolean isVisible) {
        View view = button;
        ViewParent parent = view.getParent();

        if (parent instanceof View) {
            view = (View) parent;
        }

        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_share, this, true);
        ButterKnife.bind(this, rootView);

        ViewUtils.setClickListeners(this, uiFaceBook, uiTwitter, uiInstagram, uiWhatsapp, uiVK, uiShare);

        // The lite variant is used only when the main app cannot open its link and the lite one
        // can; otherwise FACEBOOK is kept, even if neither resolves.
        if (!SocialAction.FACEBOOK.canOpenUri(getContext()) && SocialAction.FACEBOOK_LITE.canOpenUri(getContext())) {
            uiFaceBook.setTag(SocialAction.FACEBOOK_LITE);
        } else {
            uiFaceBook.setTag(SocialAction.FACEBOOK);
        }

        uiInstagram.setTag(SocialAction.INSTAGRAM);
        uiTwitter.setTag(SocialAction.TWITTER);
        uiWhatsapp.setTag(SocialAction.WHATSAPP);
        uiVK.setTag(SocialAction.VK);
        uiShare.setTag(SocialAction.SHARE);
    }

    /**
     * Each button passed in must carry a SocialAction tag from initViews, because the tag is cast
     * directly.
     */
    private void setUpShareButtons(View... buttons) {
        if (adapter == null) return;
        for (View button : buttons) {
            setButtonVisible(button, adapter.isShareAvailable((SocialAction) button.getTag()));
        }
    }

    public void setTransparentBackground() {
        viewShareLayout.setBackgroundColor(getResources().getColor(R.color.share_transparent));
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views with any other tag, or none, are ignored.
        if (tag == null || !(tag instanceof SocialAction)) return;

        if (socialClickListener != null) {
            socialClickListener.onSocialAction((SocialAction) tag);
        }
    }

    /**
     * A null checker is ignored and the previous one kept; a new one refreshes visibility at once.
     */
    public void setAdapter(ShareAvailabilityChecker adapter) {
        if (adapter == null) return;
        this.adapter = adapter;

        refreshShareButtons();
    }

    public void setOnSocialClickListener(SocialClickListener socialClickListener) {
        this.socialClickListener = socialClickListener;
    }

    public interface SocialClickListener {
        void onSocialAction(SocialAction action);
    }

    public enum SocialAction {
        FACEBOOK("https://www.facebook.com/pg/sampleteam/home/", "https://www.facebook.com/sampleteam", "com.facebook.katana"),
        FACEBOOK_LITE("https://www.facebook.com/pg/sampleteam/home/", "https://www.facebook.com/sampleteam", "com.facebook.lite"),
        INSTAGRAM("http://instagram.com/_u/sampleteam", "https://instagram.com/sampleteam", "com.instagram.android"),
        TWITTER("twitter://user?user_id=10000001", "https://twitter.com/sampleteam", "com.twitter.android"),
        WHATSAPP(null, null, "com.whatsapp"),
        VK("vk://vk.com/public10000002", "http://vk.com/public10000002", "com.vkontakte.android"),
        SHARE(null, null, null);

        /**
         * Link opened inside the target app; null for the actions that only share.
         */
        private final String kvadAppUri;
        /**
         * Fallback link used when the app link does not resolve.
         */
        private final String kvadWebUri;
        /**
         * Package that intents are pinned to; null for SHARE.
         */
        private final String pkg;

        SocialAction(String kvadAppUri, String kvadWebUri, String pkg) {
            this.kvadAppUri = kvadAppUri;
            this.kvadWebUri = kvadWebUri;
            this.pkg = pkg;
        }

        public boolean hasAnyUri() {
            return kvadAppUri != null || kvadWebUri != null;
        }

        /**
         * SHARE goes through the system chooser, so it is always available; every other action
         * needs its package installed.
         */
        public boolean isAvailable(Context context) {
            if (this == SHARE) {
                return true;
            }

            return MarketUtils.isAppInstalled(context, pkg);
        }

        /**
         * Checks the app link if present, otherwise the web link, against pkg.
         */
        public boolean canOpenUri(Context context) {
            return MarketUtils.canResolveIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(kvadAppUri != null ? kvadAppUri : kvadWebUri)), pkg);
        }

        /**
         * Opens the app link inside pkg when it resolves there; otherwise shows the web link
         * through a chooser, pinned to pkg only if pkg can handle it.
         */
        public void openLink(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kvadAppUri));

            if (MarketUtils.canResolveIntent(context, intent, pkg)) {
                intent.setPackage(pkg);
                context.startActivity(intent);
                return;
            }

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kvadWebUri));
            if (MarketUtils.canResolveIntent(context, intent, pkg)) {
                intent.setPackage(pkg);
            }

            context.startActivity(Intent.createChooser(intent, ""));
        }

        public void shareImage(Context context, PhotoPath pp) {
            if (this == SHARE) {
                MarketUtils.shareImageChooser(context, pp);
            } else {
                MarketUtils.shareImageToPackage(context, pkg, pp);
            }
        }
    }
}
