/*
 * Butter Knife binding that fills CameraActivity's view fields and two resource values from the
 * inflated layout. The constructor looks up each required view by id. It uses the typed lookup
 * where a field needs CameraView, ImageView, VerticalSeekerBar or TitleToast, and the untyped one
 * elsewhere. Any missing id or type mismatch throws at bind time. It then reads an accent color
 * and the top panel height through the source view's context. unbind clears every view field and
 * leaves the two int resource values as they are.
 */
package com.ixlevia.valrivex.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.components.CameraView;
import com.ixlevia.valrivex.ui.components.TitleToast;
import com.ixlevia.valrivex.ui.components.VerticalSeekerBar;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks the view's class and casts it, so a layout that declares the
    // wrong widget type fails here instead of later.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    // findRequiredView returns a plain View, so fields of that type need no cast.
    target.bottomComponent = Utils.findRequiredView(source, R.id.bottom_panel, "field 'bottomComponent'");
    target.uiSettingsBar = Utils.findRequiredView(source, R.id.settingsbar, "field 'uiSettingsBar'");
    target.uiSwitchCam = Utils.findRequiredView(source, R.id.switch_cam, "field 'uiSwitchCam'");
    target.uiRatio = Utils.findRequiredViewAsType(source, R.id.ratio, "field 'uiRatio'", ImageView.class);
    target.settingsBtn = Utils.findRequiredView(source, R.id.btn_settings, "field 'settingsBtn'");
    target.takePhotoBtn = Utils.findRequiredViewAsType(source, R.id.btn_take_photo, "field 'takePhotoBtn'", ImageView.class);
    target.pickPictureBtn = Utils.findRequiredView(source, R.id.btn_pick_picture, "field 'pickPictureBtn'");
    target.showEffectsBtn = Utils.findRequiredView(source, R.id.btn_show_effects, "field 'showEffectsBtn'");
    target.uiBlurState = Utils.findRequiredViewAsType(source, R.id.settings_blur, "field 'uiBlurState'", VerticalSeekerBar.class);
    target.uiSettingsContainer = Utils.findRequiredView(source, R.id.settings, "field 'uiSettingsContainer'");
    target.uiSettingsAction = Utils.findRequiredViewAsType(source, R.id.settings_action, "field 'uiSettingsAction'", ImageView.class);
    target.uiSettingsFlow = Utils.findRequiredView(source, R.id.settings_flow, "field 'uiSettingsFlow'");
    target.uiFlipH = Utils.findRequiredViewAsType(source, R.id.flip_horizontal, "field 'uiFlipH'", ImageView.class);
    target.uiFlipV = Utils.findRequiredViewAsType(source, R.id.flip_vertical, "field 'uiFlipV'", ImageView.class);
    target.uiOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'uiOverlay'");
    target.titleToast = Utils.findRequiredViewAsType(source, R.id.titleToast, "field 'titleToast'", TitleToast.class);

    // Resources come from the source view's context, so the inflated view's configuration and
    // theme apply to the values read below.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorAccent = ContextCompat.getColor(context, R.color.green_Light);
    // getDimensionPixelSize converts the dimension to whole pixels for the current screen density.
    target.topPanelHeight = res.getDimensionPixelSize(R.dimen.main_screen_top_panel_height);
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views once bindings are released.
    target.cameraView = null;
    target.bottomComponent = null;
    target.uiSettingsBar = null;
    target.uiSwitchCam = null;
    target.uiRatio = null;
    target.settingsBtn = null;
    target.takePhotoBtn = null;
    target.pickPictureBtn = null;
    target.showEffectsBtn = null;
    target.uiBlurState = null;
    target.uiSettingsContainer = null;
    target.uiSettingsAction = null;
    target.uiSettingsFlow = null;
    target.uiFlipH = null;
    target.uiFlipV = null;
    target.uiOverlay = null;
    target.titleToast = null;
  }
}
