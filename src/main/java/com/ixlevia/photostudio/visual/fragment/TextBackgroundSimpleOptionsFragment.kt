/*
 * Edits the background of the selected text component, offering a solid color, a texture from
 * add-on packs, or a blur. Two TextCookie copies track the edit: newState follows every live
 * change, while oldState holds the snapshot that Back restores and that Apply overwrites. Each
 * mode rebuilds the bottom bar, so its scroll bar id decides which field onScrollBarChanged edits.
 * Locked packs go through a purchase dialog, and EventBus download events update thumbnail
 * progress. Saved cookies must be restored before restoreState runs, so that the component's
 * cookie does not replace them.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.components.BaseDialogFragment
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.CustomAddOnElementView
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib
import events.PackEvent
import purchasedialog.BasePackManager
import com.ixlevia.photostudio.data.BasePackage
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TextBackgroundSimpleOptionsFragment :
    RecyclerOptionsFragment<TextEditorComponent>(), ColorActionListener,
    ColorViewEventListener, ColorListener, ColorPicker.ColorPickerListener, ColorPaletteView2.PaletteViewListener {

    /**
     * Dialog handed over by onDownloadStarted; onDownloadEvent dismisses it once the awaited pack
     * finishes.
     */
    private var pendingElement: BaseDialogFragment? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * True from download start until the dialog closes or the download finishes; while true, a
     * finished download also loads that pack's textures.
     */
    private var awaitingPack = false
    private lateinit var miniaturesAdapter: AddOnAdapter
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBlur: View
    private lateinit var categoriesFillLayout: View
    private lateinit var recyclerViewContainer: ViewGroup
    private var colorPickerLayout: ColorPickerLayout? = null

    /**
     * Snapshot of the component's background fields; Back copies five of them into newState, and
     * the final Apply overwrites them from newState.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    /**
     * Lazy, so the first access must come after the fragment's view exists, since the view is cast
     * to ViewGroup here.
     */
    private val colorPickerComponent: ColorPickerComponent by lazy {
        ColorPickerComponent(activity, createPanelLayoutParams(), this, view as ViewGroup, false).apply {
            setBackgroundColor(SystemUtils.resolveThemeAttribute(
                this@TextBackgroundSimpleOptionsFragment.context,
                R.attr.colorPrimaryLite
            ))
            setColorViewEventListener(this@TextBackgroundSimpleOptionsFragment)
        }
    }

    /**
     * Lazy; requireActivity throws if this is first reached while the fragment is detached.
     */
    private val purchaseManager: BasePackManager by lazy {
        BasePackManager.create(requireActivity())
    }

    /**
     * Selects the matching category view and deselects the other two; an id outside the three
     * deselects all.
     */
    private fun updateCategorySelection(id: Int) {
        categoryColor.isSelected = id == R.id.category_color
        categoryTexture.isSelected = id == R.id.category_texture
        categoryBlur.isSelected = id == R.id.category_blur
    }

    /**
     * Collapses along the axis the list grows in, width in landscape and height in portrait,
     * mirroring updateContainerSize.
     */
    private fun collapseRecyclerView() {
        if (Lib.isLandscapeScreen()) {
            recyclerViewContainer.layoutParams.width = 0
        } else {
            recyclerViewContainer.layoutParams.height = 0
        }
    }

    /**
     * doOnLayout runs at once if the view is already laid out, otherwise after its next layout
     * pass.
     */
    private fun runAfterLayout(view: View) {
        view.doOnLayout {
            alignTextPanelToImage(this@TextBackgroundSimpleOptionsFragment)
        }
    }

    /**
     * A pack that is both unlocked and available is shown directly; any other pack opens the
     * purchase dialog, whose listener records the dialog while a download is in progress.
     */
    private fun onPackSelected(addOnElementView: CustomAddOnElementView) {
        val dataCache = Lib.getDataCache<BasePackage<*>, Any>()
        val packId = addOnElementView.pack.packId

        if (dataCache.isUnlocked(packId) && dataCache.isPackAvailable(packId)) {
            dataCache.onIdsChanged(packId)
            loadMiniatures(packId)
        } else {
            purchaseManager.showPackDialog(addOnElementView, 0, true, false, true, object : BasePackManager.AddListener {
                override fun onDownloadStarted(element: BaseDialogFragment) {
                    awaitingPack = true
                    pendingElement = element
                }

                override fun onDialogClosed(element: BaseDialogFragment) {
                    awaitingPack = false
                    pendingElement = null
                }

                override fun onCheckBoxChanged(checked: Boolean) { }
            })
        }
    }

    /**
     * Bar used while the full color picker is open: it has no scroll bar, only picker, add and
     * apply buttons.
     */
    private fun resetPreview() {
        with(bottomBar) {
            removeAllViews()
            addColorPickerButton()
            addAddButton()
            addApplyButton()
        }
    }

    /**
     * Rebuilds the bottom bar from scratch; trackId becomes the scroll bar's id, which
     * onScrollBarChanged switches on. Pass false to omit the picker and add buttons, as the blur
     * and texture modes do.
     */
    private fun updatePreview(trackId: Int, progress: Int, addAlphaAndFillControls: Boolean) {
        with(bottomBar) {
            removeAllViews()
            if (addAlphaAndFillControls) {
                addColorPickerButton()
                addAddButton()
            }
            addScrollBar(50, trackId, progress)
            addApplyButton()
        }
    }

    /**
     * The cookie is copied into both states only when flag is unset, so a restored instance keeps
     * its saved states; data is assigned either way, even when it is null.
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

    /**
     * Opens the list container to cellSize times cellCount, for example 120 and 2 give 240, as
     * width in landscape and as height in portrait.
     */
    private fun updateContainerSize() {
        val params = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            params.width = cellSize * cellCount
        } else {
            params.height = cellSize * cellCount
        }
    }

    /**
     * Registers this fragment as palette listener before showing the palette at the touch point.
     */
    override fun onColorViewEvent(x: Int, y: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(x, y)
    }

    override fun onPickerDismissed(applied: Boolean) {
        // The fill categories are only offered for shape types from ordinal 6 on
        categoriesFillLayout.visibility = if (newState.shapeType.ordinal < 6) View.GONE else View.VISIBLE
        // Undoes the hiding that showColorPicker applied to the list container and the swatch
        // strip.
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerComponent.setVisible(true)
        // Turns off the circle mode that showColorPicker switched on.
        data?.setCircleMode(false)
        updateContainerSize()

        // Applying the picker syncs the palette to the picker layout's color. Cancelling it applies the
        // palette's selected color and rebuilds the alpha and fill bar. colorPickerLayout is
        // required to exist in the activity here.
        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
        } else {
            onColorSelected(colorPickerComponent.colorPickerLayout.selectedColor)
            updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
        }
    }

    /**
     * The palette's position value is passed on as the color unchanged.
     */
    override fun onColorPicked(circlePosition: Int) {
        onColorSelected(circlePosition)
    }

    override fun onPaletteHidden(applied: Boolean) {
        categoriesFillLayout.visibility = if (newState.shapeType.ordinal < 6) View.GONE else View.VISIBLE
        // Detaches this fragment so later palette events from other openers do not reach it.
        colorPickerComponent.setPaletteViewListener(null)
        if (!applied) {
            onColorSelected(colorPickerComponent.colorPickerLayout.selectedColor)
            updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
        }
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    /**
     * Tapping the already selected swatch acts as Apply.
     */
    override fun onSelectedColorClicked() {
        onApplyClicked()
    }

    /**
     * Edits are ignored when no component is selected.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        data?.let { component ->
            when (scrollBar.id) {
                R.id.menu_substrate_alpha -> {
                    // The bar's progress is offset by 50 before conversion, so a progress of 30
                    // converts percentToAlphaInt(80) into the stored opacity.
                    val opacity = ColorUtils.percentToAlphaInt(scrollBar.progress + 50)
                    newState.backgroundOpacity = opacity
                    component.setBackgroundOpacity(opacity)
                    component.refresh()
                }
                R.id.menu_substrate_fill_blur -> {
                    // The blur radius is stored as the raw bar progress, with no offset.
                    newState.backgroundBlurRadius = scrollBar.progress
                    component.setBackgroundBlurRadius(scrollBar.progress)
                    component.refresh()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> onApplyClicked()
            R.id.bottom_bar_cross_button -> onCancelClicked()
            R.id.bottom_bar_add_button -> hideCategories()
            R.id.bottom_bar_color_picker -> showColorPicker()
            R.id.category_texture -> selectTextureMode()
            R.id.category_color -> selectColorMode()
            R.id.category_blur -> selectBlurMode()
        }
    }

    /**
     * Sizes the root to the container's parent height, falling back to MATCH_PARENT when there is
     * no container or its parent is not a ViewGroup.
     */
    override fun onCreateView(inflater: LayoutInflater, vg: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.text_background_simple_options_fragment, vg, false)
        view.layoutParams.height = (vg?.parent as? ViewGroup)?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before loadEditorState, because flag is what stops the cookie
        // copy there.
        savedInstanceState?.let {
            flag = true
            oldState.copyFrom(it.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newState.copyFrom(it.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }

        // Binds data to the selected component and, on a fresh start, snapshots its cookie into
        // both states.
        restoreState()

        // onAttach already registers, and a second register call on EventBus throws, so this only
        // re-registers a view recreated after onDestroyView unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        runAfterLayout(view)

        // The picker layout lives in the activity and can be null; the later non-null assertions
        // assume it exists.
        colorPickerLayout = activity?.findViewById<ColorPickerLayout>(R.id.color_picker_layout)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        RecyclerViewHelper.setupAdaptiveLayout(recyclerView)

        // Item clicks come back through onItemLongClick, which switches on the item id.
        miniaturesAdapter = AddOnAdapter(context, cellSize)
        miniaturesAdapter.setListener(this)
        recyclerView.adapter = miniaturesAdapter

        categoriesFillLayout = view.findViewById(R.id.simple_fill_categories_layout)

        categoryColor = view.findViewById<View>(R.id.category_color).also {
            it.setOnClickListener(this)
        }

        categoryTexture = view.findViewById<View>(R.id.category_texture).also {
            it.setOnClickListener(this)
        }

        categoryBlur = view.findViewById<View>(R.id.category_blur).also {
            it.setOnClickListener(this)
        }

        // A missing argument hides the blur category.
        val showBlurOption = (arguments?.get("ARG_SHOW_BLUR_OPTION") as? Boolean) ?: false

        categoryBlur.visibility = if (showBlurOption) View.VISIBLE else View.GONE
        // The shape ordinal threshold matches the one in onPickerDismissed and onPaletteHidden.
        categoriesFillLayout.visibility = if (newState.shapeType.ordinal < 6) View.GONE else View.VISIBLE
        // Opens the mode the cookie already uses; any draw type other than IMAGE or BLUR opens
        // color mode.
        when (newState.drawType) {
            DrawFigureBgHelper.DrawType.IMAGE -> selectTextureMode()
            DrawFigureBgHelper.DrawType.BLUR -> selectBlurMode()
            else -> selectColorMode()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers without checking; onDestroyView unregisters, and onViewCreated re-registers
        // for a recreated view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)

        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Both cookies are saved so that a recreated fragment resumes the edit; onViewCreated sets
     * flag from them so restoreState leaves them alone.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without extras are ignored.
        val extras = data?.extras ?: return
        val packId = extras.getInt("LAST_DOWNLOADED_PACK_ID", 0)
        val dataCache = Lib.getDataCache<BasePackage<*>, Any>()

        // The default pack id of 0 fails the first test, so a missing id falls through to
        // refreshing the install items.
        if (packId > 0 && dataCache.isUnlocked(packId) &&
            (dataCache.isItemAvailable(packId, 5) ||
                    dataCache.isItemAvailable(packId, 7))) {
            loadMiniatures(packId)
        } else {
            miniaturesAdapter.refreshInstallItems(true)
        }
    }

    override fun onBackPressed(): Boolean {
        // Closes one layer per press: first the full picker, then the palette, then a single-pack
        // list, and only then reverts the background; the first three return false.
        return if (colorPickerLayout!!.isPickerActive) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
            false
        } else if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.closePalette()
            updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
            false
        } else {
            // filterFlags 1 is set only when loadMiniatures shows one pack, so Back returns to the
            // full texture list.
            if (recyclerView.adapter == miniaturesAdapter && miniaturesAdapter.filterFlags == 1) {
                loadMiniatures(0)
                false
            } else {
                // Resets the component and brings newState's five background fields back to the
                // snapshot, then returns true.
                data?.resetState()
                newState.drawType = oldState.drawType
                newState.backgroundBlurRadius = oldState.backgroundBlurRadius
                newState.backgroundTextureId = oldState.backgroundTextureId
                newState.backgroundColor = oldState.backgroundColor
                newState.backgroundOpacity = oldState.backgroundOpacity
                true
            }
        }
    }

    private fun onApplyClicked() {
        // Same layering as Back, but an open picker or palette keeps its color; only with both
        // closed is the edit committed.
        if (colorPickerLayout!!.isPickerActive) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(true)
            updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
        } else {
            if (colorPickerComponent.isPaletteVisible) {
                colorPickerComponent.applyPaletteColor()
                colorPickerComponent.refresh()
                updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
            } else {
                // Commits newState into the snapshot, so a later restore from oldState keeps the
                // applied values.
                oldState.drawType = newState.drawType
                oldState.backgroundTextureId = newState.backgroundTextureId
                oldState.backgroundColor = newState.backgroundColor
                oldState.backgroundOpacity = newState.backgroundOpacity
                oldState.backgroundBlurRadius = newState.backgroundBlurRadius
                // The adapter is detached before leaving.
                recyclerView.adapter = null
                data?.resetState()
                activity?.onBackPressed()
            }
        }
    }

    private fun onCancelClicked() {
        // Does nothing unless the full picker is active.
        if (colorPickerLayout!!.isPickerActive) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
        }
    }

    private fun loadMiniatures(packId: Int) {
        // A pack id of 0 or a locked pack shows the full sorted texture list with filterFlags 0;
        // an unlocked pack shows only its textures with filterFlags 1. For example,
        // loadMiniatures(0) always loads the full list.
        val isPurchased = packId > 0 && Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)
        miniaturesAdapter.category = 12
        if (isPurchased) {
            miniaturesAdapter.filterFlags = 1
            miniaturesAdapter.setItems(TextureManager.getInstance().getTexturesForPack(packId))
        } else {
            miniaturesAdapter.filterFlags = 0
            miniaturesAdapter.setItems(TextureManager.getInstance().getSortedTextures(true, false))
        }
        // The selection holds a texture id, so it is mapped to an adapter position before
        // scrolling.
        miniaturesAdapter.selectedPosition = newState.backgroundTextureId
        scrollToPosition(miniaturesAdapter.mapPosition(miniaturesAdapter.selectedPosition))
    }

    /**
     * Called for the add button: hides the fill categories and opens the palette with this
     * fragment as listener.
     */
    fun hideCategories() {
        categoriesFillLayout.visibility = View.GONE
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    fun refreshMiniatures() {
        // Only a single-pack list is redrawn.
        if (miniaturesAdapter.filterFlags == 1) {
            miniaturesAdapter.notifyItemRangeChanged(0, miniaturesAdapter.itemCount)
        }
    }

    private fun selectColorMode() {
        updateCategorySelection(R.id.category_color)
        recyclerViewContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        updateContainerSize()

        // When the background is not yet a color, the picker is set to 0 and no swatch is focused;
        // the draw type only changes once a color is chosen in onColorSelected.
        if (newState.drawType != DrawFigureBgHelper.DrawType.COLOR) {
            setPickerColor(0)
            colorPickerComponent.apply {
                colorPickerLayout.setFocusedElement(-1)
                colorPickerLayout.clearSelection()
            }
        } else {
            setPickerColor(newState.backgroundColor)
        }
        updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), true)
    }

    /**
     * Unlike color and texture modes, blur switches the draw type at once and clears the texture
     * id to -1.
     */
    private fun selectBlurMode() {
        updateCategorySelection(R.id.category_blur)
        collapseRecyclerView()
        recyclerViewContainer.visibility = View.GONE
        colorPickerComponent.setVisible(false)
        colorPickerComponent.colorPickerLayout.setFocusedElement(-1)

        data?.apply {
            setBackgroundTextureId(-1)
            drawType = DrawFigureBgHelper.DrawType.BLUR
            newState.drawType = drawType
        }

        // The blur track gets no picker or add buttons, and its progress starts at the radius plus
        // 50.
        updatePreview(R.id.menu_substrate_fill_blur, newState.backgroundBlurRadius + 50, false)
    }

    private fun selectTextureMode() {
        updateCategorySelection(R.id.category_texture)
        recyclerViewContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        RecyclerViewHelper.setupGrid(recyclerView, Lib.getMiniaturePadding())
        updateContainerSize()
        colorPickerComponent.setVisible(false)
        // Opens the pack holding the current texture; the draw type stays unchanged until a
        // thumbnail is picked.
        val packId = TextureManager.getInstance().findPackId(newState.backgroundTextureId)
        loadMiniatures(packId)
        updatePreview(R.id.menu_substrate_alpha, ColorUtils.alphaToPercent(newState.backgroundOpacity), false)
    }

    /**
     * Routes swatch choices to this fragment, selects the color, shows the strip and scrolls to
     * the focused swatch.
     */
    private fun setPickerColor(color: Int) {
        colorPickerComponent.colorPickerLayout.apply {
            setColorListener(this@TextBackgroundSimpleOptionsFragment)
            setSelectedColor(color)
        }
        colorPickerComponent.setVisible(true)
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    /**
     * Hides the list, the categories and the swatch strip, and turns on circle mode;
     * onPickerDismissed reverses each of these.
     */
    private fun showColorPicker() {
        recyclerViewContainer.visibility = View.GONE
        categoriesFillLayout.visibility = View.GONE
        data?.setCircleMode(true)
        colorPickerComponent.setVisible(false)
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        resetPreview()
    }

    override fun onColorSelected(color: Int) {
        // Ignored when no component is selected.
        data?.let { component ->
            newState.backgroundColor = color
            component.setBackgroundColor(color)
            // The first color after a texture or blur switches the mode, clearing the texture id
            // to -1 and the blur radius to 0; a later color only needs a refresh.
            if (component.drawType != DrawFigureBgHelper.DrawType.COLOR) {
                newState.backgroundTextureId = -1
                newState.backgroundBlurRadius = 0
                newState.drawType = DrawFigureBgHelper.DrawType.COLOR
                component.setBackgroundTextureId(-1)
                component.setBackgroundBlurRadius(0)
                component.drawType = DrawFigureBgHelper.DrawType.COLOR
            } else {
                component.refresh()
            }
        }
    }

    /**
     * Reacts only while the adapter shows the full list with category 12; the position is -1 when
     * the pack is not in that list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: PackEvent) {
        if (miniaturesAdapter.category != 12) return
        if (miniaturesAdapter.filterFlags != 0) return

        val adapter: AddOnAdapter = miniaturesAdapter
        val position = adapter.indexOfAddOn(event.first)

        if (position > -1) {
            // On type 3 the cached progress is dropped, install items are refreshed, and an
            // awaited pack closes its dialog and opens its textures.
            if (event.type == 3) {
                CustomAddOnElementView.removeProgressCache(event.first)
                adapter.refreshInstallItems(true)
                if (awaitingPack) {
                    pendingElement?.dismiss()
                    pendingElement = null
                    awaitingPack = false
                    loadMiniatures(event.first)
                }
            }
            // Types 2 and 3 both report the download as finished to the adapter.
            val isFinished = event.type == 2 || event.type == 3
            adapter.notifyDownloadState(event.first, position, event.second, isFinished)
        }
    }

    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, v: View, position: Int, id: Long): Boolean {
        // The item id picks the action; an id that is not a control id is taken as a texture id.
        when (id.toInt()) {
            R.id.addon_install, R.id.addon_installed -> onPackSelected(v as CustomAddOnElementView)
            R.id.add_on_get_more -> baseActivity?.openAddOnsTab(300)
            R.id.back_button -> loadMiniatures(0)
            else -> {
                // Picking a new texture goes through the miniature provider, and the background
                // only changes inside its callback; picking the current texture again acts as
                // Apply.
                if (newState.backgroundTextureId != id.toInt()) {
                    val iconId = id.toInt()
                    Lib.getMiniatureProvider().launch(
                        baseActivity,
                        TextureManager.getInstance().getTexture(iconId).id, iconId
                    ) {
                        // Clears the swatch focus, since the background is no longer a color.
                        colorPickerComponent.colorPickerLayout.setFocusedElement(-1)
                        colorPickerComponent.colorPickerLayout.clearSelection()
                        miniaturesAdapter.selectedPosition = iconId
                        newState.backgroundTextureId = iconId
                        val type = DrawFigureBgHelper.DrawType.IMAGE
                        newState.drawType = type
                        data?.apply {
                            drawType = type
                            setBackgroundTextureId(iconId)
                            refresh()
                        }
                    }
                } else {
                    onApplyClicked()
                }
            }
        }

        // Always returns false, whatever the action.
        return false
    }

    companion object {
        /**
         * The flag is stored in the arguments and read back in onViewCreated to show or hide the
         * blur category.
         */
        fun newInstance(showBlurOption: Boolean): TextBackgroundSimpleOptionsFragment {
            return TextBackgroundSimpleOptionsFragment().apply {
                arguments = Bundle().also {
                    it.putBoolean("ARG_SHOW_BLUR_OPTION", showBlurOption)
                }
            }
        }
    }
}
