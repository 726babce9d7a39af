/*
 * Edits the text shadow of the selected text component: blur radius through a bottom-bar scroll
 * bar, and color and alpha through a palette or a full-screen color picker. Two TextCookie
 * snapshots drive the flow. newCookie receives every live change that is also pushed to the
 * component, while oldCookie receives values only when a stage is applied, and both survive
 * instance-state saving. Clicks and scroll events funnel into applyChanges, cancelChanges and
 * onScrollBarChanged. The apply, cancel and back handlers first close any open picker or palette
 * before changing the mode or finishing. Alignment against the panel is deferred until the view
 * has been laid out.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import callbacks.BackPressHandler
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib

class TextShadowOptionsFragment :
    BaseOptionsFragment<TextEditorComponent>(),
    BackPressHandler,
    ColorViewEventListener,
    ColorListener,
    ColorActionListener,
    ColorPicker.ColorPickerListener,
    ColorPaletteView2.PaletteViewListener {

    private lateinit var container: View
    private lateinit var colorView: View
    private lateinit var radiusView: View
    private var guideline: Guideline? = null
    private var colorPickerLayout: ColorPickerLayout? = null

    /**
     * oldCookie holds the values accepted by apply; newCookie tracks the edits in progress.
     */
    private val oldCookie = TextCookie()
    private val newCookie = TextCookie()

    /**
     * The component is created on first use, so that use must come after the view exists, because
     * view is cast to ViewGroup.
     */
    private val colorPickerComponent by lazy {
        ColorPickerComponent(
            activity,
            createPanelLayoutParams(),
            this,
            view as ViewGroup,
            false
        ).apply {
            setBackgroundColor(SystemUtils.resolveThemeAttribute(this@TextShadowOptionsFragment.context, R.attr.colorPrimaryLite))
            setColorViewEventListener(this@TextShadowOptionsFragment)
        }
    }

    private val constraintSet = ConstraintSet()

    /**
     * If layout has already completed, alignment runs at once; otherwise a listener waits for the
     * next layout and removes itself, so alignment runs a single time.
     */
    private fun updateAfterLayout() {
        val layout = view ?: return
        if (ViewCompat.isLaidOut(layout) && !layout.isLayoutRequested) {
            alignTextPanelToImage(this)
        } else {
            layout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                    view.removeOnLayoutChangeListener(this)
                    alignTextPanelToImage(this@TextShadowOptionsFragment)
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.text_shadow_options_fragment, container, false)
        val params = v.layoutParams
        // The panel height is taken from the container's parent, or MATCH_PARENT when there is no
        // parent.
        params.height = (container?.parent as? ViewGroup).let { parent -> parent?.height ?: ViewGroup.LayoutParams.MATCH_PARENT }
        return v
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are read back in onViewCreated.
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        if (savedInstanceState != null) {
            // Setting flag makes restoreState keep the restored cookies instead of copying them
            // from the component.
            flag = true
            oldCookie.copyFrom(savedInstanceState.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newCookie.copyFrom(savedInstanceState.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }
        restoreState()

        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)

        container = v.findViewById(R.id.shadow_layout)
        colorView = v.findViewById(R.id.menu_shadow_color)
        colorView.setOnClickListener(this)
        radiusView = v.findViewById(R.id.menu_shadow_radius)
        radiusView.setOnClickListener(this)
        guideline = v.findViewById(R.id.guideline)

        // Defaults apply only on a fresh start: a radius of 0 becomes 50 and an alpha of 0 becomes
        // 255, and both values are sent to the component.
        if (savedInstanceState == null) {
            data?.apply {
                setShadowVisible(true)
                setGuideEnabled(true)
                if (newCookie.shadowRadius == 0) {
                    newCookie.shadowRadius = 50
                    setShadowBlur(50)
                }
                if (newCookie.shadowAlpha == 0) {
                    newCookie.shadowAlpha = 255
                    setShadowAlpha(255)
                }
                updateShadow()
                updateShadow()
            }
        }

        // The fragment always opens in radius mode.
        selectRadiusOption()
    }

    /**
     * Shows the panel and palette again; if the picker was applied, its color is added to the
     * palette.
     */
    override fun onPickerDismissed(applied: Boolean) {
        container.visibility = View.VISIBLE
        colorPickerComponent.setVisible(true)

        updateGuideline(Lib.getMiniatureSize())

        data?.setCircleMode(false)
        data?.setGuideEnabled(true)

        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
        } else {
            // When the picker is cancelled, the palette's current selection becomes the shadow
            // color.
            onColorSelected(colorPickerComponent.colorPickerLayout.selectedColor)
        }
    }

    /**
     * Clones the current constraints, moves the guideline, and applies the constraints back to the
     * root layout.
     */
    private fun updateGuideline(guidelineBegin: Int) {
        // The guideline is only moved in landscape layouts
        if (Lib.isLandscapeScreen() && guideline != null && view is ConstraintLayout) {
            constraintSet.clone(view as ConstraintLayout)
            constraintSet.setGuidelineBegin(R.id.guideline, guidelineBegin)
            constraintSet.applyTo(view as ConstraintLayout)
        }
    }

    /**
     * Color mode hides the radius panel and opens the palette at the current shadow color.
     */
    private fun selectColorOption() {
        colorView.isSelected = true
        radiusView.isSelected = false

        container.visibility = View.GONE

        showColorPicker(newCookie.shadowColor)
        refreshMenu()
    }

    private fun selectRadiusOption() {
        colorView.isSelected = false
        radiusView.isSelected = true

        // Radius mode sets the guideline to the landscape miniature size dimension.
        updateGuideline(resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape))

        refreshMenu(false)
    }

    private fun showEmptyMenu() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * With clear set to true, the color picker button is added. The scroll bar shows the radius in
     * radius mode, and in color mode it shows alpha converted to a percent.
     */
    private fun refreshMenu(clear: Boolean = true) {
        // Remove every possible item
        bottomBar.removeAllViews()

        if (clear) {
            bottomBar.removeAllViews()
            bottomBar.addColorPickerButton()
        }

        bottomBar.addCrossButton()

        if (radiusView.isSelected) {
            bottomBar.addScrollBar(50, R.id.menu_shadow_radius, newCookie.shadowRadius)
        } else {
            bottomBar.addScrollBar(50, R.id.menu_shadow_color, ColorUtils.alphaToPercent(newCookie.shadowAlpha))
        }

        bottomBar.addApplyButton()
    }

    /**
     * colorPickerLayout must have been found in onViewCreated; if it is null, the !! throws.
     */
    private fun applyChanges() {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(true)
            refreshMenu()
        } else if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.applyPaletteColor()
            colorPickerComponent.refresh()
            refreshMenu()
        } else {
            data?.resetState()

            if (colorPickerComponent.isVisible) {
                // Accepting color mode commits color and alpha to oldCookie and returns to radius
                // mode.
                oldCookie.shadowColor = newCookie.shadowColor
                oldCookie.shadowAlpha = newCookie.shadowAlpha
                container.visibility = View.VISIBLE

                colorPickerComponent.setVisible(false)
                selectRadiusOption()
            } else {
                // Accepting radius mode commits the radius; the shadow stays visible only for a
                // radius above 0, and editing ends.
                oldCookie.shadowRadius = newCookie.shadowRadius

                data?.setShadowVisible(oldCookie.shadowRadius > 0)
                data?.setGuideEnabled(false)
                data?.updateShadow()

                endEdit()
            }
        }
    }

    /**
     * If the picker is open, it is only dismissed without applying; otherwise the shadow is reset
     * and back navigation leaves the fragment.
     */
    private fun cancelChanges() {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            refreshMenu()
        } else {
            colorPickerComponent.setVisible(false)
            closeOptions()

            activity?.onBackPressed()
        }
    }

    /**
     * resetShadow is called inside a begin/notify pair so that the component reports the reverted
     * shadow.
     */
    private fun closeOptions() {
        data?.apply {
            beginEdit()
            setGuideEnabled(false)
            resetShadow()
            updateShadow()
            notifyChanged()
        }
    }

    override fun onEditGradient(width: Int, height: Int) {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.showPalette(width, height)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        // The scroll bar progress is offset by 50; for example, progress 0 gives a radius of 51,
        // and progress 20 gives a radius of 71 or an alpha from 70 percent.
        val progress = scrollBar.progress + 50
        when (scrollBar.id) {
            R.id.menu_shadow_radius -> {
                newCookie.shadowRadius = progress + 1
                data?.setShadowBlur(progress + 1)
            }

            R.id.menu_shadow_color -> {
                newCookie.shadowAlpha = ColorUtils.percentToAlphaInt(progress)
                data?.setShadowAlpha(newCookie.shadowAlpha)
            }

            else -> {}
        }
    }

    /**
     * While the picker is open, the guideline goes to 0, the component enters circle mode, and the
     * bottom bar keeps only cross, spacer and apply.
     */
    private fun openColorPicker() {
        data?.setGuideEnabled(false)
        updateGuideline(0)

        container.visibility = View.GONE

        data?.setCircleMode(true)
        colorPickerComponent.setVisible(false)

        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()

        showEmptyMenu()
    }

    fun addShadow() {
        colorPickerComponent.setPaletteViewListener(this)
        colorPickerComponent.openPalette()
    }

    override fun onColorChanged(value: Int) {
        onColorSelected(value)
    }

    /**
     * The picker, palette and color listeners all end here, updating newCookie and the component
     * together.
     */
    override fun onColorSelected(color: Int) {
        newCookie.shadowColor = color
        data?.setShadowColor(color)
    }

    /**
     * The listener is detached first; a cancelled palette leaves the color unchanged.
     */
    override fun onPaletteHidden(isCanceled: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        if (!isCanceled) {
            onColorSelected(colorPickerComponent.colorPickerLayout.selectedColor)
        }
    }

    fun onApply() {
        applyChanges()
    }

    /**
     * Each branch handles back inside the fragment and returns false, except the last one, which
     * returns true.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            refreshMenu()
        } else if (colorPickerComponent.isPaletteVisible) {
            // Hide only the palette
            colorPickerComponent.closePalette()
            refreshMenu()
        } else {
            data?.resetState()
            // Return from the color picker to the radius option
            if (colorPickerComponent.isVisible) {
                container.visibility = View.VISIBLE
                colorPickerComponent.setVisible(false)
                selectRadiusOption()
            } else {
                data?.setGuideEnabled(false)
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> applyChanges()
            R.id.bottom_bar_cross_button -> cancelChanges()
            R.id.bottom_bar_add_button -> addShadow()
            R.id.bottom_bar_color_picker -> openColorPicker()
            R.id.menu_shadow_radius -> selectRadiusOption()
            R.id.menu_shadow_color -> selectColorOption()
        }
    }

    /**
     * Starts an edit on the component, aligns it once layout allows, and presets the palette to
     * the given color before showing it.
     */
    private fun showColorPicker(color: Int) {
        beginEdit()
        updateAfterLayout()
        updateGuideline(Lib.getMiniatureSize())

        // Update child elements
        colorPickerComponent.colorPickerLayout.apply {
            setColorListener(this@TextShadowOptionsFragment)
            selectedColor = color
        }

        colorPickerComponent.setVisible(true)
        colorPickerComponent.openPalette()
    }

    override fun restoreState() {
        // data becomes null when the selected component is not a TextEditorComponent.
        val textEditorComponent = (editorHost?.getSelectedComponent() as? TextEditorComponent)?.let {
            // The cookies are copied from the component only when no saved state set flag.
            if (!flag) {
                val cookie = it.getCookie()
                oldCookie.copyFrom(cookie)
                newCookie.copyFrom(cookie)
                flag = false
            }
            it
        }
        data = textEditorComponent
    }

    companion object {

        /**
         * Takes no arguments; the component comes from the editor host in restoreState.
         */
        fun newInstance(): TextShadowOptionsFragment = TextShadowOptionsFragment()
    }
}
