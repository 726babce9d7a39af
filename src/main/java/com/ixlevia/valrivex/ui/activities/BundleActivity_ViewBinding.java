/*
 * Butter Knife binding for BundleActivity. The constructor finds the list and toolbar in the
 * source view and assigns them to the activity's fields, throwing if either id is missing or has
 * the wrong type. unbind clears both fields.
 */
package com.ixlevia.valrivex.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlevia.valrivex.R;

public class BundleActivity_ViewBinding implements Unbinder {
  private BundleActivity target;

  public BundleActivity_ViewBinding(BundleActivity target, View source) {
    this.target = target;

    target.bundlesList = Utils.findRequiredViewAsType(source, R.id.bundlesList, "field 'bundlesList'", RecyclerView.class);
    target.uiToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarBundle, "field 'uiToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BundleActivity target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bundlesList = null;
    target.uiToolbar = null;
  }
}
