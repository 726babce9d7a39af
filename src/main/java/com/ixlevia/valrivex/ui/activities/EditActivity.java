package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.utils.WorkInfoLiveDataWrapper;
import com.ixlevia.valrivex.utils.worker.EditorFinalSaveWorker;
import com.ixlevia.valrivex.utils.worker.PhotoPathWorkKtKt;

import java.util.UUID;

/**
 * Shows the photo held by PhotoHolder. Save applies its recorded operations and writes it in the
 * background, then opens the share screen.
 */
public class EditActivity extends AppCompatActivity {
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        ImageView imageView = findViewById(R.id.edit_image);
        Photo photo = PhotoHolder.getInstance().getPhoto();
        Bitmap bitmap = photo != null ? photo.getBitmap() : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(v -> save());
        saveButton.setEnabled(bitmap != null);
    }

    private void save() {
        saveButton.setEnabled(false);
        UUID workId = EditorFinalSaveWorker.enqueue();
        WorkInfoLiveDataWrapper.create(WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId))
                .safeObserveForever(this, this::handleWorkInfo);
    }

    private void handleWorkInfo(WorkInfo info) {
        if (info == null || !info.getState().isFinished()) {
            return;
        }
        saveButton.setEnabled(true);
        PhotoPath path = PhotoPathWorkKtKt.fromWorkData(info.getOutputData());
        if (info.getState() != WorkInfo.State.SUCCEEDED || path.isEmpty()) {
            Toast.makeText(this, R.string.message_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("PHOTO_PATH", (Parcelable) path);
        startActivity(intent);
    }
}
