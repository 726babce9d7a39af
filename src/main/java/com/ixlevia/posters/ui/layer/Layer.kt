/*
 * Base class for a poster layer that keeps the style item, canvas size, state flags and a bounds
 * rectangle, while subclasses supply draw2 and createHistoryItem. Touches arrive through
 * onTouchEvent, which by default passes them to onTouchSelect. hitTest checks the point against
 * mutableBounds unless a subclass overrides it.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.animation.Animation

abstract class Layer<T : StyleItem, E>(val context: Context, styleItem: T, canvasWidth: Int, canvasHeight: Int) {
    var styleItem: T

    open var selected: Boolean = false
    open var locked: Boolean = false
    open var hidden: Boolean = false
    var rotatable: Boolean = false
    open var scalable: Boolean = false
    var draggable: Boolean = false
    open var animation: Animation? = null
    /**
     * Set once from styleItem.isVisible; later visibility changes are not copied here.
     */
    var enabled: Boolean

    var canvasWidth: Int
        private set
    var canvasHeight: Int
        private set
    var dirty = false

    /**
     * StylePageLayout routes touches only to touchable layers; it starts as the style item says.
     */
    var isTouchable: Boolean = styleItem.isTouchable

    /**
     * Set by StylePageLayout when a press lands on the selected layer's control.
     */
    var isControlTouched = false

    var isAnimationEnabled = true

    protected var studioVersion = false
        private set
    protected var transformDisabled = false
        private set
    protected var moving = false
        private set

    fun setStudioVersion(value: Boolean) {
        studioVersion = value
    }

    /**
     * Disables scaling and rotating the layer.
     */
    fun setTransformDisabled(value: Boolean) {
        transformDisabled = value
        // Only rotatable follows the flag; scalable is left as it was.
        rotatable = !value
    }

    fun setMoving(value: Boolean) {
        moving = value
    }

    abstract fun draw2(canvas: Canvas)

    open fun applyHistoryItem(item: BaseStyleHistoryItem?) {
    }

    abstract fun createHistoryItem(title: String): BaseStyleHistoryItem

    protected val mutableBounds: RectF

    open val bounds: RectF
        get() = mutableBounds

    /**
     * By default hitBounds, bounds and mutableBounds are the same rectangle instance, so editing
     * mutableBounds moves all three unless a subclass overrides the getters.
     */
    open val hitBounds: RectF
        get() = bounds

    /**
     * Only the canvas size is kept here; subclasses such as BackgroundLayer call super and handle
     * the page size themselves.
     */
    open fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) {
        this.canvasWidth = canvasWidth
        this.canvasHeight = canvasHeight
    }

    open fun onDrawOverlay(canvas: Canvas) {
    }

    open fun onDetach() {
    }

    open fun onTouchDown(event: MotionEvent): Boolean {
        return false
    }

    open fun onTouchSelect(event: MotionEvent): Boolean {
        return false
    }

    open fun onTouchEvent(event: MotionEvent): Boolean {
        return onTouchSelect(event)
    }

    open fun hitTest(event: MotionEvent): Boolean {
        return mutableBounds.contains(event.x, event.y)
    }

    /**
     * Runs after the property initializers declared above it, such as isTouchable and the flags,
     * and assigns the non-null properties that have no initializer.
     */
    init {
        this.styleItem = styleItem

        this.canvasWidth = canvasWidth
        this.canvasHeight = canvasHeight

        Rect()
        mutableBounds = RectF()
        enabled = this.styleItem.isVisible
    }
}
