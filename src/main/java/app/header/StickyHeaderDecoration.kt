/*
 * Draws a copy of the nearest header item pinned at the top of a RecyclerView and passes taps on
 * that copy to its view. On each draw pass, onDrawOver takes the adapter position of the child
 * under the top-left padding corner and walks back to the closest position the predicate accepts.
 * It then creates and binds a separate holder for that position, or reuses the cached one in
 * currentHeader. attachToRecyclerView installs the decoration, drops the cache on full data
 * changes and routes touches. The touch interceptor fills headerBounds on ACTION_DOWN, and
 * onTouchEvent reads it.
 */
package app.header

import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.withSave
import androidx.recyclerview.widget.RecyclerView

/**
 * headerPredicate gets an adapter position and returns true when the item at that position acts as
 * a header.
 */
class StickyHeaderDecoration(
    private val headerPredicate: (Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Adapter position paired with the holder made for it, or null when no header applies. The
     * holder is never added to the RecyclerView, so it appears only through drawHeaderAt.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null
    private val headerBounds = Rect()

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        // The child covering the top-left point inside the padding counts as the first visible
        // item. If no child covers it, nothing is drawn.
        val topChild = parent.findChildViewUnder(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat())
            ?: return

        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerView = getHeaderView(topChildPosition, parent) ?: return

        // The header is drawn at canvas y 0 and shifted right by the left padding, so it stays
        // fixed while the list scrolls beneath it.
        drawHeaderAt(canvas, headerView, parent.paddingLeft)
    }

    private fun getHeaderView(forAdapterPosition: Int, parent: RecyclerView): View? {
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return null
        val headerPosition = findHeaderPosition(forAdapterPosition)
        // No header at or above this position, so the cache is cleared and the touch listener
        // stops reacting.
        if (headerPosition == RecyclerView.NO_POSITION) {
            currentHeader = null
            return null
        }

        val headerType = adapter.getItemViewType(headerPosition)
        val currentHeader = this.currentHeader

        // Reuse the cached holder while it still shows the same header
        if (currentHeader != null && currentHeader.first == headerPosition && currentHeader.second.itemViewType == headerType) {
            return currentHeader.second.itemView
        }

        // The holder is created and bound directly, outside the RecyclerView's recycling, so it is
        // not tied to any on-screen child.
        val headerHolder = adapter.createViewHolder(parent, headerType)
        adapter.bindViewHolder(headerHolder, headerPosition)
        // The view never goes through the RecyclerView's layout pass, so without manual measure
        // and layout it would have zero size and draw nothing.
        fixLayoutSize(parent, headerHolder.itemView)

        this.currentHeader = headerPosition to headerHolder
        return headerHolder.itemView
    }

    private fun findHeaderPosition(forAdapterPosition: Int): Int {
        // The walk includes the position itself, so a header at the top pins itself. For example,
        // with headers at 0 and 5 and top position 7, the result is 5.
        for (adapterPosition in forAdapterPosition downTo 0) {
            if (headerPredicate(adapterPosition)) return adapterPosition
        }
        return RecyclerView.NO_POSITION
    }

    private fun drawHeaderAt(canvas: Canvas, view: View, offsetX: Int) {
        canvas.withSave {
            translate(offsetX.toFloat(), 0F)
            view.draw(this)
        }
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // Padding is subtracted from the parent size. For example, a 1080 px wide parent with 16
        // px left and right padding and a MATCH_PARENT header gives exactly 1048. The height is
        // UNSPECIFIED, so the header takes its natural height.
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )

        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        headerBounds.setEmpty()
        recyclerView.addItemDecoration(this)
        // Only a full onChanged drops the cache. After range notifications, the position and type
        // check in getHeaderView decides whether the holder is reused.
        recyclerView.adapter?.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    currentHeader = null
                }
            }
        )
        recyclerView.addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                    // Only an ACTION_DOWN inside the header is intercepted, and the rest of that
                    // gesture then goes to onTouchEvent.
                    if (event.action != MotionEvent.ACTION_DOWN) return false
                    val header = currentHeader?.second ?: return false
                    return isHeaderClicked(header.itemView, event.x.toInt(), event.y.toInt())
                }

                override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
                    val header = currentHeader?.second ?: return
                    // The press stays on only while the pointer remains inside the bounds.
                    var pressed = headerBounds.contains(event.x.toInt(), event.y.toInt())
                    val view = header.itemView
                    when (event.action) {
                        MotionEvent.ACTION_UP -> {
                            if (pressed) {
                                // A click fires only when the finger lifts inside the header.
                                header.itemView.performClick()
                            }
                            pressed = false
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            pressed = false
                        }
                    }
                    view.isPressed = pressed

                    // The header view is not attached, so the list must be invalidated for the
                    // pressed state to be redrawn.
                    rv.invalidate()
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

                private fun isHeaderClicked(view: View, x: Int, y: Int): Boolean {
                    // The drawing rect is stored in headerBounds, so onTouchEvent tests the later
                    // events of the gesture against it.
                    view.getDrawingRect(headerBounds)
                    return headerBounds.contains(x, y)
                }
            }
        )
    }

    fun detachFromRecyclerView(recyclerView: RecyclerView) {
        currentHeader = null
        recyclerView.removeItemDecoration(this)
    }
}
