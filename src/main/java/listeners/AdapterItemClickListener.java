package listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on a list item: the adapter, the clicked view, the item position and the clicked view's id
 * (or the item's id, as the adapter chooses).
 */
public interface AdapterItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position, int id);
}
