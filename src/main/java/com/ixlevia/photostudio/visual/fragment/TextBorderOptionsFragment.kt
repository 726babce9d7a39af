/*
 * Edits the border of the selected text component: its size, its opacity, and one fill chosen from
 * a solid color, a texture add-on or a gradient. Two TextCookie snapshots drive the edit.
 * oldCookie holds the border values at entry, and newCookie collects every change, which is also
 * written to the component in data so the result shows live. Applying copies newCookie into
 * oldCookie and leaves; going back copies oldCookie into newCookie and pushes it onto the
 * component. Category clicks swap one RecyclerView between an AddOnAdapter and a GradientAdapter,
 * or hide it behind the color picker, and the bottom bar is rebuilt for each mode. EventBus
 * registration, made in onViewCreated and removed in onDestroyView, delivers pack download events
 * that refresh the add-on list.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Intent
import android.graphics.Color
import com.ixlevia.photostudio.data.BasePackage
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.Lib
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.GradientManager
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.adapters.GradientAdapter
import com.ixlevia.photostudio.visual.components.BaseDialogFragment
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.CustomAddOnElementView
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.utils.ColorUtils
import events.PackEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import purchasedialog.BasePackManager

/**
 * Implements several listener interfaces, so the adapters, the color picker, the palette, the
 * bottom bar and the menu views all call back into this one fragment.
 */
class TextBorderOptionsFragment : RecyclerOptionsFragment<TextEditorComponent>(),
    ColorActionListener,
    ColorViewEventListener,
    ColorListener,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    /**
     * Looked up in the activity rather than in this fragment's view, so it is null until
     * onViewCreated. applyAndClose, cancelEdit, onBackPressed and onPickerDismissed dereference it
     * with !!.
     */
    private var colorPickerLayout: ColorPickerLayout? = null

    private lateinit var categoryColorView: View
    private lateinit var categoryTextureView: View
    private lateinit var categoryGradientView: View

    private var addOnAdapter: AddOnAdapter? = null
    private var textureAdapter: GradientAdapter? = null

    private lateinit var recyclerViewContainer: View
    private lateinit var categoriesContainer: View
    private lateinit var container: View
    private lateinit var colorView: View
    private lateinit var sizeView: View

    /**
     * Border values as they were when editing began; cancel and back restore from here, and apply
     * overwrites it with newCookie.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy of the border that every slider, color and list click writes to before
     * mirroring the value onto the component.
     */
    private val newCookie = TextCookie()

    /**
     * Purchase dialog kept while a download it started is running, so onDownloadEvent can dismiss
     * it when the download completes.
     */
    private var pendingComponent: BaseDialogFragment? = null
    private var waitingForDownload = false

    /**
     * Created on first use and casts the fragment's view to ViewGroup, so it must not be touched
     * before onCreateView has returned a view.
     */
    private val colorPickerComponent: ColorPickerComponent by lazy {
        ColorPickerComponent(
            activity,
            createPanelLayoutParams(),
            this,
            view as ViewGroup,
            false
        ).apply {
            setBackgroundColor(SystemUtils.resolveThemeAttribute(this@TextBorderOptionsFragment.context, R.attr.colorPrimaryLite))
            setColorViewEventListener(this@TextBorderOptionsFragment)
        }
    }

    /**
     * Lazy because requireActivity needs the fragment to be attached; it is first used from a
     * click in applyAddOn.
     */
    private val purchaseManager: BasePackManager by lazy {
        BasePackManager.create(requireActivity())
    }

    /**
     * Marks exactly the matching category view as selected and clears the other two; an id that
     * matches none clears all three.
     */
    private fun updateCategorySelection(selectedId: Int) {
        categoryColorView.isSelected = selectedId == R.id.menu_category_color
        categoryTextureView.isSelected = selectedId == R.id.menu_category_texture
        categoryGradientView.isSelected = selectedId == R.id.menu_category_gradient
    }

    /**
     * Collapses the list container to one cell along the list direction: width in landscape,
     * height otherwise. isRecyclerExpanded compares against this size.
     */
    private fun resizeRecyclerContainer() {
        val layoutParams = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) layoutParams.width = cellSize else layoutParams.height = cellSize
    }

    /**
     * Expanded size is cellCount cells, for example 3 × 100 = 300 px when cellCount is 3 and
     * cellSize is 100.
     */
    private fun resizeRecyclerContainerExpanded() {
        val layoutParams = recyclerViewContainer.layoutParams
        if (Lib.isLandscapeScreen()) layoutParams.width = cellSize * cellCount else layoutParams.height = cellSize * cellCount
    }

    // ---- Button bar management ----

    private fun updateBottomBar(isColorCategory: Boolean = true) {
        // While the color category is active, a bar that already holds the add button is left
        // alone so its buttons are not rebuilt.
        if (isColorCategory && bottomBar.findViewById<View?>(R.id.bottom_bar_add_button) != null) {
            return
        }
        bottomBar.removeAllViews()
        if (isColorCategory) {
            bottomBar.addCrossButton()
            bottomBar.addApplyButton()
        }
        bottomBar.addEmptyLayout()

        // The visible categories container means the fill screen is open, so the slider edits
        // opacity; otherwise it edits size. onScrollBarChanged tells the two sliders apart by
        // these ids.
        if (categoriesContainer.visibility == View.VISIBLE) {
            val percent = ColorUtils.alphaToPercent(newCookie.borderColorAlpha)
            bottomBar.addScrollBar(50, R.id.menu_border_color, percent)
        } else {
            val progress = BaseTextComponent.toStep(newCookie.borderSize)
            bottomBar.addScrollBar(50, R.id.menu_border_size, progress)
        }
        bottomBar.visibility = View.VISIBLE
    }

    /**
     * Bar for the full-screen picker mode: only a color-picker button and no slider.
     */
    private fun clearBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addColorPickerButton()
        bottomBar.visibility = View.VISIBLE
    }

    // ---- Mode transitions ----

    private fun showBorderContainer() {
        colorPickerComponent.isVisible = false
        recyclerViewContainer.visibility = View.GONE
        categoriesContainer.visibility = View.GONE
        container.visibility = View.VISIBLE
        resizeRecyclerContainer()
        selectSizeTab()
    }

    // ---- Category selection ----

    private fun selectColorCategory() {
        updateCategorySelection(R.id.menu_category_color)
        // The solid color is shown only when neither a texture nor a gradient is set. Otherwise
        // the picker shows 0 and no swatch is focused, so no color looks chosen.
        if (newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
            showColorPicker(newCookie.borderColor)
        } else {
            showColorPicker(0)
            colorPickerComponent.colorPickerLayout.setFocusedElement(-1)
        }
        updateBottomBar()
    }

    private fun selectTextureCategory() {
        updateCategorySelection(R.id.menu_category_texture)
        val textureId = newCookie.borderTextureId
        // The component gets the texture id only when it differs from the value at entry.
        if (textureId != -1 && oldCookie.borderTextureId != textureId) {
            data?.borderTextureId = textureId
        }
        colorPickerComponent.isVisible = false
        recyclerView.visibility = View.VISIBLE
        val packId = TextureManager.getInstance().findPackId(textureId)
        // Only a positive pack id whose pack is unlocked opens that pack's own items; any other
        // case shows the full add-on list.
        if (packId > 0 && Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)) {
            showPackItems(packId, textureId)
        } else {
            showAddOnList(textureId, 12)
        }
        updateBottomBar(false)
    }

    private fun selectGradientCategory() {
        updateCategorySelection(R.id.menu_category_gradient)
        val gradientId = newCookie.borderGradientId
        // -1 means no gradient. In that case the component is left alone and the top-level
        // gradient list opens with nothing selected.
        if (gradientId != -1) {
            data?.borderGradientId = gradientId
        }
        colorPickerComponent.isVisible = false
        recyclerView.visibility = View.VISIBLE
        showTextures(GradientManager.getInstance().getPackForId(gradientId), gradientId)
        updateBottomBar(false)
    }

    /**
     * Picks the initial category by priority: color when no texture and no gradient is set,
     * texture when a texture id is set (even if a gradient id is set too), and gradient otherwise.
     */
    private fun showSizeCategory() {
        waitForCategoriesLayout()
        sizeView.isSelected = false
        recyclerViewContainer.visibility = View.VISIBLE
        categoriesContainer.visibility = View.VISIBLE
        container.visibility = View.GONE

        if (newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
            selectColorCategory()
        } else if (newCookie.borderTextureId != -1) {
            selectTextureCategory()
        } else {
            selectGradientCategory()
        }
        // The container is expanded after the category is shown, and the bar is rebuilt again with
        // the add/apply buttons only when the color category ended up selected.
        resizeRecyclerContainerExpanded()
        updateBottomBar(categoryColorView.isSelected)
    }

    /**
     * Shows only the size slider, because categoriesContainer is normally hidden when this runs.
     */
    private fun selectSizeTab() {
        colorView.isSelected = false
        sizeView.isSelected = true
        updateBottomBar(false)
    }

    // ---- Texture/gradient/add-on adapters ----

    private fun showTextures(packId: Int, selectedId: Int) {
        // The adapter is created once and reused, so swapping back to it keeps its listener.
        if (textureAdapter == null) {
            textureAdapter = GradientAdapter(context, cellSize).apply {
                setListener(this@TextBorderOptionsFragment)
            }
        }
        textureAdapter?.let { adapter ->
            if (packId == 0) {
                adapter.updateItems(GradientManager.getInstance().getDefaultGradients())
                adapter.setSpecialIds(GradientManager.getInstance().getPackIds())
                adapter.setBackButtonShown(false)
            } else {
                adapter.clearSpecialIds()
                adapter.updateItems(GradientManager.getInstance().getGradientsByPack(packId))
                adapter.setBackButtonShown(true)
            }
            adapter.setSelectedPosition(selectedId)
            // The adapter is replaced only when the RecyclerView holds a different adapter type,
            // which avoids resetting it on every refresh.
            if (recyclerView.adapter !is GradientAdapter) {
                recyclerView.adapter = textureAdapter
            }
            // Scrolls so the selected id is visible, using the adapter's mapping from id to
            // position.
            scrollToPosition(adapter.mapPosition(selectedId))
        }
        recyclerView.visibility = View.VISIBLE
    }

    private fun showAddOnList(selectedId: Int, filter: Int) {
        // A filter of 2 flips both flags passed to getSortedTextures and turns item backgrounds
        // on; any other value gives the opposite.
        val isTexture = filter == 2
        val addOns = TextureManager.getInstance().getSortedTextures(!isTexture, isTexture)

        if (addOnAdapter == null) {
            addOnAdapter = AddOnAdapter(context, cellSize).apply {
                setListener(this@TextBorderOptionsFragment)
            }
        }
        addOnAdapter?.let { adapter ->
            adapter.category = filter
            adapter.setFilterFlags(0)
            adapter.setItems(addOns)
            adapter.setSelectedPosition(selectedId)
            adapter.sethasBackground(isTexture)
            if (recyclerView.adapter !is AddOnAdapter) {
                recyclerView.adapter = addOnAdapter
            }
            scrollToPosition(adapter.mapPosition(selectedId))
        }
        // Restores the scroll offset saved by showPackItems, so leaving a pack returns to where
        // the list was.
        restoreScrollState()
        recyclerView.visibility = View.VISIBLE
    }

    private fun showPackItems(packId: Int, selectedId: Int) {
        // Saves the full list's scroll offset before its items are replaced by one pack's items.
        saveScrollState()
        // The adapter category, and whether items get a background, depend on an availability
        // check for this pack.
        val category = if (Lib.getDataCache<BasePackage<*>, Any>().isItemAvailable(packId, 7)) {
            2
        } else {
            12
        }
        val packItems = TextureManager.getInstance().getTexturesForPack(packId)
        if (addOnAdapter == null) {
            addOnAdapter = AddOnAdapter(context, cellSize).apply {
                setListener(this@TextBorderOptionsFragment)
            }
        }
        addOnAdapter?.let { adapter ->
            adapter.category = category
            adapter.setFilterFlags(1)
            adapter.setItems(packItems)
            adapter.setSelectedPosition(selectedId)
            adapter.sethasBackground(category == 2)

            if (recyclerView.adapter !is AddOnAdapter) {
                recyclerView.adapter = addOnAdapter
            }
            scrollToPosition(adapter.mapPosition(selectedId))
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Redraws every item, but only while the adapter is showing one pack's items (filterFlags 1).
     */
    fun refreshAddOnList() {
        addOnAdapter?.let { adapter ->
            if (adapter.filterFlags == 1) {
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }
    }

    // ---- Click handlers ----

    private fun onTextureClick(adapter: GradientAdapter, id: Int) {
        // Order matters. Back goes to the top level, pack ids open a pack, clicking the current
        // gradient applies and closes unless the gradient is custom, and any other id becomes the
        // new gradient.
        when {
            id == R.id.back_button -> showTextures(0, newCookie.borderGradientId)
            // ids below this value are gradient pack ids
            id < 100001100 -> showTextures(id, newCookie.borderGradientId)
            id == newCookie.borderGradientId -> {
                if (!GradientManager.isCustomGradientId(id)) {
                    applyAndClose()
                }
            }
            else -> {
                newCookie.apply {
                    borderGradientId = id
                    // Choosing a gradient clears the texture, so at most one of the two fill ids
                    // is set.
                    borderTextureId = -1
                }
                adapter.setSelectedPosition(id)
                data?.borderGradientId = id
                data?.notifyChanged()
            }
        }
    }

    /**
     * Install, get-more and back are handled first, and clicking the current texture applies. Any
     * other id is selected only inside the callback passed to launch, so newCookie changes only
     * when that callback runs.
     */
    private fun onAddOnItemClick(adapter: AddOnAdapter, view: View, id: Int) {
        when {
            id == R.id.addon_install || id == R.id.addon_installed -> applyAddOn(view as CustomAddOnElementView)
            id == R.id.add_on_get_more -> baseActivity?.openAddOnsTab(300)
            id == R.id.back_button -> showAddOnList(newCookie.borderTextureId, adapter.category)
            id == newCookie.borderTextureId -> applyAndClose()
            else -> {
                val addOn = TextureManager.getInstance().getTexture(id)
                Lib.getMiniatureProvider().launch(baseActivity, addOn.id, id) {
                    newCookie.apply {
                        borderTextureId = id
                        borderGradientId = -1
                    }
                    adapter.setSelectedPosition(id)
                    data?.borderTextureId = id
                    data?.notifyChanged()
                }
            }
        }
    }

    /**
     * An unlocked and available pack opens directly. Otherwise the purchase dialog's listener
     * records the dialog while a download runs and clears it when the dialog closes.
     */
    private fun applyAddOn(view: CustomAddOnElementView) {
        val cache = Lib.getDataCache<BasePackage<*>, Any>()
        val packId = view.pack.packId
        if (cache.isUnlocked(packId) && cache.isPackAvailable(packId)) {
            cache.onIdsChanged(packId)
            showPackItems(packId, newCookie.borderTextureId)
        } else {
            purchaseManager.showPackDialog(view, 0, true, false, true, object : BasePackManager.AddListener {
                override fun onDialogClosed(fragment: BaseDialogFragment) {
                    waitingForDownload = false
                    pendingComponent = null
                }

                override fun onDownloadStarted(fragment: BaseDialogFragment) {
                    waitingForDownload = true
                    pendingComponent = fragment
                }

                override fun onCheckBoxChanged(checked: Boolean) { }
            })
        }
    }

    // ---- Editor lifecycle ----

    private fun applyAndClose() {
        when {
            colorPickerLayout!!.isPickerActive -> {
                data?.setCircleMode(false)
                colorPickerLayout!!.dismissPicker(true)
                updateBottomBar()
            }
            colorPickerComponent.isPaletteVisible -> {
                colorPickerComponent.applyPaletteColor()
                colorPickerComponent.refresh()
                updateBottomBar()
            }
            isRecyclerExpanded() -> {
                showBorderContainer()
                data?.resetState()
            }
            else -> {
                data?.resetState()
                // Commits newCookie into oldCookie. false leaves the component untouched, because
                // it already shows these values.
                applyCookie(newCookie, oldCookie, false)
                data?.updateBorder()
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Resets any pack or sub-list view in the adapters so the next opening starts at the top
     * level. The component is then brought in line with oldCookie through applyPendingChanges
     * before leaving.
     */
    private fun cancelEdit() {
        when {
            colorPickerLayout!!.isPickerActive -> {
                data?.setCircleMode(false)
                colorPickerLayout!!.dismissPicker(false)
                updateBottomBar()
            }
            else -> {
                when {
                    addOnAdapter?.filterFlags == 1 -> {
                        addOnAdapter?.setFilterFlags(0)
                    }
                    textureAdapter?.isBackButtonShown == true -> {
                        textureAdapter?.setBackButtonShown(false)
                    }
                }
                showBorderContainer()
                applyPendingChanges()
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Returns true only when it leaves the border screen after restoring oldCookie. Every other
     * branch steps back one level and returns false. With no adapter created yet, the
     * isBackButtonShown != true branch is taken, so the screen exits.
     */
    override fun onBackPressed(): Boolean {
        when {
            colorPickerLayout!!.isPickerActive -> {
                data?.setCircleMode(false)
                colorPickerLayout!!.dismissPicker(false)
                updateBottomBar()
            }
            colorPickerComponent.isPaletteVisible -> {
                colorPickerComponent.closePalette()
                updateBottomBar()
            }
            addOnAdapter?.filterFlags == 1 -> {
                showAddOnList(newCookie.borderTextureId, addOnAdapter!!.category)
            }
            textureAdapter?.isBackButtonShown != true -> {
                showBorderContainer()
                // The reverse copy with true also writes size, alpha and each changed fill field
                // to the component, undoing the live preview.
                applyCookie(oldCookie, newCookie, true)
                data?.resetState()
                return true
            }
            else -> {
                showTextures(0, newCookie.borderGradientId)
            }
        }
        return false
    }

    override fun restoreState() {
        val component = editorHost?.getSelectedComponent() as? TextEditorComponent
        if (component != null) {
            // After a restore, the saved cookies are kept instead of being overwritten by the
            // component's current cookie. flag = false then allows later loads to copy
            // again.
            if (!flag) {
                val cookie = component.cookie
                oldCookie.copyFrom(cookie)
                newCookie.copyFrom(cookie)
            }
            flag = false
        }
        // Assigned even when null, so data is cleared whenever the selected component is not a
        // TextEditorComponent.
        data = component
    }

    private fun applyPendingChanges() {
        // Clears the border fields of oldCookie. The component's cookie is changed only if its
        // border differs from the result.
        oldCookie.resetBorder()
        val component = data ?: return
        val cookie = component.cookie
        if (oldCookie.isBorderChanged(cookie)) {
            // beginEdit is called before the component's cookie is mutated and reapplied.
            beginEdit()
            cookie.copyFields(oldCookie, true)
            component.applyCookie(cookie)
            data?.updateBorder()
        }
    }

    private fun applyCookie(source: TextCookie, target: TextCookie, fromController: Boolean) {
        target.copyBorderFrom(source)
        if (fromController) {
            data?.apply {
                outlineSize = source.borderSize
                borderColorAlpha = source.borderColorAlpha
                // Size and alpha are always assigned, but the color and the fill ids go through
                // their setters only when the value differs.
                if (borderColor != source.borderColor) borderColor = source.borderColor
                if (borderTextureId != source.borderTextureId) borderTextureId = source.borderTextureId
                if (borderGradientId != source.borderGradientId) borderGradientId = source.borderGradientId
            }
        }
    }

    /**
     * Aligns at once if the categories container has a finished layout. Otherwise a one-shot
     * listener removes itself on the first layout change, so the alignment runs exactly once.
     */
    private fun waitForCategoriesLayout() {
        if (ViewCompat.isLaidOut(categoriesContainer) && !categoriesContainer.isLayoutRequested) {
            alignTextPanelToImage(this@TextBorderOptionsFragment)
        } else {
            categoriesContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    alignTextPanelToImage(this@TextBorderOptionsFragment)
                }
            })
        }
    }

    // ---- Color picker ----

    private fun showColorPicker(color: Int) {
        // Hides the list so the picker takes its place, and routes the picker's color callbacks to
        // this fragment.
        beginEdit()
        recyclerView.visibility = View.GONE
        colorPickerComponent.colorPickerLayout.apply {
            setColorListener(this@TextBorderOptionsFragment)
            selectedColor = color
        }
        colorPickerComponent.isVisible = true
        // The scroll is posted so it runs after the picker has become visible.
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    // ---- Fragment lifecycle ----

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        data.extras?.let { args ->
            val packId = args.getInt("LAST_DOWNLOADED_PACK_ID", 0)
            val cache = Lib.getDataCache<BasePackage<*>, Any>()
            // A downloaded pack opens only when it is unlocked and passes either availability
            // check; in every other case the install buttons are just refreshed.
            if (packId > 0 && cache.isUnlocked(packId) &&
                (cache.isItemAvailable(packId, 5) ||
                        cache.isItemAvailable(packId, 7))
            ) {
                showPackItems(packId, newCookie.borderTextureId)
            } else {
                addOnAdapter?.refreshInstallItems(true)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both snapshots are saved so onViewCreated can restore them after the fragment is
        // recreated.
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.text_border_options_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // Set before restoreState runs below, so the restored cookies are not overwritten by
            // the component's current cookie.
            flag = true
            oldCookie.copyFrom(savedInstanceState.getParcelable("OLD_STATE_KEY"))
            newCookie.copyFrom(savedInstanceState.getParcelable("NEW_STATE_KEY"))
        }

        // The category views must be bound before any call to updateCategorySelection.
        bindCategoryViews(view)
        restoreState()

        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        container = view.findViewById(R.id.border_layout)

        colorView = view.findViewById<View>(R.id.menu_border_color).apply { setOnClickListener(this@TextBorderOptionsFragment) }
        sizeView = view.findViewById<View>(R.id.menu_border_size).apply { setOnClickListener(this@TextBorderOptionsFragment) }

        RecyclerViewHelper.setupGrid(recyclerView, columnCount)

        val component = data
        if (component != null) {
            // Fills unset values with defaults: a size of 0 becomes
            // BaseTextComponent.fromStep(50), a color of 0 with no texture or gradient becomes
            // black, and an alpha of 0 becomes 255. Each default is also written to the component.
            if (newCookie.borderSize == 0f) {
                newCookie.borderSize = BaseTextComponent.fromStep(50)
                component.outlineSize = newCookie.borderSize
            }
            if (newCookie.borderColor == 0 && newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
                newCookie.borderColor = Color.BLACK
                component.borderColor = newCookie.borderColor
            }
            if (newCookie.borderColorAlpha == 0) {
                newCookie.borderColorAlpha = 255
                component.borderColorAlpha = newCookie.borderColorAlpha
            }
        }

        // The border is redrawn only on first creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            data?.updateBorder()
        }
        selectSizeTab()
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes install states on resume, after the user may have downloaded packs elsewhere.
        addOnAdapter?.refreshInstallItems(true)
    }

    // ---- Callback overrides ----

    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        // Long clicks are routed by adapter type to the same handlers that regular item clicks
        // use; the method always returns false.
        when (adapter) {
            is AddOnAdapter -> onAddOnItemClick(adapter, view, id.toInt())
            is GradientAdapter -> onTextureClick(adapter, id.toInt())
        }
        return false
    }

    /**
     * Opens the palette at the given coordinates and receives its close through onPaletteHidden.
     */
    override fun onEditGradient(x: Int, y: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(x, y)
    }

    /**
     * All panels are shown again whichever way the picker closed. Applying the picker adopts its
     * color, and cancelling it applies the palette's color.
     */
    override fun onPickerDismissed(applied: Boolean) {
        container.visibility = View.VISIBLE
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerComponent.isVisible = true
        data?.setCircleMode(false)
        if (applied) {
            // The picked color is added to the picker component and the component is refreshed.
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
        } else {
            applySelectedColor()
        }
    }

    override fun onSelectedColorClicked() = applyAndClose()

    override fun onColorPicked(color: Int) = onColorSelected(color)

    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        val component = data ?: return
        // The raw slider progress is shifted by 50, matching the 50 passed to addScrollBar, so a
        // raw value of 0 becomes step 50.
        val progress = scrollBar.progress + 50
        when (scrollBar.id) {
            R.id.menu_border_size -> {
                newCookie.borderSize = BaseTextComponent.fromStep(progress)
                component.outlineSize = newCookie.borderSize
            }
            R.id.menu_border_color -> {
                // Opacity is stored as an alpha value converted from the slider's percent, and the
                // component is notified so it redraws.
                newCookie.borderColorAlpha = ColorUtils.percentToAlphaInt(progress)
                component.borderColorAlpha = newCookie.borderColorAlpha
                component.notifyChanged()
            }
        }
    }

    override fun onColorChanged(color: Int) = onColorSelected(color)

    /**
     * A solid color clears both the texture and the gradient ids, so the three fills stay mutually
     * exclusive.
     */
    override fun onColorSelected(color: Int) {
        newCookie.borderColor = color
        newCookie.borderTextureId = -1
        newCookie.borderGradientId = -1
        data?.borderColor = color
        data?.notifyChanged()
    }

    override fun onPaletteHidden(isCancelled: Boolean) {
        // The listener is detached first, so the palette stops calling back once it is hidden; a
        // cancelled palette changes nothing.
        colorPickerComponent.setPaletteViewListener(null)
        if (!isCancelled) {
            applySelectedColor()
        }
    }

    private fun isRecyclerExpanded(): Boolean {
        // A container larger than one item row along the list's direction counts as expanded.
        val layoutParams = recyclerViewContainer.layoutParams
        // For example, with cellSize 100 a portrait height of 300 counts as expanded, and 100 does
        // not.
        return if (Lib.isLandscapeScreen()) layoutParams.width > cellSize else layoutParams.height > cellSize
    }

    /**
     * Reads the picker's selected color, refreshes the component and routes the color through
     * onColorSelected, which updates newCookie and the component.
     */
    private fun applySelectedColor() {
        val selectedColor = colorPickerComponent.colorPickerLayout.selectedColor
        colorPickerComponent.colorPickerLayout.selectedColor = selectedColor
        colorPickerComponent.refresh()
        onColorSelected(selectedColor)
    }

    /**
     * Public entry point that opens the palette with this fragment as its listener.
     */
    fun openColorEditor() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    /**
     * Hides every panel, turns on circle mode and shows the activity-level picker.
     * onPickerDismissed shows the panels again.
     */
    private fun showColorPickerLayout() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        container.visibility = View.GONE
        data?.setCircleMode(true)
        colorPickerComponent.isVisible = false
        colorPickerLayout?.apply {
            setListener(this@TextBorderOptionsFragment)
            showPicker()
        }
        clearBottomBar()
    }

    /**
     * Handled on the main thread and only while the full add-on list is shown (filterFlags 0). A
     * position of -1 means the pack is not in that list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: PackEvent) {
        addOnAdapter?.let { adapter ->
            if (adapter.filterFlags == 0) {
                val position = adapter.indexOfAddOn(event.first)
                if (position > -1) {
                    // On this event type, if a purchase dialog started the download, that dialog
                    // is closed and the pack's items open at once.
                    if (event.type == 3) {
                        CustomAddOnElementView.removeProgressCache(event.first)
                        adapter.refreshInstallItems(true)
                        if (waitingForDownload) {
                            pendingComponent?.dismiss()
                            pendingComponent = null
                            waitingForDownload = false
                            showPackItems(event.first, newCookie.borderTextureId)
                        }
                    }
                    // Event types 2 and 3 are passed to the adapter as installed, and event.second
                    // goes along with them.
                    val isInstalled = event.type == 2 || event.type == 3
                    adapter.notifyDownloadState(event.first, position, event.second, isInstalled)
                }
            }
        }
    }

    /**
     * The three category views use this fragment as their click listener; onClick dispatches on
     * their ids.
     */
    private fun bindCategoryViews(view: View) {
        categoryColorView = view.findViewById<View>(R.id.menu_category_color).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
        }
        categoryTextureView = view.findViewById<View>(R.id.menu_category_texture).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
        }
        categoryGradientView = view.findViewById<View>(R.id.menu_category_gradient).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
        }
    }

    /**
     * One dispatcher for the bottom-bar buttons, the two border tabs and the three fill
     * categories.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> applyAndClose()
            R.id.bottom_bar_cross_button -> cancelEdit()
            R.id.bottom_bar_add_button -> openColorEditor()
            R.id.bottom_bar_color_picker -> showColorPickerLayout()
            R.id.menu_border_size -> selectSizeTab()
            R.id.menu_border_color -> showSizeCategory()
            R.id.menu_category_color -> selectColorCategory()
            R.id.menu_category_texture -> selectTextureCategory()
            R.id.menu_category_gradient -> selectGradientCategory()
        }
    }

    /**
     * Factory used to create the fragment with no arguments.
     */
    companion object {
        fun createInstance(): TextBorderOptionsFragment = TextBorderOptionsFragment()
    }
}
