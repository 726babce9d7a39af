/*
 * Binds BackgroundsFragment's uiRecycler to the R.id.recycler view in the inflated layout, failing
 * if that view is missing or of another type. unbind nulls the field and the stored target, so it
 * may run once; a second call throws IllegalStateException.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

public class BackgroundsFragment_ViewBinding implements Unbinder {
  private BackgroundsFragment target;

  public BackgroundsFragment_ViewBinding(BackgroundsFragment target, View source) {
    this.target = target;

    target.uiRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'uiRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BackgroundsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uiRecycler = null;
  }
}
