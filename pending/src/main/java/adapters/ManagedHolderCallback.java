package adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ManagedHolderCallback<VH extends RecyclerView.ViewHolder> extends ItemHolderCallback<VH> {
    void setAdapters(List<RecyclerView.Adapter> managedAdapters);
    void attachItem(HolderItem itemHolder, int position);

    void release();
}
