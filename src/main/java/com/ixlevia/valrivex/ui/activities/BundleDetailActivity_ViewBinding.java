/*
 * Butter Knife binding for BundleDetailActivity. It assigns the list, toolbar and buy button, and
 * routes clicks on the buy button to buyClick. The button view is also kept in buyView so unbind
 * can detach its listener after clearing the activity's fields. A second unbind throws.
 */
package com.ixlevia.valrivex.ui.activities;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;

public class BundleDetailActivity_ViewBinding implements Unbinder {
  private BundleDetailActivity target;

  private View buyView;

  public BundleDetailActivity_ViewBinding(final BundleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.bundlesList = Utils.findRequiredViewAsType(source, R.id.bundlesList, "field 'bundlesList'", RecyclerView.class);
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarBundle, "field 'uiToolbar'", Toolbar.class);
    // A single lookup serves both the field and the click method, so the description names both in
    // the error message for a missing id.
    view = Utils.findRequiredView(source, R.id.btnBuy, "field 'btnBuy' and method 'buyClick'");
    target.btnBuy = Utils.castView(view, R.id.btnBuy, "field 'btnBuy'", Button.class);
    buyView = view;
    // Butter Knife's debouncing listener ignores clicks that arrive before the previous one has
    // been handled. This keeps a quick double tap from calling purchase twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BundleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bundlesList = null;
    target.uiToolbar = null;
    target.btnBuy = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity.
    buyView.setOnClickListener(null);
    buyView = null;
  }
}
