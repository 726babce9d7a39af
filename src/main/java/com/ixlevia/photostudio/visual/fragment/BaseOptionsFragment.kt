/*
 * Provides an abstract base for option panels. In onAttach it takes host interfaces from the
 * attaching context, and in onDetach it drops them. When the view is created it sizes a grid of
 * miniatures and registers itself on the layout's BottomBar as click, value and scroll bar
 * listener. Subclasses override empty hooks and report edits through endEdit, which looks up the
 * COMMON history item with the ItemFinder and hands it to the ItemObserver. Helpers build panel
 * LayoutParams from the cell size and measure content edges in a view tree for the current layout
 * direction.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import callbacks.BackPressHandler
import callbacks.Clearable
import callbacks.CustomScrollBarListener
import callbacks.EditorHost
import callbacks.ItemFinder
import callbacks.OnProgressChangeListener
import callbacks.ToolListener
import callbacks.ValueHolder
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.visual.activities.BaseActivity
import com.ixlevia.photostudio.visual.components.BottomBar
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.ProgressDialogFragment
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.posters.history.HistoryStack
import app.core.Lib
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlin.math.floor

@Suppress("PropertyName")
abstract class BaseOptionsFragment<T> : Fragment(), View.OnClickListener, OnProgressChangeListener, BackPressHandler,
    Clearable, CustomScrollBarListener {
    /**
     * Assigned in onViewCreated; code that can run before a view exists should check
     * isBottomBarInitialized first.
     */
    protected lateinit var bottomBar: BottomBar

    var data: T? = null

    /**
     * Fixed when the fragment is constructed: 4 on a large tablet, otherwise 3. It also multiplies
     * cellSize for the panel's short side in createPanelLayoutParams.
     */
    protected val columnCount = if (Lib.isLargeTablet()) DEFAULT_LARGE_TABLET_COLUMN_COUNT else DEFAULT_COLUMN_COUNT

    /**
     * cellCount and cellSize are written only by computeCellSizes, so both stay 0 until
     * onViewCreated has run.
     */
    protected var cellCount= 0
        private set

    protected var cellSize = 0
        private set

    protected val progressDialogFragment: ProgressDialogFragment by lazy {
        ProgressDialogFragment()
    }

    /**
     * Only the scope's children are cancelled in onDestroyView, so the scope stays usable when a
     * new view is created for the same fragment.
     */
    protected val scope = MainScope()

    protected var flag = false

    open fun onPanelShown() { }

    /** Loads the host's selected element into the panel; the host calls it when the selection changes. */
    open fun restoreState() { }

    /** The selection is about to change: the panel leaves the mode it is in with the old element. */
    open fun resetOptions() { }

    /** Takes the element's current values as the panel's own. */
    open fun saveCookies() { }

    /** An edit of the element starts; endEdit tells the host's history that it changed. */
    protected open fun beginEdit() { }

    /**
     * Does nothing unless the host supplied both an ItemFinder and an ItemObserver and the finder
     * returns an item.
     */
    protected fun endEdit() = changeCommonHistoryItem()

    open fun onPanelHidden() { }

    override fun clearState() { }

    /**
     * Every progress change goes to the onScrollBarChanged hook, so subclasses override that hook
     * instead of this method.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        onScrollBarChanged(scrollBar)
    }

    /**
     * Returns false without side effects when there is no parent fragment or it is not Clearable.
     */
    protected fun clearParentState(): Boolean {
        return if (parentFragment is Clearable) {
            (parentFragment as? Clearable)?.clearState()
            true
        } else {
            false
        }
    }

    /**
     * In landscape the grid takes columnCount and Lib's miniature size. In portrait it fits as
     * many miniature_size cells as the width holds, then spreads the whole width evenly over them.
     */
    private fun computeCellSizes() {
        val sizes = intArrayOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        if (Lib.isLandscapeScreen()) {
            cellCount = columnCount
            cellSize = Lib.getMiniatureSize()
        } else {
            // This branch runs only when isLandscapeScreen() is false, so the index is always 0
            // (width). For example, a width of 1080 and a miniature_size of 200 give dim 5.4,
            // cellCount 5 and cellSize floor(1080 / 5) = 216.
            val dim = sizes[if (Lib.isLandscapeScreen()) 1 else 0]/resources.getDimensionPixelSize(R.dimen.miniature_size).toFloat()
            cellCount = dim.toInt()
            cellSize = floor(sizes[if (Lib.isLandscapeScreen()) 1 else 0]/cellCount.toFloat()).toInt()
        }
    }

    override fun onClick(v: View) { }

    protected var valueHolder: ValueHolder? = null
        private set
    private var itemFinder: ItemFinder<BaseHistoryItem>? = null
    private var itemObserver: HistoryStack.ItemObserver<BaseHistoryItem>? = null
    protected var toolListener: ToolListener? = null
        private set
    protected var editorHost: EditorHost? = null
        private set
    protected var baseActivity: BaseActivity? = null
        private set

	/**
	 * Each host interface is stored only if the context implements it, so a host may supply any
	 * subset; the generic casts are unchecked and take the elements to be BaseHistoryItem.
	 */
	@Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditorHost) {
            editorHost = context
        }
        if (context is ValueHolder) {
            valueHolder = context
        }
        if (context is ToolListener) {
            toolListener = context
        }
        if (context is ItemFinder<*>) {
            itemFinder = context as ItemFinder<BaseHistoryItem>
        }
        if (context is BaseActivity) {
            baseActivity = context
        }
        if (context is HistoryStack.ItemObserver<*>) {
            itemObserver = context as HistoryStack.ItemObserver<BaseHistoryItem>
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Coroutines launched in scope are cancelled with the view.
        scope.coroutineContext.cancelChildren()
    }

    override fun onDetach() {
        super.onDetach()
        // Host references from onAttach stay null until onAttach runs again.
        editorHost = null
        itemFinder = null
        valueHolder = null
        toolListener = null
        baseActivity = null
        itemObserver = null
    }

    /**
     * computeCellSizes runs here, before the BottomBar is wired, so a subclass that calls super
     * first already sees cellCount and cellSize.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        computeCellSizes()

        // Each subclass layout has to contain a BottomBar with this id.
        view.findViewById<BottomBar>(R.id.configuration_component_layout).apply {
            setOnClickListener(this@BaseOptionsFragment)
            setOnValueChangeListener(this@BaseOptionsFragment)
            setCustomScrollBarListener(this@BaseOptionsFragment)
        }.also {
            bottomBar = it
        }
    }

    protected val isBottomBarInitialized: Boolean
        get() = ::bottomBar.isInitialized

    /**
     * False leaves the back press unconsumed unless a subclass overrides this.
     */
    override fun onBackPressed() = false

    /**
     * In landscape the panel is cellSize*columnCount wide, as tall as the screen minus the status
     * bar, and pinned to the parent's end. In portrait it is screen-wide, cellSize*columnCount
     * tall and placed above the bottom bar; cellSize 216 with 3 columns gives a height of 648.
     */
    protected fun createPanelLayoutParams(): ViewGroup.LayoutParams {
        val displayMetrics = resources.displayMetrics
        val cl: ConstraintLayout.LayoutParams = if (Lib.isLandscapeCached()) {
            val width = cellSize*columnCount
            val height = displayMetrics.heightPixels - SystemUtils.getStatusBarHeight(context)
            ConstraintLayout.LayoutParams(width, height)
        } else {
            val width = displayMetrics.widthPixels
            val height = cellSize*columnCount
            ConstraintLayout.LayoutParams(width, height)
        }
        if (Lib.isLandscapeCached()) {
            cl.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            cl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            cl.bottomToTop = R.id.configuration_component_layout
            cl.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            cl.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        return cl
    }

    /**
     * Ищем x-координату правого края видимого содержимого (для RTL)
     *
     * @return x-координата правого края. -1 если края не нашли
     */
    private fun findRightEdge(root: ViewGroup) : Int {
        var result = 0
        var i = root.childCount - 1
        val bounds = Rect()
        root.getWindowVisibleDisplayFrame(bounds)
        val statusBarOffset = bounds.top

        // Children are scanned last to first. One counts only when it is not the tablet banner, is
        // not an empty group, is visible, is narrower than root and is taller than half of it.
        while (i >= 0) {
            val child = root.getChildAt(i--)
            if (child.id != R.id.banner_layout_native_tablet &&
                (child !is ViewGroup || child.childCount != 0) &&
                child.visibility == View.VISIBLE &&
                child.width < root.width &&
                child.height > root.height/2) {
                child.getGlobalVisibleRect(bounds)
                // Candidates are compared raw but stored with the frame top added. With a top of
                // 60, a right edge of 500 stores 560, and a later edge of 540 does not replace it.
                if (bounds.right > result) {
                    result = bounds.right + statusBarOffset
                }
            }
        }
        // 0 remains when no child qualifies, and is reported as -1.
        return if (result == 0) -1 else result
    }

    /**
     * Starts the search with one level of descent into child groups.
     */
    private fun findLeftEdge(root: ViewGroup) : Int {
        return findLeftEdge(root, true)
    }

    /**
     * Пытаемся найти x-координату левого края прорисованного содержимого
     *
     * @param root корневое представление
     * @param recurse also check the children of child groups, one level deep
     * @return x-координата левого края. -1 если края не нашли
     */
    private fun findLeftEdge(root: ViewGroup, recurse: Boolean) : Int {
        // root.width is both the start value and the not-found marker. Only a positive left edge
        // smaller than the best so far replaces it, and only from a child whose own left is not 0.
        var result = root.width
        var i = root.childCount - 1
        val loc = IntArray(2)
        val bounds = Rect()
        root.getWindowVisibleDisplayFrame(bounds)
        val statusBarOffset = bounds.top

        while (i >= 0) {
            val child = root.getChildAt(i--)
            if (child.id != R.id.banner_layout_native_tablet &&
                (child !is ViewGroup || child.childCount != 0) && child.height > root.height/2) {
                // For a group, the edge found among its children is used, and the group's own
                // screen x when none qualifies; the inner call passes false, so the descent stops
                // one level down.
                val left = if (child is ViewGroup && recurse) {
                    findLeftEdge(child, false) .takeIf { it != -1 } ?: run {
                        child.getLocationOnScreen(loc)
                        loc[0]
                    }
                } else {
                    child.getLocationOnScreen(loc)
                    loc[0]
                }
                // Compared raw, stored minus the frame top: with a top of 60, a screen x of 300
                // stores 240.
                if (child.left != 0 && left in 1 until result) {
                    result = left - statusBarOffset
                }
            }
        }
        return if (result == root.width) -1 else result
    }

    /**
     * Uses the right edge under RTL and the left edge otherwise; both give -1 when no child
     * qualifies.
     */
    fun getContentEdge(root: ViewGroup): Int {
        return if (SystemUtils.isRtl()) {
            findRightEdge(root)
        } else {
            findLeftEdge(root)
        }
    }

    /**
     * Ищем y-координату верхнего края дочернего представления во всю ширину корня
     *
     * @return y-координата верхнего края. -1 если края не нашли
     */
    fun getTopEdgeOffset(root: ViewGroup): Int {
        // The root height is the start value and the not-found marker. Only children exactly as
        // wide as root are considered.
        var result = root.height
        var i = root.childCount - 1
        val loc = IntArray(2)
        val bounds = Rect()
        root.getWindowVisibleDisplayFrame(bounds)

        while (i >= 0) {
            val child = root.getChildAt(i--)
            child.getLocationInWindow(loc)
            if (loc[1] in (bounds.top + 1) until result && child.width == root.width) {
                // A hit must lie below the visible frame top and above the best hit so far. The
                // offset then subtracts that top: a frame top of 60 and a child at 900
                // give 840.
                result = loc[1] - bounds.top
            }
        }

        return if (result == root.height) -1 else result
    }

    /**
     * Sends the COMMON item to the observer as deleted; a missing finder, item or observer skips
     * the call.
     */
    protected fun deleteCommonHistoryItem() {
        deleteHistoryItem("COMMON")
    }

    /**
     * The event string is the key given to the ItemFinder; a null result means the observer is not
     * called.
     */
    protected fun deleteHistoryItem(event: String) {
        itemFinder?.findItem(event)?.let {
            itemObserver?.onItemDeleted(it)
        }
    }

    protected fun changeCommonHistoryItem() {
        changeHistoryItem("COMMON")
    }

    /**
     * The same lookup as deleteHistoryItem, but the observer is told the item changed.
     */
    protected fun changeHistoryItem(event: String) {
        itemFinder?.findItem(event)?.let {
            itemObserver?.onItemChanged(it)
        }
    }

    /**
     * Empty hook; onProgressChanged calls it for each progress change of a scroll bar.
     */
    open fun onScrollBarChanged(scrollBar: CustomScrollBar) { }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) { }

    companion object {
        /**
         * columnCount uses 3 on ordinary devices and 4 on large tablets.
         */
        private const val DEFAULT_COLUMN_COUNT = 3
        private const val DEFAULT_LARGE_TABLET_COLUMN_COUNT = 4
    }
}
