package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.algorithms.FilterFactory;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.components.BuyPackDialog;
import com.ixlevia.valrivex.ui.components.EditPhotoView;
import com.ixlevia.valrivex.ui.components.VerticalSeekerBar;
import com.ixlevia.valrivex.ui.fragments.BackgroundsFragment;
import com.ixlevia.valrivex.ui.fragments.EffectChooserFragment;
import com.ixlevia.valrivex.ui.fragments.FilterChooserFragment;
import com.ixlevia.valrivex.ui.fragments.PackInfoFragment;
import com.ixlevia.valrivex.utils.WorkInfoLiveDataWrapper;
import com.ixlevia.valrivex.utils.worker.EditorFinalSaveWorker;
import com.ixlevia.valrivex.utils.worker.PhotoPathWorkKtKt;

import app.core.Lib;
import app.editor.BillingHelper;
import app.editor.EffectsRegistry;
import app.editor.MarketUtils;

import billing.BillingProvider;

import listeners.PipListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shows the photo held by PhotoHolder in the PiP editor view and hosts the camera's effect and
 * filter choosers, the blur slider, flip, the original toggle and the background photo chooser
 * (for the blurred background, or for a tapped layer of the effect). Save queues the view's
 * effect, applies the recorded operations to the picture at its own size and writes it in the
 * background, then opens the share screen.
 */
public class EditActivity extends AppCompatActivity implements EditPhotoView.EditPhotoListener,
        EffectChooserFragment.EffectListener, FilterChooserFragment.FilterListener,
        PackInfoFragment.PackageStateListener, VerticalSeekerBar.ProgressListener,
        BackgroundsFragment.BackgroundListener, PipListener, BillingProvider, View.OnClickListener {
    private static final String BACKGROUNDS_TAG = BackgroundsFragment.class.getSimpleName();

    private View saveButton;
    private EditPhotoView imageView;
    private VerticalSeekerBar uiBlurState;
    private ImageView uiFlipH;
    private ImageView uiFlipV;
    private View uiOriginal;
    private View uiBackground;
    private BillingManager billingManager;

    private boolean flipH;
    private boolean flipV;
    /** The layer the background chooser fills, or -1 for the blurred background. */
    private int backgroundLayer = -1;
    /** The photos chosen for the effect's layers, put back when the effect shows again. */
    private final SparseArray<PhotoPath> layerPhotos = new SparseArray<>();
    /** The effect (and its filter) the original toggle hides, -1 while the effect shows. */
    private int hiddenEffect = -1;
    private int hiddenFilter;
    /** The operations Save queued and the picture's size before it, put back once it is done. */
    private List<Operation> savedOperations = new ArrayList<>();
    private int photoWidth;
    private int photoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        billingManager = BillingHelper.createBillingManager(this);

        uiBlurState = findViewById(R.id.settings_blur);
        uiBlurState.setOnSeekBarChangeListener(this);
        uiFlipH = findViewById(R.id.flip_horizontal);
        uiFlipV = findViewById(R.id.flip_vertical);
        uiOriginal = findViewById(R.id.btn_original);
        uiBackground = findViewById(R.id.btn_background);
        saveButton = findViewById(R.id.btn_save);

        imageView = findViewById(R.id.edit_image);
        imageView.setListener(this);
        Photo photo = PhotoHolder.getInstance().getPhoto();
        Bitmap bitmap = photo != null ? photo.getBitmap() : null;
        if (bitmap != null) {
            // A copy: a save of a picture smaller than the screen recycles the held bitmap.
            imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
            // The PiP effect last chosen on the camera screen, once the view has its size.
            imageView.post(() -> imageView.setNewEffect(App.getPreferences().getInt("LATEST_PIP")));
        }
        saveButton.setEnabled(bitmap != null);

        Fragment backgrounds = getSupportFragmentManager().findFragmentByTag(BACKGROUNDS_TAG);
        if (backgrounds != null) {
            ((BackgroundsFragment) backgrounds).setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.dispose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_effects:
                showChooser(EffectChooserFragment.newInstance(imageView.getPIPEffectId()), EffectChooserFragment.TAG);
                break;
            case R.id.btn_background:
                showBackgrounds(-1, imageView.getBlurBGPhotoPath());
                break;
            case R.id.flip_horizontal:
                imageView.toggleFlipHorizontal();
                break;
            case R.id.flip_vertical:
                imageView.toggleFlipVertical();
                break;
            case R.id.btn_original:
                toggleOriginal();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /** The choosers share one panel below the picture; a new one replaces the one showing. */
    private void showChooser(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.effect_chooser_frame_layout, fragment, tag).commitAllowingStateLoss();
    }

    /** True only if a fragment with this tag was found and removed. */
    private boolean hideFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) return false;
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /**
     * Back closes the topmost panel first: pack info, then the chooser showing (the filter chooser
     * returns to the effect chooser), as on the camera screen.
     */
    @Override
    public void onBackPressed() {
        if (hideFragment(PackInfoFragment.TAG) || hideFragment(EffectChooserFragment.TAG) || hideFragment(BACKGROUNDS_TAG)) {
            return;
        }
        if (hideFragment(FilterChooserFragment.TAG)) {
            onCurrentFilterClicked();
            return;
        }
        super.onBackPressed();
    }

    private void showBackgrounds(int layer, PhotoPath selected) {
        backgroundLayer = layer;
        showChooser(BackgroundsFragment.newInstance(this, selected), BACKGROUNDS_TAG);
    }

    /**
     * Hides the effect and the filter to show the picture as picked, then shows the same effect
     * again with its filter, flips and layer photos.
     */
    private void toggleOriginal() {
        if (imageView.hasBlurEffect()) {
            hiddenEffect = imageView.getPIPEffectId();
            hiddenFilter = imageView.getFilterId();
            boolean h = flipH;
            boolean v = flipV;
            imageView.setFilter(0);
            imageView.setNewEffect(-1);
            flipH = h;
            flipV = v;
        } else if (hiddenEffect != -1) {
            int effect = hiddenEffect;
            boolean h = flipH;
            boolean v = flipV;
            hiddenEffect = -1;
            imageView.setFilter(hiddenFilter);
            imageView.setNewEffect(effect);
            if (h) imageView.toggleFlipHorizontal();
            if (v) imageView.toggleFlipVertical();
            for (int i = 0; i < layerPhotos.size(); i++) {
                imageView.setPipBackgroundWithId(layerPhotos.keyAt(i), layerPhotos.valueAt(i));
            }
        }
    }

    /**
     * As on the camera's shutter: an effect beyond the free ones of a pack still locked offers
     * the pack instead of saving.
     */
    private void save() {
        int effectId = imageView.getPIPEffectId();
        int packId = EffectsRegistry.getInstance().isEffectInPack(effectId) ? 0
                : EffectsRegistry.getInstance().getPackIdForEffect(effectId);
        if (imageView.hasBlurEffect() && packId != 0 && Lib.getDataCache().isVisible(packId)) {
            BuyPackDialog.showBuyPackDialog(this, packId, false, new BuyPackDialog.BuyPackListener() {
                @Override
                public void onBuyClick() {
                    BasePackage pack = Lib.getDataCache().getPack(packId);
                    if (pack != null) {
                        billingManager.purchase(pack.getSku());
                    }
                }

                @Override
                public void onBuyBundleClick() {
                    startActivity(new Intent(EditActivity.this, BundleActivity.class).putExtra("callingClass", 1));
                }

                @Override
                public void onWatchVideoClick() {
                }
            });
            return;
        }
        saveButton.setEnabled(false);
        Photo photo = PhotoHolder.getInstance().getPhoto(false);
        photoWidth = photo.getWidth();
        photoHeight = photo.getHeight();
        List<Operation> before = new ArrayList<>(Lib.getOperations().getAll());
        imageView.applyPreview();
        savedOperations = new ArrayList<>(Lib.getOperations().getAll());
        savedOperations.removeAll(before);
        UUID workId = EditorFinalSaveWorker.enqueue();
        WorkInfoLiveDataWrapper.create(WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId))
                .safeObserveForever(this, this::handleWorkInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        if (requestCode != 779 || resultCode != RESULT_OK || uri == null) {
            return;
        }
        if (!Photo.isValidImageUri(uri.toString(), getContentResolver())) {
            Toast.makeText(this, R.string.error_cant_open_file, Toast.LENGTH_SHORT).show();
            return;
        }
        PhotoPath photo = PhotoPath.create(null, uri.toString());
        onBackgroundChosen(photo);
        Fragment backgrounds = getSupportFragmentManager().findFragmentByTag(BACKGROUNDS_TAG);
        if (backgrounds != null) {
            ((BackgroundsFragment) backgrounds).setSelectedPhoto(photo);
        }
    }

    @Override
    public void onEffectChanged(boolean isOn) {
        // On while a background photo of its own is behind the effect.
        uiBackground.setActivated(isOn);
    }

    @Override
    public void onFlipStateChanged(boolean horizontalFlipActive, boolean verticalFlipActive) {
        flipH = horizontalFlipActive;
        flipV = verticalFlipActive;
        setIconTint(uiFlipH, horizontalFlipActive);
        setIconTint(uiFlipV, verticalFlipActive);
    }

    private void setIconTint(ImageView imageView, boolean selected) {
        if (selected) {
            imageView.setColorFilter(getResources().getColor(R.color.green_Light), PorterDuff.Mode.SRC_IN);
        } else {
            imageView.clearColorFilter();
        }
    }

    @Override
    public void onOriginalToggled(boolean isWaitingForLayout) {
        // The view reports whether the effect shows; the toggle is on while it is hidden.
        uiOriginal.setActivated(!isWaitingForLayout && hiddenEffect != -1);
    }

    @Override
    public void onScaleChanged(float value) {
        // Blur radius 0..25 on the slider, as on the camera screen.
        uiBlurState.setProgress((int) ((value / 25f) * uiBlurState.getMaxProgress()));
    }

    @Override
    public void onEditFinished() {
        saveButton.setEnabled(true);
    }

    @Override
    public void onResetRequested() {
        // A background photo is loading; saving waits for it.
        saveButton.setEnabled(false);
    }

    @Override
    public void onEditStarted() {
        saveButton.setEnabled(false);
    }

    @Override
    public void onProgressChanged(VerticalSeekerBar seekBar, int progress, boolean fromUser) {
        imageView.setBlurRadius((progress / (float) seekBar.getMaxProgress()) * 25);
    }

    @Override
    public void onStartTracking(VerticalSeekerBar seekBar) {
    }

    @Override
    public void onStopTracking(VerticalSeekerBar seekBar) {
    }

    @Override
    public void setTabTitle(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIntroDismissed() {
    }

    @Override
    public void onPackageMissing(int packageId) {
        getSupportFragmentManager().beginTransaction().replace(R.id.package_info_frame_layout,
                PackInfoFragment.newInstance(packageId), PackInfoFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onPackInstallRequested(int packId) {
        onPackageMissing(packId);
    }

    @Override
    public void onPackDownloaded(int packId) {
        hideFragment(PackInfoFragment.TAG);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
        if (fragment != null) {
            ((EffectChooserFragment) fragment).refreshPackage(packId);
        }
    }

    @Override
    public void onEffectSelected(int effectId) {
        hiddenEffect = -1;
        imageView.setNewEffect(effectId);
    }

    @Override
    public void onEffectReselected() {
        showChooser(FilterChooserFragment.newInstance(imageView.getFilterId()), FilterChooserFragment.TAG);
    }

    @Override
    public void onEffectsLoading() {
        hideFragment(PackInfoFragment.TAG);
    }

    @Override
    public void onFilterSelected(int id) {
        imageView.setFilter(id);
        setTabTitle(FilterFactory.getName(id));
    }

    @Override
    public void onCurrentFilterClicked() {
        showChooser(EffectChooserFragment.newInstance(imageView.getPIPEffectId()), EffectChooserFragment.TAG);
    }

    @Override
    public void onLayerClick(int layer) {
        showBackgrounds(layer, layerPhotos.get(layer));
    }

    @Override
    public void onBackgroundChosen(PhotoPath photo) {
        if (photo == null) {
            return;
        }
        if (backgroundLayer >= 0) {
            layerPhotos.put(backgroundLayer, photo);
            imageView.setPipBackgroundWithId(backgroundLayer, photo);
        } else {
            imageView.setPIPBackground(photo);
        }
    }

    @Override
    public boolean onDismiss() {
        // The chooser removes itself.
        backgroundLayer = -1;
        return false;
    }

    @Override
    public void onRetakeRequested() {
        MarketUtils.pickPicture(this, 779, false);
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    private void handleWorkInfo(WorkInfo info) {
        if (info == null || !info.getState().isFinished()) {
            return;
        }
        saveButton.setEnabled(true);
        // The next Save starts again from the picture and the operations recorded before this one.
        Lib.getOperations().getAll().removeAll(savedOperations);
        PhotoHolder.getInstance().getPhoto(false).setWidth(photoWidth);
        PhotoHolder.getInstance().getPhoto(false).setHeight(photoHeight);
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
