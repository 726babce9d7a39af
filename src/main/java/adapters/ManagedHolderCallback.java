/*
 * Adds three things to the holder callbacks: receiving the list of managed adapters, attaching an
 * item from an unwrapped position result, and releasing.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.adapter.UnwrapPositionResult;

import java.util.List;

public interface ManagedHolderCallback<VH extends RecyclerView.ViewHolder> extends ItemHolderCallback<VH> {
    void setAdapters(List<RecyclerView.Adapter> managedAdapters);
    void attachItem(UnwrapPositionResult itemHolder, int position);

    void release();
}
