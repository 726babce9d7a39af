/*
 * Drives the text fill panel, which fills the selected TextEditorComponent with a solid color,
 * per-character colors, a pack or browse texture, or a gradient. Two TextCookie snapshots are
 * kept: newState follows every live edit, while oldState is updated only when applyFill commits,
 * and back navigation restores from oldState. Each category button calls a show method that
 * updates the engine, swaps the RecyclerView between AddOnAdapter and GradientAdapter or hides it
 * for the color picker, and rebuilds the bottom bar. onViewCreated binds the views, then
 * restoreState loads the cookies, then initCategory picks the first category. Pack download
 * progress arrives as EventBus PackEvents.
 */
package com.ixlevia.photostudio.visual.fragment

import com.ixlevia.photostudio.data.BasePackage
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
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
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib
import purchasedialog.BasePackManager
import events.PackEvent
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import callbacks.Toggleable
import intro.IntroListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens to the color picker layout, the palette view, the color component and the list adapters,
 * and sends all of their results through the same newState and engine updates as the category
 * handlers.
 */
class TextFillOptionsFragment : RecyclerOptionsFragment<TextEditorComponent>(),
    ColorActionListener,
    ColorViewEventListener,
    ColorListener,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    /**
     * Holds the grid of add-ons or gradients. It is hidden together with categoriesContainer while
     * the full-screen picker or curve editing is open.
     */
    private lateinit var recyclerViewContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryGradient: View
    private lateinit var categoryMultiColor: View
    private lateinit var categoryBrowse: View

    /**
     * Set by the pack dialog listener in installAddOn when a download starts. onDownloadEvent
     * dismisses it once the matching pack event arrives.
     */
    private var pendingDownloadDialog: BaseDialogFragment? = null
    /**
     * True only between onDownloadStarted and either onDialogClosed or the matching download
     * event. While it is true, a finished download opens that pack's textures automatically.
     */
    private var awaitingDownload = false
    /**
     * Mirrors the SHOW_MULTI_COLOR_HELP messenger flag while the intro may be showing. While it is
     * true, onBackPressed only dismisses the intro.
     */
    private var multiColorHelpEnabled = false
    private var multiColorIntro: MaterialIntroView? = null

    /**
     * Lazy, because requireActivity fails before the fragment is attached.
     */
    private val purchaseManager by lazy { BasePackManager.create(requireActivity()) }

    private var toggleable: Toggleable? = null

    private var addOnAdapter: AddOnAdapter? = null

    private var gradientAdapter: GradientAdapter? = null

    /**
     * Committed fill state. applyFill copies newState into it, and onBackPressed rolls the engine
     * back to its char colors and shader values.
     */
    private val oldState = TextCookie()
    /**
     * Working fill state, updated on every color, texture, gradient or alpha change. Setting a
     * texture clears the gradient and the other way round, so at most one of the two ids is not
     * -1.
     */
    private val newState = TextCookie()

    /**
     * Lazy because it casts the fragment's view to ViewGroup, so it must not be touched before
     * onCreateView has returned a view.
     */
    private val colorPickerComponent by lazy {
        val parent = view as ViewGroup
        ColorPickerComponent(activity, createPanelLayoutParams(), this, parent, false)
            .apply {
                setBackgroundColor(
                    SystemUtils.resolveThemeAttribute(this@TextFillOptionsFragment.context, R.attr.colorPrimaryLite)
                )
                setColorViewEventListener(this@TextFillOptionsFragment)
            }
    }

    /**
     * Activity-level picker found by id in onViewCreated. It stays null if the activity has no
     * such view.
     */
    private var colorPickerLayout: ColorPickerLayout? = null

    /**
     * Picks the opening category from newState. For example, textureId -1 and gradientId -1 with
     * no color spans opens the color category, while textureId 5 with gradientId -1 opens browse
     * if isTexture(5) holds and the texture category otherwise. Color spans on the engine win over
     * everything else.
     */
    private fun initCategory() {
        if (data?.hasColorSpans() == true) {
            showMultiColorCategory()
        } else if (newState.getTextureId() == -1 && newState.getGradientId() == -1) {
            showColorCategory()
        } else if (newState.getTextureId() != -1) {
            if (isTexture(newState.getTextureId())) {
                showBrowse()
            } else {
                showTextureCategory()
            }
        } else {
            showGradientCategory()
        }
        updateRecyclerSize()
    }

    /**
     * Rebuilds the bottom bar for color editing. The scroll bar edits alpha, and it is replaced by
     * an empty layout when there is no solid color to adjust.
     */
    private fun setupColorBar(editButtonVisible: Boolean, id: Int, progress: Int) {
        bottomBar.removeAllViews()
        bottomBar.addColorPickerButton()
        bottomBar.addAddButton()
        if (editButtonVisible) {
            bottomBar.addScrollBar(50, id, progress)
        } else {
            bottomBar.addEmptyLayout()
        }
        bottomBar.addApplyButton()
    }

    /**
     * The menu button appears only when the caller asks for it and the messenger reports at least
     * one custom texture. A count of 0 leaves it out even when selectButtonVisible is true.
     */
    private fun setupTextureBar(editButtonVisible: Boolean, id: Int, progress: Int, selectButtonVisible: Boolean = false) {
        bottomBar.removeAllViews()
        if (selectButtonVisible && Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0) {
            bottomBar.addMenuButton()
        }
        if (editButtonVisible) {
            bottomBar.addScrollBar(50, id, progress)
        } else {
            bottomBar.addEmptyLayout()
        }
        bottomBar.addApplyButton()
    }

    /**
     * Bar for modes without a list, such as the full-screen picker and curve editing. The cross
     * button routes to the activity's back handling.
     */
    private fun setupEmptyBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * The adapter is created once and reused. Pack 0 means the top level: default gradients plus
     * one special entry per pack and no back button. Any other pack id lists that pack's gradients
     * and shows a back button.
     */
    private fun showGradients(packId: Int, selectedElement: Int) {
        var gradientAdapter = this.gradientAdapter
        if (gradientAdapter == null) {
            gradientAdapter = GradientAdapter(context, cellSize)
            this.gradientAdapter = gradientAdapter
            gradientAdapter.setListener(this)
        }

        if (packId == 0) {
            gradientAdapter.updateItems(GradientManager.getInstance().getDefaultGradients())
            gradientAdapter.setSpecialIds(GradientManager.getInstance().getPackIds())
            gradientAdapter.setBackButtonShown(false)
        } else {
            gradientAdapter.clearSpecialIds()
            gradientAdapter.updateItems(GradientManager.getInstance().getGradientsByPack(packId))
            gradientAdapter.setBackButtonShown(true)
        }

        gradientAdapter.setSelectedPosition(selectedElement)
        // Replaces the adapter only when another type is showing, so the scroll position survives
        // a switch between packs.
        if (recyclerView.adapter !is GradientAdapter) {
            recyclerView.adapter = this.gradientAdapter
        }

        // selectedElement is a gradient id, so mapPosition turns it into an adapter position
        // before scrolling.
        scrollToPosition(gradientAdapter.mapPosition(selectedElement))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Creates the AddOnAdapter on first use and registers this fragment as its listener. Later
     * calls return the same instance.
     */
    private fun addOnAdapterOrCreate() = addOnAdapter ?: run {
        AddOnAdapter(context, cellSize).also {
            addOnAdapter = it
            it.setListener(this)
        }
    }

    /**
     * Top-level add-on list, with filter flags 0. Category 2 marks the list as background textures
     * and asks TextureManager for the matching sorted set. Any other category passes the opposite
     * pair of flags.
     */
    private fun showCategoryAddOns(selectedElement: Int, category: Int) {
        val background = category == 2
        val textureIds = TextureManager.getInstance().getSortedTextures(!background, background)
        addOnAdapterOrCreate().apply {
            setCategory(category)
            setFilterFlags(0)
            setItems(textureIds)
            setSelectedPosition(selectedElement)
            sethasBackground(background)
            if (recyclerView.adapter !is AddOnAdapter) {
                recyclerView.adapter = addOnAdapter
            }
            scrollToPosition(mapPosition(selectedElement))
        }
        // Brings back the position that showPackTextures saved, so leaving a pack returns to the
        // same place in the list.
        restoreScrollState()
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Pack view, with filter flags 1, which onBackPressed and refreshAddOns check. The scroll
     * state is saved first so that showCategoryAddOns can return to it. The category is 2 when the
     * data cache reports item kind 7 for the pack, and 12 otherwise.
     */
    private fun showPackTextures(packId: Int, selectedElement: Int) {
        saveScrollState()
        val dataCache = Lib.getDataCache<BasePackage<*>, Any>()
        val category = if (dataCache.isItemAvailable(packId, 7)) {
            2
        } else {
            12
        }
        val background = category == 2
        val textureIds = TextureManager.getInstance().getTexturesForPack(packId)
        addOnAdapterOrCreate().apply {
            setCategory(category)
            setFilterFlags(1)
            setItems(textureIds)
            setSelectedPosition(selectedElement)
            sethasBackground(background)
            if (recyclerView.adapter !is AddOnAdapter) {
                recyclerView.adapter = addOnAdapter
            }
            scrollToPosition(mapPosition(selectedElement))
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * True for custom, source or pack textures according to TextureManager. showBrowse and
     * showTextureCategory use it to split ids between their two lists.
     */
    private fun isTexture(textureId: Int): Boolean {
        return TextureManager.isCustomTexture(textureId) ||
            TextureManager.isSourceTexture(textureId) ||
            TextureManager.isPackTexture(textureId)
    }

    /**
     * Works like a staged Apply: an open picker, palette or curve edit is closed first, each on
     * its own press, and only when none is open is the fill committed into oldState. Only that
     * last branch ends editing and touches the history.
     */
    private fun applyFill() {
        val engine = data
        // The full-screen picker closes without applying. The bar goes back to color mode, with
        // the alpha taken from the font alpha.
        if (colorPickerLayout?.isPickerActive!!) {
            engine?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else if (colorPickerComponent.isPaletteVisible()) {
            colorPickerComponent.applyPaletteColor()
            colorPickerComponent.refresh()
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else if (engine?.isCurveMode()!!) {
            setPanelHidden(false)
            if (engine != null) {
                newState.setShaderScale(engine.shaderScale)
                newState.setShaderXOffset(engine.shaderXOffset)
                newState.setShaderYOffset(engine.shaderYOffset)
            }

            oldState.setShaderScale(newState.getShaderScale())
            oldState.setShaderXOffset(newState.getShaderXOffset())
            oldState.setShaderYOffset(newState.getShaderYOffset())
        } else engine?.apply {
            setEditing(false)
            colorPickerComponent.setVisible(false)

            // Spans are read out of the engine before multi-color mode is switched off, so the
            // per-character colors end up in newState.
            if (isMultiColorMode()) {
                setMultiColorMode(false)
                newState.setCharColors(colorSpans)
            }

            oldState.setCharColors(newState.getCharColors())

            oldState.setTextureId(newState.getTextureId())
            oldState.setTextureAlpha(newState.getTextureAlpha())
            oldState.setGradientId(newState.getGradientId())
            oldState.setGradientAlpha(newState.getGradientAlpha())

            changeCommonHistoryItem()
            notifyChanged()
        }
    }

    /**
     * Sets the picker layout's current color back on itself and applies it to the text. This
     * undoes any preview shown while the picker or palette was open.
     */
    private fun restoreColor() {
        val color = colorPickerComponent.colorPickerLayout.getSelectedColor()
        colorPickerComponent.colorPickerLayout.setSelectedColor(color)
        colorPickerComponent.refresh()
        onColorSelected(color)
    }

    /**
     * The same click handler serves navigation and selection. Clicking the gradient that is
     * already selected counts as confirm, so it applies unless the gradient is custom.
     */
    private fun onGradientItemClick(adapter: GradientAdapter, id: Int) {
        if (id == R.id.back_button) {
            showGradients(0, newState.getGradientId())
        } else if (id < 100001100) {
            // ids below this value open a gradient pack
            showGradients(id, newState.getGradientId())
        } else if (id == newState.getGradientId()) {
            if (!GradientManager.isCustomGradientId(id)) {
                applyFill()
            }
        } else {
            // The history is changed before the selection and changed again after it, so each
            // gradient pick is one history step.
            changeCommonHistoryItem()
            deleteCommonHistoryItem()
            newState.setGradientId(id)
            newState.setTextureId(-1)
            adapter.setSelectedPosition(id)

            data?.let {
                it.setGradientId(id)
                it.notifyChanged()
            }

            setupTextureBar(true, R.id.menu_fill_gradient, ColorUtils.alphaToPercent(newState.getGradientAlpha()))
            changeCommonHistoryItem()
        }
    }

    /**
     * Reads the messenger flag every time the multi-color category opens. Dismissing or closing
     * the intro clears it for good.
     */
    private fun showMultiColorHelp() {
        multiColorHelpEnabled = Lib.getMessenger().getBoolean("SHOW_MULTI_COLOR_HELP")
        if (multiColorHelpEnabled) {
            multiColorIntro = MaterialIntroView.show(activity, null, R.string.multi_color_text_help, object : IntroListener {
                override fun onDismiss() {
                    disableMultiColorHelp()
                }

                override fun onClose() {
                    disableMultiColorHelp()
                }
            })
        }
    }

    private fun disableMultiColorHelp() {
        multiColorHelpEnabled = false
        // Stored as the string "0" through putString, while showMultiColorHelp reads the same key
        // with getBoolean.
        Lib.getMessenger().putString("SHOW_MULTI_COLOR_HELP", "0")
    }

    /**
     * Routes add-on grid clicks. Install buttons, "get more", the custom texture picker and back
     * navigate. Clicking the selected texture either enters curve editing or applies. Any other id
     * selects a new texture.
     */
    private fun onAddOnItemClick(adapter: AddOnAdapter, itemView: View?, id: Int) {
        if (id == R.id.addon_install || id == R.id.addon_installed) {
            installAddOn(itemView as CustomAddOnElementView)
        } else if (id == R.id.add_on_get_more) {
            // Category 2, the background texture list, opens a different add-ons tab than the
            // other categories.
            if (adapter.getCategory() == 2) {
                baseActivity?.openAddOnsTab(1200)
            } else {
                baseActivity?.openAddOnsTab(300)
            }
        } else if (id == R.id.add_texture) {
            // 114 is the request code handled in onActivityResult
            PhotoPathResolver.startImagePicker(activity, 114, false)
        } else if (id == R.id.back_button) {
            // Returns from a pack to the top-level list of the same category.
            showCategoryAddOns(newState.getTextureId(), adapter.getCategory())
        } else if (id == newState.getTextureId()) {
            // A second click on a selected custom, source or pack texture hides the panel for
            // curve editing instead of applying.
            if (isTexture(id)) {
                deleteCommonHistoryItem()
                setPanelHidden(true)
            } else {
                applyFill()
            }
        } else {
            changeCommonHistoryItem()
            val texture = TextureManager.getInstance().getTexture(id)
            // The selection is applied only inside the callback passed to launch. Until that
            // callback runs, newState and the engine keep the previous texture.
            Lib.getMiniatureProvider().launch(baseActivity, texture.id, id) {
                deleteCommonHistoryItem()
                newState.setTextureId(id)
                newState.setGradientId(-1)
                adapter.setSelectedPosition(id)

                data?.let {
                    it.setTextureId(id)
                    it.notifyChanged()
                }

                // The custom-texture menu is offered only from the top-level list (filter flags
                // 0), never from inside a pack.
                val hasCustomTextures = Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0 &&
                    adapter.getFilterFlags() == 0
                setupTextureBar(true, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()), hasCustomTextures)
                changeCommonHistoryItem()
            }
        }
    }

    /**
     * Browse category. The engine gets the texture only when it differs from the committed one,
     * which avoids a redundant redraw when the panel reopens on the current fill.
     */
    private fun showBrowse() {
        updateCategorySelection(R.id.menu_category_browse)
        val textureId = newState.getTextureId()
        data?.let { engine ->
            if (engine.isMultiColorMode()) {
                engine.setMultiColorMode(false)
            }

            if (textureId != -1 && oldState.getTextureId() != textureId) {
                engine.setTextureId(textureId)
                engine.setTextureAlpha(newState.getTextureAlpha())
                engine.notifyChanged()
            }
        }
        colorPickerComponent.setVisible(false)

        val packId = TextureManager.getInstance().findPackId(textureId)
        // An unlocked pack holding a custom, source or pack texture opens directly at that pack.
        // Anything else, including -1, falls back to the category 2 list.
        if (packId > 0 && isTexture(textureId) && Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)) {
            showPackTextures(packId, textureId)
            setupTextureBar(textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()))
        } else {
            showCategoryAddOns(textureId, 2)
            val hasCustomTextures = Lib.getMessenger().getInt("HAS_CUSTOM_TEXTURES") > 0
            setupTextureBar(textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()), hasCustomTextures)
        }
    }

    /**
     * Solid color category. The list is hidden and the picker is shown instead.
     */
    private fun showColorCategory() {
        updateCategorySelection(R.id.menu_category_color)
        recyclerView.visibility = View.GONE
        data?.let { engine ->
            if (engine.isMultiColorMode()) {
                engine.setMultiColorMode(false)
            }
        }
        // With no texture and no gradient, the picker opens on the current text color and alpha
        // can be edited. Otherwise it opens on 0 with focus cleared and no scroll bar, because the
        // fill is not a solid color yet.
        if (newState.getTextureId() == -1 && newState.getGradientId() == -1) {
            openColorPicker(newState.getColor())
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else {
            openColorPicker(0)
            colorPickerComponent.colorPickerLayout.setFocusedElement(-1)
            setupColorBar(false, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        }
    }

    /**
     * textureId here holds a gradient id. When it is -1, getPackForId decides the level to show,
     * and the scroll bar is left out.
     */
    private fun showGradientCategory() {
        updateCategorySelection(R.id.menu_category_gradient)
        val textureId = newState.getGradientId()
        data?.let { engine ->
            if (engine.isMultiColorMode()) {
                engine.setMultiColorMode(false)
            }

            if (textureId != -1) {
                engine.setGradientId(textureId)
                engine.setGradientAlpha(newState.getGradientAlpha())
            }
        }
        colorPickerComponent.setVisible(false)

        val packId = GradientManager.getInstance().getPackForId(textureId)
        showGradients(packId, textureId)
        setupTextureBar(textureId != -1, R.id.menu_fill_gradient, ColorUtils.alphaToPercent(newState.getGradientAlpha()))
    }

    /**
     * Switches the engine to multi-color mode before choosing the starting color, so that
     * setSelectedCharsColor works on a character selection.
     */
    private fun showMultiColorCategory() {
        deleteCommonHistoryItem()
        updateCategorySelection(R.id.menu_category_multi_color)
        recyclerView.visibility = View.GONE
        data?.setMultiColorMode(true)

        // The starting color is the first span's color when char colors exist, otherwise the solid
        // color. It is 0 when a texture or gradient is active. For example, spans {0: red, 3:
        // blue} start the picker on red.
        val color = if (newState.getTextureId() == -1 && newState.getGradientId() == -1) {
            val charColors = newState.getCharColors()
            if (charColors.isNullOrEmpty()) {
                newState.getColor()
            } else {
                charColors[charColors.keys.first()] ?: 0
            }
        } else {
            0
        }
        // A 0 start opens the picker with no focused swatch and a bar without alpha editing. A
        // nonzero color is also pushed to the selected characters at once.
        if (color != 0) {
            data?.setSelectedCharsColor(color)
            openColorPicker(color)
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else {
            openColorPicker(0)
            colorPickerComponent.colorPickerLayout.setFocusedElement(-1)
            setupColorBar(false, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        }

        showMultiColorHelp()
    }

    /**
     * Texture category: the counterpart of showBrowse. An unlocked pack opens directly only when
     * the id is not a custom, source or pack texture. Otherwise the category 12 list is shown.
     */
    private fun showTextureCategory() {
        updateCategorySelection(R.id.menu_category_texture)
        val textureId = newState.getTextureId()
        data?.let { engine ->
            if (engine.isMultiColorMode()) {
                engine.setMultiColorMode(false)
            }

            if (textureId != -1 && oldState.getTextureId() != textureId) {
                engine.setTextureId(textureId)
                engine.setTextureAlpha(newState.getTextureAlpha())
            }
        }
        colorPickerComponent.setVisible(false)
        val packId = TextureManager.getInstance().findPackId(textureId)
        if (packId > 0 && !isTexture(textureId) && Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(packId)) {
            showPackTextures(packId, textureId)
            setupTextureBar(textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()))
        } else {
            showCategoryAddOns(textureId, 12)
            setupTextureBar(textureId != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()))
        }
    }

    /**
     * Marks only the button whose id matches. An id that matches none clears all five.
     */
    private fun updateCategorySelection(menuItemId: Int) {
        categoryMultiColor.isSelected = menuItemId == R.id.menu_category_multi_color
        categoryColor.isSelected = menuItemId == R.id.menu_category_color
        categoryTexture.isSelected = menuItemId == R.id.menu_category_texture
        categoryBrowse.isSelected = menuItemId == R.id.menu_category_browse
        categoryGradient.isSelected = menuItemId == R.id.menu_category_gradient
    }

    /**
     * true enters curve editing: the engine edits the curve, the categories and list are hidden,
     * the bar gets only cross and apply, and the external toggleable is disabled. false reverses
     * each of these steps.
     */
    private fun setPanelHidden(hidden: Boolean) {
        data?.setEditingCurve(hidden)
        categoriesContainer.visibility = if (hidden) View.GONE else View.VISIBLE
        recyclerViewContainer.visibility = if (hidden) View.GONE else View.VISIBLE

        if (hidden) {
            setupEmptyBar()
        } else {
            setupTextureBar(newState.getTextureId() != -1, R.id.menu_fill_texture, ColorUtils.alphaToPercent(newState.getTextureAlpha()), true)
        }
        toggleable?.setEnabled(!hidden)
    }

    /**
     * Only the multi-color button is made visible here. The other buttons keep the visibility set
     * in the layout.
     */
    private fun bindCategories(view: View) {
        categoryMultiColor = view.findViewById(R.id.menu_category_multi_color)
        categoryMultiColor.setOnClickListener(this)
        categoryMultiColor.visibility = View.VISIBLE
        categoryColor = view.findViewById(R.id.menu_category_color)
        categoryColor.setOnClickListener(this)
        categoryBrowse = view.findViewById(R.id.menu_category_browse)
        categoryBrowse.setOnClickListener(this)
        categoryTexture = view.findViewById(R.id.menu_category_texture)
        categoryTexture.setOnClickListener(this)
        categoryGradient = view.findViewById(R.id.menu_category_gradient)
        categoryGradient.setOnClickListener(this)
    }

    /**
     * Points the picker layout at this fragment before changing its color, so the new selection
     * reaches onColorSelected.
     */
    private fun openColorPicker(color: Int) {
        val colorPaletteView = colorPickerComponent.colorPickerLayout
        colorPaletteView.setColorListener(this)
        colorPaletteView.setSelectedColor(color)
        colorPickerComponent.setVisible(true)
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
        deleteCommonHistoryItem()
    }

    /**
     * Swaps the panel for the full-screen picker. onPickerDismissed restores the containers and
     * the component after the picker closes.
     */
    private fun showColorPickerPanel() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        data?.setCircleMode(true)
        colorPickerComponent.setVisible(false)
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        setupEmptyBar()
        deleteCommonHistoryItem()
    }

    /**
     * Opens the palette editor on both colors and routes its hide event to onPaletteHidden.
     */
    override fun onEditGradient(oldColor: Int, color: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(oldColor, color)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    /**
     * The history change is recorded when the drag ends. onStartTrackingTouch removes the history
     * item when the drag begins.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        changeCommonHistoryItem()
    }

    /**
     * The bar's progress is shifted by 50 before conversion. For example, progress 20 becomes
     * percentToAlphaInt(70). The id of the scroll bar set by setupColorBar or setupTextureBar
     * decides whether the color, texture or gradient alpha changes.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val percent = scrollBar.progress
        val alpha = ColorUtils.percentToAlphaInt(percent + 50)
        data?.let { engine ->
            val id = scrollBar.id
            if (id == R.id.menu_fill_color) {
                // For color, the alpha is stored and also baked into the text color, and newState
                // keeps both values.
                engine.setColorAlpha(alpha)
                engine.setTextColor(ColorUtils.withAlpha(engine.getTextColor(), alpha))
                newState.setColor(engine.getTextColor())
                newState.setColorAlpha(alpha)
            } else if (id == R.id.menu_fill_texture) {
                engine.setTextureAlpha(alpha)
                newState.setTextureAlpha(alpha)
                engine.notifyChanged()
            } else if (id == R.id.menu_fill_gradient) {
                engine.setGradientAlpha(alpha)
                newState.setGradientAlpha(alpha)
                engine.notifyChanged()
            }
        }
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    /**
     * Single entry point for every color source. History is recorded around the change only when
     * no picker, palette or multi-color edit is open, so a live drag in those modes does not flood
     * the history.
     */
    override fun onColorSelected(color: Int) {
        data?.let { engine ->
            if (!colorPickerComponent.isPaletteVisible() && !colorPickerLayout?.isPickerActive!! && !engine.isMultiColorMode()) {
                changeCommonHistoryItem()
                deleteCommonHistoryItem()
            }

            // Multi-color mode colors only the selected characters and copies the resulting spans.
            // Otherwise the fill is reset and the color takes the engine's current alpha.
            if (engine.isMultiColorMode()) {
                engine.setSelectedCharsColor(color)
                newState.setCharColors(engine.colorSpans)
            } else {
                engine.resetFill()
                engine.setTextColor(ColorUtils.withAlpha(color, engine.getColorAlpha()))
                newState.setColor(engine.getTextColor())
            }
            // Any color choice drops the texture and the gradient, which makes the color category
            // treat the fill as solid.
            newState.setTextureId(-1)
            newState.setGradientId(-1)
            if (!colorPickerComponent.isPaletteVisible() && !colorPickerLayout?.isPickerActive!! && !engine.isMultiColorMode()) {
                setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(engine.getColorAlpha()))
                changeCommonHistoryItem()
            }
        }
    }

    /**
     * A cancelled palette keeps the current color. A confirmed one reapplies the picker layout's
     * selection through restoreColor.
     */
    override fun onPaletteHidden(isCancelled: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        if (!isCancelled) {
            restoreColor()
        }
    }

    fun openPaletteEditor() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    fun onApply() {
        applyFill()
    }

    /**
     * Rebinds every row, but only while a pack view (filter flags 1) is showing.
     */
    fun refreshAddOns() {
        addOnAdapter?.let {
            if (it.getFilterFlags() == 1) {
                it.notifyItemRangeChanged(0, it.itemCount)
            }
        }
    }

    /**
     * Request code 114 is the custom texture pick. The image path is resolved on the IO
     * dispatcher, then matched to a texture id on the main thread and shown through browse. Any
     * other result that carries extras may name a newly downloaded pack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null intent ends handling here for every request code.
        data ?: return
        if (resultCode == Activity.RESULT_OK && requestCode == 114) {
            val uri = data.data
            if (uri != null) {
                progressDialogFragment.showInActivity(requireActivity())
                scope.launch(Dispatchers.Main.immediate) {
                    val photoPath = withContext(Dispatchers.IO) {
                        TextureManager.getPhotoPath(requireContext(), uri)
                    }
                    val textureId = TextureManager.getInstance().findIdByPath(photoPath)
                    TextureManager.markLastUsed(textureId)
                    newState.setTextureId(textureId)
                    showBrowse()
                    progressDialogFragment.dismiss()
                }
            }
        } else {
            val extras = data.extras
            if (extras != null) {
                val packId = extras.getInt("LAST_DOWNLOADED_PACK_ID", 0)
                val dataCache = Lib.getDataCache<BasePackage<*>, Any>()
                // A downloaded pack opens only if it is unlocked and the data cache reports item
                // kind 5 or 7 for it. Otherwise the install buttons are refreshed.
                if (packId > 0 && dataCache.isUnlocked(packId) &&
                    (dataCache.isItemAvailable(packId, 5) || dataCache.isItemAvailable(packId, 7))) {
                    showPackTextures(packId, newState.getTextureId())
                } else {
                    addOnAdapter?.refreshInstallItems(true)
                }
            }
        }
    }

    /**
     * Keeps the host activity as Toggleable when it implements the interface. setPanelHidden uses
     * it to turn the host's controls off while the curve is edited.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Toggleable) {
            toggleable = context
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Returns true only when the panel has nothing left to close and editing ends. Every earlier
     * branch closes one layer and returns false.
     */
    override fun onBackPressed(): Boolean {
        if (multiColorHelpEnabled) {
            multiColorIntro?.let {
                it.takeIf { it.visibility == View.VISIBLE }
                    ?.dismiss()
            }
        } else if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else if (colorPickerComponent.isPaletteVisible()) {
            colorPickerComponent.closePalette()
            setupColorBar(true, R.id.menu_fill_color, ColorUtils.alphaToPercent(newState.getFontAlpha()))
        } else if (data?.isCurveMode()!!) {
            setPanelHidden(false)
            data?.let { engine ->
                engine.setShaderScale(oldState.getShaderScale())
                engine.setPanXRatio(oldState.getShaderXOffset() * engine.getBounds2().width() / engine.getImageWidth())
                engine.setPanYRatio(oldState.getShaderYOffset() * engine.getBounds2().height() / engine.getImageHeight())
            }
        } else {
            // Inside a pack or gradient pack, back first climbs one level up.
            if (addOnAdapter?.getFilterFlags() == 1) {
                showCategoryAddOns(newState.getTextureId(), addOnAdapter!!.getCategory())
            } else if (gradientAdapter?.isBackButtonShown() == true) {
                showGradients(0, newState.getGradientId())
            } else {
                colorPickerComponent.setVisible(false)

                // On exit, the multi-color spans are replaced by the committed char colors from
                // oldState, which discards uncommitted per-character edits.
                data?.apply {
                    setEditing(false)
                    if (isMultiColorMode()) {
                        setMultiColorMode(false)
                        setColorMap(oldState.getCharColors())
                    } else {
                        notifyChanged()
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.menu_category_multi_color -> showMultiColorCategory()
            R.id.menu_category_color -> showColorCategory()
            R.id.menu_category_texture -> showTextureCategory()
            R.id.menu_category_browse -> showBrowse()
            R.id.menu_category_gradient -> showGradientCategory()
            R.id.bottom_bar_color_picker -> showColorPickerPanel()
            R.id.bottom_bar_apply_button -> applyFill()
            R.id.bottom_bar_cross_button -> activity?.onBackPressed()
            R.id.bottom_bar_add_button -> openPaletteEditor()
            // Opens the texture menu on the current texture. In the callback, a custom texture id
            // is replaced by the first custom id before browse is reshown.
            R.id.bottom_bar_menu -> {
                val textureId = newState.getTextureId()
                TextureManager.showTextureMenu(context, v, textureId) {
                    if (TextureManager.isCustomTexture(textureId)) {
                        newState.setTextureId(TextureManager.getCustomIds()[0])
                    }
                    showBrowse()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fill_options_fragment, container, false)
    }

    /**
     * Unregisters from EventBus, detaches the adapter and drops the toggleable reference, so that
     * no event or callback reaches the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        addOnAdapter?.clearListener()
        recyclerView.adapter = null
        toggleable = null
    }

    /**
     * Handled on the main thread. Only events for add-ons shown in the top-level list (filter
     * flags 0) are processed, and the adapter index must be found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: PackEvent) {
        addOnAdapter?.let {
            if (it.getFilterFlags() == 0) {
                val index = it.indexOfAddOn(event.getFirst())
                if (index > -1) {
                    // For type 3 the progress cache is cleared and the install items are
                    // refreshed. If a dialog started this download, it is dismissed and the pack
                    // opens.
                    if (event.getType() == 3) {
                        CustomAddOnElementView.removeProgressCache(event.getFirst())
                        it.refreshInstallItems(true)
                        if (awaitingDownload) {
                            pendingDownloadDialog?.dismiss()
                            pendingDownloadDialog = null
                            awaitingDownload = false
                            showPackTextures(event.getFirst(), newState.getTextureId())
                        }
                    }
                    // Types 2 and 3 are passed to the adapter as intermediate. Any other type is
                    // passed as not intermediate.
                    val isIntermediate = event.getType() == 2 ||
                        event.getType() == 3
                    it.notifyDownloadState(event.getFirst(), index, event.getSecond(), isIntermediate)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        addOnAdapter?.refreshInstallItems(true)
    }

    /**
     * Both cookies go into the bundle, so a recreated fragment resumes the uncommitted edits
     * rather than the component's cookie.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onAttach has already registered, so registering again is done only when onDestroyView
        // unregistered and the fragment was not attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // A restored instance sets flag before initComponent runs, so the cookies read back
        // from the bundle are not overwritten by the component's current cookie.
        savedInstanceState?.let {
            flag = true
            oldState.copyFrom(it.getParcelable("OLD_STATE_KEY") as TextCookie?)
            newState.copyFrom(it.getParcelable("NEW_STATE_KEY") as TextCookie?)
        }

        bindCategories(view)

        // Aligns the text panel at once if the view is already laid out. Otherwise it waits for
        // the first layout pass and then removes its listener, so the alignment runs only once.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            alignTextPanelToImage(this)
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    alignTextPanelToImage(this@TextFillOptionsFragment)
                }
            })
        }

        // Found in the activity rather than in this fragment's view. It stays null if the activity
        // has no color picker layout.
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)

        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        // restoreState and initCategory need the grid and the containers bound, so they run last.
        RecyclerViewHelper.setupGrid(recyclerView, columnCount)
        restoreState()
        initCategory()
    }

    /**
     * The history item is removed before the base class starts tracking. onStopTrackingTouch adds
     * the change back when the drag ends.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        deleteCommonHistoryItem()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * A long press goes through the same click routing as a normal press. It always returns false.
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        if (adapter is AddOnAdapter) {
            onAddOnItemClick(adapter, view, id.toInt())
        } else if (adapter is GradientAdapter) {
            onGradientItemClick(adapter, id.toInt())
        }
        return false
    }

    /**
     * The containers and the component come back whatever the outcome. When applied, the picker
     * color is added to the palette and committed, except in multi-color mode. A cancelled pick
     * restores the previous color.
     */
    override fun onPickerDismissed(applied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerComponent.setVisible(true)
        data?.setCircleMode(false)
        updateRecyclerSize()
        if (applied) {
            // On apply, the color from the picker layout is moved into the palette and committed,
            // except in multi-color mode, where the open change continues.
            colorPickerComponent.addColor(colorPickerLayout!!.getColor())
            colorPickerComponent.refresh()
            data?.let {
                if (!it.isMultiColorMode()) {
                    changeCommonHistoryItem()
                }
            }
        } else {
            restoreColor()
        }
    }

    /**
     * The cookies are copied from the selected component only when no saved state was restored.
     * data is set either way, even to null when the selected component is not a
     * TextEditorComponent.
     */
    override fun restoreState() {
        val engine = editorHost?.getSelectedComponent() as? TextEditorComponent
        engine?.let {
            if (!flag) {
                val cookie = it.getCookie()
                oldState.copyFrom(cookie)
                newState.copyFrom(cookie)
                flag = false
            }
        }
        data = engine
    }

    /**
     * A pack that is unlocked and available is opened directly after its ids are refreshed.
     * Otherwise the purchase dialog is shown, and its listener sets awaitingDownload and
     * pendingDownloadDialog for onDownloadEvent.
     */
    private fun installAddOn(addOn: CustomAddOnElementView) {
        val dataCache = Lib.getDataCache<BasePackage<*>, Any>()
        val packId = addOn.pack.packId
        if (dataCache.isUnlocked(packId) && dataCache.isPackAvailable(packId)) {
            dataCache.onIdsChanged(packId)
            showPackTextures(packId, newState.getTextureId())
        } else {
            purchaseManager.showPackDialog(addOn, 0, true, false, true, object : BasePackManager.AddListener {
                override fun onDialogClosed(dialog: BaseDialogFragment) {
                    awaitingDownload = false
                    pendingDownloadDialog = null
                }

                override fun onDownloadStarted(dialog: BaseDialogFragment) {
                    awaitingDownload = true
                    pendingDownloadDialog = dialog
                }

                override fun onCheckBoxChanged(checked: Boolean) { }
            })
        }
    }

    /**
     * Sizes the list to cellCount cells along the screen's long axis. For example, a cellSize of
     * 120 and a cellCount of 2 give a width of 240 in landscape or a height of 240 in portrait.
     */
    private fun updateRecyclerSize() {
        recyclerViewContainer.layoutParams.run {
            if (Lib.isLandscapeScreen()) {
                width = cellSize * cellCount
            } else {
                height = cellSize * cellCount
            }
        }
    }

    companion object {
        fun newInstance() = TextFillOptionsFragment()
    }
}
