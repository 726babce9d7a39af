package com.ixlevia.valrivex.ui.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

/**
 * Camera settings: save the full picture, silent shutter, grid and watermark. Each switch writes
 * its preference at once.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bind(R.id.setting_save_original, "SAVE_ORIGINAL");
        bind(R.id.setting_camera_silent, "CAMERA_SILENT");
        bind(R.id.setting_grid, "IS_GRID_ENABLED");
        bind(R.id.setting_watermark, "DRAW_WATERMARK");
    }

    private void bind(int viewId, String key) {
        CompoundButton button = findViewById(viewId);
        button.setChecked(App.getPreferences().getBoolean(key));
        button.setOnCheckedChangeListener((b, checked) -> App.getPreferences().putBoolean(key, checked));
    }
}
