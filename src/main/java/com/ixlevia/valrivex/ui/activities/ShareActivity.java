package com.ixlevia.valrivex.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;

import com.ixlevia.valrivex.ui.components.share.SocialShareHandler;
import com.ixlevia.valrivex.ui.components.share.SocialView;
import com.ixlevia.valrivex.ui.fragments.ReviewPromptDialogFragment;

/**
 * Shows the saved photo given as the PHOTO_PATH extra and shares it through the share row
 * (a social app or the system chooser). Every save opens it, so it asks for a review when
 * ReviewPromptDialogFragment's rule says so.
 */
public class ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        final PhotoPath path = getIntent().getParcelableExtra("PHOTO_PATH");
        ImageView imageView = findViewById(R.id.share_image);
        SocialView socialView = findViewById(R.id.social_view);
        SocialShareHandler shareHandler = new SocialShareHandler(this);
        socialView.setOnSocialClickListener(shareHandler);
        socialView.setAdapter(shareHandler);
        if (path != null && !path.isEmpty()) {
            Glide.with(imageView).load(path.getUri() != null ? Uri.parse(path.getUri()) : path.getPath()).into(imageView);
            shareHandler.setPhotoPath(path);
        }
        if (ReviewPromptDialogFragment.shouldShowReviewPrompt()) {
            ReviewPromptDialogFragment.newInstance().show(this);
        }
    }
}
