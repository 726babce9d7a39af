package com.ixlevia.photostudio.visual.fragment

/**
 * No-op callback used when nothing has to run after the keyboard is hidden.
 */
internal object HideKeyboardDoNothing : () -> Unit {
    /**
     * Left empty on purpose, so it can be passed wherever a callback is required.
     */
    override fun invoke() {
        // Intentional no-op.
    }
}
