/*
 * Connects a PackageViewHolder to its two ImageViews, found by id in the row view, and sets both
 * back to null in unbind.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

import butterknife.internal.Utils;

public class PackagesAdapter$PackageViewHolder_ViewBinding implements Unbinder {
  private PackagesAdapter.PackageViewHolder target;

  public PackagesAdapter$PackageViewHolder_ViewBinding(PackagesAdapter.PackageViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or its view is not an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.newPackView = Utils.findRequiredViewAsType(source, R.id.new_pack_view, "field 'newPackView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PackagesAdapter.PackageViewHolder target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.newPackView = null;
  }
}
