package com.ixlevia.valrivex.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;

import app.editor.MarketUtils;

/**
 * Shows the saved photo given as the PHOTO_PATH extra and shares it through the system chooser.
 */
public class ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        final PhotoPath path = getIntent().getParcelableExtra("PHOTO_PATH");
        ImageView imageView = findViewById(R.id.share_image);
        if (path != null && !path.isEmpty()) {
            Glide.with(imageView).load(path.getUri() != null ? Uri.parse(path.getUri()) : path.getPath()).into(imageView);
            findViewById(R.id.btn_share).setOnClickListener(v -> MarketUtils.shareImageChooser(this, path));
        } else {
            findViewById(R.id.btn_share).setEnabled(false);
        }
    }
}
