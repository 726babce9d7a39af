/*
 * Lets the user toggle four boolean camera preferences and pick the folder that photos are saved
 * to. Each switch is tied to one key in App.getPreferences: it starts from the stored value and
 * writes back on every change. Tapping the folder row starts DirectoryPickerActivity for a result,
 * opened at the real path of the current SAVE_FILE_PATH. When the picker returns RESULT_OK, its
 * chosenDir extra is stored under that key and the row text is refreshed.
 */
package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.valrivex.R;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.valrivex.core.App;

/**
 * Camera settings: save the full picture, silent shutter, grid and watermark. Each switch writes
 * its preference at once. The save folder row opens DirectoryPickerActivity at the current folder;
 * the folder chosen there becomes SAVE_FILE_PATH.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult uses to recognise the folder picker's reply.
     */
    private static final int REQUEST_SAVE_FOLDER = 2111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bind(R.id.setting_save_original, "SAVE_ORIGINAL");
        bind(R.id.setting_camera_silent, "CAMERA_SILENT");
        bind(R.id.setting_grid, "IS_GRID_ENABLED");
        bind(R.id.setting_watermark, "DRAW_WATERMARK");
        // The row shows the stored folder before any pick is made.
        showSaveFolder();
        findViewById(R.id.setting_save_folder).setOnClickListener(v -> {
            Intent intent = new Intent(this, DirectoryPickerActivity.class);
            // The stored value goes through FileIOTools.getRealPath before it is handed to the
            // picker as its start folder.
            intent.putExtra("startDir", FileIOTools.getRealPath(App.getPreferences().getString("SAVE_FILE_PATH")));
            intent.putExtra("showHidden", false);
            intent.putExtra("onlyDirs", true);
            startActivityForResult(intent, REQUEST_SAVE_FOLDER);
        });
    }

    private void showSaveFolder() {
        TextView folder = findViewById(R.id.setting_save_folder);
        folder.setText(getString(R.string.h9_setting_save_folder, App.getPreferences().getString("SAVE_FILE_PATH")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a reply to any other request, leaves the preference and the row
        // unchanged.
        if (requestCode == REQUEST_SAVE_FOLDER && resultCode == RESULT_OK) {
            App.getPreferences().putString("SAVE_FILE_PATH", data.getStringExtra("chosenDir"));
            showSaveFolder();
        }
    }

    private void bind(int viewId, String key) {
        CompoundButton button = findViewById(viewId);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        button.setChecked(App.getPreferences().getBoolean(key));
        button.setOnCheckedChangeListener((b, checked) -> App.getPreferences().putBoolean(key, checked));
    }
}
