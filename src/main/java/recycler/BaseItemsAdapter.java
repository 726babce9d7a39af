/*
 * Backs a RecyclerView with its own copy of a collection. onCreateViewHolder inflates the layout
 * the subclass picks for the view type and passes the view to createHolder. onBindViewHolder
 * passes the position and its view type to bindHolder. Subclasses supply only those three hooks,
 * and click reporting comes from ClickableAdapter.
 */
package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items: rows are inflated from getLayoutId and bound by the subclass.
 */
public abstract class BaseItemsAdapter<T, VH extends RecyclerView.ViewHolder> extends ClickableAdapter<VH> {
    protected final List<T> items;

    public BaseItemsAdapter(Collection<T> collection) {
        // The collection is copied, so later changes to the caller's collection do not reach the
        // adapter. A null collection throws here.
        items = new ArrayList<>(collection);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindHolder(holder, position, getItemViewType(position));
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract VH createHolder(View view, int viewType);

    protected abstract void bindHolder(VH holder, int position, int viewType);
}
