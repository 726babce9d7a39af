/*
 * Binds SocialView's annotated fields to views found by id in the inflated layout and clears them
 * again on unbind. Each lookup is a required one, so a missing id fails at binding time with an
 * exception naming the field.
 */
package com.ixlevia.valrivex.ui.components.share;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;

public class SocialView_ViewBinding implements Unbinder {
    private SocialView target;

    public SocialView_ViewBinding(SocialView target, View source) {
        this.target = target;

        target.viewShareLayout = Utils.findRequiredViewAsType(source, R.id.viewShareLayout, "field 'viewShareLayout'", LinearLayout.class);
        target.uiFaceBook = Utils.findRequiredView(source, R.id.facebook, "field 'uiFaceBook'");
        target.uiTwitter = Utils.findRequiredView(source, R.id.twitter, "field 'uiTwitter'");
        target.uiInstagram = Utils.findRequiredView(source, R.id.instagram, "field 'uiInstagram'");
        target.uiWhatsapp = Utils.findRequiredView(source, R.id.whatsapp, "field 'uiWhatsapp'");
        target.uiVK = Utils.findRequiredView(source, R.id.vk, "field 'uiVK'");
        target.uiShare = Utils.findRequiredView(source, R.id.share, "field 'uiShare'");
    }

    @Override
    public void unbind() {
        SocialView target = this.target;
        // Because target is nulled on the first call, a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewShareLayout = null;
        target.uiFaceBook = null;
        target.uiTwitter = null;
        target.uiInstagram = null;
        target.uiWhatsapp = null;
        target.uiVK = null;
        target.uiShare = null;
    }
}
