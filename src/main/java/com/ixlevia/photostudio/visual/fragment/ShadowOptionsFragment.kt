/*
 * A shadow editor for the selected StickerView that keeps two SvgCookies snapshots. savedCookies
 * is the state that back restores, and activeCookies follows what the sliders change.
 * restoreState, called from onViewCreated, takes the selected component from the editor host as
 * data and copies its cookies into both snapshots. The size slider opens first. Each drag is
 * wrapped in beginEdit and endEdit. Apply copies the live values into both snapshots and closes.
 * Cross resets the shadow and then goes back.
 */
package com.ixlevia.photostudio.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.render.StickerView
import app.render.StickerGeometry.marginAfter
import app.render.StickerGeometry.marginBefore
import callbacks.EditorHost
import callbacks.OptionsCallback
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils

class ShadowOptionsFragment : BaseOptionsFragment<StickerView>(), OptionsCallback {

    private lateinit var shadowContainer: View
    private lateinit var shadowAlphaView: View
    private lateinit var shadowSizeView: View
    /**
     * The id 0 is replaced with the sticker's id in restoreState.
     */
    private val savedCookies = SvgCookies(0)
    private val activeCookies = SvgCookies(0)

    /**
     * Called on apply, reset and back, so the light handle turned on in onViewCreated is off again
     * when editing ends.
     */
    private fun setEditorActive() {
        data?.setLightHandleEnabled(false)
    }

    private fun populateMenu(id: Int, value: Float) {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        // The scroll bar gets the menu item's id, and onProgressChanged routes on that id.
        bottomBar.addScrollBarContainer(0, id, value)
        bottomBar.addApplyButton()
    }

    /**
     * Both snapshots take the sticker's current shadow with hasShadow set to true, so a later back
     * restores these values instead of resetting the transform. restoreState passes false so the
     * fragment stays open.
     */
    private fun commitShadowSettings(close: Boolean) {
        data?.let {
            activeCookies.setHasShadow(true)
            activeCookies.shadowAlpha = it.shadowAlpha
            activeCookies.shadowSize = it.getShadowSize()
            activeCookies.shadowXRatio = it.getShadowXRatio()
            activeCookies.shadowYRatio = it.getShadowYRatio()
            savedCookies.setHasShadow(true)
            savedCookies.shadowAlpha = it.shadowAlpha
            savedCookies.shadowSize = it.getShadowSize()
            savedCookies.shadowXRatio = it.getShadowXRatio()
            savedCookies.shadowYRatio = it.getShadowYRatio()
        }

        setEditorActive()
        endEdit()
        if (close) {
            activity?.onBackPressed()
        }
    }

    private fun selectAlphaMenu() {
        shadowAlphaView.isSelected = true
        shadowSizeView.isSelected = false
        // The slider is offset by 50 percent, and onProgressChanged adds 50 back. For example, 80
        // percent shows as 30, and progress 30 becomes percentToAlpha(80).
        val value = ColorUtils.alphaToPercentFloat(activeCookies.shadowAlpha) - 50
        populateMenu(R.id.menu_shadow_alpha, value)
    }

    private fun selectSizeMenu() {
        shadowAlphaView.isSelected = false
        shadowSizeView.isSelected = true
        // Size is turned into slider units with marginAfter; onProgressChanged converts progress
        // back with marginBefore.
        val value = marginAfter(activeCookies.shadowSize).toFloat()
        populateMenu(R.id.menu_shadow_size, value)
    }

    private fun loadCookies() {
        data?.let {
            val cookies = it.copyCookies()
            savedCookies.copyAll(cookies)
            activeCookies.copyAll(cookies)
        }
    }

    private fun resetShadow() {
        // An undo step is only recorded when the shadow differs from the defaults
        val changed = activeCookies.shadowSize != SvgCookies.defaultShadowSize ||
                activeCookies.shadowAlpha != 255 ||
                activeCookies.shadowXRatio != 0f || activeCookies.shadowYRatio != 0f
        // With hasShadow false in savedCookies, a later onBackPressed takes the resetTransform
        // branch.
        activeCookies.shadowSize = SvgCookies.defaultShadowSize
        activeCookies.setHasShadow(false)
        savedCookies.shadowSize = SvgCookies.defaultShadowSize
        savedCookies.setHasShadow(false)
        // Only a changed shadow is applied inside beginEdit and endEdit. Otherwise the transform
        // is reset with no recorded edit.
        if (changed) {
            beginEdit()
            data?.apply {
                resetTransform()
                applyCookies(activeCookies)
                notifyChanged()
            }
            endEdit()
        } else {
            data?.apply {
                resetTransform()
                notifyChanged()
            }
        }
        setEditorActive()
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        // Pairs with the beginEdit in onStartTrackingTouch, so one drag makes one edit.
        endEdit()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        data?.let { editor ->
            when (scrollBar.id) {
                R.id.menu_shadow_size -> {
                    // Each move updates activeCookies and the sticker together, so apply and the
                    // menu switches read the latest value.
                    activeCookies.shadowSize = marginBefore(scrollBar.progress)
                    editor.setShadowSize(activeCookies.shadowSize)
                    editor.notifyChanged()
                }

                R.id.menu_shadow_alpha -> {
                    activeCookies.shadowAlpha = ColorUtils.percentToAlpha(50 + scrollBar.progressFloat)
                    editor.setShadowAlpha(activeCookies.shadowAlpha)
                    editor.notifyChanged()
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        data?.let {
            // Returns true in every case, so the back press is treated as handled here.
            if (savedCookies.hasShadow()) {
                it.setShadowSize(savedCookies.shadowSize)
                it.setShadowAlpha(savedCookies.shadowAlpha)
                it.setShadowXRatio(savedCookies.shadowXRatio)
                it.setShadowYRatio(savedCookies.shadowYRatio)
                it.updateHandles()
                it.notifyChanged()
            } else {
                it.resetTransform()
            }
        }
        setEditorActive()
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> commitShadowSettings(true)
            R.id.bottom_bar_cross_button -> {
                resetShadow()
                // Runs after resetShadow, so onBackPressed sees hasShadow false and resets the
                // transform.
                activity?.onBackPressed()
            }

            R.id.menu_shadow_alpha -> selectAlphaMenu()
            R.id.menu_shadow_size -> selectSizeMenu()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.element_shadow_options_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the views are looked up; it sets data, which the block below needs.
        restoreState()

        shadowContainer = view.findViewById<View>(R.id.shadow_menu).apply {
            visibility = View.VISIBLE
        }
        shadowAlphaView = view.findViewById<View>(R.id.menu_shadow_alpha).apply {
            setOnClickListener(this@ShadowOptionsFragment)
        }
        shadowSizeView = view.findViewById<View>(R.id.menu_shadow_size).apply {
            setOnClickListener(this@ShadowOptionsFragment)
        }

        data?.apply {
            // The light handle stays on while this menu is open. setEditorActive turns it off on
            // apply, reset and back.
            setLightHandleEnabled(true)
            fitOnCanvas()
            selectSizeMenu()
        }

        // endEdit is only called on a fresh start, not when the fragment is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            endEdit()
        }
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginEdit()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun restoreState() {
        // Whatever data held before this call is committed into the snapshots first, without
        // closing.
        data?.let {
            it.resetDragOffset()
            it.setLightHandleEnabled(false)
            commitShadowSettings(false)
        }

        // If the selected component is not a StickerView, data becomes null and every data?. block
        // in this class is skipped.
        val selectedEditor = editorHost?.getSelectedComponent() as? StickerView
        if (selectedEditor != null) {
            selectedEditor.copyCookies().let {
                savedCookies.id = it.id
                activeCookies.id = it.id
                savedCookies.copyAll(it)
                activeCookies.copyAll(it)
            }

            // A zero alpha is raised to 255 on the sticker and in activeCookies so the shadow can
            // be seen while editing. savedCookies keeps 0.
            if (selectedEditor.getShadowAlpha() == 0) {
                activeCookies.shadowAlpha = 255
                selectedEditor.setShadowAlpha(255)
            }
        }

        data = selectedEditor
    }

    /**
     * Reloads both snapshots from the sticker's current cookies.
     */
    override fun saveCookies() = loadCookies()

    companion object {
        fun newInstance(): ShadowOptionsFragment {
            return ShadowOptionsFragment()
        }
    }
}
