package app.ui.imagelist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that binds one item of type T. Every hook does nothing unless a subclass overrides
 * it, so a plain instance is a row that binds nothing.
 */
public class AdLoadResult<T> extends RecyclerView.ViewHolder {
    public AdLoadResult(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(T item) {
    }

    /**
     * Applies one change payload to a row already bound to the item.
     */
    public void partialBind(T item, Object payload) {
    }

    public void updateSelection(int position) {
    }

    public void setClickListener(View.OnClickListener listener) {
    }

    /**
     * Called when the row is recycled.
     */
    public void recycle() {
    }

    /**
     * Frees the image a row holds.
     */
    public void recycleImage() {
    }
}
