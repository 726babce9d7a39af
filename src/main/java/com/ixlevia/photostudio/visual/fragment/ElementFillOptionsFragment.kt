/*
 * Drives the fill of the selected sticker with a solid colour, a texture from the full lists or
 * from a purchased pack, or a gradient. Two SvgCookies snapshots carry the state. oldCookies is
 * what the sticker returns to, newCookies collects every pick, and both go into the instance
 * bundle and come back from it. The category buttons call the show*Category methods, which choose
 * the recycler adapter and rebuild the bottom bar. Item picks arrive through onItemLongClick,
 * write the chosen id into newCookies and push it to the sticker. applyFill and onBackPressed step
 * through nested states (picker, palette, texture editing) so that each press closes one level,
 * and pack downloads reach the texture adapter as EventBus events.
 */
package com.ixlevia.photostudio.visual.fragment

import android.app.Activity
import com.ixlevia.photostudio.data.BasePackage
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.GradientManager
import com.ixlevia.photostudio.utils.PhotoPathResolver
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.adapters.GradientAdapter
import com.ixlevia.photostudio.visual.components.BaseDialogFragment
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.CustomAddOnElementView
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib
import app.render.StickerView
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import events.PackEvent
import purchasedialog.BasePackManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

/**
 * Модуль заливки фона элемента
 */
class ElementFillOptionsFragment : RecyclerOptionsFragment<StickerView>(), ColorActionListener,
    ColorViewEventListener, ColorListener, ColorPicker.ColorPickerListener, ColorPaletteView2.PaletteViewListener {

    /**
     * Built lazily so that requireActivity runs only on first use, from handleAddOnInstall, when
     * the fragment is attached.
     */
    private val purchaseManager by lazy {
        BasePackManager.create(requireActivity())
    }

    /**
     * These view references are assigned in onViewCreated, so they must not be read before it
     * runs.
     */
    private lateinit var recyclerViewContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup
    /**
     * Looked up in the host activity's hierarchy rather than in this fragment's layout, so it is
     * nullable, unlike the views found in the fragment's own layout.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private lateinit var categoryColor: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryTexture: View
    private lateinit var categoryGradient: View

    /**
     * oldCookies is the state to fall back to and is overwritten from newCookies only by the last
     * branch of applyFill. newCookies is the working copy that every colour, texture, gradient and
     * alpha pick writes into.
     */
    private val oldCookies = SvgCookies(0)
    private val newCookies = SvgCookies(0)
    /**
     * pendingItem and waitingForDownload are set while a download started from the purchase dialog
     * is running, so that onDownloadEvent can close that dialog and open the pack once completion
     * arrives.
     */
    private var pendingItem: BaseDialogFragment? = null
    private var waitingForDownload = false
    private var textureAdapter: AddOnAdapter? = null
    private var gradientAdapter: GradientAdapter? = null
    /**
     * This is true only between onViewCreated reading the bundle and restoreState, so restoreState
     * keeps the restored snapshots instead of reseeding them from the sticker.
     */
    private var stateRestored = false

    /**
     * Created on first access from the fragment's root view cast to ViewGroup, so the first access
     * must come after onCreateView. The fragment is its colour-view listener, which routes palette
     * callbacks back here.
     */
    private val colorPickerComponent: ColorPickerComponent by lazy {
        val frameLayoutParams = createPanelLayoutParams()
        val component = ColorPickerComponent(
            activity, frameLayoutParams, this,
            view as ViewGroup, false
        )
        component.setBackgroundColor(SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimaryLite))
        component.setColorViewEventListener(this)
        component
    }

    /**
     * When the id matches one of the four category buttons, only that button is marked selected.
     * Any other id clears all four.
     */
    private fun updateCategorySelection(selectedId: Int) {
        categoryColor.isSelected = selectedId == R.id.menu_category_color
        categoryBrowse.isSelected = selectedId == R.id.menu_category_browse
        categoryTexture.isSelected = selectedId == R.id.menu_category_texture
        categoryGradient.isSelected = selectedId == R.id.menu_category_gradient
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fill_options_fragment, container, false)

    /**
     * Restores the snapshots, wires the category buttons, aligns the panel and registers for
     * events. It then calls restoreState before restoreMenuState, because the menu is chosen from
     * newCookies.textureId and restoreState seeds that value.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { bundle ->
            flag = true
            // Without this flag, restoreState would replace the snapshots just read from the
            // bundle with the sticker's current cookies.
            stateRestored = true
            oldCookies.copyAll(bundle.getParcelable("OLD_STATE_KEY"))
            newCookies.copyAll(bundle.getParcelable("NEW_STATE_KEY"))
        }

        with(view) {
            categoryColor = findViewById<View>(R.id.menu_category_color).also {
                it.setOnClickListener(this@ElementFillOptionsFragment)
            }
            categoryBrowse = findViewById<View>(R.id.menu_category_browse).also {
                it.setOnClickListener(this@ElementFillOptionsFragment)
            }
            categoryTexture = findViewById<View>(R.id.menu_category_texture).also {
                it.setOnClickListener(this@ElementFillOptionsFragment)
            }
            categoryGradient = findViewById<View>(R.id.menu_category_gradient).also {
                it.setOnClickListener(this@ElementFillOptionsFragment)
            }

            // Выравниваем панель, когда разметка готова
            fun applyAligmentAndInit(view: View) {
                alignPanelToImage(this@ElementFillOptionsFragment)
            }

            // If the view is already laid out and no new layout is pending, the panel is aligned
            // at once. Otherwise a one-shot layout listener aligns it on the next layout pass.
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                applyAligmentAndInit(view)
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // The listener removes itself first, so the alignment runs only once and
                        // later layout changes do not move the panel again.
                        view.removeOnLayoutChangeListener(this)
                        applyAligmentAndInit(view)
                    }
                })
            }
        }

        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        RecyclerViewHelper.setupGrid(recyclerView, Lib.getMiniaturePadding())
        // On a fresh instance textureAdapter is still null. This call only matters when the
        // fragment keeps an adapter from an earlier view, whose listener onDestroyView cleared.
        textureAdapter?.setListener(this)
        // onAttach also registers, and EventBus rejects a second registration of the same
        // subscriber, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        restoreState()
        restoreMenuState()
    }

    /**
     * A sticker still held in data from an earlier pass is deselected and made untouchable, and
     * applyFill then runs against it with the same level-by-level branches as the apply button.
     * After that the selected component from the editor host becomes the new target.
     */
    override fun restoreState() {
        data?.let {
            it.onSelectionChanged(false)
            it.setTouchEnabled(false)
            applyFill()
        }

        // Both snapshots start from the sticker's cookies unless they were restored from the saved
        // bundle, and elementId is set before copyAll.
        // When the shadow alpha is 0, only newCookies gets shadowAlpha 255, so leaving by back applies
        // the value stored in oldCookies.
        val sticker = editorHost?.getSelectedComponent() as? StickerView
        sticker?.let {
            val cookies = it.copyCookies()
            if (!stateRestored) {
                oldCookies.id = cookies.id
                newCookies.id = cookies.id
                oldCookies.copyAll(cookies)
                newCookies.copyAll(cookies)
            }
            if (it.shadowAlpha == 0) {
                newCookies.shadowAlpha = 255
                it.setShadowAlpha(255)
            }
        }
        // The flag is cleared so that a later call without a saved bundle reseeds both snapshots
        // from the sticker.
        stateRestored = false
        // If the selected component is not a StickerView, data becomes null. Every handler below
        // goes through data?.let, so those handlers then do nothing to a sticker.
        data = sticker
    }

    /**
     * Handles two kinds of result. An image picked under request code 114 becomes the current
     * texture. Any other result may carry the id of a freshly downloaded pack, which is opened if
     * its items can be shown, or else only the install states are refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent ends both paths here, including a cancelled picker that returns no data.
        data ?: return

        // 114 is the same request code that handleItemClick passes to
        // PhotoPathResolver.startImagePicker.
        if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            data.data?.let { uri ->
                progressDialogFragment.showInActivity(requireActivity())
                // The path lookup runs on IO, and the rest runs on the main thread because it
                // touches views. showBrowseCategory then pushes the new id to the sticker, since
                // it now differs from oldCookies.textureId.
                scope.launch(Dispatchers.Main.immediate) {
                    val selectedTexturePath = withContext(Dispatchers.IO) {
                        TextureManager.getPhotoPath(requireContext(), uri)
                    }
                    val textureId = TextureManager.getInstance().findIdByPath(selectedTexturePath)
                    TextureManager.markLastUsed(textureId)
                    newCookies.textureId = textureId
                    showBrowseCategory()
                    progressDialogFragment.dismiss()
                }
            }
        } else {
            data.extras?.let {
                // A missing key reads as 0, and only positive ids can open a pack.
                val packId = it.getInt("LAST_DOWNLOADED_PACK_ID", 0)
                if (packId > 0 && Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId) &&
                    (Lib.getDataCache<BasePackage<*>, Any>().isItemAvailable(packId, 5) ||
                            Lib.getDataCache<BasePackage<*>, Any>().isItemAvailable(packId, 7))
                ) {
                    showPackItems(packId, newCookies.textureId)
                } else {
                    // In every case that does not open the pack, only the install state shown in
                    // the texture list is refreshed.
                    textureAdapter?.refreshInstallItems(true)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes install states on every resume, so that packs changed while the fragment was
        // paused show their current state.
        textureAdapter?.refreshInstallItems(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops pack events from reaching a fragment without a view.
        EventBus.getDefault().unregister(this)
        textureAdapter?.clearListener()
        // This detaches the adapter from the destroyed RecyclerView. The adapters stay in their
        // fields, and the show*List methods set them again on the new RecyclerView, because the
        // adapter check there then fails.
        recyclerView.adapter = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones onViewCreated reads back.
        outState.putParcelable("OLD_STATE_KEY", oldCookies)
        outState.putParcelable("NEW_STATE_KEY", newCookies)
    }

    /**
     * Each press undoes one level, checked in this order: the colour picker preview, the palette,
     * texture editing, a pack's texture list, a gradient pack list, and finally the whole fill.
     * Only the final branch returns true, and a null sticker returns false. For example, inside a
     * gradient pack with nothing else open, the first press shows the default gradients and the
     * second one reverts the sticker.
     */
    override fun onBackPressed(): Boolean {
        data?.let { stickerView ->
            when {
                colorPickerLayout?.isPickerActive!! -> {
                    stickerView.setHighlighted(false)
                    colorPickerLayout?.dismissPicker(false)
                    // After the preview closes, the bar again shows the opacity slider at the
                    // current alpha as a percentage.
                    populateColorOptions(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha))
                }

                colorPickerComponent.isPaletteVisible -> {
                    colorPickerComponent.closePalette()
                    populateColorOptions(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha))
                }

                stickerView.isEditing -> {
                    setCategoriesVisible(false)
                    // This is the reverse of the mapping applyFill uses in editing mode
                    // (textureScaleX, textureTranslateX and so on).
                    // Both places must pair the same fields.
                    stickerView.setTextureScaleX(oldCookies.textureScaleX)
                    stickerView.setTextureScaleY(oldCookies.textureScaleY)
                    stickerView.setTextureTranslateX(oldCookies.textureTranslateX)
                    stickerView.setTextureTranslateY(oldCookies.textureTranslateY)
                    // Reapplies the current texture id with a copy of the sticker's own cookies,
                    // which now carry the scale and translation taken back from oldCookies.
                    stickerView.setItemCookie(newCookies.textureId, stickerView.copyCookies())
                }

                // filterFlags is 1 only after showPackItems, so this branch returns from a pack's
                // contents to the full list of the same category.
                textureAdapter?.filterFlags == 1 -> {
                    showTextureList(newCookies.textureId, textureAdapter!!.category)
                }

                gradientAdapter?.isBackButtonShown == true -> {
                    // Pack id 0 means the default gradient list with the pack entries, which also
                    // hides the back button again.
                    showGradientList(0, newCookies.textureId)
                }

                else -> {
                    colorPickerComponent.setVisible(false)
                    // Because applyFill copies newCookies into oldCookies before leaving, this
                    // path restores whatever state was last committed.
                    stickerView.applyCookiesAndRefresh(oldCookies, true)
                    return true
                }
            }
        }
        return false
    }

    /**
     * All item picks from both adapters arrive here. The id becomes the item id as an Int, and
     * false is returned for every item.
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, pos: Int, id: Long): Boolean {
        if (adapter is AddOnAdapter) {
            handleItemClick(adapter, view, id.toInt())
        } else if (adapter is GradientAdapter) {
            handleGradientClick(adapter, id.toInt())
        }
        return false
    }

    /**
     * Routes the category buttons and the bottom bar buttons. The cross button goes through the
     * activity's back handling instead of reverting directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_category_color -> showColorCategory()
            R.id.menu_category_texture -> showTextureCategory()
            R.id.menu_category_browse -> showBrowseCategory()
            R.id.menu_category_gradient -> showGradientCategory()
            R.id.bottom_bar_color_picker -> openColorPickerLayout()
            R.id.bottom_bar_apply_button -> applyFill()
            R.id.bottom_bar_cross_button -> activity?.onBackPressed()
            R.id.bottom_bar_add_button -> onSelectedColorClicked()
            R.id.bottom_bar_menu -> {
                // The id is captured at click time, so the menu callback acts on the texture that
                // was current when the menu opened.
                val textureId = newCookies.textureId
                TextureManager.showTextureMenu(
                    context, v, textureId
                ) { applyColorFromMenu(textureId) }
            }
        }
    }

    /**
     * Brings back the views that openColorPickerLayout hid. If the picker was applied, its colour
     * is added to the component and the edit is closed. If not, restoreSelectedColor applies the
     * component's selected colour again, which replaces the previewed one.
     */
    override fun onPickerDismissed(applied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerComponent.setVisible(true)
        data?.setHighlighted(false)

        updateRecyclerViewSize()
        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
            endEdit()
        } else {
            restoreSelectedColor()
        }
    }

    /**
     * The slider drag is bracketed by beginEdit and endEdit. The alpha values written in between
     * come from onScrollBarChanged.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        endEdit()
        super.onStopTrackingTouch(scrollBar)
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStartTrackingTouch(scrollBar)
        beginEdit()
    }

    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        // The slider progress is shifted by 50 before conversion. A progress of 30, for example,
        // is converted as 80. The result is applied to the sticker and stored in newCookies.alpha.
        with(ColorUtils.percentToAlphaInt(scrollBar.progress + 50)) {
            data?.let { stickerView ->
                stickerView.setAlpha(this)
                newCookies.alpha = this
            }
        }
    }

    override fun onColorChanged(newColor: Int) {
        onColorSelected(newColor)
    }

    /**
     * When neither the palette nor the picker is open, a pick is a standalone edit: any open edit
     * is closed, a new one opened, the colour applied, the bar rebuilt and the edit closed. While
     * either is open, the colour is only applied live.
     */
    override fun onColorSelected(newColor: Int) {
        if (!colorPickerComponent.isPaletteVisible && !colorPickerLayout?.isPickerActive!!) {
            endEdit()
            beginEdit()
        }

        data?.let { stickerView ->
            if (newCookies.textureId > 0) {
                stickerView.applyTextEdit()
                newCookies.textureId = -1
            }
            newCookies.newColor = newColor
            stickerView.setColor(newColor)

            if (!colorPickerComponent.isPaletteVisible && !colorPickerLayout?.isPickerActive!!) {
                populateColorOptions(
                    true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha)
                )
                endEdit()
            }
        }
    }

    /**
     * The listener is detached on every hide. The selected colour is applied again only when the
     * hide was not cancelled.
     */
    override fun onPaletteHidden(isCanceled: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        if (!isCanceled) {
            restoreSelectedColor()
        }
    }

    /**
     * Reads the layout's current selection, writes it back and refreshes. It then routes through
     * onColorSelected so that the sticker and newCookies receive the same colour.
     */
    private fun restoreSelectedColor() {
        with(colorPickerComponent.colorPickerLayout) {
            val selectedColor = this.selectedColor
            setSelectedColor(selectedColor)
            colorPickerComponent.refresh()
            onColorSelected(selectedColor)
        }
    }

    override fun onSelectedColorClicked() {
        // The listener is set before the palette opens so that onPaletteHidden arrives, and it is
        // cleared again there.
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    override fun onEditGradient(color: Int, selectedPosition: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(color, selectedPosition)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    /**
     * A public entry to the same level-by-level apply as the bottom bar's apply button.
     */
    fun onApplyRequested() {
        applyFill()
    }

    /**
     * Dispatches on the item id. Install ids open the install flow. "Get more" opens the add-ons
     * tab with a value chosen by whether the adapter category is 2. add_texture starts the image
     * picker. back returns to the full list. Picking the current texture again either enters
     * editing or applies. Any other id loads through the miniature provider and is then applied by
     * applyTextureFromMenu.
     */
    private fun handleItemClick(adapter: AddOnAdapter, view: View, itemId: Int) {
        if (itemId == R.id.addon_install || itemId == R.id.addon_installed) {
            handleAddOnInstall(view as CustomAddOnElementView)
        } else if (itemId == R.id.add_on_get_more) {
            if (adapter.category == 2) {
                baseActivity?.openAddOnsTab(1200)
            } else {
                baseActivity?.openAddOnsTab(300)
            }
        } else if (itemId == R.id.add_texture) {
            PhotoPathResolver.startImagePicker(activity, 114, false)
        } else if (itemId == R.id.back_button) {
            showTextureList(newCookies.textureId, adapter.category)
        } else if (itemId == newCookies.textureId) {
            // Picking the current custom, source or pack texture a second time turns on the
            // sticker's editing mode through setCategoriesVisible(true). applyFill or back later
            // leaves that mode.
            if (isTextureCategory(itemId)) {
                setCategoriesVisible(true)
            } else {
                applyFill()
            }
        } else {
            val addOnElement = TextureManager.getInstance().getTexture(itemId)

            Lib.getMiniatureProvider().launch(baseActivity, addOnElement.id, itemId) {
                applyTextureFromMenu(itemId, adapter)
            }
        }
    }

    /**
     * An unlocked and available pack is reported to the data cache and opened directly. Otherwise
     * the purchase dialog is shown, and its listener records the download state that
     * onDownloadEvent reads.
     */
    private fun handleAddOnInstall(view: CustomAddOnElementView) {
        val packCache = Lib.getDataCache<BasePackage<*>, Any>()
        val packId = view.pack.packId
        if (packCache.isUnlocked(packId) && packCache.isPackAvailable(packId)) {
            packCache.onIdsChanged(packId)
            showPackItems(packId, newCookies.textureId)
        } else {
            purchaseManager.showPackDialog(view, 0, true, false, true, object : BasePackManager.AddListener {
                override fun onDownloadStarted(item: BaseDialogFragment) {
                    waitingForDownload = true
                    pendingItem = item
                }

                override fun onDialogClosed(item: BaseDialogFragment) {
                    waitingForDownload = false
                    pendingItem = null
                }

                override fun onCheckBoxChanged(checked: Boolean) { }
            })
        }
    }

    /**
     * The back check comes first and the range check second, so an id below 100001100 always opens
     * that pack's gradient list, even if it equals the current texture id. Picking the current id
     * again applies the fill unless it is a custom gradient. Any other id is selected inside a
     * beginEdit/endEdit pair.
     */
    private fun handleGradientClick(adapter: GradientAdapter, itemId: Int) {
        if (itemId == R.id.back_button) {
            showGradientList(0, newCookies.textureId)
        } else if (itemId < 100001100) {
            showGradientList(itemId, newCookies.textureId)
        } else if (itemId == newCookies.textureId) {
            if (!GradientManager.isCustomGradientId(itemId)) {
                applyFill()
            }
        } else {
            beginEdit()
            newCookies.textureId = itemId
            adapter.selectedPosition = itemId

            // newCookies and the adapter selection are updated even when there is no sticker. Only
            // this push to the sticker is skipped.
            data?.setItemCookie(itemId, newCookies)
            populateTextureOptions(true, R.id.menu_fill_gradient, ColorUtils.alphaToPercent(newCookies.alpha))
            endEdit()
        }
    }

    @Suppress("SameParameterValue")
    private fun populateColorOptions(withOpacitySlider: Boolean, selectedButtonId: Int, progress: Int) {
        with(bottomBar) {
            removeAllViews()
            addColorPickerButton()
            addAddButton()

            if (withOpacitySlider) {
                addScrollBar(25, selectedButtonId, progress)
            } else {
                addEmptyLayout()
            }
            addApplyButton()
        }
    }

    /**
     * Like the colour bar, but it starts with a menu button, and only when the caller asks for it
     * and the messenger's HAS_CUSTOM_TEXTURES value is above 0.
     */
    private fun populateTextureOptions(
        withOpacitySlider: Boolean, selectedButtonId: Int, progress: Int, includeCustomTextureId: Boolean = false
    ) {
        bottomBar.removeAllViews()
        with(bottomBar) {
            if (includeCustomTextureId &&
                Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0) {
                addMenuButton()
            }

            if (withOpacitySlider) {
                addScrollBar(
                    25, selectedButtonId, progress
                )
            } else {
                addEmptyLayout()
            }
            addApplyButton()
        }
    }

    /**
     * Sizes the list container to whole cells along the scrolling side: the width in landscape,
     * the height in portrait. With cellSize 120 and columnCount 2, that side becomes 240. Only the
     * layout params are changed here.
     */
    private fun updateRecyclerViewSize() {
        with(recyclerViewContainer.layoutParams) {
            if (Lib.isLandscapeScreen()) {
                width = cellSize * columnCount
            } else {
                height = cellSize * columnCount
            }
        }
    }

    /**
     * The adapter is created once and reused. Pack id 0 shows the default gradients with the pack
     * ids marked as special entries and no back button. Any other id shows that pack's gradients
     * with a back button, which is what onBackPressed checks. The selected item id is mapped to an
     * adapter position before scrolling.
     */
    private fun showGradientList(packId: Int, selectedItem: Int) {
        val adapter = gradientAdapter ?: GradientAdapter(context, cellSize).also {
            gradientAdapter = it
            it.setListener(this)
        }

        if (packId == 0) {
            adapter.updateItems(GradientManager.getInstance().getDefaultGradients())
            adapter.setSpecialIds(GradientManager.getInstance().getPackIds())
            adapter.setBackButtonShown(false)
        } else {
            adapter.clearSpecialIds()
            adapter.updateItems(GradientManager.getInstance().getGradientsByPack(packId))
            adapter.setBackButtonShown(true)
        }

        adapter.selectedPosition = selectedItem
        if (recyclerView.adapter !is GradientAdapter) {
            recyclerView.adapter = gradientAdapter
        }
        scrollToPosition(adapter.mapPosition(selectedItem))
        recyclerView.visibility = View.VISIBLE
    }

    private fun showTextureList(selectedItem: Int, category: Int) {
        // Category 2 gives getSortedTextures(false, true) and background mode. Any other category
        // gives (true, false).
        val isBackground = category == 2
        val textures = TextureManager.getInstance().getSortedTextures(!isBackground, isBackground)

        val adapter = textureAdapter ?: AddOnAdapter(context, cellSize).also {
            textureAdapter = it
            it.setListener(this)
        }

        adapter.category = category
        // filterFlags 0 marks the full list. onBackPressed, applyTextureFromMenu and
        // onDownloadEvent all branch on this value.
        adapter.filterFlags = 0
        adapter.setItems(textures)
        adapter.selectedPosition = selectedItem
        adapter.sethasBackground(isBackground)

        if (recyclerView.adapter !is AddOnAdapter) {
            recyclerView.adapter = textureAdapter
        }
        scrollToPosition(adapter.mapPosition(selectedItem))
        // Brings back the scroll position that showPackItems saved before it replaced this list.
        restoreScrollState()
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * The list's scroll state is saved first so that a later showTextureList can return to it. The
     * category is 2 when the pack passes the isItemAvailable check with 7, and 12 otherwise.
     * filterFlags 1 marks pack contents.
     */
    private fun showPackItems(packId: Int, selectedItem: Int) {
        saveScrollState()

        val category = if (Lib.getDataCache<BasePackage<*>, Any>().isItemAvailable(
                packId, 7
            )
        ) 2 else 12

        val items = TextureManager.getInstance().getTexturesForPack(packId)

        val adapter = textureAdapter ?: AddOnAdapter(context, cellSize).also {
            textureAdapter = it
            it.setListener(this)
        }

        adapter.category = category
        adapter.filterFlags = 1
        adapter.setItems(items)
        adapter.selectedPosition = selectedItem
        adapter.sethasBackground(category == 2)

        if (recyclerView.adapter !is AddOnAdapter) {
            recyclerView.adapter = textureAdapter
        }
        scrollToPosition(adapter.mapPosition(selectedItem))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * A bar with only cross, spacer and apply, used while the colour picker preview is open or
     * while the texture is being edited.
     */
    private fun showEmptyOptions() {
        bottomBar.removeAllViews()
        with(bottomBar) {
            addCrossButton()
            addEmptyLayout()
            addApplyButton()
        }
    }

    /**
     * Chooses the opening category from newCookies.textureId: -1 opens colour, a gradient id opens
     * gradient, a custom, source or pack texture opens browse, and anything else opens texture. It
     * then sizes the list container.
     */
    private fun restoreMenuState() {
        val textureId = newCookies.textureId

        if (textureId == -1) {
            showColorCategory()
        } else if (GradientManager.isGradientId(textureId)) {
            showGradientCategory()
        } else if (isTextureCategory(textureId)) {
            showBrowseCategory()
        } else {
            showTextureCategory()
        }
        updateRecyclerViewSize()
    }

    /**
     * The parameter is inverted for the views. true turns on sticker editing, hides the categories
     * and the list, and shows the cross/apply bar. false turns editing off and brings back the
     * texture bar, where the menu button is allowed.
     */
    private fun setCategoriesVisible(visible: Boolean) {
        data?.setEditing(visible)

        categoriesContainer.visibility = if (!visible) View.VISIBLE else View.GONE
        recyclerViewContainer.visibility = if (!visible) View.VISIBLE else View.GONE

        if (visible) {
            showEmptyOptions()
        } else {
            populateTextureOptions(
                newCookies.textureId != -1,
                R.id.menu_fill_texture,
                ColorUtils.alphaToPercent(newCookies.alpha),
                true
            )
        }
    }

    /**
     * The colour counts only while no texture is active. With textureId 42 and any newColor, the
     * expression yields 0, so the picker opens empty with no focused entry and no slider. A stored
     * colour of 0 is treated the same way.
     */
    private fun showColorCategory() {
        updateCategorySelection(R.id.menu_category_color)
        recyclerView.visibility = View.GONE

        if ((if (newCookies.textureId == -1) newCookies.newColor else 0) != 0) {
            showColorPicker(newCookies.newColor)
            populateColorOptions(
                true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha)
            )
        } else {
            showColorPicker(0)

            colorPickerComponent.colorPickerLayout.setFocusedElement(-1)
            populateColorOptions(
                false, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha)
            )
        }
    }

    /**
     * The current texture is pushed to the sticker only when it is set and differs from the
     * committed one, so switching categories keeps the preview. A texture from an unlocked pack
     * that is not a custom, source or pack texture opens its pack. Everything else opens the full
     * list with category 12.
     */
    private fun showTextureCategory() {
        updateCategorySelection(R.id.menu_category_texture)

        val textureId = newCookies.textureId
        data?.let { stickerView ->
            if (textureId != -1 && oldCookies.textureId != textureId) {
                stickerView.setItemCookie(textureId, newCookies)
            }
        }
        colorPickerComponent.setVisible(false)

        val packId = TextureManager.getInstance().findPackId(textureId)
        if (packId > 0 && !isTextureCategory(textureId) &&
            Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)
        ) {
            showPackItems(packId, textureId)
            populateTextureOptions(
                textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newCookies.alpha)
            )
        } else {
            showTextureList(textureId, 12)

            populateTextureOptions(
                textureId != -1,
                R.id.menu_fill_texture,
                ColorUtils.alphaToPercent(newCookies.alpha)
            )
        }
    }

    /**
     * Mirrors showTextureCategory with the opposite isTextureCategory test and list category 2.
     * When the full list is shown, the menu button follows the HAS_CUSTOM_TEXTURES value.
     */
    private fun showBrowseCategory() {
        updateCategorySelection(R.id.menu_category_browse)

        val textureId = newCookies.textureId
        data?.let { stickerView ->
            if (textureId != -1 && oldCookies.textureId != textureId) {
                stickerView.setItemCookie(textureId, newCookies)
            }
        }
        colorPickerComponent.setVisible(false)

        val packId = TextureManager.getInstance().findPackId(textureId)
        if (packId > 0 && isTextureCategory(textureId) &&
            Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)
        ) {
            showPackItems(packId, textureId)

            populateTextureOptions(
                textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newCookies.alpha)
            )
        } else {
            showTextureList(textureId, 2)

            val hasCustomTextures = Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0
            populateTextureOptions(
                textureId != -1,
                R.id.menu_fill_texture,
                ColorUtils.alphaToPercent(newCookies.alpha),
                hasCustomTextures
            )
        }
    }

    /**
     * Unlike the texture categories, this pushes any set id without comparing it to oldCookies.
     * The pack id from getPackForId then decides, through showGradientList, whether the default
     * list (0) or a pack's list is shown.
     */
    private fun showGradientCategory() {
        updateCategorySelection(R.id.menu_category_gradient)

        val textureId = newCookies.textureId
        data?.let { stickerView ->
            if (textureId != -1) {
                stickerView.setItemCookie(textureId, newCookies)
            }
        }
        colorPickerComponent.setVisible(false)
        showGradientList(GradientManager.getInstance().getPackForId(textureId), textureId)

        populateTextureOptions(
            textureId != -1, R.id.menu_fill_gradient, ColorUtils.alphaToPercent(newCookies.alpha)
        )
    }

    /**
     * This mirrors onBackPressed level by level. The preview, the palette and texture editing each
     * close without leaving. Only the last branch copies newCookies into oldCookies and
     * then exits.
     */
    private fun applyFill() {
        data?.let { stickerView ->
            if (colorPickerLayout?.isPickerActive!!) {
                stickerView.setHighlighted(false)
                colorPickerLayout?.dismissPicker(false)
                populateColorOptions(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha))
            } else if (colorPickerComponent.isPaletteVisible) {
                colorPickerComponent.applyPaletteColor()
                colorPickerComponent.refresh()
                populateColorOptions(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newCookies.alpha))
            } else if (stickerView.isEditing) {
                setCategoriesVisible(false)
                // Scale and translation changed during editing reach newCookies only here. Leaving
                // editing by back instead resets the sticker from oldCookies.
                newCookies.textureScaleX = stickerView.sticker.cookies.textureScaleX
                newCookies.textureScaleY = stickerView.sticker.cookies.textureScaleY
                newCookies.textureTranslateX = stickerView.sticker.cookies.textureTranslateX
                newCookies.textureTranslateY = stickerView.sticker.cookies.textureTranslateY
            } else {
                colorPickerComponent.setVisible(false)
                // Commits the working state as the new fallback before leaving, which makes a
                // later revert in onBackPressed a no-op.
                oldCookies.copyAll(newCookies)
                activity?.onBackPressed()
            }
        }
    }

    /**
     * For a custom id, newCookies switches to the first entry of getCustomIds, which requires that
     * list to hold at least one id. showBrowseCategory then shows the list and pushes the id when
     * it differs from the committed one.
     */
    private fun applyColorFromMenu(selectedId: Int) {
        if (TextureManager.isCustomTexture(selectedId)) {
            newCookies.textureId = TextureManager.getCustomIds()[0]
        }
        showBrowseCategory()
    }

    /**
     * Selects the texture inside a beginEdit/endEdit pair. The slider is always shown, and the
     * menu button appears only in the full list (filterFlags 0) when HAS_CUSTOM_TEXTURES is above
     * 0.
     */
    private fun applyTextureFromMenu(selectedId: Int, adapter: AddOnAdapter) {
        beginEdit()

        newCookies.textureId = selectedId
        adapter.selectedPosition = selectedId
        data?.setItemCookie(selectedId, newCookies)

        val hasCustomTextures = Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0 &&
                adapter.filterFlags == 0

        populateTextureOptions(
            true, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newCookies.alpha), hasCustomTextures
        )
        endEdit()
    }

    /**
     * True for custom, source or pack texture ids. This decides between the browse and texture
     * categories and whether picking the current item again enters editing.
     */
    private fun isTextureCategory(textureId: Int): Boolean {
        return TextureManager.isCustomTexture(textureId) ||
                TextureManager.isSourceTexture(textureId) ||
                TextureManager.isPackTexture(textureId)
    }

    /**
     * The listener and colour are set before the component is shown. The scroll to the focused
     * entry is posted to a later frame. The edit opened here stays open until a later endEdit,
     * such as the one in onColorSelected.
     */
    private fun showColorPicker(color: Int) {
        colorPickerComponent.colorPickerLayout.apply {
            setColorListener(this@ElementFillOptionsFragment)
            selectedColor = color
        }
        colorPickerComponent.setVisible(true)
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
        beginEdit()
    }

    /**
     * Hides the lists and the inline component and highlights the sticker. It registers this
     * fragment so that onPickerDismissed is called, switches the bar to cross/apply and opens an
     * edit that onPickerDismissed or a colour pick closes.
     */
    private fun openColorPickerLayout() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE

        data?.setHighlighted(true)
        colorPickerComponent.setVisible(false)
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        showEmptyOptions()
        beginEdit()
    }

    /**
     * Delivered on the main thread, and acts only while the full texture list is shown and the
     * event's add-on is in it. Type 3 clears the progress cache and refreshes the install states,
     * and if a download from the dialog was pending, it closes the dialog and opens the pack.
     * Types 2 and 3 are reported as completed and every other type as still in progress.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: PackEvent) {
        textureAdapter?.let { adapter ->
            if (adapter.filterFlags == 0) {
                val position = adapter.indexOfAddOn(event.first)
                if (position > -1) {
                    if (event.type == 3) {
                        CustomAddOnElementView.removeProgressCache(event.first)
                        adapter.refreshInstallItems(true)

                        if (waitingForDownload) {
                            pendingItem?.let {
                                it.dismiss()
                                pendingItem = null
                            }
                            waitingForDownload = false
                            showPackItems(event.first, newCookies.textureId)
                        }
                    }
                    val completed =
                        event.type == 2 || event.type == 3

                    adapter.notifyDownloadState(
                        event.first, position, event.second, completed
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments. The target sticker and the snapshots come from the editor host or
         * the saved bundle in onViewCreated and restoreState.
         */
        fun create(): ElementFillOptionsFragment = ElementFillOptionsFragment()
    }
}
