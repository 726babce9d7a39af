/*
 * Sets each item's offsets along the list's axis only: the first item gets edgeSpace before it,
 * the last edgeSpace after it, and every other side gets half of space, so two neighbours add up
 * to space.
 */
package app.header;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a linear list: space between neighbours, and edgeSpace before the
 * first and after the last item. Orientation is RecyclerView.HORIZONTAL (0) or VERTICAL (1).
 */
public class LinearSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edgeSpace;
    private final int orientation;

    public LinearSpaceDecoration(int space, int orientation) {
        this(space, space, orientation);
    }

    public LinearSpaceDecoration(int space, int edgeSpace, int orientation) {
        this.space = space;
        this.edgeSpace = edgeSpace;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The item count at layout time, used to find the last item.
        int count = state.getItemCount();
        int before = position == 0 ? edgeSpace : space / 2;
        // The odd pixel goes after the item: with space 9, before is 4 and after is 5, and 5+4=9
        // between neighbours.
        int after = position == count - 1 ? edgeSpace : space - space / 2;
        // Any orientation value other than HORIZONTAL is treated as vertical.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = before;
            outRect.right = after;
        } else {
            outRect.top = before;
            outRect.bottom = after;
        }
    }
}
