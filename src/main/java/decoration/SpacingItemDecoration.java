package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list: edgeSpace before the first and after the last item, itemSpace between
 * items. vertical chooses the list direction.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean vertical;
    private final int edgeSpace;
    private final int itemSpace;

    public SpacingItemDecoration(boolean vertical, int edgeSpace, int itemSpace) {
        this.vertical = vertical;
        this.edgeSpace = edgeSpace;
        this.itemSpace = itemSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int start = position == 0 ? edgeSpace : itemSpace / 2;
        int end = position == count - 1 ? edgeSpace : itemSpace - itemSpace / 2;
        if (vertical) {
            outRect.set(0, start, 0, end);
        } else {
            outRect.set(start, 0, end, 0);
        }
    }
}
