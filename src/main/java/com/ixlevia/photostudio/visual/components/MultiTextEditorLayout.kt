/*
 * Shows a photo with a stack of editable text overlays drawn on top of it, and routes touches,
 * style changes, cookie state and undo history to those overlays. The overlays are kept in one
 * list where list order is drawing order, and at most one of them is normally flagged isActive;
 * the style setters apply to that active overlay. Touches are mapped through inverseMatrix into
 * image space, and the overlays are then tried from the top of the stack down. Setup that needs
 * the display rect is put off until layout has run, which is why addTextComponent takes a ready
 * callback. Each overlay is observed, so any change it reports triggers a redraw.
 */
package com.ixlevia.photostudio.visual.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import app.ui.callback.SelectionListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.MultiTextCookie
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.photostudio.utils.history.TextHistoryItem
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.posters.history.HistoryStack
import app.core.Lib
import java.util.Observable
import java.util.Observer
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MultiTextEditorLayout : SimplePhotoView, Observer {
    private var selectionListener: SelectionListener<TextEditorComponent>? = null
    private var historyListener: HistoryStack.ItemObserver<BaseHistoryItem>? = null

    /**
     * Time of the last ACTION_DOWN that an overlay accepted; onTouchEvent compares it on ACTION_UP
     * to decide whether to push a redo snapshot.
     */
    private var lastTouchTime: Long = 0L
    /**
     * Index of the overlay that was active just before the latest setActive call, or -1;
     * previousTextComponent reads it.
     */
    private var selectedIndex: Int = -1
    private val textComponents = ArrayList<TextEditorComponent>()

    /**
     * Extra view-to-content transform applied in onDraw; inverseMatrix must always be its inverse
     * so that touches land where the overlays are drawn.
     */
    private val transformMatrix = Matrix()
    private val inverseMatrix = Matrix()

    val imageBitmap: Bitmap
        get() = (drawable as BitmapDrawable).bitmap

    val childCount: Int
        get() = textComponents.size

    /**
     * Returns -1 when no overlay is flagged active.
     */
    val selectedTextComponentIndex: Int
        get() = textComponents.indexOfFirst { it.isActive }

    /**
     * With no recorded previous index, falls back to the last inactive overlay in the list.
     */
    val previousTextComponent: TextEditorComponent?
        get() = if (selectedIndex < 0) {
            textComponents.findLast { !it.isActive }
        } else {
            textComponents.getOrNull(selectedIndex)
        }

    /**
     * Never returns null. With no flagged component it logs the size, then creates a component if
     * the list is empty, or marks the last one isActive and returns it.
     */
    val selectedTextComponent: TextEditorComponent
        get() {
            return textComponents.find { it.isActive } ?: run {
                Logger.logInt("size", textComponents.size)
                Logger.error(NoSuchElementException("Collection contains no element matching the predicate."))
                if (textComponents.isEmpty()) {
                    addTextComponent()
                } else {
                    textComponents.last().apply { isActive = true }
                }
            }
        }

    /**
     * Overlays whose cookie is null are left out of the list; the selected index still counts
     * every overlay.
     */
    val cookie: MultiTextCookie
        get() = MultiTextCookie(textComponents.mapNotNull { it.cookie }, selectedTextComponentIndex)

    fun setSelectionChangedListener(listener: SelectionListener<TextEditorComponent>?) {
        selectionListener = listener
    }

    fun setTextDoubleClickEnabled(enabled: Boolean) {
        textComponents.forEach { editor ->
            editor.setDoubleClickEnabled(enabled)
        }
    }

    /**
     * These setters act only on the active overlay, and reading selectedTextComponent may create
     * or activate one as a side effect.
     */
    fun setBorderVisible(visible: Boolean) {
        selectedTextComponent.setGuideEnabled(visible)
    }

    fun setGlowAlpha(alpha: Int) {
        selectedTextComponent.setGlowAlpha(alpha)
    }

    fun setMaskMode(maskMode: Boolean) {
        selectedTextComponent.setMaskEditing(maskMode)
    }

    fun setMaxZoom(maxZoom: Float) {
        selectedTextComponent.setMaxZoom(maxZoom)
    }

    fun setMoveAllowed(allowed: Boolean) {
        selectedTextComponent.setMoveAllowed(allowed)
    }

    fun setTextColor(color: Int) {
        selectedTextComponent.setTextColor(color)
    }

    fun setTextFlagged(selected: Boolean, forEntireText: Boolean) {
        selectedTextComponent.setVerticalMode(selected, forEntireText)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

    /**
     * A hosting Context that implements the listener interfaces is taken as the selection and
     * history listener, so an activity gets events without explicit registration.
     */
    private fun initialize() {
        if (context is SelectionListener<*>) {
            @Suppress("UNCHECKED_CAST")
            selectionListener = context as SelectionListener<TextEditorComponent>
        }
        super.setBackgroundColor(SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark))
        if (context is HistoryStack.ItemObserver<*>) {
            historyListener = context as HistoryStack.ItemObserver<BaseHistoryItem>
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Passes the snapshot to the history observer's onItemDeleted; pushRedoItem uses onItemChanged
     * instead.
     */
    private fun pushUndoItem(item: TextHistoryItem) {
        historyListener?.onItemDeleted(item)
    }

    private fun pushRedoItem(item: TextHistoryItem) {
        historyListener?.onItemChanged(item)
    }

    /**
     * Editing is switched off before the cookie is restored into the overlay at this index.
     */
    private fun applyCookieToComponent(index: Int, cookie: TextCookie, reset: Boolean, unique: Boolean) {
        textComponents[index].apply {
            setEditing(false)
            restoreFromCookie(cookie, reset, unique, true)
        }
    }

    /**
     * Records the old active index first and then matches by uuid, so exactly the target and any
     * overlay sharing its uuid end up active.
     */
    private fun setActive(target: TextEditorComponent) {
        selectedIndex = textComponents.indexOfFirst { it.isActive }
        for (entry in textComponents) {
            entry.isActive = entry.uuid == target.uuid
        }
    }

    /**
     * An index outside the list, such as -1, leaves every overlay inactive.
     */
    private fun setActive(index: Int) {
        selectedIndex = textComponents.indexOfFirst { it.isActive }
        for (i in textComponents.indices) {
            textComponents[i].isActive = index == i
        }
    }

    /**
     * Makes the overlay count equal the cookie count and then restores cookie i into overlay i.
     * For example, 5 overlays and 3 cookies remove the active overlay twice, and 2 overlays and 4
     * cookies append two overlays.
     */
    fun applyCookie(cookie: MultiTextCookie, reset: Boolean, unique: Boolean = false) {
        if (cookie.textCookies.size != textComponents.size) {
            if (cookie.textCookies.size > textComponents.size) {
                // An appended overlay gets its cookie in the ready callback, which may run only
                // after the next layout.
                cookie.textCookies.forEachIndexed { index, c ->
                    if (index >= textComponents.size) {
                        addTextComponent {
                            applyCookieToComponent(index, c, reset, unique)
                        }
                    } else {
                        applyCookieToComponent(index, c, reset, unique)
                    }
                }

                val diff = cookie.textCookies.size - textComponents.size
                if (diff > 0) {
                    for (i in 0 until diff) {
                        addTextComponent {
                            applyCookieToComponent(i, cookie.textCookies[i], reset, unique)
                        }
                    }
                }
            } else {
                // Each removal takes whichever overlay is active at that moment, and
                // removeSelectedComponent then activates a neighbour. It never removes the last
                // remaining overlay.
                val diff = textComponents.size - cookie.textCookies.size
                if (diff > 0) {
                    var i = 0
                    do {
                        i++
                        removeSelectedComponent(false)
                    } while (i < diff)
                }
                cookie.textCookies.forEachIndexed { index, c ->
                    applyCookieToComponent(index, c, reset, unique)
                }
            }
        } else {
            cookie.textCookies.forEachIndexed { index, c ->
                applyCookieToComponent(index, c, reset, unique)
            }
        }
    }

    /**
     * Unlike selectedTextComponent, first throws NoSuchElementException when no overlay is active.
     */
    fun updateSelectedCookie(cookie: TextCookie, mirrorX: Boolean, mirrorY: Boolean, isFontIdChanged: Boolean) {
        textComponents.first { it.isActive }.apply {
            restoreFromCookie(cookie, mirrorX, mirrorY, isFontIdChanged)
        }
    }

    /**
     * notifyListener is false, so addTextComponent pushes no history of its own; this callback
     * pushes the REMOVE/ADD pair only after the clone has been restored and offset, so the
     * snapshot holds its final position.
     */
    fun cloneText(cookie: TextCookie) {
        addTextComponent(false) { addedText ->
            cookie.setUniqueId(UUID.randomUUID())
            addedText.restoreFromCookie(cookie, true, false, true)
            centerSelectedComponent()
            pushUndoItem(createHistoryItem("REMOVE"))
            pushRedoItem(createHistoryItem("ADD"))
        }
    }

    private fun buildHistoryItem(type: String, storage: TextEditorComponent): TextHistoryItem {
        return TextHistoryItem(type, true, storage.cookie)
    }

    /**
     * The layout registers as observer, so each change the overlay reports triggers update and a
     * redraw.
     */
    private fun createComponent(): TextEditorComponent {
        return TextEditorComponent(context, -1).apply { addObserver(this@MultiTextEditorLayout) }
    }

    /**
     * On the first pointer down, an overlay becomes editable if it is active or its onTouchDown
     * reports a hit. The active overlay is additionally marked selected when onTouchMove accepts
     * the event. On the final up, every selection flag is cleared.
     */
    private fun updateTouchState(event: MotionEvent) {
        for (component in textComponents) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val hit = component.isActive || component.onTouchDown(event)
                    component.isEditable = hit
                    if (component.isActive) {
                        component.isSelected = component.onTouchMove(event)
                        if (component.isSelected) {
                            component.isEditable = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    component.isSelected = false
                }
            }
        }
    }

    /**
     * Unregisters before clearing so that removed overlays can no longer trigger redraws.
     */
    fun clearTexts() {
        textComponents.forEach { it.deleteObserver(this) }
        textComponents.clear()
        selectedIndex = -1
        invalidate()
    }

    fun resetSelectedComponent() {
        selectedTextComponent.fitToView()
    }

    fun hasFlaggedComponent(): Boolean = textComponents.any { it.hasTextOrRotation() }

    fun isSelectedComponentFlagged(): Boolean = selectedTextComponent.isVerticalOrientation

    fun restoreHistoryItem(item: BaseHistoryItem?) {
        applyHistoryItem(item)
    }

    /**
     * Restores from the parent item when one exists.
     */
    fun restoreHistoryItemContent(item: BaseHistoryItem) {
        applyHistoryItem(item.parentItem ?: item)
    }

    /**
     * Refuses to remove the only overlay. Snapshots of the overlay being removed are pushed before
     * it leaves the list.
     */
    fun removeSelectedComponent(addToHistory: Boolean = true): Boolean {
        if (textComponents.size == 1) {
            return false
        }
        if (addToHistory) {
            pushUndoItem(createHistoryItem("ADD"))
            pushRedoItem(createHistoryItem("REMOVE"))
        }
        val index = selectedTextComponentIndex
        textComponents.removeAt(index).deleteObserver(this)
        // The overlay before the removed one becomes active, or the new last one when index 0 was
        // removed: removing index 0 of 3 activates index 1 of the remaining 2.
        val newIndex = (if (index > 0) index else textComponents.size) - 1
        setActive(newIndex)
        invalidate()
        return true
    }

    /**
     * An overlay whose font id is no longer known to the font manager gets the manager's item at
     * AbstractPhotoList.maxCount. The view is redrawn once, and only when something changed.
     */
    fun refreshComponentTextures() {
        var needsInvalidate = false

        textComponents.forEach { editor ->
            if (!Lib.getFontManager().contains(editor.fontId)) {
                needsInvalidate = true
                val fontItem = Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount)
                editor.setFontAndId(fontItem.typeface, fontItem.id)
            }
        }

        if (needsInvalidate) {
            invalidate()
        }
    }

    /**
     * -1 means no texture is set. A fill texture is swapped for TextureManager's valid id, while
     * unavailable background and cursorPosition textures are reset to 0. The view is redrawn once
     * at the end.
     */
    fun normalizeComponentStyles() {
        var needsInvalidate = false

        textComponents.forEach { editor ->
            if (editor.fillTextureId != -1) {
                val textureId = editor.fillTextureId
                val validId = TextureManager.getValidTextureId(textureId)
                if (validId != textureId) {
                    editor.setTexture(validId)
                    needsInvalidate = true
                }
            }
            if (editor.backgroundTextureId != -1 && !TextureManager.isAvailable(editor.backgroundTextureId)) {
                editor.setBackgroundTextureId(0)
                needsInvalidate = true
            }
            if (editor.cursorPosition != -1 && !TextureManager.isAvailable(editor.cursorPosition)) {
                editor.setBorderTextureId(0)
                needsInvalidate = true
            }
        }

        if (needsInvalidate) {
            invalidate()
        }
    }

    /**
     * Resumes only after the first overlay for the new bitmap is ready, which may be after the
     * next layout pass.
     */
    suspend fun setBitmapAndAwait(bitmap: Bitmap?) {
        suspendCoroutine { continuation ->
            setImageBitmap(bitmap)
            addTextComponent(true) {
                continuation.resume(Unit)
            }
        }
    }

    /**
     * Shifts the active overlay by padding along each axis: back when it would overflow the far
     * edge and there is room at the near edge, otherwise forward. cloneText uses this to offset a
     * copy from its source.
     */
    fun centerSelectedComponent() {
        selectedTextComponent.apply {
            val bounds = getBounds()
            // Half of the shorter side: 100x40 bounds give 20, so with a view width of 500, bounds
            // from 420 to 520 give dx -20, and bounds from 10 to 110 give dx 20.
            val padding = Math.min(bounds.width() / 2f, bounds.height() / 2f)
            val viewWidth = this@MultiTextEditorLayout.width
            val viewHeight = this@MultiTextEditorLayout.height
            val dx = when {
                bounds.right + padding > viewWidth && bounds.left - padding > 0 -> -padding
                bounds.left + padding < viewWidth -> padding
                else -> 0f
            }
            val dy = when {
                bounds.bottom + padding > viewHeight && bounds.top - padding > 0 -> -padding
                bounds.top + padding < viewHeight -> padding
                else -> 0f
            }
            moveBy(dx, dy)
        }
        invalidate()
    }

    /**
     * Returns a copy so that callers cannot desynchronise transformMatrix from inverseMatrix.
     */
    fun getTransformMatrix(): Matrix = Matrix(transformMatrix)

    /**
     * Scales the display rect to fit, centred, into its own width by newHeight. For example,
     * 1000x800 into 1000x400 gives scale 0.5 and an x offset of 250. The image matrix's x
     * translation is then added.
     */
    fun fitToHeight(newHeight: Float) {
        val rect = RectF(displayRect!!)
        val src = RectF(0f, 0f, rect.width(), newHeight)
        val matrixResult = Matrix().apply { setRectToRect(rect, src, Matrix.ScaleToFit.CENTER) }
        matrixResult.mapRect(rect)

        val values = FloatArray(9)
        transformMatrix.apply {
            reset()
            imageMatrix.getValues(values)
            preConcat(matrixResult)
            postTranslate(values[Matrix.MTRANS_X], 0f)
        }
        // Kept in step here because onTouchEvent maps events with inverseMatrix.
        transformMatrix.invert(inverseMatrix)
        invalidate()
    }

    /**
     * The new overlay is appended and made active immediately, but bounds, fit and mask are set
     * only once a valid layout exists. For that reason, callers must put any work that needs the
     * finished overlay in onComponentReady.
     */
    fun addTextComponent(notifyListener: Boolean = true, onComponentReady: (TextEditorComponent) -> Unit = {}): TextEditorComponent {
        val previousSelectedComponent = textComponents.find { it.isActive }
        val component = createComponent()

        textComponents.add(component)
        setActive(component)

        // A one-shot listener removes itself on the first layout change and then performs the same
        // steps as the else branch.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    // The display rect is rounded outwards to whole pixels; when there is no
                    // display rect, the bounds are null.
                    val bounds = displayRect?.let { Rect().apply { it.roundOut(this) } }
                    component.setBounds(bounds)
                    component.fitToView()
                    component.setMaskBitmap((drawable as BitmapDrawable).bitmap)
                    onComponentReady.invoke(component)
                    // History is pushed after onComponentReady so that the snapshot sees its
                    // changes. The very first overlay never creates history.
                    if (notifyListener && childCount > 1) {
                        pushUndoItem(createHistoryItem("REMOVE"))
                        pushRedoItem(createHistoryItem("ADD"))
                    }
                    if (previousSelectedComponent != null) {
                        // The listener receives the overlay that was active before the new one was
                        // added.
                        selectionListener?.onSelectionChanged(previousSelectedComponent)
                    }
                }
            })
        } else {
            val bounds = displayRect?.let { Rect().apply { it.roundOut(this) } }
            component.setBounds(bounds)
            component.fitToView()
            component.setMaskBitmap((drawable as BitmapDrawable).bitmap)
            onComponentReady.invoke(component)
            if (notifyListener && childCount > 1) {
                pushUndoItem(createHistoryItem("REMOVE"))
                pushRedoItem(createHistoryItem("ADD"))
            }
            if (previousSelectedComponent != null) {
                selectionListener?.onSelectionChanged(previousSelectedComponent)
            }
        }

        return component
    }

    /**
     * Drops both listener references. initialize runs only from the constructors, and only the
     * selection listener has a setter.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        selectionListener = null
        historyListener = null
    }

    /**
     * The image and then the overlays in list order are drawn under transformMatrix, so later
     * overlays appear on top. The finally block restores the canvas even if a draw throws.
     */
    override fun onDraw(canvas: Canvas) {
        val matrix = transformMatrix
        val rc = canvas.save()
        canvas.concat(matrix)

        try {
            super.onDraw(canvas)
            textComponents.forEach { component ->
                component.draw(canvas)
            }
        } finally {
            canvas.restoreToCount(rc)
        }
    }

    /**
     * Returns true as soon as one overlay consumes the event. Otherwise it still claims
     * ACTION_DOWN so that the rest of the gesture is delivered here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (textComponents.isEmpty()) {
            return false
        }

        // The event itself is mutated into image coordinates, before any overlay sees it.
        event.transform(inverseMatrix)
        updateTouchState(event)

        // Captured before any activation change, so the listener is told about the previously
        // active overlay.
        val selected = selectedTextComponent
        val hasSelection = selected.isSelected

        // Topmost components get the touch first
        for (i in textComponents.indices.reversed()) {
            val editor = textComponents[i]
            // While the active overlay holds a selection, only it may take the touch; otherwise
            // any editable overlay that accepts onTouchUp may.
            if ((editor.isActive || !hasSelection) && editor.isEditable && editor.onTouchUp(event)) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouchTime = System.currentTimeMillis()
                        if (!editor.isActive) {
                            setActive(editor)
                            selectionListener?.onSelectionChanged(selected)
                        }
                        // The COMMON snapshot taken before the edit becomes the undo state; mask
                        // and curve editing skip history entirely.
                        if (!editor.isMaskEditing && !editor.isCurveMode) {
                            pushUndoItem(createHistoryItem("COMMON"))
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        editor.isEditable = false
                        editor.isSelected = false
                        // Gestures of 200 ms or less produce no redo snapshot after the edit.
                        if (System.currentTimeMillis() - lastTouchTime > 200 &&
                            !editor.isMaskEditing && !editor.isCurveMode
                        ) {
                            pushRedoItem(createHistoryItem("COMMON"))
                        }
                    }
                }
                return true
            }
        }

        return event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Only TextHistoryItem is handled, and only when an overlay with its uniqueId still exists;
     * anything else is ignored.
     */
    fun applyHistoryItem(item: BaseHistoryItem?) {
        when (item) {
            is TextHistoryItem -> {
                val editor = textComponents.find { it.uuid == item.uniqueId } ?: return
                editor.restoreFromCookie(item.cookie, true, false, true)
            }
            else -> return
        }
    }

    /**
     * Each overlay receives its own current cookie together with the shared bitmap and pixels.
     */
    fun applyBitmapToComponents(bitmap: Bitmap?, pixels: IntArray?) {
        textComponents.forEach { component ->
            component.applyFilter(bitmap, pixels, component.cookie)
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        invalidate()
    }

    /**
     * Snapshots the active overlay, which may create or activate one through
     * selectedTextComponent.
     */
    fun createHistoryItem(action: String): TextHistoryItem {
        return buildHistoryItem(action, selectedTextComponent)
    }
}
