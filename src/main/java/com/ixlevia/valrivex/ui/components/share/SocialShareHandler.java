/*
 * Serves as both click listener and availability checker for SocialView, delegating to
 * SocialAction with the stored context. Clicks do nothing until setPhotoPath has supplied a photo.
 */
package com.ixlevia.valrivex.ui.components.share;

import android.content.Context;

import com.ixlevia.photostudio.data.PhotoPath;

public class SocialShareHandler implements SocialView.SocialClickListener, ShareAvailabilityChecker {
    private final Context context;
    private PhotoPath photoPath;

    public SocialShareHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSocialAction(SocialView.SocialAction action) {
        if (photoPath == null) return;
        action.shareImage(context, photoPath);
    }

    public void setPhotoPath(PhotoPath photoPath) {
        this.photoPath = photoPath;
    }

    @Override
    public boolean isShareAvailable(SocialView.SocialAction action) {
        return action.isAvailable(context);
    }
}
