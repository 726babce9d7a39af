/*
 * Tells DiffUtil how two lists differ: items at two positions match when they are equal, but their
 * contents are never reported as the same.
 */
package com.ixlevia.photostudio.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ListDiffCallback<T> extends DiffUtil.Callback {

	protected List<T> oldList;

	protected List<T> newList;

	public ListDiffCallback(List<T> oldList, List<T> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public int getNewListSize() {
		return newList.size();
	}

	@Override
	public int getOldListSize() {
		return oldList.size();
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// Always false, so every pair that areItemsTheSame matches is dispatched as a change and
		// its view gets rebound.
		return false;
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		// Falls back to the default null payload, which asks for a full rebind of the changed
		// item.
		return super.getChangePayload(oldItemPosition,newItemPosition);
	}
}
