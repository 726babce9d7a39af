package imagelist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that is one plain view, reachable as adView.
 */
public class AdViewHolder<T extends View> extends RecyclerView.ViewHolder {
    public final T adView;

    public AdViewHolder(@NonNull T view) {
        super(view);
        adView = view;
    }
}
