/*
 * Shows the option panel for the selected sticker layer: a grid of menu actions, a bottom bar of
 * buttons and sliders, and a border-editing mode with inline and full-screen color pickers. Two
 * SvgCookies copies are kept. `cookies` holds the working values that sliders and color callbacks
 * write and push to the StickerView in `data`, while `savedCookies` holds the committed values
 * that back restores the border from. `categoryType` switches between the main menu (NONE) and
 * border mode (BORDER). onApply, onCancel and onBackPressed first check whether a palette or
 * picker is open, then branch on that mode. Fill, glow and shadow panels run as child fragments in
 * R.id.fragment_layout, and back, clear and restore calls reach them before this fragment's own
 * state.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.core.Lib
import app.render.StickerView
import callbacks.BackPressHandler
import callbacks.Clearable
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import callbacks.OptionsCallback
import callbacks.Pausable
import callbacks.Toggleable
import callbacks.UndoRedoListener
import callbacks.VisibilityListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.StickersStore
import com.ixlevia.photostudio.utils.removeFragment
import com.ixlevia.photostudio.utils.replaceFragment
import com.ixlevia.photostudio.visual.adapters.ColorCategoryAdapter
import com.ixlevia.photostudio.visual.adapters.MainMenuAdapter
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.ScrollBarContainer
import com.ixlevia.posters.utils.ColorUtils

/**
 * Implements the color, palette, picker and menu callback interfaces, so the inline color
 * component, the full-screen picker layout and the menu adapter all call back into this one
 * object.
 */
class ElementOptionsFragment : RecyclerOptionsFragment<StickerView>(),
    ColorActionListener,
    ColorViewEventListener,
    ColorListener,
    OptionsCallback,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    /**
     * Assigned in onViewCreated before restoreState runs, so any method that touches it earlier
     * throws.
     */
    private lateinit var recyclerViewContainer: View
    /**
     * Set only when the favorite button is built and the store knows the sticker id;
     * toggleFavorite updates its selected state.
     */
    private var favoriteView: ImageView? = null
    /**
     * Looked up in the activity's layout, not this fragment's view, so it can be null;
     * onPickerDismissed reads it with `!!` and assumes it is set.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private var alphaScrollBar: ScrollBarContainer? = null
    /**
     * Belongs to the activity's layout; onDestroyView hides it so it does not stay visible after
     * this panel is gone.
     */
    private var shuffleButton: View? = null

    /**
     * These four listeners are taken from the host activity in onAttach, each only if the activity
     * implements the interface, and cleared in onDestroyView.
     */
    private var touchBlockListener: Toggleable? = null
    private var stickerActionListener: Pausable? = null
    private var deleteListener: VisibilityListener? = null
    private var undoRedoListener: UndoRedoListener? = null

    private var adapter: MainMenuAdapter? = null
    /**
     * Key passed to the menu item source. updateMenuType sets it to 3, 4 or 5, and the starting 0
     * makes the first call with a sticker always build an adapter.
     */
    private var menuType = 0

    /**
     * When true, createAdapter drops the align and angle items from the menu.
     */
    private var disableTransformMenu = false
    /**
     * When true, touches on other layers are disabled while the view exists and enabled again in
     * onDestroyView.
     */
    private var disableNotSelectedTouches = false

    private var showUndoRedo = true
    private var showAddButton = true
    private var showRemoveButton = true
    private var showCloneButton = true
    private var showFavoriteButton = true

    /**
     * Chooses the main menu (NONE) or border editing (BORDER); it drives apply, cancel, back and
     * color handling.
     */
    private var categoryType = CategoryType.NONE

    /**
     * Working copy. Slider and color callbacks write it, and its values are pushed to the sticker
     * as the user edits.
     */
    private val cookies = SvgCookies(0)
    /**
     * Committed copy. Back in border mode restores border color and size from it, while alpha is
     * written to both copies at once, so back does not revert alpha.
     */
    private val savedCookies = SvgCookies(0)

    /**
     * False when no sticker is selected and false for bitmap stickers, so the shuffle button shows
     * only for non-bitmap stickers.
     */
    private val shouldShowShuffle: Boolean
        get() = data?.let { !it.sticker.isBitmap } ?: false

    /**
     * Lazy because it needs `view` as a ViewGroup. The first access must come after the view
     * exists, which holds since the first use is reached from onViewCreated.
     */
    private val colorPickerComponent by lazy {
        ColorPickerComponent(
            activity,
            createPanelLayoutParams(),
            this,
            view as ViewGroup,
            false
        ).apply {
            setColorViewEventListener(this@ElementOptionsFragment)
        }
    }

    /**
     * NONE is the main menu grid; BORDER is the border size slider with the inline color picker.
     */
    private enum class CategoryType {
        NONE,
        BORDER
    }

    /**
     * Returns from any border or picker state to the menu grid. It is used after border apply,
     * border reset and back.
     */
    private fun resetToMainMenuState() {
        data?.resetDragOffset()
        categoryType = CategoryType.NONE
        recyclerView.isVisible = true
        // Shrinks the container back to one cell row or column after setContainerMaxSize expanded
        // it.
        updateContainerSize()

        colorPickerComponent.setVisible(false)

        val shouldShow = shouldShowShuffle
        setShuffleVisible(shouldShow)

        rebuildControlsPanel()
    }

    /**
     * Only the axis the panel occupies is changed: width in landscape, height in portrait. The
     * other dimension keeps its current value.
     */
    private fun updateContainerSize() {
        val params = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            params.width = resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape)
        } else {
            params.height = cellSize
        }
    }

    /**
     * The list from the item source is edited in place before the adapter is built, so filtered
     * items never reach the grid.
     */
    private fun createAdapter() {
        val list = Lib.getMenuItemSource().getMenuItems(menuType)

        if (disableTransformMenu) {
            val itemsToRemove = listOf(
                R.id.menu_align_vertical,
                R.id.menu_align_horizontal,
                R.id.menu_zero_angle,
                R.id.menu_straight_angle
            )
            list.removeAll { itemsToRemove.contains(it.id) }
        }

        adapter = MainMenuAdapter(requireContext(), list).apply {
            setListener(this@ElementOptionsFragment)
        }
    }

    /**
     * Runs the panel alignment once the view has a real size. If either picker is showing, the
     * panel is aligned to the image; otherwise the drag offset on the panel's axis is zeroed.
     */
    private fun applyWhenLaidOut(view: View?) {
        view ?: return

        val updateState = {
            if (colorPickerComponent.isVisible || colorPickerComponent.isPaletteVisible) {
                alignPanelToImage(this)
            } else {
                if (Lib.isLandscapeScreen()) {
                    data?.setDragOffsetX(0)
                } else {
                    data?.setDragOffsetY(0)
                }
            }
        }

        // A pending layout would leave current sizes stale, so the update waits for the next
        // layout pass.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself before running, so it fires exactly once.
                    view.removeOnLayoutChangeListener(this)
                    updateState()
                }
            })
        } else {
            updateState()
        }
    }

    /**
     * Expands the container to all columns of cells, for example a cellSize of 120 and 3 columns
     * give 360 px, so the color picker has room in border mode.
     */
    private fun setContainerMaxSize() {
        val params = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            params.width = cellSize * columnCount
        } else {
            params.height = cellSize * columnCount
        }
    }

    /**
     * Rebuilds the main-menu bottom bar from scratch. Button order is add, delete, clone,
     * undo/redo and favorite, each gated by its argument flag, and the alpha slider is always
     * added last.
     */
    private fun rebuildControlsPanel() {
        val panel = bottomBar
        panel.removeAllViews()
        with(panel) {
            if (showAddButton) {
                addAddButton()
            }
            if (showRemoveButton) {
                addDeleteButton()
            }
            if (showCloneButton) {
                addCloneButton()
            }
            if (showUndoRedo) {
                addUndoButton()
                addRedoButton()
            }
            if (showFavoriteButton) {
                // The favorite button is added only when the store returns a sticker for the
                // working id.
                val sticker = StickersStore.getInstance().getStickerById(cookies.id)
                sticker?.let {
                    favoriteView = addFavoriteButton(it.isFavorite) as ImageView
                }
            }

            // The slider starts at the working alpha as a percent; its id routes drags to the
            // alpha branch of onScrollBarChanged.
            alphaScrollBar = addScrollBarContainer(25, R.id.sticker_alpha, ColorUtils.alphaToPercentFloat(cookies.alpha))
            requestLayout()
        }

        // Called after the undo and redo buttons are recreated, so the listener sees the new
        // views.
        undoRedoListener?.onControlsRebuilt()
    }

    /**
     * Replaces the bottom bar with a cross button and one slider. With showBackground, add and
     * color picker buttons are placed first; in that state the add button opens the palette,
     * because onClick sees the inline picker open.
     */
    private fun showSlider(id: Int, current: Float, showBackground: Boolean) {
        bottomBar.run {
            removeAllViews()
            if (showBackground) {
                addAddButton()
                addColorPickerButton()
            }
            addCrossButton()
            addScrollBarContainer(25, id, current)
            requestLayout()
        }
    }

    private fun showSliderFor(id: Int, current: Int, showBackground: Boolean) {
        showSlider(id, current.toFloat(), showBackground)
    }

    /**
     * Bottom bar used while the full-screen picker is open: only a cross button and a filler.
     */
    private fun showPaletteControls() {
        bottomBar.run {
            removeAllViews()
            addCrossButton()
            addEmptyLayout()
            requestLayout()
        }
    }

    /**
     * Shows the border slider again after a picker or palette closes. The slider value is
     * borderSize * 5, so size 4 shows 20. A zero size is reset to 10, which shows 50.
     */
    private fun reapplyCategory() {
        when (categoryType) {
            CategoryType.BORDER -> {
                val size = (cookies.borderSize * 5).takeIf { it != 0 } ?: run {
                    cookies.borderSize = 10
                    50
                }
                showSliderFor(R.id.sticker_boder_size, size, true)
            }
            CategoryType.NONE -> Unit
        }
    }

    /**
     * Brings back the inline color component and the border slider; `applied` is passed on to the
     * full picker's dismissal.
     */
    private fun showColorPicker(applied: Boolean) {
        recyclerViewContainer.isVisible = true
        colorPickerComponent.setVisible(true)
        colorPickerLayout?.dismissPicker(applied)
        reapplyCategory()
    }

    /**
     * True while the full-screen ColorPickerLayout is active, which is different from the inline
     * component checked by isColorPickerOpen.
     */
    private fun isColorPickerShown(): Boolean {
        return colorPickerLayout?.isPickerActive() ?: false
    }

    private fun isColorPickerOpen(): Boolean {
        return colorPickerComponent.isVisible
    }

    /**
     * Checks in this priority: an open palette commits its color, an active full picker is
     * dismissed as applied, border mode returns to the menu keeping the border, and otherwise the
     * activity is asked to clear its state.
     */
    private fun onApply() {
        when {
            colorPickerComponent.isPaletteVisible -> {
                colorPickerComponent.applyPaletteColor()
                colorPickerComponent.refresh()
                reapplyCategory()
            }

            isColorPickerShown() -> {
                showColorPicker(true)
            }

            categoryType == CategoryType.BORDER -> {
                resetToMainMenuState()
            }

            else -> {
                (activity as? Clearable)?.clearState()
            }
        }
    }

    /**
     * With the full picker active, this un-highlights the sticker, dismisses the picker without
     * applying and shows the slider again. In border mode it removes the border entirely.
     */
    private fun onCancel() {
        if (colorPickerLayout?.isPickerActive() == true) {
            data?.setHighlighted(false)
            colorPickerLayout?.dismissPicker(false)
            reapplyCategory()
        } else {
            when (categoryType) {
                CategoryType.BORDER -> resetBorder()
                CategoryType.NONE -> {
                    if (isColorPickerShown()) showColorPicker(false)
                }
            }
        }
    }

    /**
     * Flips the favorite flag in the store and shows a toast for the new state; the star view then
     * mirrors the store's value.
     */
    private fun toggleFavorite() {
        val sticker = StickersStore.getInstance().getStickerById(cookies.id)
        if (sticker.isFavorite) {
            sticker.removeFavorite()
            Toast.makeText(Lib.getAppContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show()
        } else {
            sticker.addFavorite()
            Toast.makeText(Lib.getAppContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show()
        }
        favoriteView?.isSelected = sticker.isFavorite
    }

    /**
     * Makes the sticker's current values the new baseline in both copies, then moves the alpha
     * slider to match.
     */
    private fun syncCookies() {
        data?.let {
            val stickerCookies = it.copyCookies()
            savedCookies.copyAll(stickerCookies)
            cookies.copyAll(stickerCookies)
        }
        alphaScrollBar?.setValueByIndex(ColorUtils.alphaToPercentFloat(cookies.alpha))
    }

    /**
     * Zeroes border color and size in both copies. The sticker is redrawn inside an edit only when
     * a border existed, so an already borderless sticker adds no edit step.
     */
    private fun resetBorder() {
        val updated = cookies.borderColor != 0 || cookies.borderSize != 0
        with(cookies) {
            borderColor = 0
            borderSize = 0
        }

        savedCookies.run {
            borderColor = 0
            borderSize = 0
        }

        if (updated) {
            beginEdit()
            data?.applyCookiesAndRefresh(cookies, true)
            endEdit()
        }

        resetToMainMenuState()
    }

    /**
     * Pushes the inline picker's selected color into the working copy and onto the sticker, only
     * in border mode.
     */
    private fun applyBorderColor() {
        when (categoryType) {
            CategoryType.BORDER -> {
                cookies.borderColor = colorPickerComponent.colorPickerLayout.selectedColor
                data?.setBorder(cookies.borderColor, cookies.borderSize)
            }
            CategoryType.NONE -> Unit
        }
    }

    /**
     * Reads the view's border size and color back into both copies.
     * It then leaves BORDER mode, closes the edit and resyncs. It does nothing outside BORDER
     * mode.
     */
    private fun restoreBorderState() {
        if (categoryType == CategoryType.BORDER) {
            data?.let {
                cookies.borderSize = it.borderSize
                cookies.borderColor = it.borderColor
                savedCookies.borderSize = it.borderSize
                savedCookies.borderColor = it.borderColor
            }

            resetToMainMenuState()
            endEdit()
            syncCookies()
        }
    }

    /**
     * Loads the selected sticker's values into both copies, with the id set explicitly on each;
     * does nothing when no sticker is selected.
     */
    private fun initState() {
        data?.let {
            val stickerCookies = it.copyCookies()
            savedCookies.id = stickerCookies.id
            cookies.id = stickerCookies.id
            savedCookies.copyAll(stickerCookies)
            cookies.copyAll(stickerCookies)
        }
    }

    /**
     * Bitmap stickers get menu 5, stickers that are available or whose pack is loaded get 3, and
     * the rest get 4. A new adapter is built only when the type actually changes, and nothing
     * happens when there is no sticker.
     */
    private fun updateMenuType() {
        data?.sticker?.let {
            when {
                it.isBitmap -> {
                    if (menuType != 5) {
                        menuType = 5
                        createAdapter()
                        recyclerView.adapter = adapter
                    }
                }

                (StickersStore.getInstance().getStickerById(it.id)?.isAvailable == true || StickersStore.isStickerLoaded(StickersStore.getInstance().findPackId(it.id))) && menuType != 3 -> {
                    menuType = 3
                    createAdapter()
                    recyclerView.adapter = adapter
                }

                StickersStore.getInstance().getStickerById(it.id)?.isAvailable != true && !StickersStore.isStickerLoaded(StickersStore.getInstance().findPackId(it.id)) && menuType != 4 -> {
                    menuType = 4
                    createAdapter()
                    recyclerView.adapter = adapter
                }
            }
        }
    }

    /**
     * Shows or hides the container that holds the menu grid.
     */
    private fun setRecyclerVisible(visible: Boolean) {
        recyclerViewContainer.isVisible = visible
    }

    /**
     * Has no effect when the activity has no shuffle button.
     */
    private fun setShuffleVisible(visible: Boolean) {
        shuffleButton?.isVisible = visible
    }

    /**
     * Enters border mode. Both copies are loaded, the grid is hidden and the container is
     * expanded. A missing color or size gets a default: size 10, shown as slider value 50. The
     * border is applied and the slider shown inside one edit, then the panel is aligned after
     * layout.
     */
    private fun showBorderOptions() {
        initState()
        setShuffleVisible(false)
        beginEdit()

        categoryType = CategoryType.BORDER
        recyclerView.isVisible = false
        setContainerMaxSize()

        var color = cookies.borderColor
        if (color == 0) {
            // Fixed default color used when the sticker has no border color.
            color = 0xFFFF5354.toInt()
            cookies.borderColor = color
        }
        setColorPickerColor(color)

        var size = cookies.borderSize * 5
        if (size == 0) {
            size = 50
            cookies.borderSize = 10
        }

        data?.setBorder(color, cookies.borderSize)
        showSliderFor(R.id.sticker_boder_size, size, true)


        endEdit()
        applyWhenLaidOut(view)
    }

    /**
     * Order matters. The previous sticker's border state and child panels are closed first. Only
     * then is `data` switched to the host's current editor and reloaded.
     */
    override fun restoreState() {
        // onBackPressed here closes a child panel or the border sub-states of the previous sticker
        // before the switch.
        data?.let {
            it.resetDragOffset()
            it.setLightHandleEnabled(false)
            restoreBorderState()
            updateChildFragment()
            onBackPressed()
        }

        (childFragmentManager.findFragmentById(R.id.fragment_layout) as? BaseOptionsFragment<*>)?.let {
            childFragmentManager.removeFragment(it)
            recyclerViewContainer.isVisible = true
        }

        // Becomes null when the selected component is not a StickerView, and later steps then skip
        // their sticker work.
        data = (editorHost?.getSelectedComponent() as? StickerView)
        initState()

        val shouldShow = shouldShowShuffle
        setShuffleVisible(shouldShow)
        updateMenuType()
        rebuildControlsPanel()
    }

    /**
     * Same cleanup as the first half of restoreState, but the selected sticker is not switched.
     */
    override fun resetOptions() {
        data?.let {
            it.resetDragOffset()
            it.setLightHandleEnabled(false)
            restoreBorderState()
        }
    }

    /**
     * Commits the sticker's current values as the baseline that later back presses restore to.
     */
    override fun saveCookies() {
        syncCookies()
    }

    /**
     * Opens an edit without closing it; showBorderOptions closes it with its own endEdit. It also
     * makes this fragment the inline picker's color listener and scrolls to the chosen color.
     */
    private fun setColorPickerColor(color: Int) {
        beginEdit()
        colorPickerComponent.colorPickerLayout.apply {
            colorListener = this@ElementOptionsFragment
            selectedColor = color
        }

        colorPickerComponent.setVisible(true)
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    /**
     * Swaps the inline component and grid for the full-screen picker and highlights the sticker.
     * The edit opened here stays open for the whole picking session, so onColorSelected does not
     * split it into steps.
     */
    private fun showColorPickerLayout() {
        recyclerViewContainer.isVisible = false
        data?.setHighlighted(true)

        colorPickerComponent.setVisible(false)

        colorPickerLayout?.apply {
            setListener(this@ElementOptionsFragment)
            showPicker()
        }

        showPaletteControls()
        beginEdit()
    }

    /**
     * Forwards restoreState to the child panel when it is a BaseOptionsFragment.
     */
    private fun updateChildFragment() {
        (childFragmentManager.findFragmentById(R.id.fragment_layout) as? BaseOptionsFragment<*>)?.restoreState()
    }

    /**
     * Opens the palette at the given point and registers this fragment so onPaletteHidden is
     * called.
     */
    override fun onEditGradient(x: Int, y: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(x, y)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    /**
     * Closes the edit opened in onStartTrackingTouch, so a whole drag becomes one undo step.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        endEdit()
    }

    /**
     * Alpha maps progressFloat + 50 to an alpha value, so progress 25 means 75 percent. It is
     * written to both copies. Border size is (progress + 50) / 5 with integer division, so
     * progress 0 gives 10 and progress 27 gives 15.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        data?.let { svg ->
            when (scrollBar.id) {
                R.id.sticker_alpha -> {
                    cookies.alpha = ColorUtils.percentToAlpha(scrollBar.progressFloat + 50)
                    svg.setAlpha(cookies.alpha)
                    savedCookies.alpha = cookies.alpha
                }
                R.id.sticker_boder_size -> {
                    val size = (scrollBar.progress + 50) / 5
                    cookies.borderSize = size
                    svg.setBorder(cookies.borderColor, size)
                }
            }
        }
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    /**
     * With no palette or full picker active, each color becomes its own edit: endEdit closes
     * anything pending and a fresh edit is opened and closed around the change. With a picker
     * active, the session's open edit absorbs the change. Only border mode alters the sticker.
     */
    override fun onColorSelected(color: Int) {
        if (!colorPickerComponent.isPaletteVisible && colorPickerLayout?.isPickerActive() != true) {
            endEdit()
            beginEdit()
        }

        data?.let { svg ->
            when (categoryType) {
                CategoryType.BORDER -> {
                    cookies.borderColor = color
                    svg.setBorder(color, cookies.borderSize)
                }
                CategoryType.NONE -> Unit
            }
        }

        if (!colorPickerComponent.isPaletteVisible && colorPickerLayout?.isPickerActive() != true) {
            endEdit()
        }
    }

    /**
     * Opens the palette editor for the selected color, with this fragment registered for its hide
     * callback.
     */
    override fun onSelectedColorClicked() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    /**
     * Unregisters first so a later palette does not call back here. A border color is applied only
     * when the palette was not closed by back.
     */
    override fun onPaletteHidden(backPressed: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        if (!backPressed) {
            applyBorderColor()
        }
    }

    /**
     * Public entry point that keeps whatever border the sticker now has and leaves border mode.
     */
    fun onBorderChanged() {
        restoreBorderState()
    }

    /**
     * With a child panel present, it is removed, the grid and shuffle button are restored and the
     * baseline is resynced. Otherwise, in border mode, the previewed border is kept through
     * restoreBorderState.
     */
    override fun clearState() {
        childFragmentManager.findFragmentById(R.id.fragment_layout)?.let {
            setShuffleVisible(shouldShowShuffle)
            setRecyclerVisible(true)
            childFragmentManager.removeFragment(it)
            data?.resetDragOffset()
            syncCookies()
        } ?: run {
            if (categoryType == CategoryType.BORDER) {
                restoreBorderState()
            }
        }
    }

    /**
     * Activity results are passed on to the child panel as well, since that panel is hosted in
     * this fragment's child manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.findFragmentById(R.id.fragment_layout)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each listener is taken only if the host activity implements its interface, so a host without
     * one simply loses that action.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VisibilityListener) {
            deleteListener = context
        }
        if (context is UndoRedoListener) {
            undoRedoListener = context
        }
        if (context is Pausable) {
            stickerActionListener = context
        }
        if (context is Toggleable) {
            touchBlockListener = context
        }
    }

    /**
     * Returns true only when nothing here needed closing, so the caller may continue its own back
     * handling; false means the press was consumed. A child panel that is not a BackPressHandler
     * falls through to this fragment's own states.
     */
    override fun onBackPressed(): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)

        // Есть дочерний фрагмент — делегируем ему обработку назад
        if (fragment != null) {
            if (fragment is BackPressHandler) {
                if (fragment.onBackPressed()) {
                    // The child panel is removed only when it reports that it finished its own
                    // back handling.
                    childFragmentManager.removeFragment(fragment)
                    // После закрытия — показать свои списки
                    if (childFragmentManager.backStackEntryCount < 1) {
                        setShuffleVisible(shouldShowShuffle)
                        recyclerViewContainer.isVisible = true
                    }
                    data?.resetDragOffset()
                    syncCookies()
                }
                // Событие назад уже обработано дочерним фрагментом
                return false
            }
        }

        // Обрабатываем свои состояния
        return when (categoryType) {
            CategoryType.BORDER -> when {
                colorPickerComponent.isPaletteVisible -> {
                    colorPickerComponent.closePalette()
                    reapplyCategory()
                    false
                }

                isColorPickerShown() -> {
                    showColorPicker(false)
                    false
                }

                else -> {
                    // Discards slider and color changes by restoring border color and size from
                    // the committed copy, then returns to the menu.
                    data?.let { svg ->
                        cookies.borderColor = savedCookies.borderColor
                        cookies.borderSize = savedCookies.borderSize
                        svg.setBorder(savedCookies.borderColor, savedCookies.borderSize)
                    }
                    resetToMainMenuState()
                    setShuffleVisible(shouldShowShuffle)
                    false
                }
            }
            // Остальные случаи — разрешаем назад
            CategoryType.NONE -> true
        }
    }

    /**
     * Routes bottom bar buttons. The add button opens the palette while the inline picker is open
     * and otherwise asks the host to add a sticker.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> onApply()
            R.id.bottom_bar_cross_button -> onCancel()
            R.id.bottom_bar_color_picker -> showColorPickerLayout()

            R.id.bottom_bar_add_button -> {
                if (isColorPickerOpen()) {
                    onSelectedColorClicked()
                } else {
                    stickerActionListener?.onAddStickerRequested()
                }
            }

            R.id.bottom_bar_delete_button -> deleteListener?.setVisible(true)
            R.id.bottom_bar_favorite_button -> toggleFavorite()
            R.id.bottom_bar_undo -> undoRedoListener?.onUndo()
            R.id.bottom_bar_redo -> undoRedoListener?.onRedo()
            R.id.bottom_bar_clone_button -> stickerActionListener?.onDeselectRequested()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.element_options_fragment, container, false)

    /**
     * Re-enables touches on other layers if they were disabled, hides the shared shuffle button
     * and drops the host listeners.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (disableNotSelectedTouches) {
            touchBlockListener?.setEnabled(true)
        }
        touchBlockListener = null
        shuffleButton?.isVisible = false
        deleteListener = null
        undoRedoListener = null
        stickerActionListener = null
    }

    /**
     * The arguments are read first because restoreState, createAdapter and rebuildControlsPanel
     * depend on them. The views are found before restoreState, which uses the container.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each missing argument falls back to the same default that newInstance uses.
        showUndoRedo = arguments?.get(SHOW_UNDO_REDO) as? Boolean ?: true
        showAddButton = arguments?.get(SHOW_ADD_BUTTON) as? Boolean ?: true
        showCloneButton = arguments?.get(SHOW_CLONE_BUTTON) as? Boolean ?: true
        showFavoriteButton = arguments?.get(SHOW_FAVORITE_BUTTON) as? Boolean ?: true
        disableTransformMenu = arguments?.get(DISABLE_TRANSFORM_MENU_ITEMS) as? Boolean ?: false
        showRemoveButton = arguments?.get(SHOW_REMOVE_BUTTON) as? Boolean ?: true
        disableNotSelectedTouches = arguments?.get(DISABLE_NOT_SELECTED_LAYERS_TOUCHES) as? Boolean ?: false

        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        shuffleButton = activity?.findViewById(R.id.shuffle_btn)

        restoreState()
        applyWhenLaidOut(view)

        RecyclerViewHelper.setupAdaptiveLayout(recyclerView)

        rebuildControlsPanel()

        if (disableNotSelectedTouches) {
            touchBlockListener?.setEnabled(false)
        }
    }

    /**
     * The edit is opened before the base handling so the whole drag falls inside one edit.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginEdit()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * Each menu action runs inside an edit. Instant actions close it right away, and
     * showBorderOptions closes it itself. Fill, glow and shadow leave it open while their child
     * panel is shown. The method always returns false.
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, v: View, position: Int, id: Long): Boolean {
        when (adapter) {
            is MainMenuAdapter -> {
                beginEdit()
                when (v.id) {
                    R.id.text_editor_color -> {
                        setShuffleVisible(false)
                        setRecyclerVisible(false)
                        childFragmentManager.replaceFragment(
                            R.id.fragment_layout,
                            ElementFillOptionsFragment.create(),
                            ElementFillOptionsFragment::class.java.simpleName
                        )
                    }

                    R.id.menu_stickers_flip_horizontal -> {
                        data?.flipHorizontal()
                        endEdit()
                    }

                    R.id.menu_stickers_flip_vertical -> {
                        data?.flipVertical()
                        endEdit()
                    }

                    R.id.menu_stickers_border -> showBorderOptions()

                    R.id.menu_align_vertical -> {
                        data?.centerVertically()
                        endEdit()
                    }

                    R.id.menu_align_horizontal -> {
                        data?.centerHorizontally()
                        endEdit()
                    }

                    R.id.menu_zero_angle -> {
                        data?.setAngle(0f)
                        endEdit()
                    }

                    R.id.menu_straight_angle -> {
                        data?.setAngle(90f)
                        endEdit()
                    }

                    R.id.menu_stickers_glow -> {
                        setShuffleVisible(false)
                        setRecyclerVisible(false)
                        childFragmentManager.replaceFragment(
                            R.id.fragment_layout,
                            ElementGlowOptionsFragment.newInstance(),
                            ElementGlowOptionsFragment::class.java.simpleName
                        )
                    }

                    R.id.button_menu_shadow -> {
                        setShuffleVisible(false)
                        setRecyclerVisible(false)
                        childFragmentManager.replaceFragment(
                            R.id.fragment_layout,
                            ShadowOptionsFragment.newInstance(),
                            "ElementShadowOptionsFragment"
                        )
                    }
                }
            }

            is ColorCategoryAdapter -> {
                // Color category taps select the category and scroll the inline picker to it.
                adapter.selectedPosition = position
                colorPickerComponent.setColorPickerScroll(position)
            }
        }
        return false
    }

    /**
     * Runs after the full picker closes. If applied, the picked color is added to the inline list
     * and the session edit is closed. If not, the inline picker's color is pushed back onto the
     * border.
     */
    override fun onPickerDismissed(applied: Boolean) {
        colorPickerComponent.setVisible(true)
        recyclerViewContainer.isVisible = true
        data?.setHighlighted(false)

        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
            endEdit()
        } else {
            applyBorderColor()
        }
    }

    /**
     * Argument keys for the flags that newInstance writes and onViewCreated reads.
     */
    companion object {
        private const val SHOW_UNDO_REDO = "SHOW_UNDO_REDO"
        private const val SHOW_ADD_BUTTON = "SHOW_ADD_BUTTON"
        private const val SHOW_CLONE_BUTTON = "SHOW_CLONE_BUTTON"
        private const val DISABLE_TRANSFORM_MENU_ITEMS = "DISABLE_TRANSFORM_MENU_ITEMS"
        private const val SHOW_FAVORITE_BUTTON = "SHOW_FAVORITE_BUTTON"
        private const val SHOW_REMOVE_BUTTON = "SHOW_REMOVE_BUTTON"
        private const val DISABLE_NOT_SELECTED_LAYERS_TOUCHES = "DISABLE_NOT_SELECTED_LAYERS_TOUCHES"

        /**
         * Stores the flags in the fragment's arguments, which Android keeps when it recreates the
         * fragment.
         */
        fun newInstance(
            showUndoRedo: Boolean = true,
            showAddButton: Boolean = true,
            showCloneButton: Boolean = true,
            showFavoriteButton: Boolean = true,
            disableTransformMenuItems: Boolean = false,
            showRemoveButton: Boolean = true,
            disableNotSelectedLayersTouched: Boolean = false
        ) = ElementOptionsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(SHOW_UNDO_REDO, showUndoRedo)
                putBoolean(SHOW_ADD_BUTTON, showAddButton)
                putBoolean(SHOW_CLONE_BUTTON, showCloneButton)
                putBoolean(SHOW_FAVORITE_BUTTON, showFavoriteButton)
                putBoolean(DISABLE_TRANSFORM_MENU_ITEMS, disableTransformMenuItems)
                putBoolean(SHOW_REMOVE_BUTTON, showRemoveButton)
                putBoolean(DISABLE_NOT_SELECTED_LAYERS_TOUCHES, disableNotSelectedLayersTouched)
            }
        }
    }
}
