/*
 * Runs the text-on-photo editor: it loads a photo into PhotoHolder, shows a preview bitmap in
 * MultiTextEditorLayout with TextOptionsFragment as the control panel, and on save either draws
 * the texts into the photo and stores an Operation, saves the result as a user text mask, or
 * returns the text cookies as JSON to a calling app. There are three ways in: onSimpleOpen,
 * onActionEdit for the EDIT_TEXT action, and onRestoreState after recreation. When storage
 * permission is missing, the first two are deferred until onActivityResult. Each path reads the
 * intent flags, builds the preview, and waits for layout before applying cookies. Undo and redo
 * run through a HistoryStack shared by all instances, which this activity attaches to in onCreate
 * and detaches from in onDestroy.
 */
package com.ixlevia.photostudio.visual.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import billing.createBillingManager
import app.ui.callback.SelectionListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.awaitLayout
import com.ixlevia.photostudio.awaitPreDraw
import com.ixlevia.photostudio.billing.base.BillingManager
import com.ixlevia.photostudio.lazyView
import com.ixlevia.photostudio.data.MultiTextCookie
import com.ixlevia.photostudio.data.Operation
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.ActivityHelper
import com.ixlevia.photostudio.utils.ScaleTouchListener
import com.ixlevia.photostudio.utils.TextMaskStore
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.EditorBitmaps
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.replaceFragment
import com.ixlevia.photostudio.utils.TextMagicTemplateManager
import com.ixlevia.photostudio.utils.StoragePermissions
import com.ixlevia.photostudio.utils.PhotoHolder
import com.ixlevia.photostudio.utils.KeyboardVisibilityDetector
import com.ixlevia.photostudio.utils.TextCookieManager
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.history.TextHistoryItem
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.photostudio.visual.components.MultiTextEditorLayout
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.photostudio.visual.fragment.BaseOptionsFragment
import com.ixlevia.photostudio.visual.fragment.TextOptionsFragment
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.posters.history.HistoryStack
import app.core.Lib
import addons.DialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import callbacks.BackPressHandler
import callbacks.Clearable
import callbacks.EditorHost
import callbacks.ItemFinder
import callbacks.TextCookieCallback
import callbacks.UndoRedoListener
import callbacks.VisibilityListener
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import tracking.EventTracker
import java.util.UUID

class TextEditorActivity :
    BaseActivity(),
    VisibilityListener,
    TextCookieCallback,
    EditorHost,
    View.OnClickListener,
    View.OnLayoutChangeListener,
    SelectionListener<TextEditorComponent>,
    HistoryStack.Listener<BaseHistoryItem>,
    HistoryStack.ItemObserver<BaseHistoryItem>,
    HistoryStack.StateListener,
    Clearable,
    ItemFinder<BaseHistoryItem>,
    UndoRedoListener {

    /**
     * Read from DISABLE_TRANSFORM; when true, setViewBitmap hides component borders and blocks
     * moving.
     */
    private var transformDisabled: Boolean = false
    /**
     * Set by onActionEdit or restored from state. It makes saveChanges return JSON cookies instead
     * of drawing on the photo, and makes saveAndSetResult reset PhotoHolder.
     */
    private var openedFromAnotherApp = false
    /**
     * Read from IS_MASK_MODE. It gives a blank preview canvas and black, fully glowing text, and
     * the result is saved as a user mask instead of being written back into the photo.
     */
    private var maskMode = false
    /**
     * True when the incoming cookie array is empty. It is returned to the caller as
     * PS_EXTRA_IS_NEW and survives recreation through createSaveState.
     */
    private var newlyCreated = false
    /**
     * Stored by onOffsetChanged and subtracted from the available height in updateDisplayLayout.
     */
    private var topOffset = 0
    /**
     * Stays 0 until the root layout has been measured in onCreate; onLayoutChange skips fitting
     * while it is 0.
     */
    private var minHeight = 0f
    /**
     * Set in onSimpleOpen just before openOptionsFragment, so the fragment attached by that call
     * sees it; onAttachFragment consumes it once.
     */
    private var pendingOptionsOpen = false

    private val animTouchListener by lazy { ScaleTouchListener() }
    private val shuffleButton: View? by lazyView<View>(R.id.shuffle_btn)
    /**
     * Key for the history snapshot: processAndApplyOnPhoto saves under it and stamps it into the
     * cookie, and applyOperationCookie adopts the cookie's uuid to restore that snapshot. Every
     * open path assigns it.
     */
    private lateinit var cookieUUID: String
    private var callerPackageName: String? = null
    /**
     * The onRestoreState coroutine. It clears itself when done, and request 116 joins it so the
     * fragment is not restored before the saved cookie has been applied.
     */
    private var restoreJob: Job? = null
    private val multiTextLayout: MultiTextEditorLayout by lazyView(R.id.mainImage)

    /**
     * The state before an edit, stored by onItemDeleted and linked as parent of the next matching
     * item in onItemChanged.
     */
    private var pendingHistoryItem: BaseHistoryItem? = null
    private val softKeyboardStateWatcher by lazy { KeyboardVisibilityDetector(this) }

    companion object {
        /**
         * Lives in the companion, so one stack is shared by every instance and outlives each one;
         * listeners are set per instance and the stack is cleared in finish.
         */
        private val historyManager = HistoryStack<BaseHistoryItem>()
    }

    private fun invalidateLayout() {
        multiTextLayout.normalizeComponentStyles()
    }

    private fun notifyPacksChanged() {
        multiTextLayout.refreshComponentTextures()
    }

    private fun isEditPresetOperation(): Boolean {
        return intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
    }

    /**
     * Confirmed-save entry point, also used as the resume callback from checkFontPacks. An
     * external caller gets its cookies back through saveAndFinish; otherwise the texts are drawn
     * into the photo. Both template positions go back to 0 on either path.
     */
    private fun saveChanges() {
        Lib.getMessenger().putInt("TEXT_EDITOR_TEMPLATE_POSITION", 0)
        Lib.getMessenger().putInt("TEXT_EDITOR_CUSTOM_TEMPLATE_POSITION", 0)
        if (openedFromAnotherApp) {
            saveAndFinish()
        } else {
            processAndApplyOnPhoto()
        }
    }

    /**
     * Back-press path. A dialog appears only when some component is flagged: yes saves, no
     * discards. Without flagged components the activity exits with RESULT_CANCELED and no prompt.
     */
    private fun applyEdits() {
        if (multiTextLayout.hasFlaggedComponent()) {
            DialogFactory.builder()
                .setTitle(R.string.warning)
                .setMessage(R.string.alert_save_changes)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .build()
                .setOnClickListener(
                    object : DialogFactory.DialogClickListener {
                        override fun onNegativeClick() {
                            saveAndSetResult()
                            // saveAndSetResult sets a result only in some branches; this makes the
                            // cancel unconditional.
                            setResult(RESULT_CANCELED)
                            finish()
                        }

                        override fun onPositiveClick() {
                            saveChanges()
                        }
                    },
                )
                .show(this)
        } else {
            saveAndSetResult()
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * The constant is on the left, so a null action simply yields false.
     */
    private fun isEditTextAction(action: String?): Boolean {
        return "com.ixlevia.photostudio.action.EDIT_TEXT" == action
    }

    /**
     * Malformed or missing JSON yields an empty array, which restoreTextCookies treats as a new
     * text.
     */
    private fun parseJsonArray(js: String?): JSONArray {
        return try {
            // A null string becomes "", which JSONArray rejects, so the catch returns the empty
            // array.
            JSONArray(js ?: "")
        } catch (e: JSONException) {
            JSONArray()
        }
    }

    /**
     * Runs on the IO dispatcher. The path is published to the messenger, with SELECTED_URI
     * emptied, before the holder is reset and the photo is loaded again with getPhoto(true).
     */
    private suspend fun loadPhoto(path: String?) =
        withContext(Dispatchers.IO) {
            Lib.getMessenger().putString("SELECTED_URI", "")
            Lib.getMessenger().putString("SELECTED_PATH", path)
            PhotoHolder
                .getInstance()
                .reset()
            PhotoHolder
                .getInstance()
                .getPhoto(true)
        }

    /**
     * The bitmap is built on IO and handed to the layout on the main side. In mask mode it is a
     * blank bitmap with the photo's width, height and config; otherwise it is an EditorBitmaps
     * copy of the photo. It is registered in both cases. The grid, hidden in onCreate, becomes
     * visible only after the bitmap is set.
     */
    private suspend fun setViewBitmap() {
        val previewBitmap =
            withContext(Dispatchers.IO) {
                val mainBitmap = PhotoHolder.getInstance().photo.bitmap
                val bitmap =
                    if (maskMode) {
                        Bitmap.createBitmap(mainBitmap.width, mainBitmap.height, mainBitmap.config).apply {
                            eraseColor(-0x1)
                        }
                    } else {
                        EditorBitmaps.create(mainBitmap)
                    }
                EditorBitmaps.register(bitmap, true)
                bitmap
            }
        multiTextLayout.setBitmapAndAwait(previewBitmap)
        multiTextLayout.apply {
            if (maskMode) {
                setTextColor(Color.BLACK)
                setGlowAlpha(0xff)
                setMaxZoom(15f)
            }
            // Mask mode and the transform flags are applied after the bitmap, whichever mode is
            // active.
            setMaskMode(maskMode)
            setBorderVisible(!transformDisabled)
            setMoveAllowed(!transformDisabled)
        }
        GridPainter.instance.visibility = View.VISIBLE
    }

    /**
     * An existing TextOptionsFragment is kept and only restores its state; otherwise a new one
     * replaces the container. The third flag is true only when more than one text exists, the same
     * test used for the remove button elsewhere.
     */
    private fun openOptionsFragment(
        isTemplate: Boolean = false,
        tryToMax: Boolean = false,
    ) {
        val fm = supportFragmentManager
        val fragment = fm.findFragmentById(R.id.fragment_layout)
        if (fragment is TextOptionsFragment) fragment.restoreState()
        else
            supportFragmentManager.replaceFragment(
                R.id.fragment_layout,
                TextOptionsFragment.newInstance(
                    true,
                    true,
                    multiTextLayout.childCount > 1,
                    isTemplate,
                    tryToMax,
                    true,
                    true,
                ),
                "TextOptionsFragment",
            )
    }

    /**
     * Reads the JSON under PS_EXTRA_COOKIE. An empty or invalid array marks the text as new and
     * leaves the layout untouched. Otherwise the existing texts are cleared and one component is
     * added per cookie, so "[{..},{..}]" gives two texts. Any exception is logged, and components
     * added before the failure stay.
     */
    private fun restoreTextCookies(savedInstanceState: Bundle) {
        try {
            val cookieJs = savedInstanceState.getString("PS_EXTRA_COOKIE")
            val cookieArray = parseJsonArray(cookieJs)
            newlyCreated = cookieArray.length() == 0
            if (cookieArray.length() == 0) return

            // The string is parsed a second time with Gson to get typed cookies; the JSONArray
            // above only served the length check.
            val cookies =
                TextCookieManager.getInstance().gson.fromJson(cookieJs, Array<TextCookie>::class.java)
            multiTextLayout.clearTexts()
            for (c in cookies) {
                multiTextLayout.addTextComponent(false) { it.restoreFromCookie(c, true, false, true) }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * Ignores cookies that are not a MultiTextCookie. A font the font manager lacks is replaced
     * with AbstractPhotoList.maxCount, and an unavailable texture or gradient becomes -1, before
     * the cookie is applied. When the cookie carries a uuid, it becomes cookieUUID and the history
     * snapshot saved under it is restored.
     */
    private fun applyOperationCookie(operation: Operation) {
        val cookie = operation.cookie as? MultiTextCookie ?: return
        for (textCookie in cookie.textCookies) {
            if (!Lib.getFontManager().contains(textCookie.fontId)) {
                textCookie.fontId = AbstractPhotoList.maxCount
            }
            if (!TextureManager.isAvailable(textCookie.textureId)) {
                textCookie.textureId = -1
            }
            if (!TextureManager.isAvailable(textCookie.gradientId)) {
                textCookie.gradientId = -1
            }
        }
        multiTextLayout.applyCookie(cookie, true)
        cookie.uuid?.let {
            cookieUUID = it
            historyManager.restoreSnapshot(it)
        }
    }

    /**
     * Only an operation of type 18 is accepted. Its position becomes requestCode, so saveOperation
     * later overwrites it in place instead of appending.
     */
    private fun tryRestoreOperation(position: Int): Boolean {
        val operation = Lib.getOperations().getOperation(position)
        if (operation != null && operation.type == 18) {
            requestCode = position
            applyOperationCookie(operation)
            return true
        }
        return false
    }

    private fun saveOperation(cookie: MultiTextCookie, bitmap: Bitmap) {
        val operation = Operation(18, cookie)
        // A requestCode of -1 appends a new operation; any other value replaces the operation at
        // that position.
        if (requestCode == -1) {
            Lib.getOperations().addOperation(operation, bitmap)
        } else {
            Lib.getOperations().setOperation(requestCode, operation, bitmap)
        }
        logSaveEvent("TextEditor")
    }

    private fun setupSoftKeyboardWatcher() {
        softKeyboardStateWatcher.addListener(
            object : KeyboardVisibilityDetector.KeyboardVisibilityListener {
                // When the keyboard closes, the remove button's visibility is refreshed against
                // the current text count.
                override fun onKeyboardHidden() {
                    updateOptionsChildCount()
                }

                override fun onKeyboardShown(keyboardHeight: Int) {}
            },
        )
    }

    // Returns true when a used font belongs to a locked pack; saving resumes once the pack is unlocked
    private fun checkFontPacks(cookie: MultiTextCookie): Boolean {
        for (textCookie in cookie.textCookies) {
            if (textCookie == null) continue
            val font = Lib.getFontManager().getPhoto(textCookie.fontId)
            // Stops at the first qualifying font, so only one pack is offered per save attempt.
            // The launch callback re-enters saveChanges, which runs this check again.
            if (font != null && font.kind > 0 && Lib.getDataCache<BasePackage<*>, Any>().isVisible(font.kind)) {
                Lib.getMiniatureProvider().launch(this, font.kind, font.id) { saveChanges() }
                return true
            }
        }
        return false
    }

    /**
     * Copies the layout's image into an int array, lets the components draw with that bitmap and
     * those pixels, and outside mask mode writes the result into the held photo. The returned
     * bitmap is the same instance as imageBitmap. A 1000×800 image needs an 800000-element array,
     * about 3.2 MB.
     */
    private fun drawTextsOnPhoto(): Bitmap {
        val imageBitmap = multiTextLayout.imageBitmap
        try {
            val pixels = IntArray(imageBitmap.width * imageBitmap.height)
            imageBitmap.getPixels(pixels, 0, imageBitmap.width, 0, 0, imageBitmap.width, imageBitmap.height)
            multiTextLayout.applyBitmapToComponents(imageBitmap, pixels)
            if (!maskMode) {
                PhotoHolder.getInstance().photo.setBitmap(imageBitmap, pixels)
            }
        } catch (e: Throwable) {
            // a failed drawing is passed on to the caller
            throw e
        }
        return imageBitmap
    }

    /**
     * The font check comes first and may defer the whole save. The snapshot is saved and the uuid
     * stamped before the coroutine starts, so a later reopen through applyOperationCookie finds
     * it. In the coroutine an empty cookie skips drawing, a draw failure is logged and leaves the
     * result unset, and the progress dialog is dismissed and the activity finished in every case.
     */
    private fun processAndApplyOnPhoto() {
        val cookie = multiTextLayout.cookie
        if (checkFontPacks(cookie)) return
        historyManager.saveSnapshot(cookieUUID)
        cookie.uuid = cookieUUID
        progressDialog.show()
        lifecycleScope.launch(Dispatchers.IO) {
            if (!cookie.isEmpty()) {
                val bitmap =
                    try {
                        drawTextsOnPhoto()
                    } catch (e: Throwable) {
                        Logger.error(e)
                        null
                    }
                if (bitmap == null) {
                    // No result is set; mask mode still gets its editor bitmap back from the photo.
                    if (maskMode) EditorBitmaps.create(PhotoHolder.getInstance().photo.bitmap)
                } else if (!maskMode) {
                    saveOperation(cookie, bitmap)
                    TextCookieManager.getInstance().addCookies(cookie)
                    setResult(RESULT_OK)
                } else {
                    // RESULT_OK is set only when a non-empty path comes back. The editor bitmap is
                    // rebuilt from the photo whether or not the mask was saved.
                    val path = FileIOTools.saveCustomTextMask(bitmap)
                    if (!TextUtils.isEmpty(path)) {
                        TextMaskStore.getInstance().addUserMask(path)
                        setResult(RESULT_OK)
                    }
                    EditorBitmaps.create(PhotoHolder.getInstance().photo.bitmap)
                }
            }
            progressDialog.dismiss()
            finish()
        }
    }

    /**
     * Cleanup when leaving without applying. An external caller's photo is dropped from
     * PhotoHolder, and mask mode rebuilds the editor bitmap from the photo loaded with
     * getPhoto(false). Callers set RESULT_CANCELED afterwards in any case.
     */
    fun saveAndSetResult() {
        if (openedFromAnotherApp) {
            PhotoHolder
                .getInstance()
                .reset()
            setResult(RESULT_CANCELED)
        }
        if (maskMode) {
            EditorBitmaps.create(
                PhotoHolder.getInstance().getPhoto(false).bitmap,
            )
            setResult(RESULT_CANCELED)
        }
        Lib.getMessenger().putInt("TEXT_EDITOR_TEMPLATE_POSITION", 0)
        Lib.getMessenger().putInt("TEXT_EDITOR_CUSTOM_TEMPLATE_POSITION", 0)
    }

    private fun saveAndFinish() {
        // Every text cookie goes into one JSON array under PS_EXTRA_COOKIE, the same key
        // restoreTextCookies reads on the way in. The result intent carries the same EDIT_TEXT
        // action that selects the onActionEdit path.
        val opRes = JSONArray(multiTextLayout.cookie.textCookies.map { it.toJsonObject() })
        val resIntent = Intent("com.ixlevia.photostudio.action.EDIT_TEXT")
        resIntent.putExtra("PS_EXTRA_COOKIE", opRes.toString())
        resIntent.putExtra("PS_EXTRA_IS_NEW", newlyCreated)
        setResult(RESULT_OK, resIntent)
        PhotoHolder
            .getInstance()
            .reset()
        finish()
    }

    /**
     * Called on every open path before setViewBitmap, which depends on both flags.
     */
    private fun readFlagsFromIntent() {
        maskMode = intent.getBooleanExtra("IS_MASK_MODE", false)
        transformDisabled = intent.getBooleanExtra("DISABLE_TRANSFORM", false)
    }

    /**
     * Shuffle handler. The state before the change goes through onItemDeleted and the state after
     * through onItemChanged, so applying a template is one undo step. When no template is
     * available it returns after recording only the before-state, which stays pending. The chosen
     * colour, texture, gradient and font are published to the messenger.
     */
    private fun onCreateStateTemplate() {
        onItemDeleted(multiTextLayout.createHistoryItem("COMMON"))
        val selectedTextComponent = multiTextLayout.selectedTextComponent
        val template =
            TextMagicTemplateManager.getInstance().nextTemplate(this, false) ?: return
        val fontId = template.textId
        val packId = Lib.getFontManager().getCategoryOf(fontId)
        if (DebugFlags.ENABLED) {
            Logger.debug("::::init text editor template, ID: ${template.templateId}")
            Logger.debug(":::: >> font ID: $fontId")
            Logger.debug(":::: >> Pack ID: $packId")
        }
        selectedTextComponent.applyCookie(template.cookie, false)
        onItemChanged(multiTextLayout.createHistoryItem("COMMON"))
        Lib.getMessenger().putInt("TEXT_EDITOR_FILL_COLOR", selectedTextComponent.cookie.color)
        Lib.getMessenger().putInt("TEXT_EDITOR_FILL_TEXTURE", selectedTextComponent.cookie.textureId)
        Lib.getMessenger().putInt("TEXT_EDITOR_FILL_GRADIENT", selectedTextComponent.cookie.gradientId)
        Lib.getMessenger().putInt("TEXT_EDITOR_FONT_ID", selectedTextComponent.fontId)
    }

    private fun onSimpleOpen() {
        lifecycleScope.launch {
            readFlagsFromIntent()
            setViewBitmap()
            multiTextLayout.awaitLayout()
            // A preset edit reopens the last stored operation. Otherwise the operation at
            // OPERATION_POSITION is restored when it is a text operation.
            if (isEditPresetOperation()) showAdditionalContent()
            else {
                val isTextPreset = intent.getBooleanExtra("IS_TEXT_PRESET", false)
                val position = intent.getIntExtra("OPERATION_POSITION", -1)
                val restored = tryRestoreOperation(position)
                // The default-cookie request is made only for a fresh text that is neither
                // restored, in mask mode, nor a text preset.
                if (!restored && !maskMode) {
                    if (!isTextPreset) pendingOptionsOpen = true
                }

                var tryToMax = false
                // The panel is opened at its larger size for presets, mask mode or an explicit
                // start option; only otherwise is a relayout requested.
                if (isTextPreset || maskMode || intent.getIntExtra("START_WITH_OPTION_INDEX", -1) != -1) tryToMax = true
                openOptionsFragment(isTextPreset, tryToMax)
                if (!tryToMax) multiTextLayout.requestLayout()
            }
            // Runs after a possible restore, so a uuid adopted from the operation cookie is kept
            // and a fresh one is generated only when none was set.
            if (!::cookieUUID.isInitialized) {
                cookieUUID = UUID.randomUUID().toString()
            }
        }
    }

    // Opens the last preset operation with an empty text
    private fun showAdditionalContent() {
        // The last operation's cookie is applied and the operation is removed from the list.
        // Unlike tryRestoreOperation, this leaves requestCode unchanged. The selected text is then
        // emptied, its bounds recalculated and the text centred.
        if (!Lib.getOperations().isEmpty()) {
            val operations = Lib.getOperations().all.toList()
            applyOperationCookie(operations.last())
            Lib.getOperations().removeLastOperation()
            val selectedTextComponent = multiTextLayout.selectedTextComponent
            selectedTextComponent.text = ""
            selectedTextComponent.recalculateBounds()
            selectedTextComponent.centerText()
            openOptionsFragment(false, true)
        }
    }

    /**
     * Reads back the values written by createSaveState; a missing COOKIE_UUID falls back to a
     * fresh random UUID. The coroutine rebuilds the preview and, when a saved TextCookie exists,
     * waits for layout, replaces all texts with it and opens the options. It clears restoreJob at
     * the end.
     */
    private fun onRestoreState(savedInstanceState: Bundle) {
        requestCode = savedInstanceState.getInt("OPERATION_POSITION")
        openedFromAnotherApp = savedInstanceState.getBoolean("IS_OPENED_FROM_ANOTHER_APP")
        newlyCreated = savedInstanceState.getBoolean("IS_NEW_CREATED")
        callerPackageName = savedInstanceState.getString("ANOTHER_APP_PACKAGE_NAME")
        cookieUUID = savedInstanceState.getString("COOKIE_UUID", UUID.randomUUID().toString())
        restoreJob = lifecycleScope.launch {
            readFlagsFromIntent()
            setViewBitmap()
            val mtCookie = savedInstanceState.getParcelable<MultiTextCookie>("TEXT_COOKIE")
            if (mtCookie != null) {
                multiTextLayout.awaitLayout()
                multiTextLayout.clearTexts()
                multiTextLayout.applyCookie(mtCookie, true, false)
                openOptionsFragment()
            }
            restoreJob = null
        }
    }

    /**
     * External-edit path. A new uuid is always generated and the photo is loaded from
     * PS_EXTRA_FILE_PATH. The cookies from the intent extras are applied only after a pre-draw
     * pass instead of just layout.
     */
    private fun onActionEdit(ops: Bundle) {
        cookieUUID = UUID.randomUUID().toString()
        openedFromAnotherApp = true
        callerPackageName = ops.getString("PS_EXTRA_POSTERS_PACKAGE_NAME")
        lifecycleScope.launch {
            loadPhoto(ops.getString("PS_EXTRA_FILE_PATH"))
            readFlagsFromIntent()
            setViewBitmap()
            multiTextLayout.awaitPreDraw()
            restoreTextCookies(ops)
            openOptionsFragment()
        }
    }

    /**
     * Available height is minHeight minus the bottom padding minus topOffset. The padding applies
     * only in portrait while the fragment's recycler is visible. With minHeight 1600, padding 200
     * and topOffset 100, the image fits into 1300. The display rect is then mapped through the
     * view's matrix so the grid covers the image as drawn.
     */
    private fun updateDisplayLayout() {
        val rect = multiTextLayout.displayRect ?: return
        val isLandscape = Lib.isLandscapeScreen()
        var bottomPadding = 0f
        if (!isLandscape) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
            if (fragment != null) {
                val rv = fragment.view?.findViewById<View>(R.id.recycler_view)
                if (rv != null && rv.visibility == View.VISIBLE) {
                    bottomPadding = resources.getDimension(R.dimen.miniature_layout_size)
                }
            }
        }
        val bottom = minHeight - bottomPadding - topOffset
        multiTextLayout.fitToHeight(bottom)
        val mapped = RectF(rect)
        multiTextLayout.getTransformMatrix().mapRect(mapped)
        GridPainter.setGridBounds(mapped.left, mapped.top, mapped.right, mapped.bottom)
    }

    private fun showFragmentRefresh() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        // Any options fragment, not only TextOptionsFragment, reloads its state.
        if (fragment is BaseOptionsFragment<*>) fragment.restoreState()
    }

    private fun updateOptionsChildCount() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        // The remove button is shown only while more than one text exists.
        if (fragment is TextOptionsFragment) fragment.setRemoveButtonVisible(multiTextLayout.childCount > 1)
    }

    private fun updateSelectedTextState() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is TextOptionsFragment) {
            val selectedText = multiTextLayout.selectedTextComponent
            fragment.setRegisterSelected(selectedText.isVerticalOrientation)
        }
    }

    /**
     * Only stores the before-state; nothing is pushed until onItemChanged pairs it.
     */
    override fun onItemDeleted(item: BaseHistoryItem) {
        pendingHistoryItem = item
    }

    /**
     * Pushes only when a before-state is pending, linking it as parent. For the same class and an
     * unequal item it always pushes; for a different class or the same item it pushes only when
     * the events differ. The pending state is cleared only when the incoming class matches it. For
     * example, a pending COMMON text item followed by a different COMMON text item is pushed.
     */
    override fun onItemChanged(item: BaseHistoryItem) {
        pendingHistoryItem?.let {
            if (item.javaClass != it.javaClass || item == it) {
                if (item.event != it.event) {
                    item.parentItem = it
                    historyManager.push(item)
                }
            } else {
                item.parentItem = it
                historyManager.push(item)
            }
        }
        if (item::class.java == pendingHistoryItem?.javaClass) pendingHistoryItem = null
    }

    /**
     * The event of the first item in the pair decides: ADD re-creates a text from its cookie,
     * REMOVE deletes the selected text through setVisible, and any other event restores the item's
     * state and refreshes the panel.
     */
    override fun onRedo(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        val item = pair.first as TextHistoryItem
        val key = item.event
        if ("ADD" == key) {
            multiTextLayout.addTextComponent(false) {
                it.restoreFromCookie(item.cookie, true, false, true)
                updateOptionsChildCount()
                multiTextLayout.invalidate()
            }
        } else if ("REMOVE" == key) {
            setVisible(false)
        } else {
            multiTextLayout.restoreHistoryItem(item)
            updateOptionsChildCount()
            updateSelectedTextState()
            showFragmentRefresh()
        }
    }

    /**
     * Unlike onRedo, the branch follows the parent item's event, and the generic case restores
     * only the item's content.
     */
    override fun onUndo(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        val item = pair.first as TextHistoryItem
        val old = item.parentItem
        val key = old?.event
        if ("ADD" == key) {
            multiTextLayout.addTextComponent(false) {
                it.restoreFromCookie(item.cookie, true, false, true)
                updateOptionsChildCount()
                multiTextLayout.invalidate()
            }
        } else if ("REMOVE" == key) {
            setVisible(false)
            updateOptionsChildCount()
        } else {
            multiTextLayout.restoreHistoryItemContent(item)
            updateOptionsChildCount()
            updateSelectedTextState()
            showFragmentRefresh()
        }
    }

    /**
     * Every exit, including the end of processAndApplyOnPhoto, empties the shared stack; the
     * snapshot taken in processAndApplyOnPhoto happens before this.
     */
    override fun finish() {
        super.finish()
        historyManager.clear(false)
    }

    /**
     * The fragment gets the first chance: this proceeds only when there is no fragment or a
     * BackPressHandler fragment returns true. Unlike applyEdits, flagged components are saved
     * without a dialog.
     */
    override fun clearState() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment != null && (fragment !is BackPressHandler || !fragment.onBackPressed())) return
        if (multiTextLayout.hasFlaggedComponent()) {
            saveChanges()
        } else {
            saveAndSetResult()
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onUndoStateChanged(undoEnabled: Boolean) = setUndoEnabled(undoEnabled)

    fun setUndoEnabled(undoEnabled: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is TextOptionsFragment) fragment.setUndoEnabled(undoEnabled)
    }

    override fun onUndo() {
        historyManager.undo()
    }

    override fun onRedo() {
        historyManager.redo()
    }

    /**
     * Re-syncs the fragment's undo and redo buttons with the stack after its controls are rebuilt.
     */
    override fun onControlsRebuilt() {
        setUndoEnabled(historyManager.canUndo())
        setRedoEnabled(historyManager.canRedo())
    }

    override fun getSelectedComponent(): Any {
        return multiTextLayout.selectedTextComponent
    }

    override fun getPreviousComponent(): Any? {
        return multiTextLayout.previousTextComponent
    }

    /**
     * Builds a fresh history item describing the current layout state for the given event.
     */
    override fun findItem(event: String): BaseHistoryItem {
        return multiTextLayout.createHistoryItem(event)
    }

    override fun onPushed() {
    }

    override fun onPairInserted(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
    }

    override fun onPairUpdated(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
    }

    /**
     * Adds a new text component, restoring it from the cookie when one is given. Mask styling is
     * applied again because a new component is created, and the options panel is opened
     * afterwards.
     */
    override fun applyCookie(cookie: TextCookie?) {
        lifecycleScope.launch {
            multiTextLayout.addTextComponent(false) {
                if (cookie != null) it.restoreFromCookie(cookie, true, false, true)
                if (maskMode) {
                    multiTextLayout.setTextColor(Color.BLACK)
                    multiTextLayout.setGlowAlpha(0xff)
                    multiTextLayout.setMaxZoom(15f)
                }
                openOptionsFragment()
            }
        }
    }

    override fun onRedoStateChanged(canRedo: Boolean) = setRedoEnabled(canRedo)

    fun setRedoEnabled(enabled: Boolean) {
        val frag =
            supportFragmentManager.findFragmentById(R.id.fragment_layout) as? TextOptionsFragment
        frag?.setRedoEnabled(enabled)
    }

    /**
     * The value is stored and a relayout is requested, which reaches updateDisplayLayout through
     * onLayoutChange.
     */
    fun onOffsetChanged(bottomOffset: Int) {
        topOffset = bottomOffset
        multiTextLayout.requestLayout()
    }

    override fun startBillingManager() {
        val manager = createBillingManager(this)
        // Purchases are queried only after setup succeeds. Only restore events, and only while the
        // activity is available, refresh the fragment's child options.
        manager.setSetupListener(
            object : BillingManager.SetupListener {
                override fun onSetupFinished() {
                    manager.addListener(
                        object : BillingManager.PurchaseListener {
                            override fun onPurchasesChanged(purchasedSkuList: List<String>, isRestore: Boolean) {
                                if (!Lib.isActivityUnavailable(this@TextEditorActivity)) {
                                    if (isRestore) {
                                        val fragment =
                                            supportFragmentManager.findFragmentById(R.id.fragment_layout)
                                        if (fragment is TextOptionsFragment) fragment.refreshChildOptions()
                                    }
                                }
                            }

                            override fun onFailure() {
                            }
                        },
                    )
                    manager.queryPurchases()
                }

                override fun onSetupFailed() {
                }
            },
        )
        billingManager = manager
    }

    override fun setEditing(value: Boolean) {
        multiTextLayout.setTextDoubleClickEnabled(value)
    }

    /**
     * Writes the keys onRestoreState reads. The multi-text cookie is parcelled even when it holds
     * no texts.
     */
    override fun createSaveState(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("IS_OPENED_FROM_ANOTHER_APP", openedFromAnotherApp)
        bundle.putString("ANOTHER_APP_PACKAGE_NAME", callerPackageName)
        bundle.putInt("OPERATION_POSITION", requestCode)
        bundle.putBoolean("IS_NEW_CREATED", newlyCreated)
        val cookie = multiTextLayout.cookie
        if (cookie.textCookies.isNotEmpty()) {
            // the frame is hidden while its state is written into the selected cookie
            val wasBorderVisible = multiTextLayout.selectedTextComponent.isFrameVisible
            if (wasBorderVisible) multiTextLayout.selectedTextComponent.setFrameVisible(false)
            if (wasBorderVisible) multiTextLayout.selectedTextComponent.setFrameVisible(true)
        }
        bundle.putParcelable("TEXT_COOKIE", cookie)
        return bundle
    }

    /**
     * Removes the selected component. On success the fragment is refreshed; when nothing was
     * removed and the selected text is empty, the activity finishes.
     */
    override fun setVisible(resetRecycler: Boolean) {
        if (multiTextLayout.removeSelectedComponent(resetRecycler)) {
            val frag =
                supportFragmentManager.findFragmentById(R.id.fragment_layout) as? TextOptionsFragment
            frag?.restoreState()
            frag?.setRemoveButtonVisible(multiTextLayout.childCount > 1)
        } else if (multiTextLayout.selectedTextComponent.text.isEmpty()) finish()
    }

    /**
     * Any selection change resets the fragment's options and then reloads them for the new
     * selection.
     */
    override fun onSelectionChanged(addToHistory: TextEditorComponent, done: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is TextOptionsFragment) {
            fragment.resetOptions()
            fragment.restoreState()
        }
    }

    /**
     * Adds a copy of the selected text's cookie as a new text, then updates the remove button.
     */
    override fun onReset() {
        lifecycleScope.launch {
            val previous = multiTextLayout.selectedTextComponent
            multiTextLayout.cloneText(previous.cookie)
            updateOptionsChildCount()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 repeats onCreate's choice of open path after the permission request. 116 applies the
        // first text of a returned cookie once restoreJob and layout are done. Other codes may
        // first refresh textures or normalise styles and are then forwarded to the fragment.
        when (requestCode) {
            101 -> {
                if (!StoragePermissions.hasStoragePermission()) {
                    StoragePermissions.showPermissionRationale(this, false, null)
                } else if (isEditTextAction(intent.action)) {
                    val ops = intent.extras
                    onActionEdit(ops!!)
                } else {
                    onSimpleOpen()
                }
            }

            116 -> {
                if (data != null) {
                    val cookie = data.getParcelableExtra<MultiTextCookie?>("1702")
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
                    if (fragment is TextOptionsFragment && cookie != null) {
                        if (!cookie.textCookies.isEmpty()) {
                            lifecycleScope.launch {
                                restoreJob?.join()
                                multiTextLayout.awaitLayout()
                                fragment.restoreState(cookie.textCookies.first())
                            }
                        }
                    }
                }
            }

            else -> {
                when (requestCode) {
                    300, 1200 -> notifyPacksChanged()
                    500 -> invalidateLayout()
                }
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Consumes the flag once, so only the first options fragment attached after onSimpleOpen
        // uses the default cookie.
        if (fragment is TextOptionsFragment && pendingOptionsOpen) {
            fragment.setUseDefaultCookie(true)
            pendingOptionsOpen = false
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        // Same gate as clearState: this continues only without a fragment or when a
        // BackPressHandler fragment returns true.
        if (fragment != null && (fragment !is BackPressHandler || !fragment.onBackPressed())) return

        applyEdits()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.shuffle_btn -> onCreateStateTemplate()
        }
    }

    /**
     * History listeners are attached before any open path starts, so the first edits are recorded.
     * minHeight is the root height minus the configuration panel size, e.g. 2000 − 300 = 1700,
     * known only after the root's first layout. The grid stays hidden until setViewBitmap shows
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        SystemUtils.applyOrientation(this)
        showOperationTitle(R.string.text_editor)
        EventTracker.getInstance().register(this)
        ActivityHelper.attach(this)

        historyManager.listener = this
        historyManager.stateListener = this

        val rootLayout = findViewById<View>(R.id.root_layout)
        rootLayout.doOnLayout {
            minHeight = rootLayout.height - resources.getDimension(R.dimen.configuration_component_size)
            multiTextLayout.minimumHeight = minHeight.toInt()
        }
        GridPainter.instance = findViewById(R.id.gridpainter)
        GridPainter.instance.visibility = View.GONE
        multiTextLayout.addOnLayoutChangeListener(this)
        multiTextLayout.setSelectionChangedListener(this)
        shuffleButton?.setOnTouchListener(animTouchListener)
        if (savedInstanceState == null) {
            logOpenEvent("TextEditor")
            if (!StoragePermissions.hasStoragePermission()) {
                // continued in onActivityResult after the permission request
                StoragePermissions.requestStoragePermission(this)
            } else if (isEditTextAction(intent.action)) {
                onActionEdit(intent.extras!!)
            } else {
                onSimpleOpen()
            }
        } else {
            onRestoreState(savedInstanceState)
        }
        ActivityHelper.onCreated(this)
        setupSoftKeyboardWatcher()
    }

    /**
     * The static stack drops its references to this instance, and the editor bitmaps are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        softKeyboardStateWatcher.release()
        historyManager.listener = null
        historyManager.stateListener = null
        ActivityHelper.detach(this)
        EditorBitmaps.clear()
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Skipped until onCreate's layout callback has set minHeight.
        if (minHeight > 0) updateDisplayLayout()
    }

    enum class StartWithOption {
        NONE,
        MASK,
        MIRROR,
        PATH,
        TEXT_STYLES,
        FONT_PACK,
    }

    @Suppress("UNUSED")
    enum class SingleOptionSetup {
        NONE,
        BORDER,
        SHADOW,
        MIRROR,
        FILL,
        GLOW,
    }
}
