package com.ixlevia.photostudio.visual.fragment

/**
 * No-op callback for the soft keyboard closed event.
 */
internal object SoftKeyboardClosedDoNothing : () -> Unit {
    /**
     * Left empty on purpose, so it can be passed wherever a callback is required.
     */
    override fun invoke() {
        // Intentional no-op.
    }
}
