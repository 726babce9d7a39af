/*
 * Drives an options panel that edits the bubble background of the selected text component: fill
 * color and opacity, border color and width, glow color, opacity and size, and horizontal and
 * vertical flips. Two TextCookie copies hold the state: newCookie tracks the live preview sent to
 * the editor in data, while oldCookie keeps the last applied values so back can restore them. The
 * mode field picks which submenu the bottom bar, apply, cancel, back, color and scroll bar
 * callbacks act on. Each submenu's apply copies only its own fields from newCookie into oldCookie.
 * Colors come either from the palette panel in colorPickerComponent or from the activity-level
 * colorPickerLayout.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.ColorPickerLayout2
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener

/**
 * The fragment registers itself as the listener for clicks, scroll bars, palette events and picker
 * dismissal, so all of these callbacks end up in the mode-based handlers below.
 */
class TextBackgroundBubbleOptionsFragment :
    BaseOptionsFragment<TextEditorComponent>(),
    ColorActionListener,
    ColorViewEventListener,
    ColorListener,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    /**
     * Holds the bubble submenu buttons; hidden while a color, border or glow submenu is open.
     */
    private lateinit var bubbleContainer: View
    /**
     * Holds the glow color and size tabs; visible only while the glow submenu shows its tabs.
     */
    private lateinit var glowContainer: View

    private lateinit var glowColorView: View
    private lateinit var glowSizeView: View

    private var colorPickerLayout: ColorPickerLayout? = null

    // 6 - bubble menu, 7 - bubble color, 8 - bubble border, 9 - bubble glow
    private var mode = 6
    /**
     * Baseline taken from the editor's cookie on entry or from saved state; apply steps write into
     * it, and back reads from it to undo the preview.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy that follows what the editor currently shows; border and glow submenus seed it
     * with defaults when their values are unset.
     */
    private val newCookie = TextCookie()

    /**
     * Built on first use from the fragment's root view, so it must not be touched before
     * onCreateView has returned a view.
     */
    private val colorPickerComponent by lazy {
        ColorPickerComponent(activity, createPanelLayoutParams(), this, view as ViewGroup, false).apply {
            setBackgroundColor(SystemUtils.resolveThemeAttribute(this@TextBackgroundBubbleOptionsFragment.context, R.attr.colorPrimaryLite))
            setColorViewEventListener(this@TextBackgroundBubbleOptionsFragment)
        }
    }

    // region menu
    private fun showBubbleOptions() {
        showBubbleMenu()
    }

    private fun showBubbleMenu() {
        setGuidelinePosition(resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape))
        mode = 6
        bubbleContainer.visibility = View.VISIBLE
        colorPickerComponent.isVisible = false
        showMainMenu()
    }

    /**
     * Same as showBubbleMenu but also hides the glow tabs, which the glow submenu leaves visible.
     */
    private fun resetToBubbleMenu() {
        mode = 6
        bubbleContainer.visibility = View.VISIBLE
        glowContainer.visibility = View.GONE
        colorPickerComponent.isVisible = false
        setGuidelinePosition(resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape))
        showMainMenu()
    }

    /**
     * Aligns the text panel to the image now if layout is finished, otherwise defers it to the
     * next layout pass.
     */
    private fun refreshAfterLayout() {
        val view = view ?: return

        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            alignTextPanelToImage(this)
        } else {
            val listener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first so the alignment runs once and not on
                    // every later layout change.
                    view.removeOnLayoutChangeListener(this)
                    alignTextPanelToImage(this@TextBackgroundBubbleOptionsFragment)
                }
            }

            view.addOnLayoutChangeListener(listener)
        }
    }

    /**
     * With recreate false the color picker and add buttons are left out, which the glow size tab
     * uses because it needs no color source. The apply button is always added last.
     */
    private fun rebuildMenu(recreate: Boolean = true) {
        bottomBar.removeAllViews()

        if (recreate) {
            bottomBar.addColorPickerButton()
            bottomBar.addAddButton()
        }

        when (mode) {
            7 -> {
                // The fill color submenu gets no cross button, so cancel here is reached only from
                // the picker's menu.
                bottomBar.addScrollBar(50, R.id.menu_bubble_color, ColorUtils.alphaToPercent(newCookie.bubbleColorAlpha))
            }

            8 -> {
                bottomBar.addCrossButton()
                // Border width is scaled by 5 for the bar: a width of 10 gives 50.
                bottomBar.addScrollBar(50, R.id.menu_bubble_border, newCookie.bubbleBorderSize.times(5).toInt())
            }

            9 -> {
                bottomBar.addCrossButton()

               // The selected glow tab decides which scroll bar appears; its id also tells
               // onScrollBarChanged which value to write.
               if (glowSizeView.isSelected) {
                   // Glow size is scaled by 100: the default 0.5 gives 50.
                   val sizeValue = (newCookie.bubbleGlowSize * 100).toInt()
                   bottomBar.addScrollBar(50, R.id.glow_menu_size, sizeValue)
                } else {
                   val colorValue = ColorUtils.alphaToPercent(newCookie.bubbleGlowAlpha)
                   bottomBar.addScrollBar(50, R.id.glow_menu_color, colorValue)
                }
            }

            else -> { }
        }

        bottomBar.addApplyButton()
    }

    /**
     * Main menu of mode 6: cross, flip buttons and apply, with no scroll bar.
     */
    private fun showMainMenu() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addFlipButtons()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * While the picker is active the cross and apply buttons reach the picker branch of
     * cancelChanges and applyChanges.
     */
    private fun showColorPickerMenu() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }
    // endregion


    // region apply options, cancel options
    private fun applyChanges() {
        // Order matters: an active picker is dismissed with its color kept, then a visible palette
        // commits its color, and only when neither is showing does the current mode's submenu
        // apply.
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(true)
            rebuildMenu()
        } else if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.applyPaletteColor()
            colorPickerComponent.refresh()
            rebuildMenu()
        } else when (mode) {
            6 -> {
                // Flips are copied into oldCookie before activity back, so if the flip revert in
                // onBackPressed runs afterwards it reapplies these same values.
                oldCookie.setBubbleFlipHorizontal(newCookie.isBubbleFlipHorizontal)
                oldCookie.setBubbleFlipVertical(newCookie.isBubbleFlipVertical)
                activity?.onBackPressed()
            }

            7 -> {
                data?.resetState()
                oldCookie.setBubbleColor(newCookie.bubbleColor)
                oldCookie.setBubbleColorAlpha(newCookie.bubbleColorAlpha)
                showBubbleMenu()
            }

            8 -> {
                data?.resetState()
                oldCookie.setBubbleBorderColor(newCookie.bubbleBorderColor)
                oldCookie.setBubbleBorderSize(newCookie.bubbleBorderSize)
                showBubbleOptions()
            }

            9 -> {
                // The size tab commits only the glow size; the color tab commits both glow color
                // and glow opacity.
                if (glowSizeView.isSelected) {
                    oldCookie.setBubbleGlowSize(newCookie.bubbleGlowSize)
                } else {
                    data?.resetState()
                    oldCookie.setBubbleGlowColor(newCookie.bubbleGlowColor)
                    oldCookie.setBubbleGlowAlpha(newCookie.bubbleGlowAlpha)
                }
                resetToBubbleMenu()
            }

            else -> activity?.onBackPressed()
        }
    }

    /**
     * Cross in the border and glow submenus removes that effect outright through
     * resetBorderAndColor or resetGlow rather than reverting to oldCookie.
     */
    private fun cancelChanges() {
        // закрываем предпросмотр выбора цвета
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            rebuildMenu()
        } else when (mode) {
            6 -> activity?.onBackPressed()
            7 -> showBubbleMenu()
            8 -> resetBorderAndColor()
            9 -> resetGlow()
            else -> activity?.onBackPressed()
        }
    }
    // endregion

    private fun commitColorSelection() {
        // Takes the palette's current selection and writes it into newCookie and the editor for
        // modes 7 to 9; other modes only refresh the palette.
        val selectedColor = colorPickerComponent.colorPickerLayout.selectedColor

        colorPickerComponent.colorPickerLayout.selectedColor = selectedColor
        colorPickerComponent.refresh()
        val editor = data ?: return

        when (mode) {
            7 -> {
                newCookie.setBubbleColor(selectedColor)
                editor.setBubbleColor(selectedColor)
            }
            8 -> {
                newCookie.setBubbleBorderColor(selectedColor)
                editor.setBubbleBorderColor(selectedColor)
            }
            9 -> {
                newCookie.setBubbleGlowColor(selectedColor)
                editor.setBubbleGlowColor(selectedColor)
            }
            else -> { }
        }
    }

    // region flip
    private fun flipHorizontal() {
        // The flip is toggled on the editor and the resulting flag is read back into newCookie, so
        // the cookie matches the editor after each tap.
        data?.let {
            it.flipBubbleHorizontal()
            newCookie.setBubbleFlipHorizontal(it.isBubbleFlipHorizontal)
        }
    }

    private fun flipVertical() {
        data?.let {
            it.flipBubbleVertical()
            newCookie.setBubbleFlipVertical(it.isBubbleFlipVertical)
        }
    }
    // endregion


    // region border and glow
    private fun resetBorderAndColor() {
        // Both cookies are zeroed so a later back or apply cannot bring the old border back; a
        // zero color is also what showBorderMenu treats as unset.
        newCookie.setBubbleBorderColor(0)
        newCookie.setBubbleBorderSize(0F)
        oldCookie.setBubbleBorderColor(0)
        oldCookie.setBubbleBorderSize(0F)

        data?.setBubbleBorderSize(0F)
        data?.setBubbleBorderColor(0)

        showBubbleOptions()
    }

    private fun resetGlow() {
        // Both cookies get size -1 and opacity 0; showGlowMenu treats size and opacity at or below
        // zero as unset and seeds 0.5 and 127 next time.
        newCookie.setBubbleGlowSize(-1F)
        newCookie.setBubbleGlowAlpha(0)
        oldCookie.setBubbleGlowSize(-1F)
        oldCookie.setBubbleGlowAlpha(0)

        data?.setBubbleGlowSize(-1F)
        data?.setBubbleGlowAlpha(0)

        resetToBubbleMenu()
    }

    private fun setGuidelinePosition(height: Int) {
        // Only in landscape, and only if the root is a ConstraintLayout with the guideline: its
        // constraints are cloned, the guideline offset is set in pixels, and the set is applied
        // back.
        if (Lib.isLandscapeScreen()) {
            if (view?.findViewById<View>(R.id.guideline) != null && view is ConstraintLayout) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(view as ConstraintLayout)
                constraintSet.setGuidelineBegin(R.id.guideline, height)
                constraintSet.applyTo(view as ConstraintLayout)
            }
        }
    }

    private fun showBorderMenu() {
        bubbleContainer.visibility = View.GONE
        mode = 8

        // A zero border color counts as unset and is replaced by the first palette entry, pushed
        // to both newCookie and the editor so the preview shows a border at once.
        var color = newCookie.bubbleBorderColor
        if (color == 0) {
            color = ColorPickerLayout2.oldPaletteArgb[0]
            newCookie.setBubbleBorderColor(color)
            data?.setBubbleBorderColor(color)
        }

        showColorPicker(color)

        var colorBorderAlpha = newCookie.bubbleBorderSize
        // A width below 0.1 becomes 10, which rebuildMenu then shows as 50 on the bar.
        if (colorBorderAlpha < 0.1F) {
            colorBorderAlpha = 10F
            newCookie.setBubbleBorderSize(colorBorderAlpha)
        }

        data?.setBubbleBorderSize(colorBorderAlpha)
        rebuildMenu()
    }

    private fun showBubbleColorMenu() {
        mode = 7
        bubbleContainer.visibility = View.GONE
        // Fill color is passed to the palette as is, with no seeding of an unset value.
        showColorPicker(newCookie.bubbleColor)
        rebuildMenu()
    }

    private fun showColorPicker(color: Int) {
        // Moves the guideline to the palette's height of cellSize times columnCount, selects the
        // given color and scrolls the palette to it.
        refreshAfterLayout()
        setGuidelinePosition(cellSize * columnCount)

        val colorPalette = colorPickerComponent.colorPickerLayout
        colorPalette.setColorListener(this)
        colorPalette.setSelectedColor(color)

        colorPickerComponent.isVisible = true
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    private fun showColorPickerPanel() {
        // The guideline drops to 0 and the editor enters circle mode while the picker is active;
        // onPickerDismissed and the dismiss branches undo both.
        setGuidelinePosition(0)
        data?.setCircleMode(true)
        colorPickerComponent.isVisible = false
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        showColorPickerMenu()
    }

    private fun showGlowColorMenu() {
        // Picking glow color hides the glow tabs while the palette shows; mode stays 9.
        glowColorView.isSelected = true
        glowSizeView.isSelected = false
        glowContainer.visibility = View.GONE
        showColorPicker(newCookie.bubbleGlowColor)
        rebuildMenu()
    }

    private fun showGlowMenu() {
        mode = 9
        bubbleContainer.visibility = View.GONE
        glowContainer.visibility = View.VISIBLE
        // Defaults are seeded and sent to the editor only when an editor is present: size 0.5,
        // opacity 127 and the first palette color.
        data?.let {
            var approachSize = newCookie.bubbleGlowSize
            if (approachSize <= 0) {
                approachSize = 0.5F
                newCookie.setBubbleGlowSize(approachSize)
            }

            var opacity = newCookie.bubbleGlowAlpha
            if (opacity <= 0) {
                opacity = 127
                newCookie.setBubbleGlowAlpha(opacity)
            }

            var color = newCookie.bubbleGlowColor
            if (color == 0) {
                color = ColorPickerLayout2.oldPaletteArgb[0]
                newCookie.setBubbleGlowColor(color)
            }

             it.setBubbleGlowAlpha(opacity)
             it.setBubbleGlowSize(approachSize)
             it.setBubbleGlowColor(color)

             // The click goes through onClick to showGlowSizeMenu, so the glow submenu always
             // opens on the size tab with its scroll bar.
             glowSizeView.performClick()
         }
    }

    private fun showGlowSizeMenu() {
        glowColorView.isSelected = false
        glowSizeView.isSelected = true
        // Rebuilds without the color picker and add buttons, since the size tab needs no color
        // source.
        rebuildMenu(false)
    }
    // endregion

    override fun onEditGradient(selectedPreviewIndex: Int, selectedLightnessIndex: Int) {
        // The listener is registered before the palette shows so onPaletteHidden receives the
        // result.
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(selectedPreviewIndex, selectedLightnessIndex)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    /**
     * Every bar reports progress offset by 50 before scaling, and newCookie takes the value read
     * back from the editor rather than the computed one.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        val progress = scrollBar.progress
        val editor = data ?: return
        when (scrollBar.id) {
            R.id.glow_menu_color -> {
                editor.setBubbleGlowAlpha(ColorUtils.percentToAlphaInt(progress + 50))
                newCookie.setBubbleGlowAlpha(editor.bubbleGlowAlpha)
            }
            R.id.glow_menu_size -> {
                // Progress 0 gives size 0.5 and progress 50 gives 1.0.
                editor.setBubbleGlowSize((progress + 50).toFloat() / 100)
                newCookie.setBubbleGlowSize(editor.bubbleGlowSize)
            }
            R.id.menu_bubble_color -> {
                editor.setBubbleColorAlpha(ColorUtils.percentToAlphaInt(progress + 50))
                newCookie.setBubbleColorAlpha(editor.bubbleColorAlpha)
                // Only the fill opacity change calls notifyChanged on the editor.
                editor.notifyChanged()
            }
            R.id.menu_bubble_border -> {
                // Progress 0 gives width 10 and progress 50 gives 20.
                val alpha = (progress + 50) / 5F
                editor.setBubbleBorderSize(alpha)
                newCookie.setBubbleBorderSize(editor.bubbleBorderSize)
            }
            else -> {}
        }
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    fun startPicking() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    /**
     * Routes a color to newCookie and the editor by mode, so the same palette or picker color
     * lands on fill, border or glow depending on the open submenu.
     */
    override fun onColorSelected(color: Int) {
        val editor = data ?: return
        when (mode) {
            7 -> {
                newCookie.setBubbleColor(color)
                editor.setBubbleColor(color)
            }
            8 -> {
                newCookie.setBubbleBorderColor(color)
                editor.setBubbleBorderColor(color)
            }
            9 -> {
                newCookie.setBubbleGlowColor(color)
                editor.setBubbleGlowColor(color)
            }
            else -> { }
        }
    }

    override fun onPaletteHidden(shouldRevertColor: Boolean) {
        // The listener is cleared first; only a hide that keeps the color commits the selection.
        colorPickerComponent.setPaletteViewListener(null)

        if (!shouldRevertColor) {
            commitColorSelection()
        }
    }

    fun onApplyClicked() {
        applyChanges()
    }

    /**
     * An active picker is dismissed without its color, and a visible palette is closed, before any
     * mode logic. Modes 7 to 9 copy their fields from oldCookie back into newCookie and the
     * editor, then return to the bubble menu. Only the main menu path returns true; every other
     * path returns false.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            rebuildMenu()
        } else if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.closePalette()
            rebuildMenu()
        } else when (mode) {
            6 -> {
                data?.let {
                    it.setBubbleFlipHorizontal(oldCookie.isBubbleFlipHorizontal)
                    it.setBubbleFlipVertical(oldCookie.isBubbleFlipVertical)
                    it.notifyChanged()
                }
                return true
            }

            7 -> {
                data?.resetState()
                newCookie.setBubbleColor(oldCookie.bubbleColor)
                newCookie.setBubbleColorAlpha(oldCookie.bubbleColorAlpha)
                data?.setBubbleColor(oldCookie.bubbleColor)
                data?.setBubbleColorAlpha(oldCookie.bubbleColorAlpha)
                showBubbleMenu()
            }

            8 -> {
                data?.resetState()
                newCookie.setBubbleBorderColor(oldCookie.bubbleBorderColor)
                newCookie.setBubbleBorderSize(oldCookie.bubbleBorderSize)
                data?.setBubbleBorderColor(oldCookie.bubbleBorderColor)
                data?.setBubbleBorderSize(oldCookie.bubbleBorderSize)
                showBubbleOptions()
            }

            9 -> {
                // The size tab reverts only the glow size and skips resetState, matching the size
                // branch of applyChanges.
                if (glowSizeView.isSelected) {
                    newCookie.setBubbleGlowSize(oldCookie.bubbleGlowSize)
                    data?.setBubbleGlowSize(oldCookie.bubbleGlowSize)
                } else {
                    data?.resetState()
                    newCookie.setBubbleGlowColor(oldCookie.bubbleGlowColor)
                    newCookie.setBubbleGlowAlpha(oldCookie.bubbleGlowAlpha)
                    data?.setBubbleGlowColor(oldCookie.bubbleGlowColor)
                    data?.setBubbleGlowAlpha(oldCookie.bubbleGlowAlpha)
                }
                resetToBubbleMenu()
            }

            else -> Unit
        }
        return false
    }

    /**
     * Each view id maps to one submenu, panel or action; ids with no match are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.glow_menu_color -> showGlowColorMenu()
            R.id.glow_menu_size -> showGlowSizeMenu()
            R.id.menu_bubble_color -> showBubbleColorMenu()
            R.id.menu_bubble_border -> showBorderMenu()
            R.id.menu_bubble_glow -> showGlowMenu()
            R.id.bottom_bar_color_picker -> showColorPickerPanel()
            R.id.bottom_bar_apply_button -> applyChanges()
            R.id.bottom_bar_cross_button -> cancelChanges()
            R.id.menu_flip_horizontal -> flipHorizontal()
            R.id.menu_flip_vertical -> flipVertical()
            R.id.bottom_bar_add_button -> startPicking()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.text_background_buble_options_fragment, container, false)
        // Uses the container's parent height when the container's parent is a ViewGroup, otherwise
        // MATCH_PARENT.
        view.layoutParams.height = (container?.parent as? ViewGroup)?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same keys are read in onViewCreated to restore both cookies.
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // Setting flag keeps restoreState from overwriting the restored cookies with the
            // editor's cookie.
            flag = true
            oldCookie.copyFrom(savedInstanceState.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newCookie.copyFrom(savedInstanceState.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }

        // restoreState runs before the view lookups and sets data to the selected text component,
        // or to null if none is selected.
        restoreState()
        bubbleContainer = view.findViewById(R.id.bubbles_layout)
        glowContainer = view.findViewById(R.id.glow_layout)

        glowColorView = view.findViewById<View>(R.id.glow_menu_color).apply { setOnClickListener(this@TextBackgroundBubbleOptionsFragment) }
        glowSizeView = view.findViewById<View>(R.id.glow_menu_size).apply { setOnClickListener(this@TextBackgroundBubbleOptionsFragment) }

        view.findViewById<View>(R.id.menu_bubble_color).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_bubble_border).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_bubble_glow).setOnClickListener(this)
        // The picker layout belongs to the activity and is null when the activity or that view is
        // absent.
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)

        // The panel always opens on the main menu in mode 6.
        showMainMenu()
    }

    /**
     * When applied, the palette takes the color from colorPickerLayout. When cancelled, the current
     * palette selection is written to the cookie and the editor.
     */
    override fun onPickerDismissed(applied: Boolean) {
        // Restores the palette's guideline height, shows the palette again and takes the editor
        // out of circle mode before choosing which color to keep.
        setGuidelinePosition(cellSize * columnCount)
        colorPickerComponent.isVisible = true
        data?.setCircleMode(false)

        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
        } else {
            commitColorSelection()
        }

        rebuildMenu()
    }

    /**
     * Without saved state both cookies start as copies of the selected editor's cookie, so the
     * first back reverts to what the component had on entry.
     */
    override fun restoreState() {
        val editor = editorHost?.getSelectedComponent() as? TextEditorComponent
        if (editor != null) {
            if (!flag) {
                val cookie = editor.cookie
                oldCookie.copyFrom(cookie)
                newCookie.copyFrom(cookie)
                flag = false
            }
        }
        data = editor
    }

    companion object {
        fun newInstance() = TextBackgroundBubbleOptionsFragment()
    }
}
