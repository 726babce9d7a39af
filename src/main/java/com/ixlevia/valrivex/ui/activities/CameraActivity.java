/*
 * Runs the camera screen: it binds the preview, capture, settings and effect controls, reacts to
 * callbacks from the camera view and the chooser fragments, and passes captured or picked images
 * on to other screens. A capture goes from takePhoto through the camera view's shutter to
 * onPictureTaken. That enqueues a background save job whose id is stored in the shared messenger
 * store, so a recreated activity can keep observing the job until it finishes and the share screen
 * opens. The effect and filter choosers share one container and are swapped by showFragment and
 * hideFragment, which also slide the settings bar and toggle the top ad. The preview is shown only
 * once the runtime permissions are granted.
 */
package com.ixlevia.valrivex.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.photostudio.utils.TimeUtils;
import com.ixlevia.photostudio.visual.components.ProgressDialogFragment;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.algorithms.FilterFactory;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.components.BuyPackDialog;
import com.ixlevia.valrivex.ui.components.CameraView;
import com.ixlevia.valrivex.ui.components.TitleToast;
import com.ixlevia.valrivex.ui.components.VerticalSeekerBar;
import com.ixlevia.valrivex.ui.fragments.CameraErrorDialogFragment;
import com.ixlevia.valrivex.ui.fragments.EffectChooserFragment;
import com.ixlevia.valrivex.ui.fragments.FilterChooserFragment;
import com.ixlevia.valrivex.ui.fragments.MessageDialogFragment;
import com.ixlevia.valrivex.ui.fragments.PackInfoFragment;
import com.ixlevia.valrivex.utils.WorkInfoLiveDataWrapper;
import com.ixlevia.valrivex.utils.worker.FinalSaveWorker;
import com.ixlevia.valrivex.utils.worker.PhotoPathWorkKtKt;

import app.core.Lib;

import activity.ActivityListener;
import activity.DefaultActivityListener;

import app.editor.BillingHelper;
import app.editor.CameraUtils;
import app.editor.EffectsRegistry;
import app.editor.MarketUtils;
import app.editor.PackRepository;
import app.editor.WindowInsetsHelper;

import billing.BillingProvider;

import concurrency.MainThreadExecutor;

import transition.InsetView;

import java.util.UUID;

import listeners.CameraActivityCallback;
import listeners.CameraStateListener;

/**
 * Implements the listener interfaces of the camera view, the chooser and pack fragments, the blur
 * seek bar and the error dialog, so all of those components call back into this one activity.
 */
public class CameraActivity extends AppCompatActivity implements CameraStateListener, View.OnClickListener,
    PackInfoFragment.PackageStateListener, EffectChooserFragment.EffectListener, FilterChooserFragment.FilterListener,
    CameraActivityCallback, VerticalSeekerBar.ProgressListener, BillingProvider,
    CameraErrorDialogFragment.CameraErrorListener {

  @BindView(R.id.settings_blur)
  VerticalSeekerBar uiBlurState;

  @BindView(R.id.camera_view)
  CameraView cameraView;

  @BindView(R.id.titleToast)
  TitleToast titleToast;

  @BindView(R.id.btn_show_effects)
  View showEffectsBtn;

  @BindView(R.id.btn_take_photo)
  ImageView takePhotoBtn;

  @BindView(R.id.btn_pick_picture)
  View pickPictureBtn;

  @BindView(R.id.btn_settings)
  View settingsBtn;

  @BindView(R.id.bottom_panel)
  View bottomComponent;

  @BindView(R.id.switch_cam)
  View uiSwitchCam;

  @BindView(R.id.settings_action)
  ImageView uiSettingsAction;

  @BindView(R.id.flip_horizontal)
  ImageView uiFlipH;

  @BindView(R.id.flip_vertical)
  ImageView uiFlipV;

  @BindView(R.id.settingsbar)
  View uiSettingsBar;

  @BindView(R.id.settings)
  View uiSettingsContainer;

  @BindView(R.id.settings_flow)
  View uiSettingsFlow;

  @BindView(R.id.ratio)
  ImageView uiRatio;

  @BindView(R.id.overlay)
  View uiOverlay;

  /**
   * Read as a pixel size and subtracted when sizing the bottom panel in applyPreviewSize.
   */
  @BindDimen(R.dimen.main_screen_top_panel_height)
  int topPanelHeight;

  /**
   * Accent tint used to mark active toggles: the open settings action and the selected flip icons.
   */
  @BindColor(R.color.green_Light)
  int colorAccent;

  /**
   * One-shot countdown that clears and hides the title toast 1500 ms after setTabTitle starts it.
   */
  private CountDownTimer titleToastTimer;

  /**
   * Progress dialog shown while a capture is saved. On recreation it is looked up by tag, so a
   * dialog that is already on screen is reused rather than duplicated.
   */
  private ProgressDialogFragment taskFragment;

  private MainThreadExecutor uiHandler;
  private BillingManager billingManager;

  /**
   * Set once the first opened camera has faded in the preview and bottom panel, so later
   * reopenings skip the fade.
   */
  private boolean hasFadedIn;

  /**
   * True while a camera error dialog is queued or was shown less than a second ago, so a burst of
   * errors opens only one dialog.
   */
  private boolean isDialogPending;
  private ActivityListener cameraLifecycle;

  /**
   * Running slide animation of the settings bar, kept so a new slide can cancel the old one first.
   */
  private ObjectAnimator settingsAnimator;
  /**
   * Read by updateButtonVisibility to hide the capture buttons while a chooser covers a square
   * preview.
   */
  private boolean isEffectChooserOpen = false;
  /**
   * Id of the pending background save job. It is also mirrored under WORK_UUID in the messenger
   * store so the job survives recreation.
   */
  private UUID workId;
  /**
   * Time of the previous click, used by isDoubleClick.
   */
  private long lastClickTime;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_camera);

    ButterKnife.bind(this);

    // On recreation the fragment manager has already restored its fragments, so the chooser flag
    // and the progress dialog are taken from it. A fresh start instead clears any photo left in
    // the shared holder.
    if (savedInstanceState != null) {
      isEffectChooserOpen = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG) != null;
      String tag = ProgressDialogFragment.class.getSimpleName();
      taskFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
    } else {
      PhotoHolder.getInstance().reset();
    }
    if (taskFragment == null) {
      taskFragment = new ProgressDialogFragment();
    }

    initCameraLifecycle();

    billingManager = BillingHelper.createBillingManager(this);

    uiHandler = new MainThreadExecutor();

    uiSwitchCam.setVisibility(View.GONE);

    // Without permissions, the request waits until the ads manager reports an ad load. The preview
    // and intent handling then happen in onRequestPermissionsResult.
    if (!App.hasRequiredPermissions()) {
      AdsManager.setOnAdLoadListener(this::requestStoragePermissions);
    } else {
      final View content = findViewById(android.R.id.content);
      // One-shot pre-draw hook: it removes itself first, then makes the preview visible. Returning
      // false cancels the current frame so the next one draws with the preview.
      content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          content.getViewTreeObserver().removeOnPreDrawListener(this);

          cameraView.setVisibility(View.VISIBLE);
          return false;
        }
      });
      updateSwitchCamVisibility();
      // An incoming intent is handled only on a fresh start, so a rotation does not reopen the
      // same shared image.
      if (savedInstanceState == null) {
        handleIncomingIntent(getIntent());
      }
    }

    // The bottom panel starts transparent and fades in from onCameraOpened.
    bottomComponent.setAlpha(0);

    uiBlurState.setOnSeekBarChangeListener(this);
    uiBlurState.setVisibility(View.GONE);

    updateButtonVisibility();

    titleToast.setVisibility(View.GONE);

    // When TimeUtils reports 30000 ms elapsed since the stored CONFIG_LAST_TIME_UPDATE value, a
    // do-nothing callback is added to the config store.
    if (TimeUtils.isIntervalPassed(Lib.getMessenger().getLong("CONFIG_LAST_TIME_UPDATE"), 30000L)) {
      Lib.getConfigStore().addCallback(CameraActivity::noOp);
    }

    titleToastTimer = new CountDownTimer(1500, 1000) {
      @Override
      public void onTick(long l) {}

      @Override
      public void onFinish() {
        titleToast.setText("");
        titleToast.setVisibility(View.GONE);
      }
    };

    AdsManager.initAds(this);

    // After recreation, a stored non-empty job id is parsed and observed again, so the result of a
    // save started before the restart still reaches this instance. A fresh start discards any
    // leftover id.
    if (savedInstanceState != null) {
      String workId = Lib.getMessenger().getString("WORK_UUID");
      if (workId != null && !workId.isEmpty()) {
        this.workId = UUID.fromString(workId);
        observeWork();
      }
    } else {
      Lib.getMessenger().remove("WORK_UUID");
    }
  }

  private static void noOp() {}

  @Override
  protected void onDestroy() {
    // The current filter id is saved before teardown so it can be restored the next time the
    // camera is used.
    App.getPreferences().putInt("CURRENT_FILTER", cameraView.getFilterId());
    super.onDestroy();
    if (billingManager != null) {
      billingManager.dispose();
    }
    cameraLifecycle.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    AdsManager.onPauseAds(this);

    if (cameraView != null) {
      cameraView.closeCamera();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void requestStoragePermissions() {
    // Request code 777 is shared with the app-settings screen launched from the denial dialog.
    // onActivityResult and onRequestPermissionsResult both check for it.
    requestPermissions(new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    }, 777);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, perms, grantResults);

    // An empty result array means the request was interrupted, and then nothing is done. With
    // results [GRANTED, DENIED] the loop stops at the second entry and shows the dialog once. Only
    // when every entry is granted does the preview appear and the launch intent get handled.
    if (requestCode == 777 && grantResults.length > 0) {
      boolean permissionDenied = false;
      for (int result : grantResults) {
        if (result == PackageManager.PERMISSION_DENIED) {
          permissionDenied = true;
          showPermissionDeniedDialog();
          break;
        }
      }
      if (!permissionDenied) {
        cameraView.setVisibility(View.VISIBLE);
        handleIncomingIntent(getIntent());
      }
      // Runs on both grant and denial, because the camera count check does not depend on the
      // outcome.
      updateSwitchCamVisibility();
    }
  }

  private void showPermissionDeniedDialog() {
    // The dialog cannot be cancelled, and its only button opens this app's system settings page
    // under request 777, so the user must fix the permissions or leave.
    MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
        0, R.string.error_need_set_app_permissions, R.string.common_ok, 0);
    dialogFragment.setListener(new MessageDialogFragment.DialogActionListener() {
      @Override
      public void onPositive() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + CameraActivity.this.getPackageName());
        intent.setData(uri);
        startActivityForResult(intent, 777);
      }
    });
    dialogFragment.setCancelable(false);
    dialogFragment.show(this);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Back from the settings page: permissions that are still missing are asked for again,
    // otherwise the preview starts and the launch intent is handled.
    if (requestCode == 777) {
      if (!App.hasRequiredPermissions()) {
        requestStoragePermissions();
      } else {
        cameraView.setVisibility(View.VISIBLE);
        handleIncomingIntent(getIntent());
      }
    } else if (requestCode == 778 && resultCode == RESULT_OK) {
      if (data == null) {
        return;
      }

      Uri uri = data.getData();
      if (uri == null || !Photo.isValidImageUri(uri.toString(), getContentResolver())) {
        Toast.makeText(this, R.string.error_cant_open_file, Toast.LENGTH_SHORT).show();
      } else {
        // The selected path is blanked and the URI stored, both in the messenger store and in the
        // photo holder, before the crop screen opens.
        Lib.getMessenger().putString("SELECTED_PATH", "");
        Lib.getMessenger().putString("SELECTED_URI", uri.toString());
        PhotoHolder.getInstance().setSource(null, uri.toString());
        startActivity(new Intent(this, CropActivity.class));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    AdsManager.loadInterstitial(this);
    AdsManager.onResumeAds(this);

    // The camera is reopened only with permissions granted, matching the unconditional close in
    // onPause.
    if (App.hasRequiredPermissions()) {
      if (cameraView != null) {
        cameraView.onResume();
      }
    }
    // Purchases are refreshed on each resume so that packs bought elsewhere unlock their effects.
    // This happens only once the billing client is ready.
    if (billingManager.isReady()) {
      billingManager.queryPurchases();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    cameraView.loadShutterSound();
  }

  @Override
  protected void onStop() {
    cameraView.releaseShutterSound();
    // An open settings flow is collapsed when the screen is left, so it is closed on return.
    if (uiSettingsFlow.getVisibility() == View.VISIBLE) {
      toggleSettingsFlow();
    }
    super.onStop();
  }

  private void initCameraLifecycle() {
    cameraLifecycle = new DefaultActivityListener(this);
    // The listener is created and immediately told onPause. Its onDestroy is called from this
    // activity's onDestroy.
    cameraLifecycle.onPause();
  }

  @Override
  public void onCameraError(String text) {
    // The dialog is posted to the main thread. A second post 1000 ms later clears the guard, so
    // errors within that second are dropped.
    if (isDialogPending) return;
    isDialogPending = true;
    uiHandler.post(this::showRateDialog);
    uiHandler.postDelayed(this::resetDialogPending, 1000);
  }

  private void showRateDialog() {
    CameraErrorDialogFragment.newInstance()
        .show(getSupportFragmentManager(), CameraErrorDialogFragment.TAG);
  }

  private void resetDialogPending() {
    isDialogPending = false;
  }

  @Override
  public void onExitRequested() {
    finish();
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void setTabTitle(String text) {
    // Calling onFinish directly clears any previous title at once, then start() begins a fresh
    // 1500 ms countdown for the new text.
    titleToastTimer.onFinish();
    titleToast.setVisibility(View.VISIBLE);
    titleToast.setText(text);
    titleToastTimer.start();
  }

  @Override
  public void onCameraOpened() {
    // Reconciles the camera's current effect with the saved LATEST_PIP one. If they differ and the
    // saved one's pack is purchased, the saved effect is restored. Otherwise the current effect is
    // kept only if its own pack is purchased, else it is reset. For example, current 5 and saved 9
    // with pack 9 unbought and pack 5 bought keeps 5.
    int nextEffect = cameraView.getPIPEffect();
    int lastEffect = App.getPreferences().getInt("LATEST_PIP");
    if (nextEffect != lastEffect) {
      if (PackRepository.isPackPurchased(lastEffect)) {
        cameraView.setPipEffect(lastEffect);
      } else if (!PackRepository.isPackPurchased(nextEffect)) {
        cameraView.resetEffect();
      }
    } else {
      if (!PackRepository.isPackPurchased(nextEffect)) {
        cameraView.resetEffect();
      }
    }

    // Inverse of onProgressChanged: radius 10 with a maximum progress of 100 gives (10 / 25) * 100
    // = 40.
    uiBlurState.setProgress((int) ((cameraView.getBlurRadius() / 25f) * uiBlurState.getMaxProgress()));
    uiBlurState.setVisibility(View.VISIBLE);


    if (!hasFadedIn) {
      hasFadedIn = true;

      // content is hidden by default
      cameraView.animate().alpha(1).setDuration(1000);
      bottomComponent.animate().alpha(1).setDuration(1000);
    }
  }

  private void handleIncomingIntent(Intent intent) {
    String action = intent.getAction();

    // Only SEND, EDIT and VIEW intents are handled. Any other action, such as a normal launcher
    // start, leaves the camera screen as it is.
    if (Intent.ACTION_SEND.equals(action) ||
        Intent.ACTION_EDIT.equals(action) ||
        Intent.ACTION_VIEW.equals(action)) {
      Uri uri;
      Bundle extras = intent.getExtras();
      // The shared stream extra takes precedence over the intent data URI.
      if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
        uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
      } else {
        uri = intent.getData();
      }
      if (uri == null || !Photo.isValidImageUri(uri.toString(), getContentResolver())) {
        Toast.makeText(this, R.string.error_cant_open_file, Toast.LENGTH_SHORT).show();
      } else {
        PhotoHolder.getInstance().setSource(null, uri.toString());
        startActivity(new Intent(this, EditActivity.class));
      }
    }
  }

  /**
   * Changes the enabled state of all five controls, including camera switch and settings. The
   * click helpers below only change clickability of the three capture buttons.
   */
  private void setCaptureButtonsEnabled(boolean enable) {
    takePhotoBtn.setEnabled(enable);
    pickPictureBtn.setEnabled(enable);
    showEffectsBtn.setEnabled(enable);
    
    uiSwitchCam.setEnabled(enable);
    settingsBtn.setEnabled(enable);
  }

  private void enableCaptureClicks() {
    takePhotoBtn.setClickable(true);
    pickPictureBtn.setClickable(true);
    showEffectsBtn.setClickable(true);
  }

  private void disableCaptureClicks() {
    takePhotoBtn.setClickable(false);
    pickPictureBtn.setClickable(false);
    showEffectsBtn.setClickable(false);
  }

  @Override
  public void onPictureTaken(Data photoPathWorkerData) {
    // Saving runs as a background job. Its id is stored before observation starts so a recreated
    // activity can find it, and observation is moved to the main thread.
    workId = FinalSaveWorker.enqueue(photoPathWorkerData);
    Lib.getMessenger().putString("WORK_UUID", workId.toString());
    runOnUiThread(this::observeWork);
  }

  private void observeWork() {
    // The wrapper's safeObserveForever takes this activity alongside the callback.
    WorkInfoLiveDataWrapper.create(WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId))
        .safeObserveForever(this, this::handleWorkInfo);
  }

  private void handleWorkInfo(WorkInfo info) {
    // isFinished is true for succeeded, failed and cancelled jobs, so every outcome reaches
    // handleSaveResult. Clearing the stored id stops a later recreation from observing the same
    // job again.
    if (info != null && info.getState().isFinished()) {
      handleSaveResult(info.getOutputData());
      Lib.getMessenger().remove("WORK_UUID");
      workId = null;
    }
  }

  private void handleSaveResult(Data workData) {
    // The progress dialog is dismissed and the buttons re-enabled whatever the result. An empty
    // path from the job output is then reported as a save error instead of opening the share
    // screen.
    runOnUiThread(this::onSaveSuccess);
    PhotoPath path = PhotoPathWorkKtKt.fromWorkData(workData);
    if (path.isEmpty()) {
      runOnUiThread(this::showSaveError);
    } else {
      openShareScreen(path);
    }
  }

  private void openShareScreen(PhotoPath path) {
    Intent intent = new Intent(this, ShareActivity.class);
    intent.putExtra("PHOTO_PATH", (Parcelable) path);

    // The preview, settings bar and bottom panel are passed with their transition names as shared
    // elements, so the share screen can animate from them.
    InsetView v1 = InsetView.create(cameraView, ViewCompat.getTransitionName(cameraView));
    InsetView v2 = InsetView.create(uiSettingsBar, ViewCompat.getTransitionName(uiSettingsBar));
    InsetView v3 = InsetView.create(bottomComponent, ViewCompat.getTransitionName(bottomComponent));

    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
        WindowInsetsHelper.getInsetViews(this, false, new InsetView[] {v1, v2, v3})).toBundle();
    startActivity(intent, bundle);
  }

  private void onSaveSuccess() {
    taskFragment.dismiss();
    setCaptureButtonsEnabled(true);
  }

  private void showSaveError() {
    Toast.makeText(this, R.string.message_save_error, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onCaptureFailed(String message) {
    setCaptureButtonsEnabled(true);
    taskFragment.dismiss();
  }

  @Override
  public void onPackageMissing(int packId) {
    showFragment(R.id.package_info_frame_layout, PackInfoFragment.newInstance(packId), PackInfoFragment.TAG);
  }

  @Override
  public void onPackInstallRequested(int packId) {
    // When the pack being installed holds the active effect, the effect is reset first and the
    // chooser selection updated, then the pack info panel is shown.
    if (EffectsRegistry.getInstance().getPackIdForEffect(cameraView.getPIPEffect()) == packId) {
      cameraView.resetEffect();
      updateEffectChooser(false);
    }
    onPackageMissing(packId);
  }

  @Override
  public void onPackDownloaded(int packId) {
    // Closes the pack panel and asks an open effect chooser to refresh that pack's entries.
    hideFragment(PackInfoFragment.TAG);
    notifyEffectChooser(packId);
  }

  private void notifyEffectChooser(int packId) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
    if (fragment != null) {
      ((EffectChooserFragment) fragment).refreshPackage(packId);
    }
  }

  private void updateEffectChooser(boolean isFocused) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
    if (fragment != null) {
      EffectChooserFragment effectChooserFragment = (EffectChooserFragment) fragment;
      effectChooserFragment.selectEffect(cameraView.getPIPEffect(), isFocused);
    }
  }

  private void showFragment(int containerViewId, Fragment fragment, String fragmentTag) {
    // Capture clicks stay blocked until hideFragment. For the effect chooser, the flag is set
    // before updateButtonVisibility reads it at the end. In 16:9 mode a visible settings bar
    // slides up, after any running slide is cancelled.
    disableCaptureClicks();
    Fragment alreadyAdded = null;
    if (EffectChooserFragment.TAG.equals(fragmentTag)) {
      isEffectChooserOpen = true;
      uiSettingsContainer.setVisibility(View.INVISIBLE);
      if (cameraView.isRatio16x9() && uiSettingsBar.getVisibility() == View.VISIBLE) {
        cancelSettingsAnimator();
        settingsAnimator = slideOutBar(uiSettingsBar, this::clearSettingsAnimator);
      }
      showTopAd();
      alreadyAdded = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    } else if (FilterChooserFragment.TAG.equals(fragmentTag)) {
      // the filter chooser replaces the effect chooser
      alreadyAdded = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
    } else if (PackInfoFragment.TAG.equals(fragmentTag)) {
      alreadyAdded = getSupportFragmentManager().findFragmentByTag(PackInfoFragment.TAG);
    }

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // If a fragment already occupies the slot it is replaced, otherwise the new one is added. A
    // filter chooser checks for the effect chooser because both use the same container.
    // commitAllowingStateLoss lets this run after state is saved, at the cost of losing the change
    // on restore.
    if (alreadyAdded != null) {
      transaction.replace(containerViewId, fragment, fragmentTag);
    } else {
      transaction.add(containerViewId, fragment, fragmentTag);
    }
    transaction.commitAllowingStateLoss();
    updateButtonVisibility();
  }

  private boolean hideFragment(String fragmentTag) {
    // The chooser UI is restored before the fragment lookup, so it runs even when no fragment is
    // found. The return value is true only when a fragment with the tag existed and its removal
    // was committed, which onBackPressed uses to stop at the first step that applies.
    enableCaptureClicks();
    if (EffectChooserFragment.TAG.equals(fragmentTag) || FilterChooserFragment.TAG.equals(fragmentTag)) {
      hideTopAd();
      uiSettingsContainer.setVisibility(View.VISIBLE);
      if (cameraView.isRatio16x9()) {
        cancelSettingsAnimator();
        settingsAnimator = slideInBar(uiSettingsBar, this::clearSettingsAnimatorAfterSlide);
      }
      isEffectChooserOpen = false;
      updateButtonVisibility();
    }
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (fragment == null) return false;

    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    return true;
  }

  /**
   * Completion callbacks for the slide animations. Each drops the field once its animation has
   * ended.
   */
  private void clearSettingsAnimator() {
    settingsAnimator = null;
  }

  private void clearSettingsAnimatorAfterSlide() {
    settingsAnimator = null;
  }

  @Override
  public void onCaptureStarted() {
    onFilterChooserClosed();
  }

  /**
   * Runs when a capture starts: it shows the progress dialog and disables every control until the
   * save result or a capture failure re-enables them.
   */
  private void onFilterChooserClosed() {
    taskFragment.showInActivity(this);
    setCaptureButtonsEnabled(false);
  }

  @Override
  public void onClick(View v) {
    // Clicks within 500 ms of the previous one are ignored for every button.
    if(isDoubleClick()) return;
    switch (v.getId()) {
      case R.id.btn_take_photo:
        takePhoto();
        break;
      case R.id.btn_show_effects:
        showFragment(R.id.effect_chooser_frame_layout, EffectChooserFragment.newInstance(
            cameraView.getPIPEffect()), EffectChooserFragment.TAG);
        break;
      case R.id.btn_pick_picture:
        MarketUtils.pickPicture(this, 778, false);
        break;
      case R.id.settings_action:
        toggleSettingsFlow();
        break;
      case R.id.switch_cam:
        // Controls stay disabled until the camera view runs the callback after switching.
        setCaptureButtonsEnabled(false);
        cameraView.switchCamera(this::enableCaptureButtons);
        break;
      case R.id.flip_horizontal:
        cameraView.flipHorizontal();
        break;
      case R.id.flip_vertical:
        cameraView.flipVertical();
        break;
      case R.id.ratio:
        // The tag holds the next ratio in the cycle, set by applyPreviewSize. Each tap therefore
        // advances one step.
        CameraView.PreferPreviewSize next = (CameraView.PreferPreviewSize) uiRatio.getTag();
        cameraView.setRatio(next);
        break;
      case R.id.btn_settings:
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        break;
      case R.id.btn_gallery:
        startActivity(new Intent(this, RecentActivity.class));
        break;
    }
  }

  private boolean isDoubleClick() {
    // The finally block records the click time after the comparison, including ignored clicks.
    // With clicks at 1000, 1300 and 1700 ms, the second is ignored (300 < 500) and so is the third
    // (400 < 500), so steady tapping stays suppressed.
    try {
      return System.currentTimeMillis() - lastClickTime < 500;
    } finally {
      lastClickTime = System.currentTimeMillis();
    }
  }

  private void enableCaptureButtons() {
    setCaptureButtonsEnabled(true);
  }

  private void takePhoto() {
    // The pack id is looked up only when the registry says the effect is not in a pack; otherwise
    // it stays 0. A non-zero pack that the data cache reports visible opens the buy dialog and
    // does not capture.
    int filterId = cameraView.getPIPEffect();
    boolean purchasable = !EffectsRegistry.getInstance().isEffectInPack(filterId);
    int packId = 0;
    if (purchasable) {
      packId = EffectsRegistry.getInstance().getPackIdForEffect(filterId);
    }

    if (packId != 0 && Lib.getDataCache().isVisible(packId)) {
      int packIdF = packId;
      BuyPackDialog.showBuyPackDialog(this, packId, false, new BuyPackDialog.BuyPackListener() {
        @Override
        public void onBuyClick() {
          BasePackage pack = Lib.getDataCache().getPack(packIdF);
          // A pack missing from the cache makes the buy button do nothing.
          if (pack != null) {
            billingManager.purchase(pack.getSku());
          }
        }

        @Override
        public void onBuyBundleClick() {
          Intent intent = new Intent(CameraActivity.this, BundleActivity.class);
          intent.putExtra("callingClass", 1);
          startActivity(intent);
        }

        @Override
        public void onWatchVideoClick() {
        }
      });
    } else {
      // disable capture button immediately
      setCaptureButtonsEnabled(false);
      cameraView.onShutter();
    }
  }

  private void toggleSettingsFlow() {
    if (uiSettingsFlow.getVisibility() == View.VISIBLE) {
      uiSettingsFlow.setVisibility(View.GONE);
      uiSettingsAction.setBackgroundResource(R.drawable.shape_circle_black_a55);
      uiSettingsAction.clearColorFilter();
    } else {
      // Opening refreshes the camera view and turns the action into an accent-tinted icon on a
      // transparent background. Closing restores the dark circle and removes the tint.
      cameraView.refreshView();
      uiSettingsFlow.setVisibility(View.VISIBLE);
      uiSettingsAction.setBackgroundColor(0x00000000);
      uiSettingsAction.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  public void onFlipChanged(boolean flipH, boolean flipV) {
    // Each flip icon is tinted while its flip is active and untinted otherwise.
    setIconTint(uiFlipH, flipH);
    setIconTint(uiFlipV, flipV);
  }

  private void setIconTint(ImageView imageView, boolean selected) {
    if (selected) {
      imageView.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
    } else {
      imageView.clearColorFilter();
    }
  }

  @Override
  public void onBackPressed() {
    // Back unwinds one layer per press, in this order: pack info panel, chooser intro, effect
    // chooser, filter chooser (which returns to the effect chooser), settings flow, and finally
    // the default action.
    if (hideFragment(PackInfoFragment.TAG)) {
      updateEffectChooser(true);
      return;
    }

    if (isEffectChooserInteracting()) {
      dismissEffectChooser();
      return;
    }

    if (hideFragment(EffectChooserFragment.TAG)) {
      return;
    }

    if (hideFragment(FilterChooserFragment.TAG)) {
      showFragment(R.id.effect_chooser_frame_layout, EffectChooserFragment.newInstance(
          cameraView.getPIPEffect()), EffectChooserFragment.TAG);
      return;
    }

    if (uiSettingsFlow.getVisibility() == View.VISIBLE) {
      toggleSettingsFlow();
      return;
    }

    super.onBackPressed();
  }

  @Override
  public void onIntroDismissed() {
  }

  private boolean isEffectChooserInteracting() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
    return fragment instanceof EffectChooserFragment && ((EffectChooserFragment) fragment).isIntroShowing();
  }

  private void dismissEffectChooser() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
    if (fragment instanceof EffectChooserFragment) {
      ((EffectChooserFragment) fragment).dismissIntro();
    }
  }

  @Override
  public void onEffectsLoading() {
    hideFragment(PackInfoFragment.TAG);
  }

  @Override
  public void onEffectSelected(int effectId) {
    cameraView.setPipEffect(effectId);
  }

  @Override
  public void onCurrentFilterClicked() {
    if(hideFragment(FilterChooserFragment.TAG)) {
      showFragment(R.id.effect_chooser_frame_layout, EffectChooserFragment.newInstance(
          cameraView.getPIPEffect()), EffectChooserFragment.TAG);
    }
  }

  @Override
  public void onEffectReselected() {
    showFragment(R.id.effect_chooser_frame_layout, FilterChooserFragment.newInstance(
        cameraView.getFilterId()), FilterChooserFragment.TAG);
  }

  @Override
  public void onFilterSelected(int filterId) {
    cameraView.setFilterId(filterId);
    setTabTitle(FilterFactory.getName(filterId));
  }

  @Override
  public void onProgressChanged(final VerticalSeekerBar seekerBar, int progress, boolean fromUser) {
    // Maps progress to a blur radius of 0 to 25. Progress 40 of 100 gives 10.
    float blurRadius = (progress / (float) seekerBar.getMaxProgress()) * 25;
    cameraView.setBlurRaduis(blurRadius);
  }

  @Override
  public void onCameraClosed() {
  }

  @Override
  public void onStartTracking(VerticalSeekerBar seekerBar) {
  }

  @Override
  public void onStopTracking(VerticalSeekerBar seekerBar) {
  }

  @Override
  public void onPreviewSizeChanged(CameraView.PreferPreviewSize size) {
    // Posted to the bottom panel so the layout change runs on the main thread after the current
    // pass.
    bottomComponent.post(() -> applyPreviewSize(size));
  }

  private void applyPreviewSize(CameraView.PreferPreviewSize size) {
    ViewGroup.LayoutParams params = bottomComponent.getLayoutParams();
    int selectedColor = R.color.camera_bottombar;

    DisplayMetrics dm = getResources().getDisplayMetrics();
    switch (size) {
      case RATIO_SQUARE:
        // Square modes give the panel the height left below a width-sized preview and the top
        // panel. On a 1080 x 1920 screen with a 100 px top panel that is 1920 - 1080 - 100 = 740.
        params.height = dm.heightPixels - dm.widthPixels - topPanelHeight;
        bottomComponent.setBackgroundResource(selectedColor);
        break;
      case RATIO_PSEUDO_SQUARE:
        params.height = dm.heightPixels - dm.widthPixels - topPanelHeight;
        bottomComponent.setBackgroundResource(selectedColor);
        break;
      default:
        // Other ratios assume a 4:3 preview height. Integer division runs first, so 1080 / 3 * 4 =
        // 1440 and the panel gets 1920 - 1440 = 480, minus the top panel height unless the screen
        // is narrow. Only 4:3 gets an opaque background.
        final boolean fullBottom = CameraView.PreferPreviewSize.isNarrow(dm.heightPixels / (float) dm.widthPixels);
        bottomComponent.setBackgroundResource(size == CameraView.PreferPreviewSize.RATIO_4_3 ? selectedColor : android.R.color.transparent);
        params.height = dm.heightPixels - ((dm.widthPixels / 3) * 4) - (fullBottom ? 0 : topPanelHeight);
        break;
    }

    bottomComponent.setLayoutParams(params);

    // The icon shows the current ratio, while the tag stores the next one for the ratio button.
    CameraView.PreferPreviewSize next = size.next();
    uiRatio.setImageResource(size.drawable);
    uiRatio.setTag(next);
    updateButtonVisibility();
  }

  private void updateButtonVisibility() {
    // INVISIBLE keeps the space of the three buttons, so the layout does not shift while a chooser
    // covers the square preview.
    if (cameraView.isSquareRatio() && isEffectChooserOpen) {
      takePhotoBtn.setVisibility(View.INVISIBLE);
      pickPictureBtn.setVisibility(View.INVISIBLE);
      showEffectsBtn.setVisibility(View.INVISIBLE);
    } else {
      takePhotoBtn.setVisibility(View.VISIBLE);
      pickPictureBtn.setVisibility(View.VISIBLE);
      showEffectsBtn.setVisibility(View.VISIBLE);
    }
  }

  private ObjectAnimator slideInBar(final View v, final Runnable completer) {
    // Slides from the current Y to 0. The view becomes visible when the animation starts, so it is
    // seen moving in, and the completer runs at the end.
    float yFrom = v.getY();
    float yTo = 0;

    ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(v, View.Y, yFrom, yTo);
    slideInAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    slideInAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        v.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        completer.run();
      }
    });

    slideInAnimator.start();

    return slideInAnimator;
  }

  private ObjectAnimator slideOutBar(final View v, final Runnable completer) {
    // Slides up by the view's own height and hides the view only at the end. It uses the medium
    // duration, while the slide-in uses the short one.
    int height = v.getHeight();
    float yFrom = v.getY();
    float yTo = -height;

    ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(v, View.Y, yFrom, yTo);
    slideOutAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    slideOutAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        v.setVisibility(View.INVISIBLE);
        completer.run();
      }
    });
    slideOutAnimator.start();
    return slideOutAnimator;
  }

  private void cancelSettingsAnimator() {
    if (settingsAnimator != null) {
      // Listeners are removed before cancel, because cancel still fires onAnimationEnd. Without
      // this, a cancelled slide-out could hide the bar or clear the field after a new slide has
      // begun.
      settingsAnimator.removeAllListeners();
      settingsAnimator.cancel();
      settingsAnimator = null;
    }
  }

  private void hideTopAd() {
    AdsManager.hideAdsInView(this, null, R.id.top_ad_layout);
  }

  private void showTopAd() {
    AdsManager.showAdsAt(this, null, R.id.top_ad_layout);
  }

  public void updateSwitchCamVisibility() {
    uiSwitchCam.setVisibility(CameraUtils.hasMultipleCameras() ? View.VISIBLE : View.GONE);
  }

  @Override
  public BillingManager getBillingManager() {
    return billingManager;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Both volume keys are consumed on press and release, so the volume never changes here. A
    // photo is taken only on release, so one press gives one capture.
    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        takePhoto();
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
