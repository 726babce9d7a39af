/*
 * Builds, draws and edits one poster page as a stack of layers (photo, fill, background, element,
 * GIF, text, watermark) inside a single Android View. setStylePage builds the layers from a
 * StylePage, and restoreLayers rebuilds them from saved LayerStates. Both fill the scratch list
 * newLayers, copy it into layers, then call sortLayers, which orders layers by layerIndex for
 * drawing and rebuilds touchableLayers in reverse for hit testing. Touches pass through
 * updateLayerTouchStates and then handleLayerTouch in studio mode, or dispatchTouchToLayers
 * otherwise, and setSelected reports the chosen layer to the SelectionListener. The replace
 * methods bracket each content swap with before and after history snapshots sent to the context's
 * HistoryStack.ItemObserver, and they bind the one shared videoView to whichever layer plays
 * video. Layer components redraw the view through the Observer callback update.
 */
package com.ixlevia.posters.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import callbacks.AnimationListener
import callbacks.ContextCallback
import app.ui.callback.SelectionListener
import app.ui.callback.LayerTouchListener
import callbacks.LayoutCreationListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.awaitLayout
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.OrientationUtils
import com.ixlevia.photostudio.utils.FeatureFlags
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.PhotoStore
import com.ixlevia.photostudio.utils.PhotoPathResolver
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.ElementHistoryItem
import com.ixlevia.posters.history.HistoryStack
import com.ixlevia.posters.history.RatioHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.Layer
import com.ixlevia.posters.ui.layer.LayerElement
import com.ixlevia.posters.ui.layer.LayerGif
import com.ixlevia.posters.ui.layer.LayerText
import com.ixlevia.posters.ui.layer.LayerWatermark
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.utils.StyleMediaHelper
import com.ixlevia.posters.utils.LayerFactory
import com.ixlevia.posters.utils.LayerState
import com.ixlevia.posters.utils.LayerTextState
import com.ixlevia.posters.utils.StylePageLayoutState
import com.ixlevia.posters.utils.VideoUtils
import app.core.Lib
import editing.EditingListener
import events.ReloadStylePageEvent
import events.StylePageLayoutEvent
import java.io.File
import java.util.Observable
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements Observer so that layer components can ask for a redraw. The context is cast to
 * generic listener interfaces in init, and those casts are unchecked, which is why the warning is
 * suppressed for the class.
 */
@Suppress("UNCHECKED_CAST")
open class StylePageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Observer {

    /**
     * Read from the isStudioVersion XML attribute. It chooses handleLayerTouch over
     * dispatchTouchToLayers and is passed to each layer this view builds.
     */
    private var isStudioVersion = false
    /**
     * One player shared by every video-backed layer; playVideoForLayer rebinds it to one layer at
     * a time. While it is null, all video calls in this class do nothing.
     */
    var videoView: VideoView? = null

    /**
     * Filled from the fillColor attribute, where the default of -1 is ARGB 0xFFFFFFFF, opaque
     * white. onDraw skips the fill when the value is 0.
     */
    protected var fillColor = 0

    /**
     * Size of the page's own coordinate space. It comes from the StylePage, or from the measured
     * view size when the page has a watermark and a photo Uri is supplied. It is the denominator
     * of ratio and is passed to every layer.
     */
    var stylePageWidth: Int = 0
    var stylePageHeight: Int = 0

    /**
     * View width divided by stylePageWidth. For example, a 1080 px view over a 1440-unit page
     * gives 0.75. replaceLayerPhotoWithImage divides by it to convert view sizes into page units.
     */
    var ratio: Float = 0f
    var stylePage: StylePage? = null
    /**
     * Set from setStylePage's index and written into the snapshot; onRestoreInstanceState reads it
     * back from the snapshot's rotation field.
     */
    private var stylePageIndex: Int = 0
    /**
     * The view's left and top at setStylePage time. They bound the grid and become drag offsets
     * for text and element components; on restore they come from the saved view rectangle.
     */
    private var leftOffset: Int = 0
    private var topOffset: Int = 0

    /**
     * Determines the availability of click events
     */
    var touchEnabled = true

    /**
     * Disables the possibility of scaling and rotating layers
     */
    var isTransformDisabled = false

    /**
     * Set on the first ACTION_MOVE of the target layer in dispatchTouchToLayers, so the "before"
     * history snapshot is written once per drag. It is cleared when the gesture ends.
     */
    private var moved = false
    /**
     * Set by the gesture detector's onDoubleTap. onTouchSelect consumes it to cancel the pending
     * single-tap work and request text editing.
     */
    private var doubleTapPending = false
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN that a layer claimed. Tap length is measured
     * from it.
     */
    private var lastDownTime: Long = 0
    /**
     * Wall-clock milliseconds of the last click passed to layerClickListener. It throttles clicks
     * to one per 500 ms in studio mode.
     */
    private var lastClickTime: Long = 0

    /**
     * Fed only in dispatchTouchToLayers, and it overrides only onDoubleTap.
     */
    private val gestureDetector: GestureDetector

    /**
     * On ACTION_DOWN in dispatchTouchToLayers this holds the first other draggable touchable layer
     * whose layerIndex differs from the target's. The default LayerTouchListener hands the tap to
     * it, and onTouchSelect clears it afterwards.
     */
    var viewInTheSamePoint: Layer<*, *>? = null
        set(value) {
            if (field != value) {
                field = value
            }
        }

    /**
     * The layers in reverse order, keeping only those flagged isTouchable. After sortLayers the
     * highest layerIndex comes first, so the topmost layer gets the first chance at a touch.
     */
    val touchableLayers: MutableList<Layer<*, *>> = ArrayList()
    /**
     * Sorted ascending by layerIndex, so onDraw paints lower indices first. As a
     * CopyOnWriteArrayList, each iteration works on a snapshot, and clear/addAll from other
     * methods cannot throw inside an ongoing forEach.
     */
    val layers = CopyOnWriteArrayList<Layer<*, *>>()

    /**
     * Scratch list reused by setStylePage, restoreLayers and sortLayers. Each of them clears it
     * before use.
     */
    private val newLayers = ArrayList<Layer<*, *>>()

    /**
     * While true, onTouchEvent and handleSelectionTouch consume every event without passing it to
     * any layer.
     */
    private var touchBlocked = false

    private var listener: SelectionListener<Any?>? = null
    private var historyManager: HistoryStack.ItemObserver<BaseStyleHistoryItem>? = null
    private var contextCallback: ContextCallback? = null
    private var ratioListener: RatioChangeListener? = null
    private var animationListener: AnimationListener? = null
    var layerClickListener: LayerTouchListener? = null
    /**
     * Main-looper handler that holds the delayed single-tap action from onTouchSelect.
     * removeCallbacksAndMessages(null) drops everything pending on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Cancelled in onDetachedFromWindow. Jobs launched here (history application on Default,
     * player binding on Main) stop with the view, and launches made after detach never run.
     */
    protected val coroutineScope: CoroutineScope = MainScope()

    /**
     * Returns the first flagged layer in draw order. Restored states and the initially selected
     * watermark can leave more than one layer flagged.
     */
    val selected: Layer<*, *>?
        get() = layers.firstOrNull { it.selected }

    /**
     * The first PhotoLayer that is not a free photo, which is the page's main photo slot.
     */
    val photoLayer: PhotoLayer?
        get() = layers.firstOrNull { it is PhotoLayer && !it.isFreePhoto } as? PhotoLayer

    /**
     * The first layer whose type-specific flag marks video content. playVideoForLayer falls back
     * to it when passed null.
     */
    val videoLayer: Layer<*, *>?
        get() = layers.firstOrNull {
            when (it) {
                is PhotoLayer -> it.isMaskedContent
                is FillLayer -> it.isMasked
                is BackgroundLayer -> it.isOpaque
                else -> false
            }
        }

    /**
     * Called after every layer rebuild: setStylePage and restoreLayers.
     */
    protected open fun onLayersChanged() {}

    /**
     * Called only when setStylePage is given isNotify = true.
     */
    open fun onStylePageChanged() {}

    init {
        // Only the double tap is observed here; the single-tap timing is done by hand in
        // onTouchSelect.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                doubleTapPending = true
                return super.onDoubleTap(e)
            }
        })
        // The TypedArray is recycled once the three attributes have been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.StylePageLayout, defStyleAttr, 0)
        isStudioVersion = a.getBoolean(R.styleable.StylePageLayout_isStudioVersion, false)
        fillColor = a.getColor(R.styleable.StylePageLayout_fillColor, -1)
        isTransformDisabled = a.getBoolean(R.styleable.StylePageLayout_isTransformDisabled, false)
        a.recycle()

        // A collaborator is adopted only when the context implements its interface; otherwise it
        // stays null and every call to it is skipped. LayoutCreationListener is notified right
        // away, while the view is still being constructed.
        if (context is SelectionListener<*>) listener = context as SelectionListener<Any?>
        if (context is HistoryStack.ItemObserver<*>) historyManager = context as HistoryStack.ItemObserver<BaseStyleHistoryItem>
        if (context is ContextCallback) contextCallback = context
        if (context is RatioChangeListener) ratioListener = context
        if (context is LayoutCreationListener) context.onLayoutCreated()
        if (context is AnimationListener) animationListener = context
        // The fallback listener passes the tap to the overlapped layer recorded at ACTION_DOWN: it
        // forwards the event, stops that layer from dragging and selects it. With no overlapped
        // layer it clears the selection.
        layerClickListener = if (context is LayerTouchListener) {
            context
        } else {
            object : LayerTouchListener {
                override fun onLayerTouch(layer: Layer<*, *>, event: MotionEvent?) {
                    if (viewInTheSamePoint != null) {
                        event?.let { viewInTheSamePoint?.onTouchSelect(it) }
                        viewInTheSamePoint?.draggable = false
                        setSelected(viewInTheSamePoint)
                    } else {
                        setSelected(null)
                    }
                }
            }
        }
    }

    /**
     * EventBus registration depends on FeatureFlags.EVENTS_ENABLED, and onDetachedFromWindow
     * checks the same flag when unregistering. The software layer type makes layers draw on a
     * software canvas rather than a hardware one.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (FeatureFlags.EVENTS_ENABLED) EventBus.getDefault().register(this)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Cancelling the scope stops the Default-dispatcher history jobs and the Main-dispatcher
     * player bindings that are still pending.
     */
    override fun onDetachedFromWindow() {
        if (FeatureFlags.EVENTS_ENABLED) EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
        coroutineScope.cancel()
    }

    /**
     * True when getAnimationLayers finds at least one layer. It is reported to AnimationListener
     * after each rebuild.
     */
    fun hasAnimatedLayers() = getAnimationLayers().isNotEmpty()

    /**
     * Разрешает или запрещает взаимодействие с невыбранными слоями
     */
    fun setNotSelectedLayersTouchable(enabled: Boolean) {
        // Only unselected layers change. Re-enabling restores each layer's own
        // styleItem.isTouchable rather than forcing true.
        for (layer in layers) {
            if (!layer.selected) {
                val touchable = if (enabled) {
                    layer.styleItem.isTouchable
                } else {
                    false
                }
                layer.isTouchable = touchable
            }
        }
        // Rebuilt in the same way as in sortLayers, so hit order stays topmost first.
        touchableLayers.clear()
        touchableLayers.addAll(layers.reversed().asSequence().filter { it.isTouchable })
    }

    /**
     * sortWith is stable, so layers with equal layerIndex keep their insertion order. For example,
     * indices [3, 0, 1] become [0, 1, 3] for drawing, and touchableLayers becomes [3, 1, 0] if all
     * three are touchable.
     */
    fun sortLayers() {
        newLayers.clear()
        newLayers.addAll(layers)
        if (newLayers.size > 1) {
            newLayers.sortWith(compareBy { it.styleItem.layerIndex })
        }
        layers.clear()
        layers.addAll(newLayers)
        touchableLayers.clear()
        touchableLayers.addAll(layers.reversed().asSequence().filter { it.isTouchable })
    }

    /**
     * Runs the action at once on the main thread. Otherwise it posts through the view's handler,
     * which is null while the view is detached, so in that case the action is dropped.
     */
    private fun runOnMainThread(a: () -> Unit) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getHandler()?.post { a() }
        } else {
            a()
        }
    }

    /**
     * The add and record helpers bracket a change. add* receives the snapshot taken before the
     * change and record* the one taken after it. Each forwards to a different ItemObserver
     * callback (onItemDeleted, onPairInserted, onItemChanged, onPairUpdated) and does nothing
     * without an observer.
     */
    private fun addHistoryItem(item: BaseStyleHistoryItem) {
        historyManager?.onItemDeleted(item)
    }

    private fun addHistoryPair(pair: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem>) {
        historyManager?.onPairInserted(pair)
    }

    private fun recordHistoryItem(item: BaseStyleHistoryItem) {
        historyManager?.onItemChanged(item)
    }

    private fun recordHistoryPair(pair: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem>) {
        historyManager?.onPairUpdated(pair)
    }

    /**
     * First binds the player paused, with the texture hidden. The first-frame listener then
     * rebinds it playing and visible and redraws, so the video shows only once a frame is ready.
     */
    fun startVideoPreview(layer: PhotoLayer) {
        runOnMainThread {
            playVideoForLayer(true, layer)
            videoView?.setOnRenderedFirstFrameListener(
                initOnRenderedFirstFrameVideoViewListener(layer) {
                    invalidate()
                }
            )
        }
    }

    /**
     * Same two-step start as startVideoPreview, applied to a masked fill layer.
     */
    fun startVideoPreviewRepeating(layer: FillLayer) {
        runOnMainThread {
            playVideoForLayer(true, layer)
            videoView?.setOnRenderedFirstFrameListener(
                initOnRenderedFirstFrameVideoViewListener(layer) {
                    invalidate()
                }
            )
        }
    }

    /**
     * With pause = false, playback starts right away and the first-frame listener starts it a
     * second time.
     */
    fun startVideoPreviewRepeating(layer: BackgroundLayer, pause: Boolean = true) {
        runOnMainThread {
            playVideoForLayer(pause, layer)
            videoView?.setOnRenderedFirstFrameListener(
                initOnRenderedFirstFrameVideoViewListener(layer) {
                    invalidate()
                }
            )
        }
    }

    /**
     * Returns a callback, not a result. When the callback runs, it rebinds the layer with pause =
     * false, which starts playback and shows the texture, then runs the given action.
     */
    fun initOnRenderedFirstFrameVideoViewListener(layer: Layer<*, *>, actionAfterListenerEvent: () -> Unit): () -> Unit = {
        playVideoForLayer(false, layer)
        actionAfterListenerEvent()
    }

    /**
     * Starts a preview only when the layer's type-specific flag marks video content; other layer
     * types are ignored.
     */
    fun startVideoForLayer(layer: Layer<*, *>) {
        when (layer) {
            is PhotoLayer -> if (layer.isMaskedContent) startVideoPreview(layer)
            is FillLayer -> if (layer.isMasked) startVideoPreviewRepeating(layer)
            is BackgroundLayer -> if (layer.isOpaque) startVideoPreviewRepeating(layer)
        }
    }

    /**
     * && binds tighter than ||, so a PhotoLayer counts only when it is a free photo or has a mask
     * name. Text, element, GIF and watermark layers count whenever animation is enabled.
     */
    fun getAnimationLayers(): List<Layer<*, *>> = layers.filter {
        it.isAnimationEnabled && (it is LayerText || it is LayerElement ||
            it is PhotoLayer && (it.isFreePhoto || it.styleItem.maskName.isNotEmpty()) ||
            it is LayerGif || it is LayerWatermark)
    }

    /**
     * Blocked or disabled touches return true, so the gesture is consumed and not passed to
     * parents. Drag and control flags are refreshed before either handler runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchBlocked || !touchEnabled) return true

        updateLayerTouchStates(event)

        return when (isStudioVersion) {
            true -> handleLayerTouch(event)
            else -> dispatchTouchToLayers(event)
        }
    }

    /**
     * Touch path for the non-studio view. The target ("hiddenLayer") is the main photo layer while
     * a watermark is selected; otherwise it is the selected layer that is draggable under this
     * touch. Layers are visited topmost first, and the first branch that returns decides the
     * result.
     */
    private fun dispatchTouchToLayers(event: MotionEvent): Boolean {
        val selectedLayer = selected

        val hiddenLayer = if (selectedLayer is LayerWatermark) {
            photoLayer
        } else {
            touchableLayers.firstOrNull { it.selected && it.draggable }
        }

        // The detector sees every event, so onDoubleTap can set doubleTapPending before ACTION_UP
        // reaches onTouchSelect.
        gestureDetector.onTouchEvent(event)

        for (layer in touchableLayers) {
            // The first move on a non-scalable target sends its "before" snapshot once per drag;
            // this is skipped while a text layer is being edited.
            if (event.action == MotionEvent.ACTION_MOVE &&
                !layer.scalable &&
                layer == hiddenLayer &&
                !moved
            ) {
                moved = true
                if (!(layer is LayerText && layer.textComponent.isEditing)) {
                    addHistoryItem(layer.createHistoryItem("COMMON"))
                }
            }

            // When the target claims the event: a down records its time and the overlapped layer
            // and keeps the stream; an up runs the tap and history logic in onTouchSelect; a move
            // posts a layout event and redraws.
            if (layer == hiddenLayer && layer.onTouchSelect(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastDownTime = System.currentTimeMillis()
                        viewInTheSamePoint = touchableLayers
                            .firstOrNull { it.styleItem.layerIndex != layer.styleItem.layerIndex && it.draggable }
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        onTouchSelect(event, layer)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (FeatureFlags.EVENTS_ENABLED) {
                            EventBus.getDefault().post(StylePageLayoutEvent())
                        }
                        invalidate()
                    }
                }
                return true
            }

            // A selected layer that is not the target still sees the down, but the loop goes on so
            // lower layers can claim the touch.
            if (layer.selected && event.action == MotionEvent.ACTION_DOWN) {
                layer.onTouchSelect(event)
                continue
            }

            // An unselected draggable layer claims the down or move only when there is no target.
            // On up it becomes the selection, except that a fill or main photo layer hands the
            // selection to the watermark when one exists.
            if (!layer.selected && layer.draggable) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (isStudioVersion && layer is PhotoLayer && layer.isEmptyContent) {
                            layerClickListener?.onLayerTouch(layer, event)
                        }
                        if (hiddenLayer == null) return true
                    }
                    MotionEvent.ACTION_MOVE -> if (hiddenLayer == null) return true
                    MotionEvent.ACTION_UP -> {
                        // After a drag of the target, the up is not turned into a selection of
                        // another layer.
                        if (moved && hiddenLayer != null) continue
                        layer.onTouchSelect(event)
                        moved = false

                        if (layer is FillLayer || (layer is PhotoLayer && !layer.isFreePhoto)) {
                            val watermarkLayer = layers.firstOrNull { it is LayerWatermark }
                            if (watermarkLayer != null) {
                                setSelected(watermarkLayer)
                                return true
                            }
                        }

                        setSelected(layer)
                        return true
                    }
                }
                continue
            }

            // While the watermark is selected, the photo under it is dragged. Lifting the finger
            // records the "after" snapshot and ends the drag.
            if (layer == hiddenLayer && selectedLayer is LayerWatermark) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        recordHistoryItem(layer.createHistoryItem("COMMON"))
                        layer.draggable = false
                        moved = false
                        invalidate()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        invalidate()
                    }
                }
            }
        }

        // Returning true for ACTION_DOWN keeps the rest of the gesture coming, even when no layer
        // claimed it.
        return event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Studio touch path. While the selected layer's control is touched, only that layer is tried;
     * otherwise each touchable layer is tried topmost first, and the first whose onTouchSelect
     * accepts the event wins.
     */
    private fun handleLayerTouch(event: MotionEvent): Boolean {
        val selectedLayer = selected
        // Set by updateLayerTouchStates on ACTION_DOWN; with no selection it is false.
        val hasIntersectSelectedLayer = selectedLayer?.isControlTouched ?: false
        var handled = false

        for (layer in touchableLayers) {
            if (layer.selected || !hasIntersectSelectedLayer) {
                if (layer.onTouchSelect(event)) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            lastDownTime = System.currentTimeMillis()
                            when {
                                // An empty photo slot reports the down to layerClickListener at
                                // most once per 500 ms. For example, taps at 1000, 1300 and 1600
                                // ms fire at 1000 and 1600 only.
                                layer is PhotoLayer && layer.isEmptyContent -> {
                                    if (System.currentTimeMillis() - lastClickTime >= 500) {
                                        layerClickListener?.onLayerTouch(layer, event)
                                        lastClickTime = System.currentTimeMillis()
                                    }
                                }
                                // For a text layer being edited, the down records its current
                                // state as a finished change instead of opening a new "before"
                                // snapshot.
                                layer is LayerText && layer.textComponent.isEditing -> {
                                    recordHistoryItem(layer.createHistoryItem("COMMON"))
                                    handled = true
                                }
                                else -> handled = true
                            }

                            // layer.selected is read before setSelected runs, so moving starts
                            // only on a layer that was already selected.
                            layer.setMoving(layer.selected)
                            setSelected(layer)
                            // Empty photo slots are never marked handled, so touching one writes
                            // no "before" snapshot.
                            if (handled) {
                                addHistoryItem(layer.createHistoryItem("COMMON"))
                            }
                        }
                        MotionEvent.ACTION_MOVE -> { invalidate() }
                        MotionEvent.ACTION_UP -> {
                            // A filled photo counts as clicked when down to up took at most 200 ms
                            // and the last click was at least 500 ms earlier.
                            if (layer.enabled && layer is PhotoLayer && !layer.isEmptyContent
                            ) {
                                if (System.currentTimeMillis() - lastDownTime <= 200 &&
                                    System.currentTimeMillis() - lastClickTime >= 500
                                ) {
                                    layerClickListener?.onLayerTouch(layer, event)
                                    lastClickTime = System.currentTimeMillis()
                                }
                            }

                            // Presses longer than 200 ms count as edits and record the "after"
                            // snapshot. For example, down at 0 and up at 150 ms is a click with no
                            // record; an up at 350 ms records.
                            if (System.currentTimeMillis() - lastDownTime > 200) {
                                recordHistoryItem(layer.createHistoryItem("COMMON"))
                            }

                            // Clears all drag state on lift, so the next down starts fresh.
                            layer.draggable = false
                            layer.setMoving(false)
                            layer.isControlTouched = false
                        }
                    }

                    return true
                }
            }
        }

        return event.action == MotionEvent.ACTION_DOWN || handled
    }

    /**
     * An alternative touch entry that selects through layer.onTouchEvent and does not notify the
     * selection listener.
     */
    fun handleSelectionTouch(event: MotionEvent): Boolean {
        if (touchBlocked || !touchEnabled) return true

        updateLayerTouchStates(event)
        for (layer in touchableLayers) {
            if (layer.onTouchEvent(event)) {
                when (event.action) {
                    // Selecting with callback = false keeps the listener silent.
                    MotionEvent.ACTION_DOWN -> setSelected(layer, false, false)
                    MotionEvent.ACTION_UP -> layer.draggable = false
                }
                return true
            }
        }
        return event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Returns early when the same non-null layer is selected again; null clears the selection. The
     * listener receives the newly selected layer, and only when callback is true.
     */
    fun setSelected(selectedLayer: Layer<*, *>?, initEditProperties: Boolean, callback: Boolean) {
        // Selecting the current layer again does nothing. Passing null while nothing is selected
        // still notifies the listener with null.
        val currentSelectedLayer = selected

        if (currentSelectedLayer == selectedLayer && selectedLayer != null) return

        // The new layer is flagged before the old one is cleared; the old one also stops dragging.
        selectedLayer?.selected = true
        currentSelectedLayer?.selected = false
        currentSelectedLayer?.draggable = false

        if (callback) listener?.onSelectionChanged(selectedLayer, initEditProperties)

        // Also reached from posted and background work, so the redraw is routed to the main
        // thread.
        runOnMainThread { invalidate() }
    }

    /**
     * Tap and history logic for the target's ACTION_UP; non-draggable layers are ignored. A press
     * longer than the double-tap timeout records the "after" snapshot, except while text is being
     * edited.
     */
    private fun onTouchSelect(event: MotionEvent, layer: Layer<*, *>) {
        if (layer.draggable) {
            val doubleTapDiff = System.currentTimeMillis() - lastDownTime
            if (layer is LayerText && layer.textComponent.isEditing) {
                // ignore
            } else if (doubleTapDiff > ViewConfiguration.getDoubleTapTimeout()) {
                recordHistoryItem(layer.createHistoryItem("COMMON"))
            }

            // A quick tap with no double tap pending waits out the rest of the double-tap window
            // before reporting the click. For example, a 300 ms timeout and an 80 ms tap give a
            // delay of 220 ms. MotionEvent.obtain copies the event because the system recycles the
            // original once dispatch returns.
            if (!doubleTapPending && doubleTapDiff <= ViewConfiguration.getTapTimeout()) {
                val tapEvent = MotionEvent.obtain(event)
                handler.postDelayed({
                    doubleTapPending = false
                    layerClickListener?.onLayerTouch(layer, tapEvent)
                    layer.draggable = false
                    moved = false
                    viewInTheSamePoint = null
                }, ViewConfiguration.getDoubleTapTimeout() - doubleTapDiff)
            } else {
                // A second tap cancels every pending post on the handler, including the delayed
                // single tap, and for a text layer asks the context to start text editing.
                if (doubleTapPending) {
                    handler.removeCallbacksAndMessages(null)
                    doubleTapPending = false
                    if (layer is LayerText<*>) {
                        (context as? EditingListener)?.onTextEditRequested()
                    }
                }
                layer.draggable = false
                moved = false
                viewInTheSamePoint = null
                invalidate()
            }
        }
    }

    /**
     * Refreshes the drag and control flags before either touch path runs. On ACTION_DOWN a layer
     * is draggable if the hit test passes, or if it is the only touchable layer. A selected layer
     * becomes draggable whenever onTouchDown reports its control as touched.
     */
    private fun updateLayerTouchStates(event: MotionEvent) {
        for (layer in touchableLayers) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    layer.draggable = layer.hitTest(event) || touchableLayers.size == 1
                    // In studio mode, a selected text or element layer that misses the hit test
                    // can still become draggable through onTouchDown.
                    if (isStudioVersion) {
                        when (layer) {
                            is LayerText -> {
                                val isTouchable = layer.draggable || (layer.selected && layer.onTouchDown(event))
                                layer.draggable = isTouchable
                            }
                            is LayerElement -> {
                                val isTouchable = layer.draggable || (layer.selected && layer.onTouchDown(event))
                                layer.draggable = isTouchable
                            }
                        }
                    }

                    if (layer.selected) {
                        layer.isControlTouched = layer.onTouchDown(event)
                        if (layer.isControlTouched) layer.draggable = true
                    }
                    event.x
                    event.y
                }
                // A second finger leaves only the selected layer draggable.
                MotionEvent.ACTION_POINTER_DOWN -> { layer.draggable = layer.selected }
                MotionEvent.ACTION_UP -> { layer.isControlTouched = false }
            }
        }
    }

    /**
     * Rebuilds the layers from saved states, sized from the layout params that
     * onRestoreInstanceState has just set. States whose style item is none of the four handled
     * types are dropped. The selection listener is told, on a later frame, that nothing is
     * selected.
     */
    private fun restoreLayers(layerStates: List<LayerState>) {
        newLayers.clear()
        val layerWidth = layoutParams.width
        val layerHeight = layoutParams.height

        layerStates.forEach { state ->
            val styleLayer = state.styleItem
            when (styleLayer) {
                is StyleFile -> restoreFileLayer(state, layerWidth, layerHeight)
                is StyleText -> restoreTextLayer(state, layerWidth, layerHeight)
                is StyleWatermark -> restoreWatermarkLayer(state, layerWidth, layerHeight)
                is StyleBackground -> restoreBackgroundLayer(state, layerWidth, layerHeight)
            }
        }

        // Transform locking is applied to every rebuilt layer, matching what setStylePage does.
        if (isTransformDisabled) {
            newLayers.forEach { it.setTransformDisabled(true) }
        }

        layers.clear()
        layers.addAll(newLayers)

        sortLayers()
        onLayersChanged()
        animationListener?.onAnimationLayersChanged(hasAnimatedLayers())

        post {
            listener?.onSelectionChanged(null)
        }

        postInvalidate()
    }

    /**
     * The history state is applied on Dispatchers.Default after the layer is listed, so the layer
     * can be drawn before its saved state lands.
     */
    private fun restoreBackgroundLayer(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val item = state.styleItem as StyleBackground
        val backgroundLayer = BackgroundLayer(context, item, layerWidth, layerHeight, stylePageWidth)
        backgroundLayer.setStudioVersion(isStudioVersion)
        backgroundLayer.component.addObserver(this)
        backgroundLayer.selected = state.isSelected

        newLayers.add(backgroundLayer)
        coroutineScope.launch(Dispatchers.Default) {
            backgroundLayer.applyHistoryItem(state.historyItem)
        }
    }

    /**
     * Unlike file and background layers, the watermark applies its history synchronously.
     */
    private fun restoreWatermarkLayer(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val item = state.styleItem as StyleWatermark
        val layer = LayerWatermark(context, item, layerWidth, layerHeight, stylePageWidth, stylePageHeight)

        layer.setStudioVersion(isStudioVersion)
        layer.component.addObserver(this)
        layer.applyHistoryItem(state.historyItem)
        layer.selected = state.isSelected
        newLayers.add(layer)
    }

    /**
     * Resets a photo slot to an empty item. It keeps the mask, path, indices, uuid and angle,
     * gives the item zero bounds, and turns a masked video into a masked photo. The change is
     * bracketed with "REPLACE" before and after snapshots.
     */
    fun setEmptyPhotoLayer(layer: PhotoLayer) {
        val styleItem = layer.styleItem
        addHistoryItem(layer.createHistoryItem("REPLACE"))
        val modelRect = RectF()
        val type = when (styleItem.fileType) {
            FileType.MASKED_VIDEO -> FileType.MASKED_PHOTO
            else -> styleItem.fileType
        }
        val fileLayer = StyleFile(
            "",
            styleItem.maskName,
            styleItem.path,
            "",
            type,
            0,
            styleItem.layerIndex,
            styleItem.sortOrder,
            styleItem.uuid,
            modelRect.left,
            modelRect.top,
            modelRect.right,
            modelRect.bottom,
            layer.angle
        )
        layer.styleItem = fileLayer
        layer.refresh()
        recordHistoryItem(layer.createHistoryItem("REPLACE"))
        postInvalidate()
    }

    /**
     * Maps the file type to a layer class: photo types make PhotoLayer, FILL makes FillLayer, GIF
     * makes LayerGif, and anything else makes LayerElement. Only the element gets drag offsets,
     * and the fill layer is not observed. History is applied in the background, as for
     * backgrounds.
     */
    private fun restoreFileLayer(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val fileLayer = state.styleItem as StyleFile

        val layer = when (fileLayer.fileType) {
            FileType.FREE_PHOTO, FileType.MASKED_PHOTO, FileType.MASKED_VIDEO -> {
                PhotoLayer(context, fileLayer, layerWidth, layerHeight, stylePageWidth).apply {
                    addObserver(this@StylePageLayout)
                }
            }
            FileType.FILL -> {
                FillLayer(context, fileLayer, layerWidth, layerHeight, stylePageWidth)
            }
            FileType.GIF -> {
                LayerGif(context, fileLayer, layerWidth, layerHeight, stylePageWidth).apply {
                    gifComponent.addObserver(this@StylePageLayout)
                }
            }
            else -> {
                LayerElement(context, fileLayer, layerWidth, layerHeight, stylePageWidth, stylePageHeight).apply {
                    component.addObserver(this@StylePageLayout)
                    component.setDragOffsetX(leftOffset)
                    component.setDragOffsetY(topOffset)
                }
            }
        }
        layer.setStudioVersion(isStudioVersion)
        layer.selected = state.isSelected
        newLayers.add(layer)
        coroutineScope.launch(Dispatchers.Default) {
            layer.applyHistoryItem(state.historyItem)
        }
    }

    /**
     * The state is cast to LayerTextState, which toStateSnapshot writes for LayerText layers. A
     * plain LayerState for a text item would throw ClassCastException.
     */
    private fun restoreTextLayer(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleText = state.styleItem as StyleText

        val textLayer = LayerFactory.createLayer(context, styleText, layerWidth, layerHeight, stylePageWidth, stylePageHeight, isStudioVersion).apply {
            editing = (state as LayerTextState).textFlag
            textComponent.setOffset(leftOffset, topOffset)
            textComponent.addObserver(this@StylePageLayout)
            applyHistoryItem(state.historyItem)
            selected = state.isSelected
        }
        newLayers.add(textLayer)
    }

    /**
     * Builds the layers only once. The index is stored, but the call returns early while layers
     * exist. Sizes come from measuredWidth and measuredHeight, so the view must have been measured
     * first.
     */
    fun setStylePage(index: Int, stylePage: StylePage, photoUri: Uri?, isNotify: Boolean) {
        stylePageIndex = index

        if (layers.isNotEmpty()) return

        newLayers.clear()

        val layerWidth = measuredWidth
        val layerHeight = measuredHeight
        leftOffset = left
        topOffset = top

        // update page bounds in the grid painter
        if (GridPainter.instance != null) {
            GridPainter.setGridBounds(
                leftOffset.toFloat(),
                topOffset.toFloat(),
                leftOffset.toFloat() + layerWidth,
                topOffset.toFloat() + layerHeight
            )
        }

        this.stylePage = stylePage

        // With a watermark and a photo Uri, the page space equals the view, so ratio becomes 1;
        // otherwise the page's own size is used.
        if (stylePage.watermark != null && photoUri !== null) {
            stylePageWidth = layerWidth
            stylePageHeight = layerHeight
        } else {
            stylePageWidth = stylePage.width
            stylePageHeight = stylePage.height
        }

        ratio = layerWidth.toFloat() / stylePageWidth

        if (stylePage.background != null) {
            val backgroundLayer = BackgroundLayer(context, stylePage.background!!, layerWidth, layerHeight, stylePageWidth).apply {
                setStudioVersion(isStudioVersion)
                component.addObserver(this@StylePageLayout)
            }
            newLayers.add(backgroundLayer)

            // A non-zero simpleStyleId loads that style pack from the data cache and puts its
            // first page's first file into the background. The id is passed as the cipher id, with
            // no ratio change and no history. Otherwise the shared player is bound on the main
            // thread.
            val kvadStyleId = stylePage.background!!.simpleStyleId
            if (kvadStyleId != 0) {
                val style = (Lib.getDataCache<BasePackage<*>, Any>().getPack(kvadStyleId).loader as Style)
                if (style.pages.size > 0 && style.pages[0].files.size > 0) {
                    val item = style.pages[0].files[0]
                    if (item.fileName.isNotEmpty()) {
                        val pathStr = item.path + item.fileName
                        val uri = Uri.fromFile(File(pathStr))
                        replaceLayer(backgroundLayer, uri, pathStr, kvadStyleId, false, false)
                    }
                }
            } else {
                coroutineScope.launch(Dispatchers.Main) {
                    videoView?.let { player ->
                        player.playStyleBackground(backgroundLayer.styleItem, backgroundLayer.cipherId)
                        backgroundLayer.setVideoView(player)
                    }
                }
            }

            // Requires the context to be an Activity; the extra selects the background 250 ms
            // later.
            if ((context as Activity).intent.getBooleanExtra("IS_EMPTY_STYLE", false)) {
                postDelayed({ setSelected(backgroundLayer) }, 250L)
            }
        }

        // Counts every file position, including skipped types, and is used only to place GIFs.
        var layerIndex = 0
        stylePage.files.forEach { layerFile ->
            when (layerFile.fileType) {
                FileType.FREE_PHOTO, FileType.MASKED_PHOTO, FileType.MASKED_VIDEO -> {
                    val layer = PhotoLayer(context, layerFile.copy(), layerWidth, layerHeight, stylePageWidth).apply {
                        setStudioVersion(isStudioVersion)
                        addObserver(this@StylePageLayout)
                    }
                    newLayers.add(layer)
                    // The masked photo at layerIndex 1 receives the supplied photo without writing
                    // history.
                    if (layerFile.layerIndex == 1 && layerFile.fileType == FileType.MASKED_PHOTO && photoUri != null) {
                        replaceLayerPhotoWithImage(layer, photoUri, null, false)
                    }
                    // Masked video is bound on the main thread and starts playing at once.
                    if (layerFile.fileType == FileType.MASKED_VIDEO) coroutineScope.launch(Dispatchers.Main) {
                        videoView?.let { temp ->
                            temp.playStyleFile(layerFile, layer.cipherId)
                            layer.setVideoView(temp)
                            temp.setVideoPlaying(true)
                            invalidate()
                        }
                    }
                }

                // An element whose sticker failed to load is not added.
                FileType.ELEMENT -> {
                    val layer = LayerElement(context, layerFile.copy(), layerWidth, layerHeight, stylePageWidth, stylePageHeight).apply {
                        setStudioVersion(isStudioVersion)
                    }
                    if (layer.component.sticker != null) {
                        layer.component.setDragOffsetX(leftOffset)
                        layer.component.setDragOffsetY(topOffset)
                        layer.component.addObserver(this)
                        newLayers.add(layer)
                    }
                }

                // A masked fill is shown through the shared player. Fill layers are not registered
                // as observed components.
                FileType.FILL -> {
                    val fillLayer = FillLayer(context, layerFile.copy(), layerWidth, layerHeight, stylePageWidth)
                    if (fillLayer.isMasked) {
                        coroutineScope.launch(Dispatchers.Main) {
                            videoView?.let { temp ->
                                fillLayer.showVideo(temp)
                                temp.playStyleFile(fillLayer.styleItem, fillLayer.cipherId)
                                fillLayer.attachVideoView(temp)
                                temp.setVideoPlaying(true)
                                invalidate()
                            }
                        }
                    }
                    newLayers.add(fillLayer)
                }

                FileType.GIF -> {
                    val gifLayer = LayerGif(context, layerFile.copy(), layerWidth, layerHeight, stylePageWidth).apply {
                        setStudioVersion(isStudioVersion)
                        gifComponent.addObserver(this@StylePageLayout)
                        // A GIF with layerIndex 0 is moved near the top of the sort order:
                        // Int.MAX_VALUE / 3 is 715827882, so a GIF at file position 4 gets
                        // 715827886.
                        if (styleItem.layerIndex == 0) styleItem.layerIndex = Int.MAX_VALUE / 3 + layerIndex
                    }
                    newLayers.add(gifLayer)
                }

                else -> Unit
            }
            layerIndex++
        }

        // Each text item is copied, so editing the layer does not change the StylePage's list.
        stylePage.strings?.forEach { styleText ->
            val layer = LayerFactory.createLayer(context, styleText.copy(), layerWidth, layerHeight, stylePageWidth, stylePageHeight, isStudioVersion).apply {
                textComponent.setOffset(leftOffset, topOffset)
                textComponent.addObserver(this@StylePageLayout)
            }
            newLayers.add(layer)
        }

        // The watermark starts out selected, which makes dispatchTouchToLayers route drags to the
        // main photo.
        if (stylePage.watermark != null) {
            val watermarkLayer = LayerWatermark(context, stylePage.watermark!!, layerWidth, layerHeight, stylePageWidth, stylePageHeight).apply {
                setStudioVersion(isStudioVersion)
                selected = true
                component.addObserver(this@StylePageLayout)
            }
            newLayers.add(watermarkLayer)

            val watermarkLayerElement = stylePage.watermark
            if (watermarkLayerElement!!.logo.isNotEmpty()) {
                val styleFile = watermarkLayer.buildStyleFile()
                styleFile?.let {
                    // Int.MAX_VALUE / 2 is 1073741823, above any GIF index set here, so the logo
                    // is drawn last and hit first.
                    styleFile.layerIndex = Int.MAX_VALUE / 2

                    val logoLayer = LayerElement(context, styleFile, layerWidth, layerHeight, stylePageWidth, stylePageHeight)
                    logoLayer.setStudioVersion(isStudioVersion)
                    logoLayer.isWatermarkLogo = true
                    if (logoLayer.component.sticker != null) {
                        logoLayer.component.addObserver(this)
                        newLayers.add(logoLayer)
                    }
                }
            }
        }

        if (isTransformDisabled) {
            newLayers.forEach { it.setTransformDisabled(true) }
        }

        // layers is empty at this point because of the early return, so addAll sets the whole
        // list.
        layers.addAll(newLayers)

        sortLayers()
        if (isNotify) onStylePageChanged()
        onLayersChanged()
        animationListener?.onAnimationLayersChanged(hasAnimatedLayers())
        postInvalidate()
    }

    /**
     * Chooses the image or video replacement by inspecting the Uri; a Uri that is neither changes
     * nothing. Videos play from 0 to their full length. changeRatio fills whichever parameter
     * gates the ratio change in each helper.
     */
    private fun replaceLayer(layer: Layer<*, *>, uri: Uri, path: String?, cipherId: Int, changeRatio: Boolean, addHistory: Boolean) {
        when (layer) {
            is PhotoLayer -> {
                if (PhotoPathResolver.isImage(uri)) {
                    replaceLayerPhotoWithImage(layer, uri, null, addHistory, cipherId)
                } else if (PhotoPathResolver.isVideo(uri)) {
                    val duration = getVideoDuration(PhotoPath.create(path, uri.toString()), cipherId)
                    replaceLayerPhotoWithVideo(layer, uri, 0L, duration, addHistory, cipherId)
                }
            }
            is FillLayer -> {
                if (PhotoPathResolver.isImage(uri)) {
                    replaceLayerFillWithImage(layer, uri, null, cipherId, changeRatio)
                } else if (PhotoPathResolver.isVideo(uri)) {
                    val duration = getVideoDuration(PhotoPath.create(path, uri.toString()), cipherId)
                    replaceLayerFillWithVideo(layer, uri, null, 0L, duration, addHistory, cipherId, changeRatio)
                }
            }
            is BackgroundLayer -> {
                if (PhotoPathResolver.isImage(uri)) {
                    replaceLayerBackgroundWithImage(layer, uri, path, cipherId, changeRatio)
                } else if (PhotoPathResolver.isVideo(uri)) {
                    val duration = getVideoDuration(PhotoPath.create(path, uri.toString()), cipherId)
                    replaceLayerBackgroundWithVideo(layer, uri, path, 0L, duration, addHistory, cipherId, changeRatio)
                }
            }
        }
    }

    /**
     * A cipher key is used only when the id is non-zero and encryption is enabled. The duration is
     * the metadata value in milliseconds, and a missing value gives 0. The retriever is released
     * before returning.
     */
    private fun getVideoDuration(photoPath: PhotoPath, cipherId: Int): Long {
        val cipher = if (cipherId != 0 && FeatureFlags.ENCRYPTION_ENABLED) StyleMediaHelper.getStyleKey(cipherId) else null
        val retriever = VideoUtils.createRetriever(photoPath, cipher)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        retriever.release()
        return duration ?: 0L
    }

    /**
     * With no layers, nothing is drawn, not even the fill color.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (layers.isEmpty()) return

        if (fillColor != 0) canvas.drawColor(fillColor)

        // Painted in list order, so a higher layerIndex covers a lower one.
        layers.forEach { it.draw2(canvas) }

    }

    /**
     * Picks the key: none for a non-image source with id 0, the current style key for an image
     * with id 0, otherwise the key for the id. Bounds are scaled against the larger page side,
     * then width and height are swapped when orientation says so. For example, 4000x3000 with a
     * swapped orientation returns [3000, 4000].
     */
    fun getPhotoSize(photoPath: PhotoPath, cipherId: Int = 0): IntArray {
        val cipher = when {
            !StyleMediaHelper.isImageSource(photoPath) && cipherId == 0 -> null
            cipherId == 0 -> StyleMediaHelper.getCurrentStyleKey()
            else -> StyleMediaHelper.getStyleKey(cipherId)
        }
        val result = BitmapUtils.getScaledBounds(photoPath, cipher, 0, max(stylePageWidth, stylePageHeight))

        val orientation = OrientationUtils.getOrientationInfo(photoPath)
        if (orientation?.isSwapped == true) {
            val width = result[0]
            result[0] = result[1]
            result[1] = width
        }

        return result
    }

    /**
     * Works only when the background is selected. It prefers the component's file path, then its
     * PhotoStore entry; otherwise it returns null.
     */
    fun getBackgroundPhotoSize(): IntArray? {
        val item = selected
        val photoPath = if (item is BackgroundLayer) {
            when {
                item.component.filePath.isNotEmpty() -> {
                    PhotoPath.create(item.component.filePath)
                }
                item.component.photoId > -1 -> {
                    val cacheItem = PhotoStore.getInstance().getPhoto(item.component.photoId)
                    if (cacheItem != null && (cacheItem.getPath() != null || cacheItem.getUri() != null)) {
                        PhotoPath.create(cacheItem.getPath(), cacheItem.getUri())
                    } else null
                }
                else -> null
            }
        } else {
            null
        }
        return if (photoPath != null) getPhotoSize(photoPath) else null
    }

    /**
     * Hides the texture as well, so a released player leaves no stale frame on screen.
     */
    fun releaseVideoPlayer() = runOnMainThread {
        videoView?.release()
        setTextureVisible(false)
    }

    /**
     * Binds the player to the given layer, or to videoLayer when none is given. pause = true binds
     * without playing and hides the texture. Does nothing while videoView is null.
     */
    fun playVideoForLayer(pause: Boolean, layer: Layer<*, *>?) {
        val currentLayer = layer ?: videoLayer
        videoView?.let { player ->
            when (currentLayer) {
                is PhotoLayer -> {
                    player.playStyleFile(currentLayer.styleItem, currentLayer.cipherId)
                    currentLayer.setVideoView(player)
                    player.setVideoPlaying(!pause)
                }
                is FillLayer -> {
                    player.playStyleFile(currentLayer.styleItem, currentLayer.cipherId)
                    currentLayer.attachVideoView(player)
                    player.setVideoPlaying(!pause)
                }
                is BackgroundLayer -> {
                    player.playStyleBackground(currentLayer.styleItem, currentLayer.cipherId)
                    currentLayer.setVideoView(player)
                    player.setVideoPlaying(!pause)
                }
            }
            setTextureVisible(!pause)
            invalidate()
        }
    }

    /**
     * INVISIBLE keeps the player's place in the layout.
     */
    fun setTextureVisible(value: Boolean) {
        videoView?.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Works on the main thread and redraws only when the flag actually changes.
     */
    fun updateClearModeForLayerIfNeeded(layer: Layer<*, *>, isClearMode: Boolean) = runOnMainThread {
        UpdateClearModeCallback(layer, isClearMode, this).invoke()
    }

    /**
     * Puts an image into a photo slot and computes its new bounds in page units. needToChangeRatio
     * is true when the image aspect equals the view aspect within 0.01: for example, a 1080x1350
     * view (0.8) with an 800x1000 image gives true, and with a 1000x1000 image gives false.
     */
    private fun replaceLayerPhotoWithImage(
        layer: PhotoLayer,
        uri: Uri?,
        imagePath: String?,
        shouldWriteHistory: Boolean = true,
        fileCipherId: Int = 0
    ) {
        releaseVideoForLayer(layer)
        val styleFile = layer.styleItem
        val ratio = width.toFloat() / stylePageWidth
        val path = PhotoPath.create(imagePath, uri?.toString())
        val sizes = getPhotoSize(path, fileCipherId)
        val needToChangeRatio = Math.abs(measuredWidth.toFloat() / measuredHeight - sizes[0].toFloat() / sizes[1]) < 0.01

        // Main photo slot, watermark present, aspects differ: the "before" entry pairs the slot
        // with the current view ratio, and the bounds stay zero.
        val scaledWatermarkRect: RectF =
            if (layer.styleItem.layerIndex == 1 && layers.any {
                    it is LayerWatermark
                } && !needToChangeRatio) {
                if (shouldWriteHistory) {
                    addHistoryPair(
                        Pair(
                            layer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO",
                                layer.styleItem,
                                measuredWidth.toFloat() / measuredHeight
                            )
                        )
                    )
                }
                RectF()
            } else if (layer.isFreePhoto) {
                if (shouldWriteHistory) addHistoryItem(layer.createHistoryItem("REPLACE"))
                val modelRect = layer.bounds
                if (Math.abs(modelRect.width() / modelRect.height() - 1 / (sizes[0].toFloat() / sizes[1])) < 0.01) {
                    RectF(0F, 0F, modelRect.height(), modelRect.width())
                } else {
                    val newWidth = modelRect.width() / ratio
                    RectF(0F, 0F, newWidth, modelRect.width() * (sizes[1].toFloat() / sizes[0]) / ratio)
                }.apply {
                    offset(modelRect.centerX() / ratio - centerX(), modelRect.centerY() / ratio - centerY())
                }
            } else if (layer.styleItem.maskName
                    .isEmpty() && layer.styleItem.layerIndex > 1
            ) {
                if (shouldWriteHistory) addHistoryItem(layer.createHistoryItem("REPLACE"))
                RectF(0F, 0F, sizes[0] * ratio, sizes[1] * ratio).apply {
                    val center = layer.center
                    // scale the item down around the layer center
                    Matrix().apply {
                        preScale(0.45f, 0.45f)
                    }.mapRect(this)
                    offset(center.x - centerX(), center.y - centerY())
                }
            } else {
                if (shouldWriteHistory) addHistoryItem(layer.createHistoryItem("REPLACE"))
                RectF()
            }

        layer.setCipherId(fileCipherId)

        // An SVG file name is kept only when no new path is given.
        val svgFileName = if (imagePath == null && styleFile.fileName.endsWith(".svg")) {
            styleFile.fileName
        } else {
            ""
        }

        // The new item replaces the old one instead of editing it, and masked video becomes masked
        // photo.
        val updatedFile = StyleFile(
            svgFileName,
            styleFile.maskName,
            imagePath ?: styleFile.path,
            uri?.toString() ?: "",
            if (styleFile.fileType == FileType.MASKED_VIDEO) FileType.MASKED_PHOTO else styleFile.fileType,
            0,
            styleFile.layerIndex,
            styleFile.sortOrder,
            styleFile.uuid,
            scaledWatermarkRect.left,
            scaledWatermarkRect.top,
            scaledWatermarkRect.right,
            scaledWatermarkRect.bottom,
            1f,
            1f,
            layer.angle
        )
        layer.styleItem = updatedFile
        layer.refresh()

        // The ratio listener and the paired "after" record both use the image aspect, while the
        // "before" entry held the old view aspect. Without history, the ratio is not changed.
        if (layer.styleItem.layerIndex == 1 && layers.any { it is LayerWatermark } && !needToChangeRatio && shouldWriteHistory) {
            ratioListener?.onRatioChange(sizes[0].toFloat() / sizes[1])
            recordHistoryPair(
                Pair(
                    layer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO", layer.styleItem,
                        sizes[0].toFloat() / sizes[1]
                    )
                )
            )
        } else if (shouldWriteHistory) {
            recordHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        runOnMainThread { invalidate() }
        startVideoForLayer(layer)
    }

    /**
     * Clears clear mode, gives the slot zero bounds, and keeps the animation duration, or -1 when
     * the layer has no animation. The trim range is set after the new item is assigned, so it
     * lives on that item.
     */
    fun replaceLayerPhotoWithVideo(
        layer: PhotoLayer,
        uri: Uri,
        videoStart: Long,
        videoEnd: Long,
        addHistory: Boolean,
        maskedVideoCipherId: Int
    ) {
        val item = layer.styleItem
        releaseVideoForLayer(layer)
        updateClearModeForLayerIfNeeded(layer, false)

        if (addHistory) {
            addHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        layer.setCipherId(maskedVideoCipherId)

        val maskedVideo = StyleFile(
            "",
            item.maskName,
            item.path,
            uri.toString(),
            FileType.MASKED_VIDEO,
            0,
            item.layerIndex,
            item.sortOrder,
            item.uuid,
            0f,
            0f,
            0f,
            0f,
            1f,
            1f,
            layer.angle
        )
        layer.styleItem = maskedVideo
        layer.styleItem.videoStart = videoStart
        layer.styleItem.videoEnd = videoEnd
        val duration = layer.animation?.duration ?: -1
        layer.animation = Animation(durationValue = duration)
        layer.refresh()

        if (addHistory) {
            recordHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        // Plays once directly, then startVideoPreview rebinds the player paused until its first
        // frame.
        runOnMainThread {
            invalidate()
            videoView?.playStyleFile(layer.styleItem, layer.cipherId)
            startVideoPreview(layer)
        }
    }

    /**
     * Both branches write a "before" snapshot. A ratio pair is used only when history is requested
     * and the aspects differ, and then the listener is told the image aspect without animation.
     * The new item keeps only the mask, indices and uuid.
     */
    private fun replaceLayerFillWithImage(
        layer: FillLayer,
        uri: Uri?,
        imagePath: String?,
        fileCipherId: Int,
        shouldWriteHistory: Boolean
    ) {
        releaseVideoForLayer(layer)
        val path = PhotoPath.create(imagePath, uri?.toString())
        val sizes = getPhotoSize(path)
        val imageRatio = sizes[0].toFloat() / sizes[1]
        val targetRatio = measuredWidth.toFloat() / measuredHeight
        val needToChangeRatio = Math.abs(targetRatio - imageRatio) < 0.01
        if (shouldWriteHistory) {
            if (needToChangeRatio) {
                addHistoryItem(layer.createHistoryItem("REPLACE"))
            } else {
                addHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO",
                            layer.styleItem,
                            targetRatio
                        )
                    )
                )
            }
        } else {
            addHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        layer.setCipherId(fileCipherId)
        val fillItem = layer.styleItem
        val updatedFile = StyleFile(
            "",
            fillItem.maskName,
            imagePath ?: "",
            uri?.toString() ?: "",
            fillItem.fileType,
            0,
            fillItem.layerIndex,
            fillItem.sortOrder,
            fillItem.uuid,
        )
        layer.styleItem = updatedFile
        layer.initFill()

        if (shouldWriteHistory) {
            if (needToChangeRatio) {
                recordHistoryItem(layer.createHistoryItem("REPLACE"))
            } else {
                recordHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"), RatioHistoryItem(
                            "RATIO",
                            layer.styleItem,
                            imageRatio
                        )
                    )
                )
            }
        } else {
            recordHistoryItem(layer.createHistoryItem("REPLACE"))
        }
        if (shouldWriteHistory && !needToChangeRatio)
            ratioListener?.onRatioChange(imageRatio, animate = false)

        runOnMainThread { invalidate() }
        startVideoForLayer(layer)
    }

    /**
     * Sizes the video without a cipher. Ratio history and the ratio change happen only for a
     * custom effect whose aspect differs from the view.
     */
    private fun replaceLayerFillWithVideo(
        layer: FillLayer,
        uri: Uri?,
        videoPath: String?,
        videoStart: Long,
        videoEnd: Long,
        addHistory: Boolean,
        maskedVideoCipherId: Int,
        isCustomEffectInFill: Boolean
    ) {
        val path = PhotoPath.create(videoPath, uri?.toString())
        val sizes = VideoUtils.getVideoSize(path)
        val needToChangeRatio = Math.abs(measuredWidth.toFloat() / measuredHeight - sizes[0].toFloat() / sizes[1]) < 0.01

        if (addHistory && isCustomEffectInFill) {
            if (needToChangeRatio) {
                addHistoryItem(layer.createHistoryItem("REPLACE"))
            } else {
                addHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO",
                            layer.styleItem,
                            measuredWidth.toFloat() / measuredHeight
                        )
                    )
                )
            }
        } else if (addHistory) {
            addHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        layer.setCipherId(maskedVideoCipherId)
        val fillItem = layer.styleItem
        val updatedFile = StyleFile(
            "",
            fillItem.maskName,
            videoPath ?: "",
            uri?.toString() ?: "",
            fillItem.fileType,
            0,
            fillItem.layerIndex,
            fillItem.sortOrder,
            fillItem.uuid,
        )
        layer.styleItem = updatedFile
        layer.styleItem.videoStart = videoStart
        layer.styleItem.videoEnd = videoEnd
        layer.initFill()

        if (addHistory && isCustomEffectInFill) {
            if (needToChangeRatio) {
                recordHistoryItem(layer.createHistoryItem("REPLACE"))
            } else {
                recordHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO",
                            layer.styleItem,
                            sizes[0].toFloat() / sizes[1]
                        )
                    )
                )
            }
        } else if (addHistory) {
            recordHistoryItem(layer.createHistoryItem("REPLACE"))
        }
        if (isCustomEffectInFill && !needToChangeRatio)
            ratioListener?.onRatioChange(sizes[0].toFloat() / sizes[1], animate = false)

        runOnMainThread { invalidate() }
        startVideoForLayer(layer)
    }

    /**
     * Edits the background's style item in place, unlike the photo and fill paths, registers the
     * image in PhotoStore and points the component at the returned id. A ratio pair is written
     * only when aspects differ and the flag is set.
     */
    private fun replaceLayerBackgroundWithImage(
        layer: BackgroundLayer,
        uri: Uri?,
        imagePath: String?,
        fileCipherId: Int,
        isNeedHistoryAdd: Boolean
    ) {
        releaseVideoForLayer(layer)
        val path = PhotoPath.create(imagePath, uri?.toString())
        val sizes = getPhotoSize(path)
        val needToChangeRatio = Math.abs(measuredWidth.toFloat() / measuredHeight - sizes[0].toFloat() / sizes[1]) < 0.01

        if (!needToChangeRatio && isNeedHistoryAdd) {
            addHistoryPair(
                Pair(
                    layer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        layer.styleItem,
                        measuredWidth.toFloat() / measuredHeight
                    )
                )
            )
        } else {
            addHistoryItem(layer.createHistoryItem("REPLACE"))
        }

        layer.setCipherId(fileCipherId)
        layer.styleItem.path = imagePath ?: ""

        val d = PhotoStore.getInstance().addPhoto(imagePath, uri?.toString())
        layer.component.photoId = d
        layer.reload()

        if (!needToChangeRatio && isNeedHistoryAdd) {
            ratioListener?.onRatioChange(sizes[0].toFloat() / sizes[1], false)
            recordHistoryPair(
                Pair(
                    layer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO", layer.styleItem,
                        sizes[0].toFloat() / sizes[1]
                    )
                )
            )
        } else {
            recordHistoryItem(layer.createHistoryItem("REPLACE"))
        }
        runOnMainThread { invalidate() }
    }

    /**
     * Uses the style key only when the id is non-zero and encryption is enabled. The preview
     * restarts only when this background is selected.
     */
    private fun replaceLayerBackgroundWithVideo(
        layer: BackgroundLayer,
        uri: Uri?,
        videoPath: String?,
        videoStart: Long,
        videoEnd: Long,
        addHistory: Boolean,
        maskedVideoCipherId: Int,
        isNeedAddHistoryItem: Boolean
    ) {
        val cipherKey = when {
            maskedVideoCipherId != 0 && FeatureFlags.ENCRYPTION_ENABLED -> StyleMediaHelper.getStyleKey(maskedVideoCipherId)
            else -> null
        }
        val path = PhotoPath.create(videoPath, uri.toString())
        val sizes = VideoUtils.getVideoSize(path, cipher = cipherKey)
        val needToChangeRatio = Math.abs(measuredWidth.toFloat() / measuredHeight - sizes[0].toFloat() / sizes[1]) < 0.01
        if (addHistory) {
            if (!needToChangeRatio && isNeedAddHistoryItem) {
                addHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO",
                            layer.styleItem,
                            measuredWidth.toFloat() / measuredHeight
                        )
                    )
                )
            } else {
                addHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        layer.setCipherId(maskedVideoCipherId)
        layer.styleItem.path = videoPath ?: ""
        layer.styleItem.videoStart = videoStart
        layer.styleItem.videoEnd = videoEnd
        layer.reload()

        if (addHistory) {
            if (!needToChangeRatio && isNeedAddHistoryItem) {
                recordHistoryPair(
                    Pair(
                        layer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO", layer.styleItem,
                            sizes[0].toFloat() / sizes[1]
                        )
                    )
                )
            } else {
                recordHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        if (isNeedAddHistoryItem && !needToChangeRatio) ratioListener?.onRatioChange(
            sizes[0].toFloat() / sizes[1],
            animate = false
        )

        runOnMainThread { invalidate() }
        if (selected == layer) startVideoPreviewRepeating(layer)
    }

    /**
     * Releases the shared player only when the layer actually holds video; null is ignored.
     */
    fun releaseVideoForLayer(layer: Layer<*, *>?) {
        layer?.let {
            when (it) {
                is PhotoLayer -> if (it.isMaskedContent) releaseVideoPlayer()
                is FillLayer -> if (it.isMasked) releaseVideoPlayer()
                is BackgroundLayer -> if (it.isOpaque) releaseVideoPlayer()
            }
        }

    }

    /**
     * Suspends until the new layout is done. Each layer is snapshotted, resized, and then given
     * either the supplied history item (matched by uuid) or its own snapshot. Element offsets are
     * copied into the snapshot first, so reapplying it keeps the resized position.
     */
    suspend fun updateStylePageSize(layerWidth: Int, layerHeight: Int, historyItem: BaseStyleHistoryItem?) {
        // notify grid painter that positions changed
        if (GridPainter.instance != null) {
            GridPainter.setGridBounds(
                leftOffset.toFloat(),
                topOffset.toFloat(),
                leftOffset.toFloat() + layerWidth,
                topOffset.toFloat() + layerHeight
            )
        }
        ratio = layerWidth.toFloat() / stylePageWidth

        var layerElement: LayerElement? = null
        var layerWatermarkFile: StyleFile? = null

        layers.forEach { layer ->
            val layerItem = layer.createHistoryItem("COMMON")
            layer.onSizeChanged(layerWidth, layerHeight, stylePageWidth, stylePageHeight)
            if (layer is LayerElement && layerItem is ElementHistoryItem) {
                layerItem.cookie.leftOffset = layer.cookies.leftOffset
                layerItem.cookie.topOffset = layer.cookies.topOffset
            }

            if (historyItem != null && layer.styleItem.uuid == historyItem.styleItem.uuid) {
                layer.applyHistoryItem(historyItem)
            } else {
                layer.applyHistoryItem(layerItem)
            }

            // After resizing, each type reloads its content; video-backed backgrounds and masked
            // fills also rebind the shared player.
            when (layer) {
                is PhotoLayer -> if (!layer.isFreePhoto) layer.refresh()
                is LayerElement -> if (layer.isWatermarkLogo) layerElement = layer else layer.component.addObserver(this)
                is LayerWatermark -> layerWatermarkFile = layer.buildStyleFile()
                is LayerGif -> layer.gifComponent.addObserver(this)
                is BackgroundLayer -> {
                    layer.reload()
                    if (layer.isOpaque) {
                        this.videoView?.let {
                            it.playStyleBackground(layer.styleItem, layer.cipherId)
                            layer.setVideoView(it)
                            it.updateLayout()
                        }
                    }
                    runOnMainThread { invalidate() }
                }
                is FillLayer -> {
                    layer.initFill()
                    if (layer.isMasked) {
                        this.videoView?.let {
                            it.playStyleFile(layer.styleItem, layer.cipherId)
                            layer.attachVideoView(it)
                        }
                    }
                    runOnMainThread { invalidate() }
                }
            }
        }

        // The watermark logo takes the style file rebuilt from the resized watermark.
        if (layerElement != null && layerWatermarkFile != null) {
            layerElement!!.styleItem = layerWatermarkFile!!
            layerElement!!.initComponent()
        }

        if (isTransformDisabled) newLayers.forEach { it.setTransformDisabled(true) }
        // requestLayout must come before awaitLayout; onSizeUpdated then runs with the new bounds
        // laid out.
        layoutParams.width = layerWidth
        layoutParams.height = layerHeight
        requestLayout()
        awaitLayout()
        ratioListener?.onSizeUpdated()
    }

    /**
     * Returns the selected text layer, otherwise the last in touchableLayers, which is the
     * touchable text with the lowest layerIndex.
     */
    fun getPreviousTextLayer(): LayerText<*>? {
        val textLayers = touchableLayers.filterIsInstance<LayerText<*>>()
        return textLayers.firstOrNull { it.selected } ?: textLayers.lastOrNull()
    }

    /**
     * Counts slots whose content can be replaced: main photo slots plus backgrounds.
     */
    fun getReplacePicturesCounter() = this.layers.count { (it is PhotoLayer && !it.isFreePhoto) or (it is BackgroundLayer) }

    /**
     * Selects without edit properties and notifies the listener.
     */
    fun setSelected(layer: Layer<*, *>?) = setSelected(layer, false, true)

    /**
     * Only a ViewState has a snapshot. The snapshot lives in Lib's bundle store under
     * "StylePageLayout" + page id + activity class name, for example "StylePageLayout3" followed
     * by the class name. It is removed after reading, so it restores once, and a missing entry
     * leaves the view empty.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is StylePageLayout.ViewState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        val key = "StylePageLayout" + state.pageIndex + context.javaClass.simpleName
        val bundle = Lib.getBundleStore().getBundle(key)
        val stateSnapshot = bundle?.getParcelable<StylePageLayoutState>(key) ?: return
        Lib.getBundleStore().removeBundle(key)

        stylePageIndex = stateSnapshot.rotation
        stylePage = stateSnapshot.stylePage
        stylePageWidth = stateSnapshot.canvasWidth
        stylePageHeight = stateSnapshot.canvasHeight
        leftOffset = stateSnapshot.viewRect.left
        topOffset = stateSnapshot.viewRect.top
        // Requires MarginLayoutParams; the saved rectangle becomes the margins and the size.
        val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = leftOffset
        layoutParams.topMargin = topOffset
        layoutParams.width = stateSnapshot.viewRect.width()
        layoutParams.height = stateSnapshot.viewRect.height()
        setLayoutParams(layoutParams)
        ratio = stateSnapshot.scale
        val layerStates = stateSnapshot.layerStates
        restoreLayers(layerStates)
    }

    /**
     * Without a page, only the default state is saved. Otherwise the snapshot goes to the bundle
     * store and the parcel carries just the page id.
     */
    override fun onSaveInstanceState(): Parcelable? {
        if (stylePage != null) {
            val pageIndex = (stylePage as StylePage).id
            val key = "StylePageLayout" + pageIndex + context.javaClass.simpleName
            val bundle = Bundle()
            bundle.putParcelable(key, toStateSnapshot())
            Lib.getBundleStore().putBundle(key, bundle)
            return ViewState(super.onSaveInstanceState(), pageIndex)
        }
        return super.onSaveInstanceState()
    }

    /**
     * The area is the layout size moved by the offsets. Each layer saves its item, a "COMMON"
     * snapshot and its selection; text layers also save their editing flag.
     */
    private fun toStateSnapshot(): StylePageLayoutState {
        val presentationArea = Rect(0, 0, layoutParams.width, layoutParams.height)
        presentationArea.offset(leftOffset, topOffset)
        val layerStates = ArrayList<LayerState>()
        for (l in layers) {
            val isSelected = l.selected
            val ls = if (l is LayerText) LayerTextState(
                l.styleItem,
                l.createHistoryItem("COMMON"),
                isSelected,
                l.editing
            ) else LayerState(l.styleItem, l.createHistoryItem("COMMON"), isSelected)
            layerStates.add(ls)
        }
        return StylePageLayoutState(layerStates, stylePage, ratio, stylePageWidth, stylePageHeight, stylePageIndex, presentationArea)
    }

    /**
     * Components may notify from any thread, so the redraw is either direct or posted.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * animate defaults to true; the fill, background and trimmed-video paths pass false.
     */
    interface RatioChangeListener {
        fun onSizeUpdated()
        fun onRatioChange(ratio: Float, animate: Boolean = true)
    }

    /**
     * Fields are written after the super state and read back in the same order.
     */
    class ViewState : BaseSavedState {
        var pageIndex: Int = 0
            private set

        constructor(source: Parcel) : super(source) {
            pageIndex = source.readInt()
        }

        constructor(parcelable: Parcelable?, pageIndex: Int) : super(parcelable) {
            this.pageIndex = pageIndex
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(pageIndex)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ViewState> {
                override fun createFromParcel(source: Parcel): ViewState = ViewState(source)

                override fun newArray(size: Int): Array<ViewState?> = arrayOfNulls(size)
            }
        }
    }

    companion object

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadStylePageEvent(event: ReloadStylePageEvent) {
        throw NullPointerException()
    }


    /**
     * Keeps only enabled layers.
     */
    object SortLayersFilter : (Layer<*, *>) -> Boolean {
        override fun invoke(layer: Layer<*, *>): Boolean {
            return layer.enabled
        }
    }
    /**
     * Keeps only enabled layers.
     */
    object NotSelectedLayersTouchableFilter : (Layer<*, *>) -> Boolean {
        override fun invoke(layer: Layer<*, *>): Boolean {
            return layer.enabled
        }
    }

    // Orders layers by the layer index of their style item
    private class LayerOrderComparator<T> : java.util.Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o1 as Layer<*, *>).styleItem.layerIndex, (o2 as Layer<*, *>).styleItem.layerIndex)
        }

    }

    /**
     * Builds the page, then queues the callback on the UI thread. It returns false when the
     * message could not be queued.
     */
    private fun setStylePageAsync(
        index: Int,
        page: StylePage,
        uri: Uri,
        animate: Boolean,
        callback: (() -> Unit)?
    ): Boolean {
        setStylePage(index, page, uri, animate)
        return post { runCallback(callback) }
    }

    private fun runCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Applies the saved state synchronously, unlike restoreFileLayer.
     */
    private fun onRestoreStyleFile(
        layer: Layer<StyleFile, *>,
        state: LayerState
    ) {
        layer.applyHistoryItem(state.historyItem)
    }

    /**
     * Applies the saved state synchronously, unlike restoreBackgroundLayer.
     */
    private fun onRestoreStyleBackground(
        layer: BackgroundLayer,
        state: LayerState
    ) {
        layer.applyHistoryItem(state.historyItem)
    }

    /**
     * Stops playback on the shared player.
     */
    private class PauseVideoPreviewCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            pauseVideo()
        }

        private fun pauseVideo() {
            layout.videoView?.stopPlayback()
        }
    }

    /**
     * Binds the fill paused; on the first frame it plays, then resets playback.
     */
    private class StartVideoPreviewCallback(
        private val layout: StylePageLayout, private val layer: FillLayer)
        : () -> Unit {
        override fun invoke() {
            startVideo()
        }

        private fun startVideo() {
            layout.playVideoForLayer(true, layer)
            layout.videoView?.setOnRenderedFirstFrameListener(layout.initOnRenderedFirstFrameVideoViewListener(layer) { layout.videoView?.resetPlayback() })
        }
    }

    /**
     * Resets the shared player's playback.
     */
    private class ResetPlaybackCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            playVideo()
        }

        private fun playVideo() {
            layout.videoView?.resetPlayback()
        }
    }

    /**
     * Pauses the shared player.
     */
    private class PausePlaybackCallback(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            repeatVideo()
        }

        private fun repeatVideo() {
            layout.videoView?.pausePlayback()
        }
    }

    /**
     * Pauses the shared player, like PausePlaybackCallback.
     */
    private class PausePlaybackCallbackAlt(private val layout: StylePageLayout) : () -> Unit {
        override fun invoke() {
            repeatVideo()
        }

        private fun repeatVideo() {
            layout.videoView?.pausePlayback()
        }
    }

    /**
     * Binds the photo paused; on the first frame it plays and then pauses again.
     */
    private class StartRepeatingVideoCallback(
        private val layout: StylePageLayout, private val layer: PhotoLayer)
        : () -> Unit {
        override fun invoke() {
            startRepeatingVideo()
        }

        private fun startRepeatingVideo() {
            layout.playVideoForLayer(true, layer)
            layout.videoView?.setOnRenderedFirstFrameListener(layout.initOnRenderedFirstFrameVideoViewListener(layer) { layout.videoView?.pausePlayback() })
        }

    }

    /**
     * Changes clear mode only on photo, fill and background layers, and redraws only when the
     * value actually differs.
     */
    private class UpdateClearModeCallback(
        private val layer: Layer<*, *>,
        private val clearMode: Boolean,
        private val layout: StylePageLayout)
        : () -> Unit {
        override fun invoke() {
            updateClearMode()
        }

        private fun updateClearMode() {
            if (layer is PhotoLayer) {
                if (layer.isClearMode != clearMode) {
                    layer.setClearMode(clearMode)
                    layout.invalidate()
                }
            } else if (layer is FillLayer) {
                if (layer.isClearMode != clearMode) {
                    layer.setClearMode(clearMode)
                    layout.invalidate()
                }
            } else if (layer is BackgroundLayer) {
                if (layer.clearMode != clearMode) {
                    layer.clearMode = clearMode
                    layout.invalidate()
                }
            }
        }
    }
}
