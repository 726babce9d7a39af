/*
 * Callbacks for binding, unbinding and attaching RecyclerView holders, and for reporting whether
 * the item at a position may be swiped.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemHolderCallback<VH extends RecyclerView.ViewHolder> {
    void bindHolder(VH holder, int position);
    void unbindHolder(VH holder, int position);
    void onHolderAttached(VH holder, int position);
    boolean isHolderSwipeable(VH holder, int position);
}
