/*
 * Finds the adapter positions of the first and last visible children of a RecyclerView, for any
 * layout manager, by measuring each child against the manager's padded bounds along its scroll
 * axis. The layout manager is read once in the constructor, so a manager set later is not seen.
 */
package com.nornera.android.ads.private_;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

class ScrollPositionHelper
{
	private final RecyclerView.LayoutManager layoutManager;
	private final RecyclerView recyclerView;

	/**
	 * A null layout manager gives an item count of 0, but the visible-position methods need one.
	 */
	ScrollPositionHelper(RecyclerView recyclerView)
	{
		if(recyclerView == null)
		{
			throw new NullPointerException("Recycler View is null");
		}

		this.recyclerView = recyclerView;
		layoutManager = recyclerView.getLayoutManager();
	}

	int getItemCount()
	{
		return layoutManager == null? 0 : layoutManager.getItemCount();
	}

	int getFirstVisiblePosition()
	{
		// Returns -1 when there are no children or none of them overlaps the visible range.
		final View topmostVisibleView = findVisibleChild(0, layoutManager.getChildCount(), false, true);
		return topmostVisibleView == null ? -1 : recyclerView.getChildAdapterPosition(topmostVisibleView);
	}

	int getLastVisiblePosition()
	{
		// Walks from the last child back to index 0; the -1 bound is exclusive.
		final View bottommostVisibleView = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
		return bottommostVisibleView == null ? -1 : recyclerView.getChildAdapterPosition(bottommostVisibleView);
	}

	private View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible)
	{
		final OrientationHelper helper;
		if (layoutManager.canScrollVertically())
		{
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		}
		else
		{
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		final int start = helper.getStartAfterPadding();
		final int end = helper.getEndAfterPadding();
		// The step follows the bounds: 0 to 3 visits 0, 1, 2; 2 to -1 visits 2, 1, 0.
		final int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		for (int i = fromIndex; i != toIndex; i += next)
		{
			final View child = layoutManager.getChildAt(i);
			final int childStart = helper.getDecoratedStart(child);
			final int childEnd = helper.getDecoratedEnd(child);
			// A child counts when it overlaps the padded range at all: with start 0 and end 100, a
			// child from -20 to 10 passes, and one from 100 to 150 does not.
			if (childStart < end && childEnd > start)
			{
				// Both callers pass false here, so the first overlapping child is returned.
				if (completelyVisible)
				{
					if (childStart >= start && childEnd <= end)
					{
						return child;
					}
					else if (acceptPartiallyVisible && partiallyVisible == null)
					{
						partiallyVisible = child;
					}
				}
				else
				{
					return child;
				}
			}
		}
		return partiallyVisible;
	}
}
