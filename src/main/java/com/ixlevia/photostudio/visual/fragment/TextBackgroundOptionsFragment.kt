/*
 * Lets the user pick and tune a background for the selected text component: a miniatures grid
 * lists either plain shapes or SVG bubbles, and a bottom bar offers cancel, a thickness slider and
 * apply. A long-click flows from onItemLongClick into handleShapeSelection or handleSvgSelection,
 * which write both the newState snapshot and the live TextEditorComponent held in data. Choosing
 * the already selected item again hides this panel and opens a child options fragment in
 * fragment_layout, which applyChanges or onBackPressed later removes. Edits are bracketed by
 * changeCommonHistoryItem and deleteCommonHistoryItem, sometimes across methods while a child
 * fragment is open. Saved snapshots are restored before restoreState reads the component, and the
 * views must be bound before any panel method runs.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.Lib
import callbacks.BackPressHandler
import callbacks.Clearable
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.BubbleTemplateManager
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.ItemRegistry
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.removeFragment
import com.ixlevia.photostudio.utils.replaceFragment
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent

/**
 * Generic over TextEditorComponent, so the inherited data property is the text component being
 * edited; restoreState assigns it.
 */
class TextBackgroundOptionsFragment : RecyclerOptionsFragment<TextEditorComponent>() {

    /**
     * Shared by both categories; its category field decides which list is shown and which handler
     * a long-click reaches.
     */
    private lateinit var miniaturesAdapter: AddOnAdapter
    /**
     * Filled from the component's cookie when editing starts; cancelEdits later overwrites its
     * background fields with defaults and compares them against the live cookie.
     */
    private val oldState = TextCookie()
    /**
     * Tracks the current choices; read to decide the cross button, the category shown, the adapter
     * selection and the slider, and saved across recreation.
     */
    private val newState = TextCookie()

    private lateinit var categorySimple: View
    private lateinit var categorySvg: View
    private lateinit var expandButton: ImageView
    private lateinit var categoriesLayout: View
    private lateinit var recyclerViewContainer: ViewGroup

    /**
     * For the two known ids exactly one category view is selected; any other id deselects both.
     */
    private fun updateCategorySelection(id: Int) {
        categorySimple.isSelected = id == R.id.category_simple
        categorySvg.isSelected = id == R.id.category_svg
    }

    /**
     * Only the axis matching the orientation changes: width in landscape, height (one cell) in
     * portrait.
     */
    private fun applyContainerCollapsedSize() {
        val containerParams = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            containerParams.width =
                resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape)
        } else {
            containerParams.height = cellSize
        }
    }

    /**
     * The grid grows to cellCount cells along the orientation axis, e.g. cellSize 120 and
     * cellCount 3 give 360 px.
     */
    private fun applyContainerExpandedSize() {
        val containerParams = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            containerParams.width = cellSize * cellCount
        } else {
            containerParams.height = cellSize * cellCount
        }
    }

    /**
     * Rebuilds the bottom bar from scratch in a fixed order: optional cross, then slider or
     * placeholder, then apply.
     */
    private fun updateMiniaturesPanel() {
        bottomBar.removeAllViews()
        // && binds tighter than ||, so the cross appears for a bubble on horizontal text, or for
        // any shape other than NONE regardless of orientation.
        if (!newState.isVertical && newState.bubbleId > -1 || newState.shapeType != DrawFigureBgHelper.ShapeType.NONE) {
            bottomBar.addCrossButton()
        }
        // The thickness slider is offered only in the simple category and only for shape types
        // whose ordinal is below 6.
        if (categorySimple.isSelected && newState.shapeType.ordinal < 6) {
            val textComponent = data
            // With no component the thickness falls back to 0, which toProgress turns into -50.
            val thickness = textComponent?.thickness ?: 0f
            bottomBar.addScrollBar(0, R.id.menu_substrate_thickness, toProgress(thickness))
        } else {
            bottomBar.addEmptyLayout()
        }

        bottomBar.addApplyButton()
    }

    /**
     * Serves as the expanded test: the container is expanded when its size along the orientation
     * axis exceeds the miniature dimension for that orientation.
     */
    private fun isContainerLargerThanMiniature(): Boolean {
        val miniatureSize =
            resources.getDimensionPixelSize(if (Lib.isLandscapeScreen()) R.dimen.miniature_layout_size_landscape else R.dimen.miniature_layout_size)

        val containerParams = recyclerViewContainer.layoutParams
        return if (Lib.isLandscapeScreen()) {
            containerParams.width > miniatureSize
        } else {
            containerParams.height > miniatureSize
        }
    }

    /**
     * With a Clearable child open, apply closes only the child, shows this panel again and closes
     * the history item opened when the child was shown; otherwise it resets the component and
     * leaves via back press.
     */
    private fun applyChanges() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is Clearable) {
            setPanelVisibility(true)
            childFragmentManager.removeFragment(fragment)
            deleteCommonHistoryItem()
            return
        }
        data?.resetState()
        activity?.onBackPressed()
    }

    /**
     * A first click on a different bubble selects it; a click on the bubble already selected opens
     * the bubble options child.
     */
    private fun handleSvgSelection(position: Int) {
        if (newState.bubbleId != position) {
            changeCommonHistoryItem()

            // Picking a bubble clears any shape in both the snapshot and the component and
            // switches the draw type to SVG.
            newState.bubbleId = position
            newState.shapeType = DrawFigureBgHelper.ShapeType.NONE
            data?.drawType = DrawFigureBgHelper.DrawType.SVG
            data?.setShapeType(DrawFigureBgHelper.ShapeType.NONE, false)
            val textComponent = data
            textComponent?.bubbleId = position

            // Refreshes the bottom bar so the cross button reflects the new bubble.
            updateMiniaturesPanel()
            deleteCommonHistoryItem()
        } else {
            // This history item stays open until applyChanges or onBackPressed removes the child
            // and calls deleteCommonHistoryItem.
            changeCommonHistoryItem()

            // Collapses the grid first when it is expanded, before the panel is hidden.
            if (isContainerLargerThanMiniature()) {
                toggleExpanded()
            }

            setPanelVisibility(false)
            childFragmentManager.replaceFragment(
                R.id.fragment_layout,
                TextBackgroundBubbleOptionsFragment.newInstance(),
                "TextBackgroundBubbleOptionsFragment"
            )
        }
    }

    /**
     * Cancel clears the background to defaults (no bubble or shape, COLOR draw type, no texture,
     * opacity 255, transparent) rather than restoring the starting snapshot; the cookie is
     * rewritten and reapplied only when isBubbleChanged reports a difference.
     */
    private fun cancelEdits() {
        oldState.bubbleId = -1
        oldState.drawType = DrawFigureBgHelper.DrawType.COLOR
        oldState.shapeType = DrawFigureBgHelper.ShapeType.NONE
        oldState.backgroundTextureId = -1
        oldState.backgroundOpacity = 255
        oldState.backgroundColor = Color.TRANSPARENT
        val textComponent = data
        if (textComponent != null) {
            val cookie = textComponent.cookie
            if (oldState.isBubbleChanged(cookie)) {
                changeCommonHistoryItem()
                cookie.copyFields(oldState, true)
                textComponent.applyCookie(cookie)
                deleteCommonHistoryItem()
            }
        }
        activity?.onBackPressed()
    }

    /**
     * When expanded, shrinks back to miniature size and resets the component; otherwise defers the
     * expand to after layout and grows the grid.
     */
    private fun toggleExpanded() {
        if (isContainerLargerThanMiniature()) {
            showExpandedExpandButton()
            data?.resetState()
            return
        }

        scheduleExpandLayout()
        showCollapsedExpandButton()
    }

    /**
     * Refreshes the simple options child only when it is the fragment showing; does nothing
     * otherwise.
     */
    fun refreshOptionsFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is TextBackgroundSimpleOptionsFragment) {
            fragment.refreshMiniatures()
        }
    }

    /**
     * The clicked id is mapped to a shape type; a new shape is applied at once, while the current
     * one opens the simple options child.
     */
    private fun handleShapeSelection(id: Int) {
        val shapeType = DrawFigureBgHelper.getShapeType(id)
        if (newState.shapeType != shapeType) {
            changeCommonHistoryItem()

            newState.bubbleId = -1
            newState.shapeType = shapeType
            val textComponent = data
            if (textComponent != null) {
                // Shapes with ordinal below 6 drop any texture and force the COLOR draw type; the
                // rest keep their texture.
                if (newState.shapeType.ordinal < 6) {
                    newState.backgroundTextureId = -1
                    textComponent.backgroundTextureId = -1
                    textComponent.drawType = DrawFigureBgHelper.DrawType.COLOR
                }
                textComponent.bubbleId = -1
                textComponent.setShapeType(newState.shapeType, true)
            }

            updateMiniaturesPanel()
            deleteCommonHistoryItem()
        } else {
            changeCommonHistoryItem()

            if (isContainerLargerThanMiniature()) {
                toggleExpanded()
            }

            setPanelVisibility(false)
            // The blur option comes from the arguments set in newInstance and falls back to false
            // when absent.
            val showBlurOption = arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean
            childFragmentManager.replaceFragment(
                R.id.fragment_layout,
                TextBackgroundSimpleOptionsFragment.newInstance(showBlurOption ?: false),
                "TextBackgroundSimpleOptionsFragment"
            )
        }
    }

    /**
     * Results are forwarded to the child in fragment_layout, which may be the one that started the
     * request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns false while a BackPressHandler child is showing, whether or not it closed; when it
     * does close, newState is refreshed from the cookie to keep the child's edits. Without such a
     * child the component is reset and true is returned.
     */
    override fun onBackPressed(): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        return when (fragment) {
            is BackPressHandler -> {
                if (fragment.onBackPressed()) {
                    setPanelVisibility(true)
                    childFragmentManager.removeFragment(fragment)
                    commitNewState()
                    deleteCommonHistoryItem()
                }
                false
            }

            else -> {
                data?.resetState()
                true
            }
        }
    }

    /**
     * Copies the live cookie into newState so later panel updates see edits made by a child
     * fragment.
     */
    private fun commitNewState() {
        val textComponent = data
        if (textComponent != null) {
            val cookie = textComponent.cookie
            newState.copyFrom(cookie)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.category_simple -> {
                updateCategorySelection(R.id.category_simple)
                showSimpleMiniatures()
            }
            R.id.category_svg -> {
                updateCategorySelection(R.id.category_svg)
                showSvgMiniatures()
            }
            R.id.bottom_bar_apply_button -> applyChanges()
            R.id.bottom_bar_cross_button -> cancelEdits()
            R.id.expand_button -> toggleExpanded()
        }
    }

    /**
     * Posting defers the work until the view's message queue runs, after the current click
     * handling.
     */
    private fun scheduleExpandLayout() {
        view?.let { rootView ->
            rootView.post { runAfterLayout(rootView, this@TextBackgroundOptionsFragment) }
        }
    }

    /**
     * Runs alignTextPanelToImage immediately when the view is laid out with no pending request;
     * otherwise waits for the next layout change.
     */
    private fun runAfterLayout(view: View, fragment: TextBackgroundOptionsFragment) {
        when {
            !ViewCompat.isLaidOut(view) || view.isLayoutRequested -> {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removing itself first keeps the listener one-shot, so later layouts do
                        // not realign again.
                        view.removeOnLayoutChangeListener(this)
                        alignTextPanelToImage(fragment)
                    }
                })
            }

            else -> alignTextPanelToImage(fragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.text_background_options_fragment, container, false)
    }

    /**
     * Both snapshots are saved so that recreation does not lose the starting state or the current
     * choices.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(OLD_STATE_KEY, oldState)
        outState.putParcelable(NEW_STATE_KEY, newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // flag is set before loadEditorState, so the cookie does not overwrite the
        // restored snapshots.
        if (savedInstanceState != null) {
            flag = true

            oldState.copyFrom(savedInstanceState.getParcelable(OLD_STATE_KEY))
            newState.copyFrom(savedInstanceState.getParcelable(NEW_STATE_KEY))
        }

        // Binds data to the selected component; the cookie snapshot is skipped when snapshots were
        // restored above.
        restoreState()

        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        RecyclerViewHelper.setupAdaptiveLayout(recyclerView)

        miniaturesAdapter = AddOnAdapter(context, cellSize)
        miniaturesAdapter.setListener(this)
        recyclerView.adapter = miniaturesAdapter

        expandButton = view.findViewById(R.id.expand_button)
        expandButton.setOnClickListener(this)

        categoriesLayout = view.findViewById(R.id.categories_layout)

        categorySimple = view.findViewById(R.id.category_simple)
        categorySimple.setOnClickListener(this)

        categorySvg = view.findViewById(R.id.category_svg)
        categorySvg.setOnClickListener(this)

        // Vertical text hides the categories, and the condition below then always falls through to
        // the simple category.
        if (newState.isVertical) {
            categoriesLayout.visibility = View.GONE
        }

        if (!newState.isVertical && newState.bubbleId > -1) {
            updateCategorySelection(R.id.category_svg)
            showSvgMiniatures()
        } else {
            updateCategorySelection(R.id.category_simple)
            showSimpleMiniatures()
        }
    }


    /**
     * Switches to the expanded layout: grows the container and lays the recycler out as a grid
     * whose span count fits cellSize.
     */
    private fun showCollapsedExpandButton() {
        expandButton.setImageResource(
            if (Lib.isLandscapeScreen()) R.drawable.change_button_right_selector else R.drawable.change_button_down_selector
        )
        applyContainerExpandedSize()
        RecyclerViewHelper.setupGrid(recyclerView, columnCount)
        RecyclerViewHelper.fitSpanCountToWidth(recyclerView, cellSize)
    }

    /**
     * Categories stay hidden for vertical text even when the panel is made visible.
     */
    private fun setPanelVisibility(visible: Boolean) {
        expandButton.visibility = if (visible) View.VISIBLE else View.GONE
        categoriesLayout.visibility =
            if (visible && !newState.isVertical) View.VISIBLE else View.GONE
        recyclerViewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Switches to the collapsed layout: shrinks the container to miniature size and restores the
     * adaptive recycler layout.
     */
    private fun showExpandedExpandButton() {
        expandButton.setImageResource(
            if (Lib.isLandscapeScreen()) R.drawable.change_button_left_selector else R.drawable.change_button_up_selector
        )
        applyContainerCollapsedSize()
        RecyclerViewHelper.setupAdaptiveLayout(recyclerView)
        RecyclerViewHelper.fitSpanCountToWidth(recyclerView, cellSize)
    }

    /**
     * Items are reloaded only when switching from another category; the selected position is the
     * shape type's ordinal.
     */
    private fun showSimpleMiniatures() {
        if (miniaturesAdapter.category != 4) {
            miniaturesAdapter.category = 4
            miniaturesAdapter.filterFlags = 0
            miniaturesAdapter.setItems(ItemRegistry.getInstance().sortedItems)
        }

        miniaturesAdapter.selectedPosition = newState.shapeType.ordinal
        scrollToPosition(miniaturesAdapter.mapPosition(miniaturesAdapter.selectedPosition))

        updateMiniaturesPanel()
    }

    /**
     * The bubble id serves directly as the selected position, so -1 when no bubble is chosen.
     */
    private fun showSvgMiniatures() {
        if (miniaturesAdapter.category != 13) {
            miniaturesAdapter.category = 13
            miniaturesAdapter.filterFlags = 0
            miniaturesAdapter.setItems(BubbleTemplateManager.getInstance().getBubbles())
        }

        miniaturesAdapter.selectedPosition = newState.bubbleId
        scrollToPosition(miniaturesAdapter.mapPosition(miniaturesAdapter.selectedPosition))

        updateMiniaturesPanel()
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStartTrackingTouch(scrollBar)
        // The history item is closed when a drag starts; onStopTrackingTouch opens it again before
        // the base class handles the end of the drag.
        deleteCommonHistoryItem()
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        changeCommonHistoryItem()
        super.onStopTrackingTouch(scrollBar)
    }

    /**
     * The slider progress is converted back with toValue and mirrored into newState so the bottom
     * bar keeps it on rebuild.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        val textComponent = data
        if (textComponent != null) {
            textComponent.thickness = toValue(scrollBar.progress)
            newState.thickness = textComponent.thickness
            textComponent.notifyChanged()
        }
    }

    /**
     * The item id, not the adapter position, identifies the shape or bubble; false is returned in
     * every case.
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        val pos = id.toInt()
        miniaturesAdapter.selectedPosition = pos

        when (miniaturesAdapter.category) {
            4 -> handleShapeSelection(pos)
            13 -> handleSvgSelection(pos)
        }
        return false
    }

    /**
     * Snapshots the component's cookie into both states only when no saved state was restored;
     * data is assigned either way, possibly to null.
     */
    override fun restoreState() {
        val component = editorHost?.getSelectedComponent() as? TextEditorComponent

        if (component != null && !flag) {
            val cookie = component.cookie
            oldState.copyFrom(cookie)
            newState.copyFrom(cookie)
            flag = false
        }

        data = component
    }

    companion object {
        private const val ARG_SHOW_BLUR_OPTION = "ARG_SHOW_BLUR_OPTION"
        private const val OLD_STATE_KEY = "OLD_STATE_KEY"
        private const val NEW_STATE_KEY = "NEW_STATE_KEY"

        // Slider progress is shifted so that the base value maps to 50 on the scale
        fun toProgress(value: Float): Int {
            // Example: a value equal to the base value gives 100 - 50 = 50, half of it gives 0,
            // twice it gives 150.
            return (value * 100 / DebugFlags.baseValue).toInt() - 50
        }

        /**
         * Inverse of toProgress: progress 50 gives the base value, -50 gives 0, 150 gives twice
         * the base value.
         */
        fun toValue(progress: Int): Float {
            return DebugFlags.baseValue * (progress + 50) / 100F
        }

        /**
         * The flag is stored in the arguments and later passed to the simple options child when it
         * opens.
         */
        fun newInstance(showBlurOption: Boolean): TextBackgroundOptionsFragment {
            val fragment = TextBackgroundOptionsFragment()

            val args = Bundle()
            args.putBoolean(ARG_SHOW_BLUR_OPTION, showBlurOption)
            fragment.arguments = args

            return fragment
        }
    }
}
