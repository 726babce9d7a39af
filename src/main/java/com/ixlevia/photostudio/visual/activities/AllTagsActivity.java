package com.ixlevia.photostudio.visual.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.lib.R;

import addons.TagsFragment;

/**
 * The whole tag cloud (TagsFragment) on its own screen, opened with the caller's extras. A tag
 * opens its packs; what that screen gives back (the chosen sticker's id) becomes this screen's
 * result.
 */
public class AllTagsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_layout);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_layout, TagsFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
