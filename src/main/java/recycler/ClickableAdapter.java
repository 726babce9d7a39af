/*
 * Holds at most one click listener and one action listener, which subclasses reach through
 * notifyItemClick or notifyButtonClick from their row views. Each call passes the adapter itself,
 * so one listener can serve several adapters. Setting a listener replaces the previous one, and
 * null removes it.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that reports item clicks and button actions of its rows to the listeners set on it.
 */
public abstract class ClickableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(ClickableAdapter adapter, int position);
    }

    public interface OnItemActionListener {
        void onItemAction(ClickableAdapter adapter, int actionId, int itemId);
    }

    private OnItemClickListener itemClickListener;
    private OnItemActionListener itemActionListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    protected void notifyItemClick(int position) {
        // Positions equal to NO_POSITION are dropped, because a row can be clicked while its
        // holder is bound to no adapter position.
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(this, position);
        }
    }

    protected void notifyButtonClick(int actionId, int position) {
        if (itemActionListener != null) {
            itemActionListener.onItemAction(this, actionId, position);
        }
    }
}
