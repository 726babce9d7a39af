/*
 * Lets the user place, restyle and shuffle stickers over the current photo, then either draws them
 * into the photo as an editor operation or hands their settings back to the app that launched this
 * screen. onCreate picks one of three entry paths: an edit action from another app (onActionEdit),
 * a normal open (onSimpleOpen), or rebuilding from a saved bundle (restoreState). Most steps that
 * touch stickersView wait until it has been laid out, using one-shot layout listeners that remove
 * themselves. The fields lastStickerId, openedFromAnotherApp, anotherAppCookies, decorMode and the
 * inherited requestCode are shared across these paths and decide how save() ends. availableHeight,
 * topOffset and the options fragment together size the sticker view through applyLayoutOffset.
 */
package com.ixlevia.photostudio.visual.activities

import addons.DialogFactory
import ads.AdController
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import billing.createBillingManager
import callbacks.BackPressHandler
import callbacks.Clearable
import callbacks.EditorHost
import callbacks.Pausable
import callbacks.VisibilityListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.Operation
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.data.Photo
import com.ixlevia.photostudio.data.cookies.StickerOperationCookie
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.lazyView
import com.ixlevia.photostudio.utils.AdsManager
import com.ixlevia.photostudio.utils.BitmapCache
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.PSFileProvider
import com.ixlevia.photostudio.utils.PhotoHolder
import com.ixlevia.photostudio.utils.ScaleTouchListener
import com.ixlevia.photostudio.utils.StickerCache
import com.ixlevia.photostudio.utils.StickersStore
import com.ixlevia.photostudio.utils.StoragePermissions
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.utils.glide.provider.StickerMiniatureProvider
import com.ixlevia.photostudio.utils.removeFragment
import com.ixlevia.photostudio.utils.replaceFragment
import com.ixlevia.photostudio.visual.components.BottomBar
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.photostudio.visual.components.StickersView
import com.ixlevia.photostudio.visual.fragment.BaseOptionsFragment
import com.ixlevia.photostudio.visual.fragment.ElementOptionsFragment
import app.core.Lib
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.callback.SelectionListener
import logging.Logger as ErrorLogger
import org.json.JSONArray
import androidx.palette.graphics.Palette
import app.render.StickerView
import app.talletor.SvgRenderTask
import app.texture.StickerItem
import java.io.File
import java.util.ArrayList
import java.util.Random
import java.util.Vector

/**
 * Receives selection changes from stickersView via onSelectionChanged, bottom-bar and shuffle
 * clicks via onClick, banner height via onBannerHeightChanged, and layout passes of stickersView
 * via onLayoutChange.
 */
class EditorStickersActivity :
    BaseActivity(),
    EditorHost,
    View.OnClickListener,
    Pausable,
    VisibilityListener,
    Clearable,
    View.OnLayoutChangeListener,
    AdController.ProgressListener,
    SelectionListener<StickerView?> {
    
    private val stickersView by lazyView<StickersView>(R.id.mainImage)
    private val bottomBar by lazyView<BottomBar>(R.id.bottom_bar)
    private val shuffleButton by lazyView<View>(R.id.shuffle_btn)

    /**
     * Set in onActionEdit from the last incoming cookie, kept across recreation, and used in
     * finishWithResult to pick which action the result intent carries.
     */
    private var decorMode = false

    /**
     * Banner height from the ad controller; subtracted in applyLayoutOffset.
     */
    private var topOffset = 0
    /**
     * Content height minus the configuration component size; it stays 0 until measured, and
     * onLayoutChange skips applyLayoutOffset while it is 0.
     */
    private var availableHeight = 0f

    /**
     * -1 means no sticker has been picked yet; openStickerPicker then falls back to the active
     * element's type.
     */
    private var lastStickerId = -1

    /**
     * True only after onActionEdit or a restore that saved it as true; it sends save() to
     * finishWithResult instead of doSave.
     */
    private var openedFromAnotherApp = false
    private var anotherAppPackage: String? = null
    /**
     * Cookies received from the calling app; updateLastSticker moves the last entry into the view,
     * and finishWithResult returns the rest ahead of the current stickers.
     */
    private var anotherAppCookies: JSONArray? = null

    /**
     * Filled asynchronously by loadPalette and sorted by population, largest first;
     * shuffleStickerStyle only uses palette colors when this list is not empty.
     */
    private val swatches = ArrayList<Palette.Swatch>()
    private var palette: Palette? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_stickers)
        SystemUtils.applyOrientation(this)

        showOperationTitle(R.string.stickers)

        AdsManager.removeBanner(this)

        // If the root is already laid out the height is read now; otherwise it waits for the first
        // layout pass. For example, content 1920 px with a 300 px component gives 1620.
        val rootLayout = findViewById<View>(R.id.root_layout)
        if (ViewCompat.isLaidOut(rootLayout) && !rootLayout.isLayoutRequested) {
            availableHeight =
                findViewById<View>(android.R.id.content).height -
                resources.getDimension(R.dimen.configuration_component_size)
        } else {
            rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    // Removing itself first makes this listener run only once.
                    rootLayout.removeOnLayoutChangeListener(this)
                    availableHeight =
                        findViewById<View>(android.R.id.content).height -
                        resources.getDimension(R.dimen.configuration_component_size)
                }
            })
        }

        // getBooleanFlag reads intent extras, so a launch without extras keeps the transform menu.
        if (getBooleanFlag("DISABLE_TRANSFORM")) {
            stickersView.disableTransformMenu()
        }

        GridPainter.instance = findViewById<GridPainter>(R.id.gridpainter)

        stickersView.setSelectionChangedListener(this)
        shuffleButton?.setOnTouchListener(ScaleTouchListener())

        // Content is loaded only on a fresh launch. Without storage permission, loading waits for
        // onRequestPermissionsResult or the request-code-101 branch of onActivityResult, which
        // repeat the same edit-or-open choice.
        if (savedInstanceState == null) {
            if (!StoragePermissions.hasStoragePermission()) {
                StoragePermissions.requestStoragePermissionOrDialog(this)
            } else {
                if (isEditAction(intent.action)) {
                    onActionEdit(intent.extras!!)
                } else {
                    onSimpleOpen()
                }
            }
        } else {
            // After recreation, stickers are rebuilt from the saved cookies instead of from the
            // intent.
            restoreState(savedInstanceState)
        }

        // Palette generation finishes later on its own; until then swatches stays empty.
        loadPalette()
        setupBottomBar()

        AdsManager.showAds(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsManager.clearAdRequest(this)
    }

    /**
     * Registered on stickersView in onResume and removed in onPause, so the offset is recalculated
     * on every layout pass while the screen is resumed.
     */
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
        if (availableHeight > 0) applyLayoutOffset()
    }

    override fun onPause() {
        super.onPause()
        stickersView.removeOnLayoutChangeListener(this)
    }

    /**
     * Only the first grant result is checked: a denial asks again, a grant runs the same loading
     * choice as onCreate, and an empty result array does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    StoragePermissions.requestStoragePermission(this)
                } else {
                    if (isEditAction(intent.action)) {
                        onActionEdit(intent.extras!!)
                    } else {
                        onSimpleOpen()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the removal in onPause, so the listener is never added twice.
        stickersView.addOnLayoutChangeListener(this)
        // The view gets a fresh copy of the holder's bitmap whenever the held photo reports a
        // modification.
        if (PhotoHolder.getInstance().getPhoto(false).isModified) {
            lifecycleScope.launch {
                setViewBitmap()
            }
        }
    }

    override fun startBillingManager() {
        billingManager = createBillingManager(this)
    }

    /**
     * Clears the selection, then lets an options fragment refresh itself for the empty selection.
     */
    override fun onDeselectRequested() {
        stickersView.deselectAll()
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is BaseOptionsFragment<*>) {
            fragment.restoreState()
        }
    }

    /**
     * The clone runs on the Default dispatcher; setBitmap then runs back in the caller's context,
     * and waits for layout if the view is not measured yet.
     */
    private suspend fun setViewBitmap() {
        coroutineScope {
            val bitmap = withContext(Dispatchers.Default) {
                BitmapCache.cloneBitmap(PhotoHolder.getInstance().getPhoto().bitmap)
            }
            val view = stickersView
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                stickersView.setBitmap(bitmap)
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        v.removeOnLayoutChangeListener(this)
                        stickersView.setBitmap(bitmap)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // ADD_STICKER_COMMAND covers both the sticker picker and the decor design screen. Elements
        // are refreshed whatever the result.
        if (requestCode == ADD_STICKER_COMMAND) {
            stickersView.refreshElements()
            if (resultCode == RESULT_OK && data != null) {
                val view = stickersView
                if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                    addStickerFromIntent(data)
                } else {
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int,
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            addStickerFromIntent(data)
                        }
                    })
                }
            } else {
                // On cancel with nothing selected, the shuffle button and options fragment go
                // away, and requestLayout lets applyLayoutOffset drop the fragment height.
                if (stickersView.isSelectionEmpty) {
                    shuffleButton?.visibility = View.GONE
                    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
                    if (fragment != null) {
                        supportFragmentManager.removeFragment(fragment)
                        stickersView.requestLayout()
                    }
                }
            }
        } else if (requestCode == 101) {
            if (!StoragePermissions.hasStoragePermission()) {
                StoragePermissions.requestStoragePermission(this)
            } else {
                if (isEditAction(intent.action)) {
                    onActionEdit(intent.extras!!)
                } else {
                    onSimpleOpen()
                }
            }
        } else {
            // Any other request code is passed to the options fragment.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        // Because && binds tighter than ||, a fragment that is not a BackPressHandler, or one
        // whose handler returns false, stops the screen from closing here.
        if (fragment == null || fragment is BackPressHandler && fragment.onBackPressed()) {
            // Unsaved changes bring up a yes/no dialog: yes runs save(), no closes without saving.
            if (stickersView.isModified) {
                DialogFactory
                    .builder()
                    .setTitle(R.string.warning)
                    .setMessage(R.string.alert_save_changes)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .build()
                    .setOnClickListener(object : DialogFactory.DialogClickListener {
                        override fun onPositiveClick() {
                            save()
                        }

                        override fun onNegativeClick() {
                            finish()
                        }
                    })
                    .show(this)
            } else {
                finish()
            }
        }
    }

    override fun onBannerHeightChanged(height: Int) {
        // The ad controller's banner height becomes the top offset subtracted in applyLayoutOffset;
        // requestLayout triggers onLayoutChange to re-apply it.
        topOffset = height
        stickersView.requestLayout()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_add_button -> openStickerPicker()
            R.id.shuffle_btn -> shuffleStickerStyle()
            // The apply button goes through clearState, which saves or just closes.
            R.id.bottom_bar_apply_button -> clearState()
        }
    }

    /**
     * The keys match the ones restoreState reads; requestCode is stored as OPERATION_POSITION so a
     * restored screen still replaces the same operation.
     */
    override fun createSaveState(): Bundle {
        val bundle = Bundle()
        bundle.putInt("LAST_ADDED_STICKER_ID", lastStickerId)
        bundle.putSerializable("STICKER_COOKIES", stickersView.cookies)
        bundle.putBoolean("IS_OPENED_FROM_ANOTHER_APP", openedFromAnotherApp)
        bundle.putBoolean("DECOR_MODE", decorMode)
        bundle.putString("ANOTHER_APP_PACKAGE_NAME", anotherAppPackage)
        bundle.putInt("OPERATION_POSITION", requestCode)
        if (anotherAppCookies != null) {
            // The JSON array is stored as its text and parsed again in restoreState.
            bundle.putString("ANOTHER_APP_COOKIES", anotherAppCookies.toString())
        }
        return bundle
    }

    private fun restoreState(savedState: Bundle) {
        lastStickerId = savedState.getInt("LAST_ADDED_STICKER_ID", -1)
        requestCode = savedState.getInt("OPERATION_POSITION")
        openedFromAnotherApp = savedState.getBoolean("IS_OPENED_FROM_ANOTHER_APP")
        anotherAppPackage = savedState.getString("ANOTHER_APP_PACKAGE_NAME")
        decorMode = savedState.getBoolean("DECOR_MODE")
        // A missing cookies string leaves anotherAppCookies null.
        anotherAppCookies = savedState.getString("ANOTHER_APP_COOKIES")?.let { JSONArray(it) }
        val stickerCookies = savedState.getSerializable("STICKER_COOKIES")

        val view = stickersView
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            // Each saved cookie is cast to SvgCookies; stickers whose id no longer resolves in
            // StickersStore are skipped.
            if (stickerCookies is Vector<*>) {
                for (cookies in stickerCookies) {
                    cookies as SvgCookies
                    val sticker = StickersStore.getInstance().getStickerById(cookies.id) ?: continue
                    addSticker(sticker, cookies)
                }
            }
            // The options fragment is shown even when no sticker could be re-added.
            showElementOptions()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    view.removeOnLayoutChangeListener(this)
                    if (stickerCookies is Vector<*>) {
                        for (cookies in stickerCookies) {
                            cookies as SvgCookies
                            val sticker = StickersStore.getInstance().getStickerById(cookies.id) ?: continue
                            addSticker(sticker, cookies)
                        }
                    }
                    showElementOptions()
                }
            })
        }
    }

    /**
     * The visible argument is not read; every call clears the selection.
     */
    override fun setVisible(visible: Boolean) {
        // Stores -50 under the STICKER_BORDER_SIZE key in the shared messenger.
        Lib
            .getMessenger()
            .putInt("STICKER_BORDER_SIZE", -50)
        stickersView.clearSelection()
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        // With nothing selected the options fragment is removed and the view re-laid out;
        // otherwise the fragment refreshes for the current selection.
        if (stickersView.isSelectionEmpty) {
            shuffleButton?.visibility = View.GONE
            if (fragment != null) {
                supportFragmentManager.removeFragment(fragment)
                stickersView.requestLayout()
            }
        } else {
            if (fragment is BaseOptionsFragment<*>) {
                fragment.restoreState()
            }
        }
    }

    override fun onAddStickerRequested() {
        openStickerPicker()
    }

    override fun clearState() {
        // Saves when stickers exist or when an existing operation is being edited
        // (OPERATION_POSITION extra present); otherwise closes, and for another app also resets
        // the held photo and reports RESULT_CANCELED.
        if (stickersView.elementCount > 0 || intent.getIntExtra("OPERATION_POSITION", -1) != -1) {
            save()
        } else {
            if (openedFromAnotherApp) {
                PhotoHolder.getInstance().reset()
                setResult(RESULT_CANCELED)
            }
            finish()
        }
    }

    override fun getSelectedComponent() = stickersView.activeElement

    /**
     * Options are reset only when an element was reported; restoreState runs in both cases.
     */
    override fun onSelectionChanged(element: StickerView?, itemSelected: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is BaseOptionsFragment<*>) {
            if (element != null) {
                fragment.resetOptions()
            }
            fragment.restoreState()
        }
    }

    /**
     * Builds the result from the incoming cookies left after updateLastSticker, followed by one
     * entry per current sticker with a URI attached.
     */
    private fun finishWithResult() {
        val resultArray = JSONArray()
        val previousCookies = anotherAppCookies
        // Null entries in the incoming array are dropped.
        for (i in 0..<previousCookies!!.length()) {
            val cookie = previousCookies.optJSONObject(i)
            if (cookie != null) {
                resultArray.put(cookie)
            }
        }
        val grantedUris = ArrayList<Uri>()
        for (cookies in stickersView.cookies) {
            val stickerId = cookies.id
            val sticker = StickersStore.getInstance().getStickerById(stickerId)
            try {
                var uri: Uri
                // Resource stickers get an android.resource URI from the package name and sticker
                // index; other stickers get a file-provider URI for their file, which also needs a
                // read grant.
                if (StickersStore.isResourceSticker(sticker.id)) {
                    uri = Uri.parse("android.resource://" + packageName + "/" + sticker.index)
                } else {
                    val filePath = sticker.fullPath
                    uri = PSFileProvider.getUriForFile(this, Lib.getProviderAuthority(), File(filePath))
                    grantedUris.add(uri)
                }
                cookies.uri = uri
                resultArray.put(cookies.toJson())
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
        val action =
            if (decorMode) "com.ixlevia.photostudio.action.EDIT_DECOR" else "com.ixlevia.photostudio.action.EDIT_STICKER"
        val resultIntent = Intent(action)

        resultIntent.putExtra("PS_EXTRA_COOKIE", resultArray.toString())
        if (grantedUris.isNotEmpty()) {
            // The first URI creates the ClipData and the rest are added as items; the read flag
            // grants access to each clip URI. For example, three stickers with one resource
            // sticker give two granted URIs.
            val clipData = ClipData.newRawUri("", grantedUris[0])
            for (i in 1..<grantedUris.size) {
                clipData.addItem(ClipData.Item(grantedUris[i]))
            }
            resultIntent.clipData = clipData
            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        setResult(RESULT_OK, resultIntent)
        // The held photo is reset before closing, so the next editor session loads afresh.
        PhotoHolder.getInstance().reset()
        finish()
    }

    /**
     * Rebuilt from scratch each time: add button unless HIDE_MULTIPLY_ADD is set, then a spacer
     * and the apply button.
     */
    private fun setupBottomBar() {
        bottomBar.removeAllViews()
        if (!getBooleanFlag("HIDE_MULTIPLY_ADD")) {
            bottomBar.addAddButton()
        }
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Missing extras or a missing key both count as false.
     */
    private fun getBooleanFlag(flag: String): Boolean {
        val extras = intent.extras
        return extras?.getBoolean(flag) ?: false
    }

    /**
     * The picked sticker id comes from the extra "id" (default -1). lastStickerId is updated even
     * when the id does not resolve, and in that case nothing is added.
     */
    private fun addStickerFromIntent(data: Intent) {
        val extra = data.extras ?: return
        val stickerId = extra.getInt("id", -1)
        lastStickerId = stickerId
        val sticker = StickersStore.getInstance().getStickerById(stickerId) ?: return
        Lib.getMessenger().putInt("LAST_STICKER_ID", stickerId)
        val cookies = StickerMiniatureProvider.getCookies(stickerId)
        var cookiesWithSize: SvgCookies? = null
        // When a miniature already has cookies, a copy for this id is made with x, y, diff,
        // leftOffset and topOffset overwritten; otherwise the sticker is added with null cookies
        // and gets its default look in addSticker.
        if (cookies != null) {
            cookiesWithSize = SvgCookies(stickerId)
            cookiesWithSize.copyAll(cookies)
            cookiesWithSize.x = 0f
            cookiesWithSize.y = 0f
            cookiesWithSize.diff = 2f
            cookiesWithSize.leftOffset = Float.MIN_VALUE
            cookiesWithSize.topOffset = Float.MIN_VALUE
        }
        // The options fragment appears only after the sticker was actually added.
        if (addSticker(sticker, cookiesWithSize)) {
            showElementOptions()
        }
    }

    /**
     * Any exception while parsing gives an empty array, so onActionEdit's length check then skips
     * restoring.
     */
    private fun parseCookies(extra: Bundle): JSONArray =
        try {
            JSONArray(extra.getString("PS_EXTRA_COOKIE"))
        } catch (e2: Exception) {
            JSONArray()
        }

    private fun isEditAction(action: String?): Boolean =
        action == "com.ixlevia.photostudio.action.EDIT_STICKER" ||
            action == "com.ixlevia.photostudio.action.EDIT_DECOR"

    private fun isEditPresetOperation(): Boolean {
        return intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
    }

    /**
     * Points the messenger at the given file path with an empty URI, then resets the photo holder
     * and loads the photo on the Default dispatcher.
     */
    private suspend fun loadPhotoAsync(path: String?): Photo =
        withContext(Dispatchers.Default) {
            Lib
                .getMessenger()
                .putString("SELECTED_URI", "")
            Lib
                .getMessenger()
                .putString("SELECTED_PATH", path)

            PhotoHolder.getInstance().reset()
            PhotoHolder.getInstance().getPhoto(true)
        }

    /**
     * Marks the screen as opened from another app and keeps the caller's package and cookies
     * before loading the photo.
     */
    private fun onActionEdit(extra: Bundle) {
        openedFromAnotherApp = true
        anotherAppPackage = extra.getString("PS_EXTRA_POSTERS_PACKAGE_NAME")
        anotherAppCookies = parseCookies(extra)
        val isNew = extra.getBoolean("PS_EXTRA_IS_NEW")
        lifecycleScope.launch {
            loadPhotoAsync(extra.getString("PS_EXTRA_FILE_PATH"))
            val bitmap = BitmapCache.cloneBitmap(PhotoHolder.getInstance().getPhoto().bitmap)
            stickersView.setBitmap(bitmap)
            // A new request goes straight to the picker; otherwise the last incoming cookie is
            // restored into the view.
            if (isNew) {
                openStickerPicker()
            } else {
                val length = anotherAppCookies!!.length()
                if (length > 0) {
                    val vc = extra.getInt("CP_VERSION_CODE")
                    var decor = false
                    // Only for version code 0 is decor decided here: it is true when the last
                    // cookie's sticker exists and is available.
                    if (vc == 0) {
                        val json = anotherAppCookies!!.optJSONObject(anotherAppCookies!!.length() - 1)
                        val cookies = SvgCookies(json)
                        val sticker = StickersStore.getInstance().getStickerById(cookies.id)
                        decor = sticker != null && sticker.isAvailable
                    }
                    decorMode = decor
                    updateLastSticker(decorMode, vc)
                    showElementOptions()
                }
            }
        }
    }

    /**
     * The decor design screen, if requested, opens on top; the photo is still set and stickers
     * restored below it.
     */
    private fun onSimpleOpen() {
        if (intent.getBooleanExtra("OPEN_CONSTRUCTOR", false)) {
            openDecorDesign()
        }
        lifecycleScope.launch {
            setViewBitmap()
            // A preset edit restores the last recorded operation; without OPERATION_POSITION the
            // launching intent's "id" extra is added as a sticker; otherwise the operation at that
            // position is restored.
            if (isEditPresetOperation()) {
                restoreLastOperation()
            } else {
                val operaionPosition = intent.getIntExtra("OPERATION_POSITION", -1)
                if (operaionPosition == -1) {
                    val view = stickersView
                    if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                        addStickerFromIntent(intent)
                    } else {
                        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                                v.removeOnLayoutChangeListener(this)
                                addStickerFromIntent(intent)
                            }
                        })
                    }
                } else {
                    restoreOperationAt(operaionPosition)
                }
            }
        }
    }

    /**
     * Asks for up to 24 colors and generates them asynchronously; a failure while building leaves
     * swatches empty.
     */
    private fun loadPalette() {
        try {
            val builder = Palette.Builder(PhotoHolder.getInstance().getPhoto().bitmap)
            builder.maximumColorCount(24)

            builder.generate { p: Palette? ->
                if (p == null) return@generate

                palette = p
                swatches.clear()
                swatches.addAll(p.swatches)
                // Descending by population: populations 50, 200 and 120 are ordered 200, 120, 50.
                swatches.sortWith { a, b -> b.population - a.population }
            }
        } catch (e: Exception) {}
    }

    /**
     * The last operation's stickers are brought back and the operation is removed from the list;
     * the later save records a new entry.
     */
    private fun restoreLastOperation() {
        with(Lib.getOperations()) {
            if (!isEmpty()) {
                restoreOperationCookies(getAll().toList().last())
                removeLastOperation()
            }
        }
    }

    private fun restoreOperationAt(position: Int) {
        val operation = Lib.getOperations().getOperation(position)
        // Only type 25, the type doSave records, is restored. Setting requestCode makes doSave
        // replace this entry instead of adding a new one.
        if (operation != null && operation.type == 25) {
            requestCode = position
            restoreOperationCookies(operation)
        }
    }

    private fun restoreOperationCookies(op: Operation?) {
        val view = stickersView
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            // The operation's cookie must be a StickerOperationCookie; each stored cookie is
            // copied into a new SvgCookies, and ids with no sticker are skipped.
            val operation = op!!.cookie as StickerOperationCookie?
            val stickerCookies = operation!!.svgCookies
            for (i in 0..<stickerCookies.size) {
                val cookies = SvgCookies(stickerCookies.elementAt(i))

                val sticker = StickersStore.getInstance().getStickerById(cookies.id)
                if (sticker == null) {
                    continue
                }
                addSticker(sticker, cookies)
            }
            showElementOptions()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    view.removeOnLayoutChangeListener(this)
                    val operation = op!!.cookie as StickerOperationCookie?
                    val stickerCookies = operation!!.svgCookies
                    for (i in 0..<stickerCookies.size) {
                        val cookies = SvgCookies(stickerCookies.elementAt(i))
                        val sticker = StickersStore.getInstance().getStickerById(cookies.id)
                        if (sticker == null) {
                            continue
                        }
                        addSticker(sticker, cookies)
                    }
                    showElementOptions()
                }
            })
        }
    }

    /**
     * In portrait with an options fragment present, its miniature height is subtracted as well; in
     * landscape only the banner is.
     */
    private fun applyLayoutOffset() {
        val fragmentHeight =
            if (!Lib.isLandscapeScreen() &&
                supportFragmentManager.findFragmentById(R.id.fragment_layout) != null
            ) {
                resources.getDimensionPixelSize(R.dimen.miniature_layout_size)
            } else {
                0
            }
        // For example, 1620 available minus 240 for the fragment and 150 for the banner leaves
        // 1230.
        val viewHeight = availableHeight - fragmentHeight - topOffset
        stickersView.layoutOffset = viewHeight
    }

    /**
     * Returns false and shows a toast when the view cannot create the sticker; callers use the
     * result to decide whether to show options.
     */
    private fun addSticker(sticker: StickerItem, cookies: SvgCookies?): Boolean {
        val stickerView = stickersView.addStickerView(sticker, cookies)
        if (stickerView == null) {
            runOnUiThread { Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show() }
            return false
        }

        // A default color is applied only to a freshly added sticker (no cookies) that is not
        // available and is colorable, and only if it is a resource sticker or its color is
        // editable.
        if (!sticker.isAvailable && cookies == null && stickerView.sticker.svgPicture.isColorable()) {
            if (StickersStore.isResourceSticker(sticker.id) || stickerView.sticker.svgPicture.isColorEditable()) {
                stickerView.setColor(-135969)
            }
        }
        return true
    }

    /**
     * Works on a copy of the active sticker's cookies: the randomizer runs first, then palette
     * colors may override its colors, and the result is applied at the end.
     */
    private fun shuffleStickerStyle() {
        val cur = stickersView.activeElement ?: return
        val cookies = cur.copyCookies()

        // The bitmap is loaded only for colorable stickers that don't have it loaded yet.
        val loadBitmap = !cur.isBitmapLoaded && cur.sticker.svgPicture.isColorable()
        Lib.getCookiesRandomizer().applyWithOptions(cookies, 0, loadBitmap)

        if (swatches.isNotEmpty()) {
            palette?.let {
                // Fill color uses the vibrant color and falls back to the dominant one; border
                // color uses dark vibrant and falls back to dark muted. A 0 result means the
                // palette had no such color.
                cookies.newColor = it.getVibrantColor(0)
                cookies.newColor =
                    if (cookies.newColor == 0) it.getDominantColor(0) else cookies.newColor

                cookies.borderColor = it.getDarkVibrantColor(0)
                cookies.borderColor =
                    if (cookies.borderColor == 0) it.getDarkMutedColor(0) else cookies.borderColor
            }

            val random = Random()
            // If the fill is still 0, a random swatch supplies it.
            if (cookies.newColor == 0) {
                val newColorSwatch = random.nextInt(swatches.size)
                cookies.newColor = swatches[newColorSwatch].rgb
            }

            // A random border swatch needs at least two swatches; the loop takes the first drawn
            // swatch whose color differs from the current border value.
            if (cookies.borderColor == 0 && swatches.size > 1) {
                while (true) {
                    val newBorderColorSwatch = random.nextInt(swatches.size)
                    if (swatches[newBorderColorSwatch].rgb != cookies.borderColor) {
                        cookies.borderColor = swatches[newBorderColorSwatch].rgb
                        break
                    }
                }
            }
        }

        cur.applyCookies(cookies)
    }

    // The constructor screen may be absent from the build, so it is looked up by name
    private fun openDecorDesign() {
        try {
            val activityClass = Class.forName("com.ixlevia.photostudio.visual.EditorDecorDesignActivity")
            // The result returns under ADD_STICKER_COMMAND, so onActivityResult handles it like a
            // picker result.
            startActivityForResult(Intent(this, activityClass), ADD_STICKER_COMMAND)
        } catch (e: Exception) {}
    }

    /**
     * An existing ElementOptionsFragment just refreshes; otherwise a new one is built from the
     * intent's HIDE_ and DISABLE_ flags.
     */
    private fun showElementOptions() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment is ElementOptionsFragment) {
            fragment.restoreState()
        } else {
            supportFragmentManager.replaceFragment(
                R.id.fragment_layout,
                ElementOptionsFragment.newInstance(
                    false,
                    !getBooleanFlag("HIDE_MULTIPLY_ADD"),
                    !getBooleanFlag("HIDE_MULTIPLY_ADD"),
                    !getBooleanFlag("HIDE_FAVORITE"),
                    getBooleanFlag("DISABLE_TRANSFORM"),
                    !getBooleanFlag("HIDE_MULTIPLY_ADD"),
                ),
                "ElementOptionsFragment",
            )
            // Posting defers the layout request to a later pass, after the fragment swap, so
            // applyLayoutOffset can include the fragment height.
            stickersView.post {
                stickersView.requestLayout()
            }
        }
    }

    /**
     * Chooses which pack the picker opens from the last picked sticker, or the active element's
     * type when none was picked.
     */
    private fun openStickerPicker() {
        if (lastStickerId == -1) {
            val cur = stickersView.activeElement
            lastStickerId = cur?.type ?: -1
        }
        val packId =
            if (Lib.getMessenger().getBoolean("IS_LAST_CATEGORY_FAVORITE")) {
                // With favorites as the last category, an empty sticker cache clears the flag and
                // gives -1; otherwise -100.
                if (StickerCache.getInstance().isEmpty) {
                    Lib
                        .getMessenger()
                        .putString("IS_LAST_CATEGORY_FAVORITE", "0")
                    -1
                } else {
                    -100
                }
            } else {
                // A resource sticker gives -99; a custom-pack id gives -101 only if custom
                // stickers exist, else -1; any other id gives its pack, or -1 if that pack is not
                // unlocked.
                if (StickersStore.isResourceSticker(lastStickerId)) -99
                else if (StickersStore.isCustomPackId(lastStickerId)) {
                    val hasCustomStickers = StickersStore.getInstance().hasCustomStickers()
                    if (hasCustomStickers) -101
                    else -1
                } else {
                    val pId = StickersStore.getInstance().findPackId(lastStickerId)
                    if (Lib.getDataCache<BasePackage<*>, Any>().isUnlocked(pId)) {
                        pId
                    } else {
                        -1
                    }
                }
            }
        // A pack id of 0 is passed on as -1.
        openStickerTabs(if (packId == 0) -1 else packId)
    }

    private fun openStickerTabs(packId: Int) {
        val intent = Intent(this, StickersSwipeyTabsActivity::class.java)
        val extras = this.intent.extras
        // When opened from another app, all of the caller's extras go to the picker; otherwise the
        // picker gets the tag and my-stickers switches.
        if (extras != null && openedFromAnotherApp) {
            intent.putExtras(extras)
        } else {
            intent.putExtra("SHOW_TAGS", true)
            intent.putExtra("SHOW_MY_STICKERS", true)
        }
        intent.putExtra("command", ADD_STICKER_COMMAND)
        intent.putExtra("packId", packId)
        intent.putExtra("KEY_LAST_STICKER_ID", lastStickerId)
        // The saved tab defaults to 700 when the messenger has none.
        intent.putExtra("tab", Lib.getMessenger().getInt("LAST_STICKERS_TAB", 700))
        startActivityForResult(intent, ADD_STICKER_COMMAND)
    }

    /**
     * Splits off the last incoming cookie: with three entries, indices 0 and 1 stay in
     * anotherAppCookies and index 2 becomes a sticker in the view. Its cookies reach the result
     * again through stickersView.cookies.
     */
    private fun updateLastSticker(decor: Boolean, vc: Int) {
        val index = anotherAppCookies!!.length() - 1
        val json = anotherAppCookies!!.optJSONObject(index)
        val newCookies = JSONArray()
        for (l in 0..<anotherAppCookies!!.length() - 1) {
            newCookies.put(anotherAppCookies!!.optJSONObject(l))
        }
        anotherAppCookies = newCookies
        if (json != null) {
            val cookies = SvgCookies(json)
            // The decor flag is written only for version code 0.
            if (vc == 0) {
                cookies.decor = decor
            }
            val sticker = StickersStore.getInstance().getStickerById(cookies.id) ?: return
            stickersView.addStickerView(sticker, cookies)
        }
    }

    private fun save() {
        // Unless unlockAll is set, the first sticker whose kind is positive and whose pack is
        // visible hands off to the miniature provider with save as the callback, and this call
        // returns early.
        if (!DebugFlags.unlockAll) {
            val stickerCookies = stickersView.cookies
            for (i in 0..<stickerCookies.size) {
                val cookie = stickerCookies.elementAt(i) as SvgCookies
                val stickerId = cookie.id

                val packId = StickersStore.getInstance().getStickerById(stickerId).kind
                if (packId > 0 && Lib.getDataCache<BasePackage<*>, Any>().isVisible(packId)) {
                    Lib.getMiniatureProvider().launch(this, packId, stickerId) { this.save() }
                    return
                }
            }
        }
        // Another app gets the sticker cookies back; otherwise the stickers are drawn into the
        // photo on the Default dispatcher behind the progress dialog.
        if (openedFromAnotherApp) {
            finishWithResult()
        } else {
            progressDialog.show()
            lifecycleScope.launch(Dispatchers.Default) {
                doSave()
            }
        }
    }

    /**
     * Draws each sticker into the held photo's bitmap and records the result as an operation of
     * type 25.
     */
    private fun doSave() {
        val stickersCookies: Vector<SvgCookies> = stickersView.cookies

        val operation = Operation(25, StickerOperationCookie(stickersCookies, false))

        val photo = PhotoHolder.getInstance().getPhoto(true)

        var newBitmap = photo.bitmap
        var isBitmapCloned = false
        if (newBitmap != null) {
            // Drawing needs a mutable bitmap, so an immutable one is copied to a mutable ARGB_8888
            // bitmap first.
            if (!newBitmap.isMutable) {
                newBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true)
                isBitmapCloned = true
            }
            for (sticker in stickersCookies) {
                SvgRenderTask.drawStickers(newBitmap, sticker)
            }

            photo.setBitmap(newBitmap, null)
            // A requestCode of -1 appends a new operation; any other value replaces the operation
            // at that position.
            if (requestCode == -1) {
                Lib.getOperations().addOperation(operation, newBitmap)
            } else {
                Lib.getOperations().setOperation(requestCode, operation, newBitmap)
            }
        } else {
            // With no bitmap, the holder's error message and an exception are logged, and the
            // screen still finishes with RESULT_OK.
            Logger.logPair(
                "errMsg",
                PhotoHolder.getInstance().getErrorMessage(),
            )
            Logger.error(
                java.lang.Exception("EditorStickersActivity: doSave photo.bitmap is null"),
            )
        }
        if (isBitmapCloned) {
            newBitmap?.recycle()
        }

        setResult(RESULT_OK)
        progressDialog.dismiss()
        finish()
    }

    companion object {
        /**
         * Request code shared by the sticker picker and the decor design screen, and checked first
         * in onActivityResult.
         */
        private const val ADD_STICKER_COMMAND = 41
    }
}
