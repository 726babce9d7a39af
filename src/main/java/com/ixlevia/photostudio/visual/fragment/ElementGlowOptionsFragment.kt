/*
 * Lets the user edit the glow of the selected StickerView (its color, alpha and size) from a color
 * tab and a size tab. restoreState copies the sticker's cookies into two sets: glowCookies holds
 * the working values written by every control, and backupCookies holds the values that the final
 * back press restores. applyInitialGlow then fills any unset value with a default. The bottom bar
 * is rebuilt on each mode change, and sticker changes are bracketed by beginEdit/endEdit pairs.
 * Back, cross and apply close one layer at a time: the palette, then the activity's color picker,
 * then the color panel, then the fragment.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorPickerCallback
import callbacks.ColorViewEventListener
import callbacks.OptionsCallback
import callbacks.VisibilityListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.ColorPickerLayout2
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib
import app.render.StickerView

/**
 * Registers itself as the listener for the palette, the color panel and the activity's picker, so
 * every color source ends in either onColorSelected or applyColor.
 */
class ElementGlowOptionsFragment :
    BaseOptionsFragment<StickerView>(),
    ColorActionListener,
    ColorViewEventListener,
    ColorListener,
    OptionsCallback,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    /**
     * Looked up in the activity rather than in this fragment's view. It is null if the activity
     * has no such view, and isPickerActive then reads false.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    /**
     * Set in onAttach only when the hosting context implements the interface, and null otherwise;
     * the same holds for colorPickerCallback.
     */
    private var visibilityListener: VisibilityListener? = null
    private var colorPickerCallback: ColorPickerCallback? = null

    /**
     * Resized between the collapsed size (updateMenuLayout) and the expanded size (updateMenuSize)
     * depending on whether the color panel is shown.
     */
    private lateinit var glowContainer: View

    /**
     * Its selected state tells applyGlow whether apply should return to the size tab or commit and
     * leave.
     */
    private lateinit var glowColorView: View

    private lateinit var glowSizeView: View

    /**
     * Built on first access by casting the fragment's root view, so it must not be touched before
     * onCreateView has returned a view or after the view is gone.
     */
    private val colorPickerComponent by lazy {
        ColorPickerComponent(activity, createPanelLayoutParams(), this, view as ViewGroup, false).apply {
            setColorViewEventListener(this@ElementGlowOptionsFragment)
        }
    }

    /**
     * Values that the final back press puts back on the sticker; they are overwritten only when
     * the glow is applied, reset or re-copied from the sticker.
     */
    private val backupCookies = SvgCookies(0)
    /**
     * Working glow values, updated by each slider move and each selected color.
     */
    private val glowCookies = SvgCookies(0)

    /**
     * The listener is attached before the palette opens so palette events reach this fragment, and
     * onPaletteHidden detaches it.
     */
    override fun onEditGradient(paletteIndex: Int, selectedColor: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(paletteIndex, selectedColor)
    }

    override fun onColorPicked(color: Int) = onColorSelected(color)

    /**
     * Storing the color in glowCookies makes it the value that a back press from the palette falls
     * back to.
     */
    override fun onColorSelected(color: Int) {
        glowCookies.glowColor = color
        applyColor(color)
    }

    override fun onSelectedColorClicked() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    /**
     * The listener is cleared however the palette went away.
     */
    override fun onPaletteHidden(isHidden: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        if (!isHidden) {
            onPaletteClosed()
        }
    }

    /**
     * Previews a color without storing it in glowCookies, so closing the palette with back
     * restores the last selected color.
     */
    override fun onColorChanged(color: Int) = applyColor(color)

    private fun applyColor(color: Int) {
        // Outside the palette and the color picker every change gets its own history entry
        if (!colorPickerComponent.isPaletteVisible && colorPickerLayout?.isPickerActive() != true) {
            // endEdit first closes any edit still open, such as the one showColorPicker began, so
            // the following beginEdit starts a fresh entry.
            endEdit()
            beginEdit()
        }
        data?.setGlowColor(color)
        // While the palette or picker is open, no edit is opened or closed here; the change joins
        // the edit already in progress.
        if (!colorPickerComponent.isPaletteVisible && colorPickerLayout?.isPickerActive() != true) {
            endEdit()
        }
    }

    /**
     * Returns the container to its collapsed size and hides the color panel.
     */
    private fun finishGlowMenu() {
        updateMenuLayout()
        colorPickerComponent.isVisible = false
    }

    /**
     * Both copies receive the sticker's id as well as its values. If nothing is selected, or the
     * selection is not a StickerView, data becomes null and the cookies keep their earlier values.
     */
    override fun restoreState() {
        val selected = editorHost?.getSelectedComponent() as? StickerView
        selected?.let { sticker ->
            sticker.copyCookies().let {
                backupCookies.id = it.id
                glowCookies.id = it.id
                backupCookies.copyAll(it)
                glowCookies.copyAll(it)
            }
        }
        data = selected
    }

    /**
     * Collapsed size: in landscape the width comes from a dimension resource, and in portrait the
     * height is one cell.
     */
    private fun updateMenuLayout() {
        val params = glowContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            params.width = resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape)
        } else {
            params.height = cellSize
        }
    }

    /**
     * Acts only once the view has a finished layout, so the alignment uses final sizes.
     */
    private fun adjustAfterLayout(view: View?) {
        if (view == null) {
            return
        }

        // With the color panel or palette showing, the panel is aligned to the image; otherwise
        // the drag offset is zeroed on the axis along which the menu grows.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            if (colorPickerComponent.isVisible || colorPickerComponent.isPaletteVisible) {
                alignPanelToImage(this)
            } else {
                if (Lib.isLandscapeScreen()) {
                    data?.setDragOffsetX(0)
                } else {
                    data?.setDragOffsetY(0)
                }
            }
        } else {
            // Not laid out yet, so the same decision is deferred to the next layout pass.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the listener fires once only.
                    v.removeOnLayoutChangeListener(this)
                    if (colorPickerComponent.isVisible || colorPickerComponent.isPaletteVisible) {
                        alignPanelToImage(this@ElementGlowOptionsFragment)
                    } else {
                        if (Lib.isLandscapeScreen()) {
                            data?.setDragOffsetX(0)
                        } else {
                            data?.setDragOffsetY(0)
                        }
                    }
                }
            })
        }
    }

    /**
     * Expanded size for the color panel, for example cellSize 100 and columnCount 3 give 300 px,
     * across in landscape and down in portrait.
     */
    private fun updateMenuSize() {
        val params = glowContainer.layoutParams
        if (Lib.isLandscapeScreen()) {
            params.width = cellSize * columnCount
        } else {
            params.height = cellSize * columnCount
        }
    }

    /**
     * mode is one of the ids that onScrollBarChanged matches on scrollBar.id. reattach adds the
     * color picker and add buttons, which only the color tab uses.
     */
    private fun setupMenu(
        mode: Int,
        selectedPosition: Float,
        reattach: Boolean
    ) {
        bottomBar.removeAllViews()
        if (reattach) {
            bottomBar.addColorPickerButton()
            bottomBar.addAddButton()
        }
        bottomBar.addCrossButton()
        bottomBar.addScrollBarContainer(25, mode, selectedPosition)
        bottomBar.addApplyButton()
    }

    private fun setupMenuValue(
        mode: Int,
        value: Int,
        reattach: Boolean
    ) = setupMenu(mode, value.toFloat(), reattach)

    /**
     * Used while the activity's picker is open, so the bar holds no slider.
     */
    private fun resetMenu() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * The slider starts at the glow alpha converted to a percent.
     */
    private fun showColorMenu() {
        val transparency = ColorUtils.alphaToPercent(glowCookies.glowAlpha)
        setupMenuValue(R.id.glow_menu_color, transparency, true)
    }

    /**
     * When not confirming, the color panel's selected color is applied again through
     * onColorSelected; in every case the glow menu, which openColorPicker hid, is shown again.
     */
    private fun showGlowPanel(confirm: Boolean) {
        if (!confirm) {
            onColorSelected(colorPickerComponent.colorPickerLayout.selectedColor)
        }
        glowContainer.visibility = View.VISIBLE
        colorPickerComponent.isVisible = true
        colorPickerLayout?.dismissPicker(confirm)
        showColorMenu()
    }

    /**
     * Fills unset values with defaults: a color of 0 becomes the first old palette entry, an alpha
     * of 0 or less becomes 127, and a size of 0 or less becomes 0.5. After resetGlow (color 0,
     * alpha 0, size -1) all three defaults apply.
     */
    private fun applyInitialGlow() {
        (data as StickerView?)?.let { stickerView ->
            if (glowCookies.glowColor != 0) {
                stickerView.setGlowColor(glowCookies.glowColor)
            } else {
                stickerView.setGlowColor(ColorPickerLayout2.oldPaletteArgb[0])
                glowCookies.glowColor = ColorPickerLayout2.oldPaletteArgb[0]
            }

            if (glowCookies.glowAlpha > 0) {
                stickerView.setGlowAlpha(glowCookies.glowAlpha)
            } else {
                stickerView.setGlowAlpha(127)
                glowCookies.glowAlpha = 127
            }

            if (glowCookies.glowSize > 0) {
                stickerView.setGlowSize(glowCookies.glowSize)
            } else {
                stickerView.setGlowSize(0.5f)
                glowCookies.glowSize = 0.5f
            }
            showSizeTab()
        }
    }

    /**
     * Applies with the default, which leaves the activity when the size tab is active.
     */
    fun onApply() = applyGlow()

    private fun isPickerActive() = colorPickerLayout?.isPickerActive() ?: false

    /**
     * The sticker's current color and alpha are copied into both cookie sets. The size reaches
     * backupCookies only when the whole glow is applied.
     */
    private fun applyGlow(isCloseActivity: Boolean = true) {
        (data as? StickerView)?.let { stickerView ->
            glowCookies.glowColor = stickerView.glowColor
            glowCookies.glowAlpha = stickerView.glowAlpha

            backupCookies.glowColor = stickerView.glowColor
            backupCookies.glowAlpha = stickerView.glowAlpha
            stickerView.resetDragOffset()
        }
        // On the color tab, apply only closes the color panel and returns to the size tab.
        if (glowColorView.isSelected) {
            colorPickerComponent.isVisible = false
            updateMenuLayout()
            showSizeTab()
        } else {
            backupCookies.glowSize = glowCookies.glowSize
            finishGlowMenu()
            endEdit()
            if (isCloseActivity) {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * With the picker open, cross cancels only the picker; otherwise it removes the glow entirely
     * and leaves.
     */
    private fun cancelGlow() {
        if (isPickerActive()) {
            data?.setHighlighted(false)
            showGlowPanel(false)
            showColorMenu()
        } else {
            resetGlow()
            activity?.onBackPressed()
        }
    }

    /**
     * An alpha of 0 or less is replaced by 127 so the slider never starts at zero. showColorPicker
     * opens an edit here.
     */
    private fun showColorTab() {
        updateMenuSize()
        glowColorView.isSelected = true
        glowSizeView.isSelected = false
        val alpha = if (glowCookies.glowAlpha <= 0) {
            glowCookies.glowAlpha = 127
            127
        } else {
            glowCookies.glowAlpha
        }
        showColorPicker(glowCookies.glowColor)
        setupMenu(R.id.glow_menu_color, ColorUtils.alphaToPercentFloat(alpha), true)
        adjustAfterLayout(view)
    }

    /**
     * The size maps to percent, so 0.5 gives 50. The slider writes back (progress + 50) / 100, so
     * a progress of 25 gives 0.75.
     */
    private fun showSizeTab() {
        glowColorView.isSelected = false
        glowSizeView.isSelected = true
        val textSize = (glowCookies.glowSize * 100).toInt()
        setupMenuValue(R.id.glow_menu_size, textSize, false)
    }

    /**
     * Unlike restoreState, this leaves the cookie ids unchanged.
     */
    private fun copyFromSticker() {
        (data as? StickerView)?.let { sticker ->
            sticker.copyCookies().let {
                backupCookies.copyAll(it)
                glowCookies.copyAll(it)
            }
        }
    }

    /**
     * Size -1, alpha 0 and color 0 mark "no glow". The sticker is updated, inside one edit, only
     * if size or alpha was set; color alone does not trigger the update.
     */
    private fun resetGlow() {
        val isUpdateNeeded = glowCookies.glowSize != -1f || glowCookies.glowAlpha != 0
        glowCookies.glowSize = -1f
        glowCookies.glowAlpha = 0
        glowCookies.glowColor = 0
        backupCookies.glowSize = -1f
        backupCookies.glowAlpha = 0
        backupCookies.glowColor = 0
        if (isUpdateNeeded) {
            beginEdit()
            data?.applyCookiesAndRefresh(glowCookies, true)
            endEdit()
        }
        finishGlowMenu()
    }

    /**
     * The edit begun here stays open until a later endEdit, such as the one applyColor runs before
     * its first change.
     */
    private fun showColorPicker(selectedColor: Int) {
        beginEdit()
        val colorPalette = colorPickerComponent.colorPickerLayout
        colorPalette.setColorListener(this)
        colorPalette.setSelectedColor(selectedColor)
        colorPickerComponent.isVisible = true
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    private fun openColorPicker() {
        // The glow menu and palette are hidden while the picker is open. The change begun here is
        // committed in onPickerDismissed.
        glowContainer.visibility = View.GONE
        // Highlighting is turned off again in onPickerDismissed, showGlowPanel's callers and
        // cancelGlow.
        data?.setHighlighted(true)
        colorPickerComponent.isVisible = false
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        resetMenu()
        beginEdit()
    }

    /**
     * Apply resolves the innermost open layer first: the palette, then the picker, then the glow
     * itself.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> {
                if (colorPickerComponent.isPaletteVisible) {
                    colorPickerComponent.applyPaletteColor()
                    colorPickerComponent.refresh()
                    showColorMenu()
                } else {
                    if (isPickerActive()) {
                        showGlowPanel(true)
                    } else {
                        applyGlow()
                    }
                }
            }

            R.id.bottom_bar_add_button -> onSelectedColorClicked()

            R.id.bottom_bar_cross_button -> cancelGlow()

            R.id.glow_menu_color -> showColorTab()

            R.id.glow_menu_size -> showSizeTab()

            R.id.bottom_bar_color_picker -> openColorPicker()
        }
    }

    /**
     * Returns false when an inner layer was closed and true only after the backup values have been
     * restored.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.closePalette()
            showColorMenu()
            // Previews from onColorChanged are discarded by restoring the last selected color.
            data?.setGlowColor(glowCookies.glowColor)
            return false
        }

        if (isPickerActive()) {
            showGlowPanel(false)
            return false
        }

        // Back from the color panel returns to the size tab without restoring anything.
        if (colorPickerComponent.isVisible) {
            data?.resetDragOffset()
            colorPickerComponent.isVisible = false
            updateMenuLayout()
            showSizeTab()
            return false
        }

        (data as? StickerView)?.let { stickerView ->
            stickerView.setGlowColor(backupCookies.glowColor)
            stickerView.setGlowAlpha(backupCookies.glowAlpha)
            stickerView.setGlowSize(backupCookies.glowSize)
        }
        finishGlowMenu()
        return true
    }

    /**
     * Refreshes both cookie sets from the sticker's current state.
     */
    override fun saveCookies() {
        copyFromSticker()
    }

    /**
     * Closes the edit opened in onStartTrackingTouch, so a whole drag forms one edit.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        endEdit()
    }

    /**
     * Writes each slider value into glowCookies and onto the sticker. For border size, the integer
     * division makes progress 0 give 50 / 5 = 10 and progress 7 give 57 / 5 = 11.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        (data as? StickerView)?.let { stickerView ->
            when (scrollBar.id) {
                R.id.sticker_alpha -> {
                    glowCookies.alpha = ColorUtils.percentToAlpha(scrollBar.progressFloat + 50)
                    stickerView.setAlpha(glowCookies.alpha)
                    // Alpha is copied into backupCookies as well, so it is kept like an applied
                    // value.
                    backupCookies.alpha = glowCookies.alpha
                }

                R.id.sticker_boder_size -> {
                    val borderSize = (scrollBar.progress + 50) / 5
                    glowCookies.borderSize = borderSize
                    stickerView.setBorder(glowCookies.borderColor, borderSize)
                }

                R.id.glow_menu_color -> {
                    glowCookies.glowAlpha = ColorUtils.percentToAlpha(scrollBar.progressFloat + 50)
                    stickerView.setGlowAlpha(glowCookies.glowAlpha)
                }

                R.id.glow_menu_size -> {
                    glowCookies.glowSize = (scrollBar.progress + 50) / 100f
                    stickerView.setGlowSize(glowCookies.glowSize)
                }
            }
        }
    }

    /**
     * The edit is opened before the base class handles the touch.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginEdit()
        super.onStartTrackingTouch(scrollBar)
    }

    private fun onPaletteClosed() {}

    /**
     * The color panel is shown again and highlighting cleared whichever way the picker closed.
     * When applied, the picked color is added to the panel and the edit begun in openColorPicker
     * is closed.
     */
    override fun onPickerDismissed(applied: Boolean) {
        colorPickerComponent.isVisible = true
        data?.setHighlighted(false)
        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
            endEdit()
        } else {
            onPaletteClosed()
        }
    }

    /**
     * Each interface is kept only if the context implements it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VisibilityListener) {
            visibilityListener = context
        }
        if (context is ColorPickerCallback) {
            colorPickerCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.element_glow_options_fragment, container, false)
    }

    /**
     * restoreState runs first, so data and the cookies are set before applyInitialGlow. The tab
     * views are found before it too, because showSizeTab changes their selection. endEdit runs
     * only on first creation, not when the fragment is recreated from saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState()
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        glowContainer = view.findViewById(R.id.glow_menu)
        glowColorView = view.findViewById<View>(R.id.glow_menu_color).apply {
            setOnClickListener(this@ElementGlowOptionsFragment)
        }
        glowSizeView = view.findViewById<View>(R.id.glow_menu_size).apply {
            setOnClickListener(this@ElementGlowOptionsFragment)
        }
        applyInitialGlow()
        if (savedInstanceState == null) {
            endEdit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Takes no arguments; the sticker comes from the editor host's selection in restoreState.
         */
        fun newInstance() = ElementGlowOptionsFragment()
    }
}
