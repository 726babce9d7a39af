/*
 * Binds EffectChooserFragment's effectList, packagesList and arrowView to the effects_list,
 * packages_list and arrow_view views, failing if any is missing or of another type. unbind nulls
 * all three fields and the stored target, so it may run once per binding; a second call throws
 * IllegalStateException.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.components.ArrowView;

public class EffectChooserFragment_ViewBinding implements Unbinder {
  private EffectChooserFragment target;

  public EffectChooserFragment_ViewBinding(EffectChooserFragment target, View source) {
    this.target = target;

    target.effectList = Utils.findRequiredViewAsType(source, R.id.effects_list, "field 'effectList'", RecyclerView.class);
    target.packagesList = Utils.findRequiredViewAsType(source, R.id.packages_list, "field 'packagesList'", RecyclerView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow_view, "field 'arrowView'", ArrowView.class);
  }

  @Override
  public void unbind() {
    EffectChooserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.effectList = null;
    target.packagesList = null;
    target.arrowView = null;
  }
}
