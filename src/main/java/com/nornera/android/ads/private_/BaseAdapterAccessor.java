package com.nornera.android.ads.private_;

import android.widget.BaseAdapter;

/**
 * Wraps a BaseAdapter. Every call reads the adapter live, so the results always follow its current
 * data.
 */
public class BaseAdapterAccessor implements AdapterAccessor
{
	private BaseAdapter adapter;

	public BaseAdapterAccessor(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int getItemCount()
	{
		return adapter.getCount();
	}

	@Override
	public int getViewTypeCount()
	{
		return adapter.getViewTypeCount();
	}

	@Override
	public int getFreeViewType()
	{
		// View types of a BaseAdapter range from 0 to getViewTypeCount() - 1, so the count is the first free type
		return adapter.getViewTypeCount();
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
		return adapter.getItem(index);
	}
}
