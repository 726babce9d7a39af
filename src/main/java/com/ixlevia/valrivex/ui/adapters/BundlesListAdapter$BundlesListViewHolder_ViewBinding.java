/*
 * Connects a BundlesListViewHolder to the eleven views of one bundle card. The constructor finds
 * each view by id in the source view and stores it in the holder, and unbind sets every one back
 * to null.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

import butterknife.internal.Utils;

public class BundlesListAdapter$BundlesListViewHolder_ViewBinding implements Unbinder {
  private BundlesListAdapter.BundlesListViewHolder target;

  public BundlesListAdapter$BundlesListViewHolder_ViewBinding(
      BundlesListAdapter.BundlesListViewHolder target, View source) {
    this.target = target;

    // Lookups run in this order, and the first one that finds no view, or a view of another class,
    // throws and leaves the later fields unset.
    target.cardBundle = Utils.findRequiredViewAsType(source, R.id.cardBundle, "field 'cardBundle'", CardView.class);
    target.bundleImage1 = Utils.findRequiredViewAsType(source, R.id.bundleImage1, "field 'bundleImage1'", ImageView.class);
    target.bundleImage2 = Utils.findRequiredViewAsType(source, R.id.bundleImage2, "field 'bundleImage2'", ImageView.class);
    target.bundleImage3 = Utils.findRequiredViewAsType(source, R.id.bundleImage3, "field 'bundleImage3'", ImageView.class);
    target.bundleImage4 = Utils.findRequiredViewAsType(source, R.id.bundleImage4, "field 'bundleImage4'", ImageView.class);
    target.bundlePrice = Utils.findRequiredViewAsType(source, R.id.bundlePrice, "field 'bundlePrice'", TextView.class);
    // btnCart is held as an ImageView, so the view with that id in the layout must be an ImageView
    // or a subclass.
    target.btnCart = Utils.findRequiredViewAsType(source, R.id.btnCart, "field 'btnCart'", ImageView.class);
    target.priceBar = Utils.findRequiredViewAsType(source, R.id.priceBar, "field 'priceBar'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.statusBar, "field 'statusBar'", LinearLayout.class);
    target.bundleName = Utils.findRequiredViewAsType(source, R.id.bundleName, "field 'bundleName'", TextView.class);
    target.packageCount = Utils.findRequiredViewAsType(source, R.id.packageCount, "field 'packageCount'", TextView.class);
  }

  @Override
  public void unbind() {
    BundlesListAdapter.BundlesListViewHolder target = this.target;
    // A null target means unbind already ran, so it throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardBundle = null;
    target.bundleImage1 = null;
    target.bundleImage2 = null;
    target.bundleImage3 = null;
    target.bundleImage4 = null;
    target.bundlePrice = null;
    target.btnCart = null;
    target.priceBar = null;
    target.statusBar = null;
    target.bundleName = null;
    target.packageCount = null;
  }
}
