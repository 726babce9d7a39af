/*
 * Connects an EffectViewHolder to its item view by finding the image, overlay, lock icon and lock
 * background by id and storing them in the holder, failing with the named field if one is missing.
 * unbind clears those fields and the stored holder, so calling it twice throws
 * IllegalStateException.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;

public class PipEffectsAdapter$EffectViewHolder_ViewBinding implements Unbinder {
  private PipEffectsAdapter.EffectViewHolder target;

  public PipEffectsAdapter$EffectViewHolder_ViewBinding(PipEffectsAdapter.EffectViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.uiOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'uiOverlay'");
    target.lockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'lockView'", ImageView.class);
    target.lockViewBg = Utils.findRequiredView(source, R.id.lock_view_bg, "field 'lockViewBg'");
  }

  @Override
  public void unbind() {
    PipEffectsAdapter.EffectViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.uiOverlay = null;
    target.lockView = null;
    target.lockViewBg = null;
  }
}
