/*
 * Places the selected text along a path shape and tunes how the text sits on it. The root view is
 * a recycler of path miniatures. Long-pressing a new miniature sets that path and makes the text
 * single-line, and long-pressing the selected one opens pathLayout with sliders for horizontal
 * offset, vertical position and text size. The bottom bar is rebuilt for each state. oldCookie and
 * newCookie start from the component's cookie and survive recreation. Each change runs between
 * deleteCommonHistoryItem and changeCommonHistoryItem.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.PathResourceStore
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import app.core.Lib

class TextPathOptionsFragment : RecyclerOptionsFragment<TextEditorComponent>() {
    private val oldCookie = TextCookie()
    private val newCookie = TextCookie()

    private lateinit var miniaturesAdapter: AddOnAdapter
    private lateinit var pathLayout: View
    private lateinit var recyclerViewContainer: View
    private lateinit var sizeView: View

    /**
     * Option button highlighted in pathLayout; null after returning to the path list.
     */
    private var selectedView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.text_path_options_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // flag stops restoreState from overwriting the cookies just read from the bundle.
            flag = true
            val oldState: TextCookie? = savedInstanceState.getParcelable("OLD_STATE_KEY")
            oldCookie.copyFrom(oldState)
            val newState: TextCookie? = savedInstanceState.getParcelable("NEW_STATE_KEY")
            newCookie.copyFrom(newState)
        }

        // Runs first because it assigns data, which the single-line setup below uses.
        restoreState()

        RecyclerViewHelper.setupAdaptiveLayout(recyclerView)

        pathLayout = view.findViewById(R.id.text_path_layout)

        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        view.findViewById<View>(R.id.menu_text_path_h_offset).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_text_path_v_position).setOnClickListener(this)

        sizeView = view.findViewById(R.id.menu_path_text_size)
        sizeView.setOnClickListener(this)

        updatePathDetails()

        // miniatures
        val patternId = newCookie.textPathCookie?.textPathId ?: -1
        // patternId is the stored path id, or -1 when there is no path cookie. The adapter takes
        // it as its selected position, and mapPosition turns it into a list position for
        // scrolling.
        val adapter =
            AddOnAdapter(context, PathResourceStore.getInstance().pathList, 21, Lib.getMiniatureSize())
        adapter.setListener(this)
        adapter.selectedPosition = patternId
        recyclerView.adapter = adapter
        scrollToPosition(adapter.mapPosition(adapter.selectedPosition))
        if (adapter.selectedPosition != -1) {
            data?.setSingleLine(true)
        }

        miniaturesAdapter = adapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    override fun restoreState() {
        val textComponent = editorHost?.getSelectedComponent() as? TextEditorComponent?
        textComponent?.let {
            if (!flag) {
                val cookie = it.getCookie()
                oldCookie.copyFrom(cookie)
                newCookie.copyFrom(cookie)
                flag = false
            }
        }
        data = textComponent
    }

    private fun selectPathOption(view: View) {
        // update selection
        view.isSelected = true
        // Highlights the tapped option and clears the previous one, so one option stays selected.
        selectedView?.isSelected = false
        selectedView = view
    }

    private fun selectHOffset() {
        // Starts from newCookie, or 0 without a path cookie; for example, leftOffset 0.35 gives
        // progress 35.
        val value = toProgress(newCookie.textPathCookie?.leftOffset ?: 0f)
        updatePathSlider(R.id.menu_text_path_h_offset, value)
    }

    private fun selectVPosition() {
        val value = toProgress(newCookie.textPathCookie?.verticalAlign ?: 0f)
        updatePathSlider(R.id.menu_text_path_v_position, value)
    }

    private fun selectTextSize() {
        val value = toProgress(newCookie.textPathCookie?.textSizeMultiplier ?: 0f)
        updatePathSlider(R.id.menu_path_text_size, value)
    }

    private fun updatePathSlider(id: Int, progress: Int) {
        val sliderLayout = bottomBar
        sliderLayout.removeAllViews()
        // The cross button appears only when a path id is set, since cancel removes the path.
        if ((newCookie.textPathCookie?.textPathId ?: -1) != -1) {
            sliderLayout.addCrossButton()
        }
        sliderLayout.addScrollBar(50, id, progress)
        sliderLayout.addApplyButton()
    }

    private fun updatePathDetails() {
        val sliderLayout = bottomBar
        sliderLayout.removeAllViews()
        // Without a path there are no cross or flip buttons, and the empty layout stands in for a
        // slider.
        if ((newCookie.textPathCookie?.textPathId ?: -1) != -1) {
            sliderLayout.addCrossButton()
            sliderLayout.addFlipButtons()
        }
        sliderLayout.addEmptyLayout()
        sliderLayout.addApplyButton()
    }

    private fun showPathOptions() {
        // Forgets the selected option, hides pathLayout and rebuilds the path-list bottom bar.
        selectedView = null

        pathLayout.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        updatePathDetails()
    }

    private fun showSizeOptions() {
        // The click runs onClick, which highlights the size option and builds its slider, so
        // pathLayout opens on it.
        sizeView.performClick()

        pathLayout.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.GONE
    }

    /**
     * Keeps the path settings and returns to the path list, or applies all changes.
     */
    private fun applyPathChanges() {
        // if we are in path options
        if (pathLayout.visibility == View.VISIBLE) {
            // update old cookie
            oldCookie.textPathCookie?.let {
                // Runs only when oldCookie has a path cookie; each value falls back to 0f when
                // newCookie has none.
                it.leftOffset = newCookie.textPathCookie?.leftOffset ?: 0f
                it.verticalAlign = newCookie.textPathCookie?.verticalAlign ?: 0f
                it.textSizeMultiplier = newCookie.textPathCookie?.textSizeMultiplier ?: 0f
            }
            showPathOptions()
        } else {
            // From the path list, apply turns single-line off before asking the activity to go
            // back.
            data?.setSingleLine(false)
            activity?.onBackPressed()
        }
    }

    /**
     * Removes the path from the text and leaves the screen.
     */
    private fun cancelPathChanges() {
        // Hiding pathLayout first makes a later onBackPressed of this fragment take the root-menu
        // branch.
        showPathOptions()

        deleteCommonHistoryItem()
        data?.also {
            it.setPathShapeWithRefresh(null)
        }
        changeCommonHistoryItem()

        activity?.onBackPressed()
    }

    private fun flipHorizontal() {
        data?.also { component ->
            deleteCommonHistoryItem()
            // The flip state is read from the component rather than the cookie, and both are set
            // to its negation so they stay in step.
            val isFlip = component.pathDetails.isFlipHorizontal
            newCookie.textPathCookie?.let {
                it.isFlipHorizontal = !isFlip
            }
            component.pathDetails.isFlipHorizontal = !isFlip
            changeCommonHistoryItem()
            component.redraw()
        }
    }

    private fun flipVertical() {
        data?.also { component ->
            deleteCommonHistoryItem()
            val isFlip = component.pathDetails.isFlipVertical
            newCookie.textPathCookie?.let {
                it.isFlipVertical = !isFlip
            }
            component.pathDetails.isFlipVertical = !isFlip
            changeCommonHistoryItem()
            component.redraw()
        }
    }

    /**
     * Touch start and stop bracket a whole drag, so every onProgressChanged in between falls
     * inside one history pair.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        // save state before changes
        deleteCommonHistoryItem()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        changeCommonHistoryItem()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        // The value is shifted by 50 and then divided by 100; for example, progress 10 becomes 60
        // and then 0.6.
        val value = toValue(scrollBar.progress + 50)
        data?.also {
            when (scrollBar.id) {
                R.id.menu_text_path_h_offset -> {
                    // newCookie changes only when it has a path cookie, while the component's
                    // pathDetails is always updated and redrawn.
                    newCookie.textPathCookie?.let { pathCookie ->
                        pathCookie.leftOffset = value
                    }
                    it.pathDetails.setLeftOffset(value)
                    it.redraw()
                }

                R.id.menu_text_path_v_position -> {
                    newCookie.textPathCookie?.let { pathCookie ->
                        pathCookie.verticalAlign = value
                    }
                    it.pathDetails.setVerticalAlign(value)
                    it.redraw()
                }

                R.id.menu_path_text_size -> {
                    newCookie.textPathCookie?.let { pathCookie ->
                        pathCookie.textSizeMultiplier = value
                    }
                    it.pathDetails.setTextSizeMultiplier(value)
                    it.redraw()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_flip_horizontal -> flipHorizontal()
            R.id.menu_flip_vertical -> flipVertical()
            R.id.menu_text_path_h_offset -> {
                selectPathOption(v)
                selectHOffset()
            }

            R.id.menu_text_path_v_position -> {
                selectPathOption(v)
                selectVPosition()
            }

            R.id.menu_path_text_size -> {
                selectPathOption(v)
                selectTextSize()
            }

            R.id.bottom_bar_cross_button -> cancelPathChanges()
            R.id.bottom_bar_apply_button -> applyPathChanges()
        }
    }

    override fun onBackPressed(): Boolean {
        // From the sliders, back returns to the path list and returns false; from the list, it
        // turns single-line off and returns true.
        return if (pathLayout.visibility == View.VISIBLE) {
            showPathOptions()
            false
        } else {
            // we are in root menu
            data?.setSingleLine(false)
            true
        }
    }

    override fun onItemLongClick(
        adapter: RecyclerView.Adapter<*>,
        v: View,
        position: Int,
        id: Long
    ): Boolean {
        // The item id, not the list position, serves as the path id.
        val pathId = id.toInt()

        // For a different path, the code sets the shape, makes the text single-line, records the
        // id and rebuilds the bar, all between the two history calls.
        if (miniaturesAdapter.selectedPosition != pathId) {
            deleteCommonHistoryItem()
            miniaturesAdapter.selectedPosition = pathId
            data?.also {
                it.setPathShapeWithRefresh(PathResourceStore.getInstance().getPath(pathId))
            }

            data?.setSingleLine(true)

            newCookie.textPathCookie?.let {
                it.textPathId = pathId
            }

            updatePathDetails()
            changeCommonHistoryItem()
        } else {
            // Long-pressing the already selected path opens its slider options instead.
            showSizeOptions()
        }

        return false
    }

    companion object {
        fun create() = TextPathOptionsFragment()

        /**
         * Multiplies by 100 and truncates; for example, 0.357 gives 35.
         */
        fun toProgress(value: Float): Int {
            return (value * 100).toInt()
        }

        /**
         * Divides by 100; for example, progress 35 gives 0.35.
         */
        fun toValue(progress: Int): Float {
            return progress / 100.0f
        }
    }
}
