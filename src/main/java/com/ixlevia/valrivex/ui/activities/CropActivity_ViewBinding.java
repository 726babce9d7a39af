/*
 * Butter Knife binding for CropActivity. It assigns the layout, the crop view and four buttons,
 * and routes clicks from all four buttons to the single click method, which branches on the view
 * id. Each button view is also kept in its own field so unbind can remove its listener after
 * clearing the activity's fields. Lookups throw when an id is missing or has the wrong type, and a
 * second unbind throws too.
 */
package com.ixlevia.valrivex.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
  private CropActivity target;

  private View applyView;

  private View flipVertView;

  private View flipHorView;

  private View rotateView;

  /**
   * target is final so the anonymous click listeners can capture it.
   */
  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    View view;
    target.cropLayout = Utils.findRequiredViewAsType(source, R.id.cropLayout, "field 'cropLayout'", FrameLayout.class);
    target.cropImage = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImage'", CropImageView.class);
    // Each button follows the same steps: find it, cast it to ImageView, keep the view, and attach
    // a debouncing listener that calls click.
    view = Utils.findRequiredView(source, R.id.btnCropApply, "field 'btnCropApply' and method 'click'");
    target.btnCropApply = Utils.castView(view, R.id.btnCropApply, "field 'btnCropApply'", ImageView.class);
    applyView = view;
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so a double tap on Apply does not record the operations twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCropFlipVert, "field 'btnCropFlipVert' and method 'click'");
    target.btnCropFlipVert = Utils.castView(view, R.id.btnCropFlipVert, "field 'btnCropFlipVert'", ImageView.class);
    flipVertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCropFlipHor, "field 'btnCropFlipHor' and method 'click'");
    target.btnCropFlipHor = Utils.castView(view, R.id.btnCropFlipHor, "field 'btnCropFlipHor'", ImageView.class);
    flipHorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCropRotate, "field 'btnCropRotate' and method 'click'");
    target.btnCropRotate = Utils.castView(view, R.id.btnCropRotate, "field 'btnCropRotate'", ImageView.class);
    rotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropLayout = null;
    target.cropImage = null;
    target.btnCropApply = null;
    target.btnCropFlipVert = null;
    target.btnCropFlipHor = null;
    target.btnCropRotate = null;

    // Removing each listener drops its captured reference to the activity before the stored view
    // is cleared.
    applyView.setOnClickListener(null);
    applyView = null;
    flipVertView.setOnClickListener(null);
    flipVertView = null;
    flipHorView.setOnClickListener(null);
    flipHorView = null;
    rotateView.setOnClickListener(null);
    rotateView = null;
  }
}
