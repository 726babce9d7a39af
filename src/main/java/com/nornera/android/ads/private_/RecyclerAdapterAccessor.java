/*
 * Adapts a RecyclerView adapter to AdapterAccessor. Such an adapter does not report a view type
 * count, so the count is the number of distinct types among the current items, and getItem returns
 * null.
 */
package com.nornera.android.ads.private_;

import androidx.recyclerview.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterAccessor implements AdapterAccessor
{
	private RecyclerView.Adapter adapter;

	public RecyclerAdapterAccessor(RecyclerView.Adapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * Calls getItemViewType once per item, so each call costs a full scan; an empty adapter gives
	 * an empty set.
	 */
	private Set<Integer> collectViewTypes()
	{
		Set<Integer> types = new HashSet<>();
		int count = adapter.getItemCount();

		for(int i = 0; i < count; i++)
		{
			int type = adapter.getItemViewType(i);
			types.add(type);
		}

		return types;
	}

	@Override
	public int getItemCount()
	{
		return adapter.getItemCount();
	}

	@Override
	public int getViewTypeCount()
	{
		return collectViewTypes().size();
	}

	@Override
	public int getFreeViewType()
	{
		// Start at a resource id and skip every type the adapter already uses
		int type = R.id.ilm_native_ad;
		Set<Integer> existingTypes = collectViewTypes();
		// Example: with that id and that id plus 1 in use, the loop returns that id plus 2.
		while(existingTypes.contains(type))
		{
			type++;
		}
		return type;
	}

	@Override
	public int getItemViewType(int index)
	{
		return adapter.getItemViewType(index);
	}

	@Override
	public long getItemId(int index)
	{
		return adapter.getItemId(index);
	}

	@Override
	public Object getItem(int index)
	{
		return null;
	}
}
