/*
 * Edits the mirror reflection of the selected text component. Opening the screen turns mirror mode
 * and curve editing on, and a bottom bar with one slider switches between mirror alpha and mirror
 * level. oldCookie and newCookie both start from the component's cookie, and both are saved to and
 * reloaded from the instance-state bundle. newCookie follows every slider move. Slider drags and
 * cancel run between deleteCommonHistoryItem and changeCommonHistoryItem. While the fragment is
 * attached, a Toggleable host is disabled. A help overlay is shown when the messenger's
 * SHOW_MIRROR_HELP flag reads true.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.mobiwise.materialintro.view.MaterialIntroView

import callbacks.Toggleable
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.utils.ColorUtils
import app.core.Lib

import intro.IntroListener

class TextMirrorOptionsFragment : BaseOptionsFragment<TextEditorComponent>() {
    /**
     * Snapshot of the component's cookie taken on first opening, kept across recreation through
     * the bundle.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy that the mirror switch and every slider change write into; the sliders also
     * read their starting position from it.
     */
    private val newCookie = TextCookie()

    private lateinit var alphaView: View
    private lateinit var levelView: View

    private var host: Toggleable? = null
    private var helpView: MaterialIntroView? = null
    /**
     * True while the help overlay counts as open; onBackPressed checks it to close the help
     * instead of leaving.
     */
    private var helpShown = false

    private fun showMirrorHelp() {
        // Both overlay callbacks go to dismissHelp, which clears helpShown and stores "0" under
        // the same key.
        helpShown = Lib.getMessenger().getBoolean("SHOW_MIRROR_HELP")
        if (helpShown) {
            helpView =
                MaterialIntroView.show(
                    activity,
                    null,
                    R.drawable.pic_up_down,
                    R.string.mirror_text_help,
                    object : IntroListener {
                        override fun onDismiss() {
                            dismissHelp()
                        }

                        override fun onClose() {
                            dismissHelp()
                        }
                    }
                )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a Toggleable host is disabled; any other context leaves host null, so onDestroyView
        // has nothing to re-enable.
        if (context is Toggleable) {
            host = context
            host!!.setEnabled(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.text_mirror_options_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // flag tells restoreState that the cookies were already filled from the bundle, so it must
        // not overwrite them with the component's current cookie.
        if (savedInstanceState != null) {
            flag = true
            val oldState: TextCookie? = savedInstanceState.getParcelable("OLD_STATE_KEY")
            oldCookie.copyFrom(oldState)
            val newState: TextCookie? = savedInstanceState.getParcelable("NEW_STATE_KEY")
            newCookie.copyFrom(newState)
        }

        // Must run before data is used below, since this call is what assigns the selected
        // TextEditorComponent to data.
        restoreState()

        alphaView = view.findViewById(R.id.menu_mirror_alpha)
        alphaView.setOnClickListener(this)

        levelView = view.findViewById(R.id.menu_mirror_level)
        levelView.setOnClickListener(this)

        val c = data
        if (c != null) {
            // Opening this screen always turns on mirror mode, in the cookie and on the text, and
            // curve editing for the text.
            newCookie.isMirrorMode = true
            c.setMirrorMode(true)
            c.setEditingCurve(true)
        }

        // Called only on first creation; a fragment rebuilt from saved state skips it.
        if (savedInstanceState == null) {
            changeCommonHistoryItem()
        }
        // The alpha slider is shown on entry; this needs alphaView and levelView, so it comes
        // after their lookup.
        selectAlphaMode()

        showMirrorHelp()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    override fun onBackPressed(): Boolean {
        // With help marked open, back only dismisses a visible overlay and returns false; the
        // leaving branch is taken once dismissHelp has cleared helpShown.
        return if (helpShown) {
            if (helpView?.visibility == View.VISIBLE) {
                helpView!!.dismiss()
            }
            false
        } else {
            // The text's mirror mode follows newCookie.isMirrorMode, which cancelChanges sets to
            // false before leaving.
            data?.also {
                it.setMirrorMode(newCookie.isMirrorMode)
                it.setEditingCurve(false)
            }
            true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_mirror_alpha -> selectAlphaMode()
            R.id.menu_mirror_level -> selectLevelMode()
            R.id.bottom_bar_apply_button -> applyChanges()
            R.id.bottom_bar_cross_button -> cancelChanges()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Re-enables the host disabled in onAttach and drops the reference.
        host?.setEnabled(true)
        host = null
    }

    override fun restoreState() {
        val textComponent = editorHost?.getSelectedComponent() as? TextEditorComponent?
        textComponent?.let {
            // Skipped when flag was set from the bundle, so the restored cookies survive; data is
            // assigned either way, and is null when no TextEditorComponent is selected.
            if (!flag) {
                val cookie = it.getCookie()
                oldCookie.copyFrom(cookie)
                newCookie.copyFrom(cookie)
                flag = false
            }
        }
        data = textComponent
    }

    private fun applyChanges() {
        data?.also {
            it.setEditingCurve(false)
        }
        activity?.onBackPressed()
    }

    private fun cancelChanges() {
        // The switch-off runs between the same pair of history calls that slider drags use.
        newCookie.isMirrorMode = false
        deleteCommonHistoryItem()

        data?.also {
            it.setMirrorMode(newCookie.isMirrorMode)
            it.notifyChanged()
        }

        changeCommonHistoryItem()
        activity?.onBackPressed()
    }

    private fun dismissHelp() {
        helpShown = false
        Lib.getMessenger().putString("SHOW_MIRROR_HELP", "0")
    }

    /**
     * Touch start and touch stop bracket a whole drag, so every onProgressChanged in between falls
     * inside one history pair.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        // save state before changes
        deleteCommonHistoryItem()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        changeCommonHistoryItem()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        // Progress is shifted up by 50 before conversion; for example, progress 30 becomes 80.
        // Level is stored inverted as 255 minus the converted amount, so a higher slider gives a
        // lower mirrorLevel.
        val progress = scrollBar.progress + 50
        data?.also {
            when (scrollBar.id) {
                R.id.menu_mirror_alpha -> {
                    newCookie.mirrorAlpha = ColorUtils.percentToAlphaInt(progress)
                    it.setMirrorAlpha(newCookie.mirrorAlpha)
                    it.notifyChanged()
                }

                R.id.menu_mirror_level -> {
                    newCookie.mirrorLevel = 255 - ColorUtils.percentToAlphaInt(progress)
                    it.setMirrorLevel(newCookie.mirrorLevel)
                    it.notifyChanged()
                }
            }
        }
    }

    private fun selectAlphaMode() {
        alphaView.isSelected = true
        levelView.isSelected = false

        val value = ColorUtils.alphaToPercent(newCookie.mirrorAlpha)
        updateMirrorSlider(R.id.menu_mirror_alpha, value)
    }

    private fun selectLevelMode() {
        alphaView.isSelected = false
        levelView.isSelected = true

        // Converts 255 - mirrorLevel to undo the inversion made in onProgressChanged; for example,
        // mirrorLevel 55 is converted as 200.
        val value = ColorUtils.alphaToPercent(255 - newCookie.mirrorLevel)
        updateMirrorSlider(R.id.menu_mirror_level, value)
    }

    private fun updateMirrorSlider(
        id: Int,
        progress: Int
    ) {
        // The bottom bar is rebuilt on each mode switch. The scroll bar gets the menu item's id,
        // which onProgressChanged uses to tell alpha from level.
        val sliderLayout = bottomBar
        sliderLayout.removeAllViews()
        sliderLayout.addCrossButton()
        sliderLayout.addScrollBar(50, id, progress)
        sliderLayout.addApplyButton()
    }

    companion object {
        fun create() = TextMirrorOptionsFragment()
    }
}
