/*
 * Connects a BundleDetailHolder to the views of one inflated row. The constructor finds each view
 * by id in the source view and stores it in the holder's matching field, and unbind later sets
 * those fields back to null.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

import butterknife.internal.Utils;

public class BundleDetailAdapter$BundleDetailHolder_ViewBinding implements Unbinder {
  private BundleDetailAdapter.BundleDetailHolder target;

  public BundleDetailAdapter$BundleDetailHolder_ViewBinding(
      BundleDetailAdapter.BundleDetailHolder target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under source or the view is not of the
    // given class. The quoted string names the field in that error.
    target.bundleImage = Utils.findRequiredViewAsType(source, R.id.bundleImage, "field 'bundleImage'", ImageView.class);
    target.bundleName = Utils.findRequiredViewAsType(source, R.id.bundleName, "field 'bundleName'", TextView.class);
    target.oldCoast = Utils.findRequiredViewAsType(source, R.id.oldCoast, "field 'oldCoast'", TextView.class);
    target.newCoast = Utils.findRequiredViewAsType(source, R.id.newCoast, "field 'newCoast'", TextView.class);
    // The priceBar and statusBar fields take the views whose ids are priceBanner and statusBanner.
    target.priceBar = Utils.findRequiredViewAsType(source, R.id.priceBanner, "field 'priceBar'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBanner, "field 'statusBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BundleDetailAdapter.BundleDetailHolder target = this.target;
    // Target is read and then nulled before the fields are cleared, so a second unbind finds null
    // and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bundleImage = null;
    target.bundleName = null;
    target.oldCoast = null;
    target.newCoast = null;
    target.priceBar = null;
    target.statusBar = null;
  }
}
