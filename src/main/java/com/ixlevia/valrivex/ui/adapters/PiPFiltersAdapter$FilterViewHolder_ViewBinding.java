/*
 * Connects a FilterViewHolder to its item view by finding the image, overlay and lock views by id
 * and storing them in the holder's fields, failing with the named field if a view is missing.
 * unbind nulls those fields and the stored holder, so a second call throws IllegalStateException.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;

public class PiPFiltersAdapter$FilterViewHolder_ViewBinding implements Unbinder {
  private PiPFiltersAdapter.FilterViewHolder target;

  public PiPFiltersAdapter$FilterViewHolder_ViewBinding(PiPFiltersAdapter.FilterViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.filter_image_view, "field 'imageView'", ImageView.class);
    target.uiOverlay = Utils.findRequiredView(source, R.id.filter_overlay, "field 'uiOverlay'");
    target.lockView = Utils.findRequiredViewAsType(source, R.id.filter_lock_view, "field 'lockView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PiPFiltersAdapter.FilterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.uiOverlay = null;
    target.lockView = null;
  }
}
