/*
 * Turns each scroll event into a callback that carries the first and last visible adapter
 * positions and the item count. Subclasses override onVisibleItemsScrolled, because onScrolled is
 * final.
 */
package com.nornera.android.ads.private_;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * A customized scroll listener for receiving the range of visible items
 */
public abstract class VisibleRangeScrollListener extends RecyclerView.OnScrollListener
{
	/**
	 * One helper per RecyclerView, with weak keys so a discarded view can be collected; each
	 * helper keeps the layout manager it saw on first use.
	 */
	private WeakHashMap<RecyclerView, ScrollPositionHelper> helpers =
			new WeakHashMap<RecyclerView, ScrollPositionHelper>();

	protected VisibleRangeScrollListener()
	{
	}

	private ScrollPositionHelper getHelper(RecyclerView recyclerView)
	{
		ScrollPositionHelper helper = helpers.get(recyclerView);
		if(helper == null)
		{
			helper = new ScrollPositionHelper(recyclerView);
			helpers.put(recyclerView, helper);
		}
		return helper;
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		ScrollPositionHelper helper = getHelper(recyclerView);

		onVisibleItemsScrolled(
				recyclerView,
				dx,
				dy,
				helper.getFirstVisiblePosition(),
				helper.getLastVisiblePosition(),
				helper.getItemCount()
		);
	}

	/**
	 * The positions are -1 when nothing is visible; the default does nothing.
	 */
	public void onVisibleItemsScrolled(RecyclerView recyclerView,
									   int dx,
									   int dy,
									   int firstVisibleItem,
									   int lastVisibleItem,
									   int totalItemCount)
	{
	}
}
