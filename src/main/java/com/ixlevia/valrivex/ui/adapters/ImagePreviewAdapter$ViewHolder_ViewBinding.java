/*
 * Connects an ImagePreviewAdapter.ViewHolder to its single ImageView: the constructor looks up
 * image_view in the source view and stores it in imageView, and unbind clears it.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

import butterknife.internal.Utils;

public class ImagePreviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImagePreviewAdapter.ViewHolder target;

  public ImagePreviewAdapter$ViewHolder_ViewBinding(ImagePreviewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if image_view is missing or not an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImagePreviewAdapter.ViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
