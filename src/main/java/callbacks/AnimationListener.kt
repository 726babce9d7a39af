package callbacks

/**
 * A context told by StylePageLayout whether the page holds layers that can animate.
 */
interface AnimationListener {
    fun onAnimationLayersChanged(hasAnimatedLayers: Boolean)
}
