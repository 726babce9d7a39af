/*
 * Options panel for the glow of the selected text component: a size slider, a color menu with a
 * swatch list and palette, and a separate full-screen color picker. oldState and newState are
 * TextCookie snapshots: sliders and color callbacks write newState and push each value onto data
 * at once, while Apply copies newState into oldState and Cancel clears the glow. Changes are
 * bracketed by beginEdit and endEdit so each becomes one edit step. Apply, Cancel and Back handle
 * the open layers in the same order: an active picker first, then an open palette, then the color
 * panel, and only then leave the fragment.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import app.core.Lib
import callbacks.ColorActionListener
import callbacks.ColorListener
import callbacks.ColorViewEventListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.visual.components.ColorPaletteView2
import com.ixlevia.photostudio.visual.components.ColorPicker
import com.ixlevia.photostudio.visual.components.ColorPickerComponent
import com.ixlevia.photostudio.visual.components.ColorPickerLayout
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent

class TextGlowOptionsFragment : BaseOptionsFragment<TextEditorComponent>(), ColorActionListener,
    ColorViewEventListener, ColorListener, ColorPicker.ColorPickerListener, ColorPaletteView2.PaletteViewListener {

    /**
     * Read from the activity intent in onViewCreated. When true, the color tab is relabelled as
     * opacity and shows only the alpha slider, with no color panel.
     */
    private var isMaskMode = false
    private lateinit var glowContainer: View
    private lateinit var colorView: View
    private lateinit var sizeView: View
    /**
     * Looked up in the activity layout in onViewCreated. Its isPickerActive decides whether Apply,
     * Cancel, Back and color callbacks treat the full-screen picker as open.
     */
    private var colorPickerLayout: ColorPickerLayout? = null

    /**
     * oldState holds the last committed glow values and newState the values being edited. Both are
     * written to the bundle in onSaveInstanceState and read back in onViewCreated.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    /**
     * Lazy because it takes the fragment's root view as its parent, so it must first be touched
     * after onCreateView has returned a view.
     */
    private val colorPickerComponent by lazy {
        ColorPickerComponent(activity, createPanelLayoutParams(), this, view as ViewGroup, false).apply {
            setBackgroundColor(SystemUtils.resolveThemeAttribute(this@TextGlowOptionsFragment.context, R.attr.colorPrimaryLite))
            setColorViewEventListener(this@TextGlowOptionsFragment)
        }
    }

    /**
     * Aligns the text panel to the image after layout. It runs at once if the root is already laid
     * out with no pending request. Otherwise a listener removes itself on the first layout change,
     * so the alignment runs exactly once.
     */
    private fun refreshOnLayout() {
        val root = view ?: return
        if (ViewCompat.isLaidOut(root) && !root.isLayoutRequested) {
            alignTextPanelToImage(this@TextGlowOptionsFragment)
        } else {
            root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    alignTextPanelToImage(this@TextGlowOptionsFragment)
                }
            })
        }
    }

    /**
     * Rebuilds the bottom bar. The slider shown depends on sizeView.isSelected, so callers must
     * set the tab selection before calling. If size is selected, it is the size slider; otherwise
     * it is the alpha slider.
     */
    private fun populateMenu(withColorMenu: Boolean) {
        bottomBar.removeAllViews()
        if (withColorMenu) {
            bottomBar.addColorPickerButton()
            bottomBar.addAddButton()
        }

        bottomBar.addCrossButton()
        if (sizeView.isSelected) {
            bottomBar.addScrollBar(50, R.id.glow_menu_size, newState.glowSize.toInt())
        } else {
            bottomBar.addScrollBar(50, R.id.glow_menu_color, newState.glowAlpha)
        }
        bottomBar.addApplyButton()
    }

    /**
     * Bar used while the full-screen picker is open: only cancel and apply, with an empty layout
     * between them.
     */
    private fun resetMenu() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * While flag is false, the selected component's cookie seeds both snapshots. After a restore,
     * onViewCreated sets flag first, so the bundled snapshots are kept. data becomes the selected
     * component, or null if none is a TextEditorComponent.
     */
    override fun restoreState() {
        val sticker = editorHost?.getSelectedComponent() as? TextEditorComponent
        sticker?.let {
            if (!flag) {
                val cookie = it.getCookie()

                oldState.copyFrom(cookie)
                newState.copyFrom(cookie)
                flag = false
            }
        }

        data = sticker
    }

    // Sets default glow size and alpha when they are not set yet
    private fun ensureDefaultValues() {
        // Must run after restoreState, which sets data. Example: a component with size 0 and alpha
        // 0 gets size 50 and alpha 85, both in newState and on the component, so the glow shows as
        // soon as the panel opens.
        val sticker = data ?: return
        if (newState.glowSize <= 0f) {
            newState.glowSize = 50f
            sticker.setGlowSize(50)
        }
        if (newState.glowAlpha <= 0) {
            newState.glowAlpha = 85
            sticker.setGlowAlpha(85)
        }
    }

    /**
     * Apply closes the innermost open layer. An active picker is dismissed with true. An open
     * palette has its color applied. The color panel copies alpha and color into oldState and
     * returns to the size tab. Otherwise the size is committed and the fragment leaves through the
     * activity's back press.
     */
    private fun onApplyClicked() {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(true)
            populateMenu(true)
        } else {
            if (colorPickerComponent.isPaletteVisible) {
                colorPickerComponent.applyPaletteColor()
                colorPickerComponent.refresh()
                populateMenu(true)
            } else {
                data?.resetState()
                if (colorPickerComponent.isVisible) {
                    oldState.glowAlpha = newState.glowAlpha
                    oldState.glowColor = newState.glowColor

                    glowContainer.visibility = View.VISIBLE
                    colorPickerComponent.setVisible(false)
                    selectSizeMenu()
                } else {
                    oldState.glowSize = newState.glowSize
                    activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Cancel dismisses an active picker without applying. Otherwise it hides the color panel, sets
     * the glow to zero and leaves.
     */
    private fun onCancelClicked() {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            populateMenu(true)
        } else {
            colorPickerComponent.setVisible(false)
            resetGlowValues()

            if (activity != null) {
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Removes the glow from the component.
     */
    private fun resetGlowValues() {
        // An edit step is recorded only if newState has some non-zero glow value, so cancelling
        // with no glow adds no step.
        var glowCanceled = false
        if (newState.glowSize != 0.0f || newState.glowAlpha != 0 || newState.glowColor != 0) {
            glowCanceled = true
        }
        if (glowCanceled) {
            beginEdit()
        }

        data?.let {
            it.setGlowSize(0)
            it.setGlowAlpha(0)
            it.setGlowColor(0)
        }

        if (glowCanceled) {
            endEdit()
        }
    }

    private fun setGuidelinePosition(position: Int) {
        // Only acts in landscape, on a ConstraintLayout root that has the guideline. It clones the
        // current constraints, changes the guideline's begin offset in pixels and applies them
        // back.
        if (Lib.isLandscapeScreen() && view?.findViewById<View?>(R.id.guideline) != null && view is ConstraintLayout) {
            val constraints = ConstraintSet()
            constraints.clone(view as ConstraintLayout)
            constraints.setGuidelineBegin(R.id.guideline, position)
            constraints.applyTo(view as ConstraintLayout)
        }
    }

    private fun selectColorMenu() {
        colorView.setSelected(true)
        sizeView.setSelected(false)
        // In mask mode the color panel stays closed. Because sizeView is unselected,
        // populateMenu(false) then shows the alpha slider without picker or add buttons.
        if (!isMaskMode) {
            glowContainer.visibility = View.GONE
            showColorPicker(newState.glowColor)
        }
        populateMenu(!isMaskMode)
    }

    private fun showColorPicker(glowColor: Int) {
        refreshOnLayout()
        // Opens an edit bracket. onColorSelected ends any open edit before starting one for each
        // new color.
        beginEdit()

        // Moves the guideline to cellSize times columnCount pixels, the width given to the swatch
        // grid.
        setGuidelinePosition(cellSize * columnCount)
        colorPickerComponent.colorPickerLayout.setColorListener(this)
        colorPickerComponent.colorPickerLayout.setSelectedColor(glowColor)
        colorPickerComponent.setVisible(true)
        colorPickerComponent.colorPickerLayout.postScrollToFocusedPosition()
    }

    /**
     * Switches to the full-screen picker: guideline at 0, glow container and swatch panel hidden,
     * circle mode on the component, and the reduced bar from resetMenu. onPickerDismissed undoes
     * these settings.
     */
    private fun showColorPickerLayout() {
        setGuidelinePosition(0)

        glowContainer.visibility = View.GONE
        data?.setCircleMode(true)
        colorPickerComponent.setVisible(false)
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showPicker()
        resetMenu()
    }

    private fun selectSizeMenu() {
        colorView.setSelected(false)
        sizeView.setSelected(true)

        // The size tab moves the guideline to the landscape miniature dimension;
        // setGuidelinePosition ignores this in portrait.
        setGuidelinePosition(resources.getDimensionPixelSize(R.dimen.miniature_layout_size_landscape))
        populateMenu(false)
    }

    override fun onEditGradient(x: Int, y: Int) {
        colorPickerComponent.setPaletteViewListener(this);
        colorPickerComponent.showPalette(x, y)
    }

    override fun onColorPicked(color: Int) {
        onColorSelected(color)
    }

    /**
     * endEdit runs after the base handling on release, and beginEdit runs before it on touch
     * start, so all progress changes of one drag form one edit step.
     */
    override fun onStopTrackingTouch(cs: CustomScrollBar) {
        super.onStopTrackingTouch(cs)
        endEdit()
    }

    override fun onStartTrackingTouch(cs: CustomScrollBar) {
        beginEdit()
        super.onStartTrackingTouch(cs)
    }

    /**
     * Applies the scroll bar value to the glow size or alpha.
     */
    override fun onProgressChanged(cs: CustomScrollBar) {
        // The slider value is offset by 50: progress 0 gives 50 and progress 30 gives 80. Size is
        // kept as a float in newState but passed as an int to the component.
        val progress = cs.getProgress() + 50
        val seekBarId = cs.getId()
        if (seekBarId == R.id.glow_menu_size) {
            newState.glowSize = progress.toFloat()
            data?.setGlowSize(progress)
        } else if (seekBarId == R.id.glow_menu_color) {
            newState.glowAlpha = progress
            data?.setGlowAlpha(newState.glowAlpha)
        }
    }

    fun onAddClicked() {
        colorPickerComponent.setPaletteViewListener(this);
        colorPickerComponent.openPalette();
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    override fun onColorSelected(color: Int) {
        // With neither palette nor picker open, each color is wrapped in its own closed edit step.
        // While either is open, colors are applied live, and the bracket is left to whoever closes
        // them.
        if (!colorPickerComponent.isPaletteVisible) {
            if (colorPickerLayout?.isPickerActive!!.not()) {
                endEdit()
                beginEdit()
            }
        }
        newState.glowColor = color
        data?.setGlowColor(color)

        if (!colorPickerComponent.isPaletteVisible) {
            if (colorPickerLayout?.isPickerActive!!.not()) {
                endEdit()
            }
        }
    }

    override fun onPaletteHidden(canceled: Boolean) {
        colorPickerComponent.setPaletteViewListener(null)
        // On a non-cancelled hide, the color now selected in the swatch list is applied through
        // onColorSelected.
        if (!canceled) {
            onColorSelected(colorPickerComponent.colorPickerLayout.getSelectedColor())
        }
    }

    override fun onSelectedColorClicked() {
        onApplyClicked()
    }

    /**
     * Returns false after closing a nested layer, and true only when nothing was open, letting the
     * caller leave. The layers match onApplyClicked, but closing the color panel here copies
     * nothing into oldState.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive!!) {
            data?.setCircleMode(false)
            colorPickerLayout?.dismissPicker(false)
            populateMenu(true)
        } else if (colorPickerComponent.isPaletteVisible) {
            colorPickerComponent.closePalette()
            populateMenu(true)
        } else {
            data?.resetState()
            if (colorPickerComponent.isVisible) {
                glowContainer.visibility = View.VISIBLE
                colorPickerComponent.setVisible(false);
                selectSizeMenu()
            } else {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.bottom_bar_apply_button) {
            onApplyClicked()
        } else if (id == R.id.bottom_bar_cross_button) {
            onCancelClicked()
        } else if (id == R.id.bottom_bar_add_button) {
            onAddClicked()
        } else if (id == R.id.bottom_bar_color_picker) {
            showColorPickerLayout()
        } else if (id == R.id.glow_menu_size) {
            selectSizeMenu()
        } else if (id == R.id.glow_menu_color) {
            selectColorMenu()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.text_glow_options_fragment, container, false)
        val lp = view.layoutParams
        // Sizes the root to the height of the container's parent when there is one, otherwise to
        // match its parent.
        lp.height = (container?.parent as? ViewGroup)?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isMaskMode = activity!!.intent.getBooleanExtra("IS_MASK_MODE", false)

        // flag must be set before restoreState so that the bundled snapshots are not replaced by
        // the component's current cookie.
        if (savedInstanceState != null) {
            flag = true
            oldState.copyFrom(savedInstanceState.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newState.copyFrom(savedInstanceState.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }

        restoreState()
        ensureDefaultValues()
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)

        glowContainer = view.findViewById(R.id.glow_layout)
        colorView = view.findViewById(R.id.glow_menu_color)
        colorView.setOnClickListener(this)

        sizeView = view.findViewById(R.id.glow_menu_size)
        sizeView.setOnClickListener(this)

        // Skipped when the state is restored
        if (savedInstanceState == null)
            endEdit()
        // Must follow the sizeView lookup, since populateMenu reads its selection.
        selectSizeMenu()

        if (isMaskMode) {
            colorView.findViewById<TextView>(R.id.text_view).setText(R.string.opacity)
            colorView.findViewById<ImageView>(R.id.image_view).setImageResource(R.drawable.menu_opacity_selector)
        }
    }

    /**
     * Restores the swatch panel, guideline and normal mode. If applied, the picker color is added
     * to the swatch list and the open edit is closed. Otherwise the swatch list's selected color
     * is applied again through onColorSelected.
     */
    override fun onPickerDismissed(applied: Boolean) {
        glowContainer.visibility = View.VISIBLE
        colorPickerComponent.setVisible(true)
        setGuidelinePosition(cellSize * columnCount)
        data?.setCircleMode(false)
        if (applied) {
            colorPickerComponent.addColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
            endEdit()
        } else {
            onColorSelected(colorPickerComponent.colorPickerLayout.getSelectedColor())
        }
    }

    companion object {
        fun newInstance(): TextGlowOptionsFragment = TextGlowOptionsFragment()
    }
}
