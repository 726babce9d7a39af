/*
 * Reads an adapter's items, ids and view types, and finds an unused type.
 */
package com.nornera.android.ads.private_;

public interface AdapterAccessor
{
	int getItemCount();
	int getViewTypeCount();
	int getFreeViewType();
	int getItemViewType(int index);
	long getItemId(int index);
	Object getItem(int index);
}
