/*
 * Callback for a long click on an item in a RecyclerView adapter, with its view, position and id.
 */
package com.ixlevia.photostudio.visual.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemLongClickListener {
    boolean onItemLongClick(RecyclerView.Adapter adapter, View v, int position, long id);
}
