/*
 * Hides the soft keyboard for a text-editing view, then restores the text options panel. It
 * suspends until the activity reports the keyboard hidden, so the container, touch listener and
 * editing flag are restored only afterwards, and the component callback runs last.
 */
package com.ixlevia.photostudio.visual.fragment

import android.view.View
import com.ixlevia.photostudio.awaitActivityKeyboardHide
import com.ixlevia.posters.ui.layer.BaseTextComponent

internal suspend fun hideKeyboardAndRestore(
    view: View,
    fragment: TextOptionsFragment,
    component: BaseTextComponent<*>?,
    applyTexture: Boolean,
    onDone: () -> Unit = {}
) {
    view.clearFocus()
    val imm = fragment.getInputMethod()
    imm.hideSoftInputFromWindow(view.windowToken, 0)
    fragment.requireActivity().awaitActivityKeyboardHide()
    fragment.showRecyclerContainer()
    if (!fragment.disableNotSelectedLayersTouches) {
        fragment.keyboardListener?.setEnabled(true)
    }
    fragment.optionsListener?.setEditing(true)
    component?.let { fragment.onKeyboardHidden(it, applyTexture, onDone) }
}
