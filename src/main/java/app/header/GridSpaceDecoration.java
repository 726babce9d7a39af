/*
 * getItemOffsets finds the item's column, span width and row, from the GridLayoutManager's
 * SpanSizeLookup when there is one and by plain division otherwise. It then splits each horizontal
 * gap between the two cells beside it so that each gap adds up to space. Vertically, with
 * includeEdge every row gets space below and the first row also above; without it only rows after
 * the first get space above.
 */
package app.header;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid. With includeEdge the outer border gets the same space
 * as the gaps; without it only the gaps between cells are spaced. A span count of 0 reads the
 * count from the GridLayoutManager.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;
    private boolean includeEdge;

    public GridSpaceDecoration(int space) {
        this(space, 0, true);
    }

    public GridSpaceDecoration(int space, int spanCount, boolean includeEdge) {
        this.space = space;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items that are being removed or are not yet bound have no adapter position; no offsets
        // are set for them.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount;
        int column = 0;
        int spanSize = 1;
        int row;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            if (spans <= 0) {
                spans = grid.getSpanCount();
            }
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // The lookup gives the real column and row even when earlier items span several
            // columns.
            column = lookup.getSpanIndex(position, spans);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spans);
        } else {
            if (spans <= 0) {
                // Any other manager with no span count is treated as a single column.
                spans = 1;
            }
            column = position % spans;
            row = position / spans;
        }
        int lastColumn = column + spanSize;
        if (includeEdge) {
            // Example with includeEdge, 3 spans, space 12: columns get left/right 12/4, 8/8, 4/12,
            // so each inner gap is 4+8=12 and both outer edges are 12.
            outRect.left = space - column * space / spans;
            outRect.right = lastColumn * space / spans;
            if (row == 0) {
                outRect.top = space;
            }
            outRect.bottom = space;
        } else {
            // Example without edge, 3 spans, space 12: columns get left/right 0/8, 4/4, 8/0, so
            // each gap is 8+4=12 and the outer edges stay 0.
            outRect.left = column * space / spans;
            outRect.right = space - lastColumn * space / spans;
            if (row > 0) {
                outRect.top = space;
            }
        }
    }
}
