package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.components.EditPhotoView;
import com.ixlevia.valrivex.utils.WorkInfoLiveDataWrapper;
import com.ixlevia.valrivex.utils.worker.EditorFinalSaveWorker;
import com.ixlevia.valrivex.utils.worker.PhotoPathWorkKtKt;

import java.util.UUID;

/**
 * Shows the photo held by PhotoHolder in the PiP editor view. Save queues the view's effect,
 * applies the recorded operations and writes the photo in the background, then opens the share
 * screen.
 */
public class EditActivity extends AppCompatActivity implements EditPhotoView.EditPhotoListener {
    private View saveButton;
    private EditPhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        imageView = findViewById(R.id.edit_image);
        imageView.setListener(this);
        Photo photo = PhotoHolder.getInstance().getPhoto();
        Bitmap bitmap = photo != null ? photo.getBitmap() : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // The PiP effect last chosen on the camera screen, once the view has its size.
            imageView.post(() -> imageView.setNewEffect(App.getPreferences().getInt("LATEST_PIP")));
        }

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(v -> save());
        saveButton.setEnabled(bitmap != null);
    }

    private void save() {
        saveButton.setEnabled(false);
        if (imageView.hasBlurEffect()) {
            imageView.applyPreview();
        }
        UUID workId = EditorFinalSaveWorker.enqueue();
        WorkInfoLiveDataWrapper.create(WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId))
                .safeObserveForever(this, this::handleWorkInfo);
    }

    @Override
    public void onEffectChanged(boolean isOn) {
    }

    @Override
    public void onFlipStateChanged(boolean horizontalFlipActive, boolean verticalFlipActive) {
    }

    @Override
    public void onOriginalToggled(boolean isWaitingForLayout) {
    }

    @Override
    public void onScaleChanged(float value) {
    }

    @Override
    public void onEditFinished() {
    }

    @Override
    public void onResetRequested() {
    }

    @Override
    public void onEditStarted() {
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
