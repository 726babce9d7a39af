/*
 * Binds FilterChooserFragment's filterList and mockList to the filters_list and mock_list views,
 * failing if either is missing or of another type. unbind nulls both fields and the stored target,
 * so calling it a second time throws IllegalStateException.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;

public class FilterChooserFragment_ViewBinding implements Unbinder {
  private FilterChooserFragment target;

  public FilterChooserFragment_ViewBinding(FilterChooserFragment target, View source) {
    this.target = target;

    target.filterList = Utils.findRequiredViewAsType(source, R.id.filters_list, "field 'filterList'", RecyclerView.class);
    target.mockList = Utils.findRequiredViewAsType(source, R.id.mock_list, "field 'mockList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterChooserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterList = null;
    target.mockList = null;
  }
}
