/*
 * Runs the editing panel for one text layer. It switches between an add-text main menu, an
 * on-screen keyboard with its own input bar, a list of text operations, inline slider operations
 * (size, line spacing, letter spacing), a mask picker, and child option fragments shown in
 * fragment_layout. Two TextCookie copies track styling: oldState holds the values to fall back to,
 * and workingState holds the live values written by sliders; both are reloaded from the component
 * when a style is applied or the menu refreshes. The fields `mode` and `currentOption` decide what
 * confirm, back and the cross button do, and most edits sit between deleteCommonHistoryItem and
 * changeCommonHistoryItem calls. readIntentExtras must run in onCreate, before createAdapters
 * reads isMaskMode, disableTransform and the setup enums.
 */
package com.ixlevia.photostudio.visual.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.photostudio.awaitActivityKeyboardShow
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.utils.AdsManager
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.FragmentCompanionInit
import com.ixlevia.photostudio.utils.RecyclerViewHelper
import com.ixlevia.photostudio.utils.TextCookieManager
import com.ixlevia.photostudio.utils.TextMaskRegistry
import com.ixlevia.photostudio.utils.removeFragment
import com.ixlevia.photostudio.utils.replaceFragment
import com.ixlevia.photostudio.visual.activities.TextEditorActivity
import com.ixlevia.photostudio.visual.activities.TextEditorActivity.SingleOptionSetup
import com.ixlevia.photostudio.visual.activities.TextEditorActivity.StartWithOption
import com.ixlevia.photostudio.visual.adapters.AddOnAdapter
import com.ixlevia.photostudio.visual.adapters.MainMenuAdapter
import com.ixlevia.photostudio.visual.components.CustomEditText
import com.ixlevia.photostudio.visual.components.CustomScrollBar
import com.ixlevia.photostudio.visual.components.EditTextBottomBar
import com.ixlevia.photostudio.visual.components.TextStyleDialogFragment
import com.ixlevia.photostudio.visual.components.ScrollBarContainer
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.photostudio.visual.components.TextStylesFragment
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.ui.layer.LayerText
import app.core.Lib
import com.vdurmont.emoji.EmojiParser
import callbacks.BackPressHandler
import callbacks.Clearable
import callbacks.ClickListener
import callbacks.Confirmable
import callbacks.Countable
import callbacks.FragmentCallbacks
import callbacks.LineCountListener
import callbacks.OptionsCallback
import callbacks.TextCookieCallback
import callbacks.Toggleable
import callbacks.UndoRedoListener
import callbacks.VisibilityListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The text component being edited is the inherited `data`, which is null until a text exists or is
 * selected. The many interfaces let the component, the style dialogs, the input field and the host
 * activity all call back into this one class, and onDestroyView detaches those links again.
 */
class TextOptionsFragment : RecyclerOptionsFragment<TextEditorComponent>(),
    TextView.OnEditorActionListener,
    CustomEditText.BackPressedListener,
    TextStyleDialogFragment.TextStyleListener,
    TextStylesFragment.StylesListener,
    ClickListener,
    LineCountListener,
    OptionsCallback,
    FragmentCallbacks,
    Confirmable,
    Countable {
    /**
     * Set from the SINGLE_OPTION_INDEX intent extra. Any value other than NONE makes forward, back
     * and confirm open or stay in that single option's screen instead of the full operations menu.
     */
    private lateinit var singleOptionSetup: SingleOptionSetup
    /**
     * Set from the START_WITH_OPTION_INDEX intent extra. openStartOption consumes it once and then
     * resets it to NONE, so later calls only show the operations menu.
     */
    private lateinit var startWithOption: StartWithOption
    /**
     * Read from the IS_MASK_MODE extra. It removes the ready, preset and style entries from the
     * main menu, selects the background delete menu source, forces the shuffle button hidden, and
     * enables the one-time adjustForMask step.
     */
    private var isMaskMode = false
    /**
     * Read from the arguments only on first creation. When the keyboard closes with a menu update,
     * an empty preset text gets the placeholder string and is centered, and then this flag is
     * cleared.
     */
    private var isTextPreset = false
    /**
     * Makes adjustForMask run only once per text in mask mode. restoreState clears it again when
     * the text is empty, so new input is adjusted again.
     */
    private var maskApplied = false
    /**
     * From the DISABLE_TRANSFORM extra; createAdapters uses it to drop both centering entries from
     * the operations menu.
     */
    private var disableTransform = false
    /**
     * Set whenever a new text is requested through optionsListener.applyCookie. It is consumed
     * when the keyboard closes or a style is applied; at that point a non-empty text turns the
     * pending REMOVE history item into an ADD item.
     */
    private var pendingAdd = false
    override fun onClose() {}
    /**
     * True when editing started from enter_style_text. startTextEdit and prepareNewCookie then
     * copy the style from the selected text or from preferences, and the forward button opens the
     * style list instead of the start option.
     */
    private var styleMode = false
    /**
     * Refreshes the case button so its icon follows the typed text, for example hiding it once
     * only emojis remain.
     */
    override fun onTextChanged() {
        updateRegisterIcon()
    }

    /**
     * Baseline values. Each cancel* method copies the operation's field from workingState into
     * this state, so the applied value becomes the new baseline. resetTextSize and resetAllOptions
     * read their restore values from it.
     */
    private val oldState = TextCookie()
    /**
     * Live values that sliders and the mask picker write into before the component is updated.
     */
    private val workingState = TextCookie()

    // parameters passed via fragment arguments
    private var showUndoRedo = true
    private var showAddButton = true
    private var forceShowKeyboard = false
    private var showRemoveButton = true
    private var callRemoveEmptyTextOnBackPress = true
    /**
     * When true, keyboardListener is disabled for the whole time a text is edited (onViewCreated,
     * prepareNewCookie) and re-enabled only in onDestroyView. When false, it is toggled around
     * each keyboard session and the mask picker instead.
     */
    internal var disableNotSelectedLayersTouches = false
        private set
    private var useDefaultCookie = false
    /**
     * Holds one of the MODE_* constants. MODE_START means the operations list is shown,
     * MODE_EDITOR means the add-text main menu is shown.
     */
    private var mode = 0
    /**
     * Holds one of the OPERATION_* constants. The slider and mask operations are closed inline,
     * while the others are child fragments.
     */
    private var currentOption = OPERATION_NONE

    private lateinit var mainMenuAdapter: MainMenuAdapter
    private lateinit var operationsAdapter: MainMenuAdapter
    private lateinit var miniaturesAdapter: AddOnAdapter
    /**
     * The container most recently added by showScrollBar. Its id tells onScrollBarValueChanged
     * whether the size slider is currently shown.
     */
    private var scrollBarContainer: ScrollBarContainer? = null
    /**
     * Non-null only between setupTextEditBar and the next hide. onBackPressed, onPause and
     * restoreState treat a non-null value as meaning the keyboard is open.
     */
    private var editText: CustomEditText? = null
    /**
     * The button added by updateBottomBar; its selected state mirrors the component's vertical
     * flag.
     */
    private var registerView: View? = null
    private var editTextBar: EditTextBottomBar? = null
    private lateinit var recyclerViewContainer: ViewGroup
    private var topView: View? = null
    /**
     * Looked up in the activity's layout rather than in this fragment's view, so onDestroyView
     * hides it explicitly.
     */
    private var shuffleButton: View? = null
    /**
     * The host callbacks below are only set when the attached context implements the matching
     * interface; otherwise they stay null and every call through them is skipped by `?.`.
     */
    private var callback: VisibilityListener? = null
    internal var optionsListener: TextCookieCallback? = null
        private set
    private var undoRedoListener: UndoRedoListener? = null
    internal var keyboardListener: Toggleable? = null
        private set

    /**
     * A non-empty text goes back to the operations menu through onStylesClosed(false). With no
     * text, or an empty one, the add-text main menu is shown with only the apply button, and the
     * ready_text entry is dropped when no saved cookies exist.
     */
    override fun onStyleDialogClosed() {
        mode = MODE_EDITOR
        if (data != null) {
            val s = data!!.getText()
            if (s!!.isNotEmpty()) {
                onStylesClosed(false)
                return
            }
        }
        val b = TextCookieManager.getInstance().isEmpty()
        if (b) mainMenuAdapter.removeItemById(R.id.ready_text)
        recyclerView.adapter = mainMenuAdapter
        clearMenu()
    }

    /**
     * true means a new text was chosen from the list, so the keyboard opens at once; false returns
     * to the operations menu.
     */
    override fun onStylesClosed(newText: Boolean) {
        if (TextCookieManager.getInstance().isEmpty()) {
            mainMenuAdapter.removeItemById(R.id.ready_text)
        }
        if (newText) {
            showKeyboard(0L)
        } else {
            showTextMenu()
        }
    }

    /**
     * Pairs with onStartTrackingTouch, which deletes the common history item before the drag
     * starts, so the whole drag is bracketed by one delete/change pair.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        changeCommonHistoryItem()
    }

    /**
     * Called with a new scale from outside the slider. The scale is kept in workingState, and the
     * text size is pushed to the slider only while the size slider is the one on screen.
     */
    override fun onScrollBarValueChanged(scaleFactor: Float, textSize: Float) {
        workingState.setScaleFactor(scaleFactor)
        val container = scrollBarContainer
        if (container != null && container.id == R.id.menu_text_size) {
            container.setValueByIndex(textSize)
        }
    }

    /**
     * Converts slider progress into values for whichever slider is shown. The spacing values go
     * into workingState first and are then applied to the component with the animation flag set.
     */
    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        when (scrollBar.id) {
            R.id.menu_letter_spacing -> {
                workingState.setLetterSpacingMultiplier(BaseTextComponent.fromStep(scrollBar.progress))
                data?.setLetterSpacing(workingState.getLetterSpacingMultiplier(), true)
            }

            R.id.menu_line_spacing -> {
                val f = BaseTextComponent.progressToScale(scrollBar.progress)
                workingState.setLineSpacingMultiplier(f)
                data?.setLineSpacing(workingState.getLineSpacingMultiplier(), true)
            }

            R.id.menu_text_size -> {
                val textComponent = data ?: return
                // Slider progress is offset by MIN_FONT_SIZE, so progress 20 gives size 70. An
                // unchanged size returns early, so no redundant update is made.
                val currentSize = (scrollBar.progress + MIN_FONT_SIZE).toFloat()
                if (currentSize == textComponent.getTextSize()) return
                textComponent.setTextSize(currentSize)
                // The stored value is relative to the base size. For example, a font size of 140
                // with base 70 is stored as 2.0, and resetTextSize multiplies it back by the base
                // size.
                val fontToPass = textComponent.getFontSize() / textComponent.getBaseSize()
                workingState.setFontSize(fontToPass)
            }
        }
    }

    /**
     * The history item is deleted before super runs, which opens the bracket that
     * onStopTrackingTouch closes.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        deleteCommonHistoryItem()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * Combined height of both bars, with 0 for a missing input bar. For example, a 144 px bottom
     * bar and no input bar gives 144.
     */
    override fun getCount(): Int {
        return bottomBar.height + (editTextBar?.height ?: 0)
    }

    /**
     * With no component yet, a new text is requested from the host first and pendingAdd is set.
     * The data!! further down expects that request to have filled data. A non-null cookie is
     * copied into both states and applied between the COMMON history calls.
     */
    override fun onTextStyleApplied(cookie: TextCookie?, save: Boolean) {
        if (data == null) {
            pendingAdd = true
            optionsListener?.applyCookie(null)
        }
        if (TextCookieManager.getInstance().isEmpty()) {
            mainMenuAdapter.removeItemById(R.id.ready_text)
        }

        showTextMenu()

        if (cookie != null) {
            deleteHistoryItem("COMMON")
            oldState.copyFrom(cookie)
            workingState.copyFrom(cookie)
            applyCookie(workingState, save)

            // toggle the vertical text button selection state
            setRegisterSelected(cookie.isVertical())
            changeHistoryItem("COMMON")
        }
        // For a newly added text that now has content, the REMOVE item becomes ADD. An existing
        // layer instead drops its show-keyboard flag, so restoreState will not reopen the keyboard
        // for it.
        if (pendingAdd) {
            pendingAdd = false
            val s = data!!.getText()
            if (s.isNotEmpty()) {
                deleteHistoryItem("REMOVE")
                changeHistoryItem("ADD")
            }
        } else {
            val layer = toolListener?.selectedLayer()
            if (layer is LayerText<*>) layer.setShowKeyboard(false)
        }
        // Runs any pending start option once, on top of the operations menu that showTextMenu has
        // just built.
        openStartOption()
    }

    /**
     * Use the text cookie from preferences for the next empty text
     */
    fun setUseDefaultCookie(useDefaultCookie: Boolean) {
        // Read by startTextEdit only for an empty text in style mode, and cleared there after
        // every edit start.
        this.useDefaultCookie = useDefaultCookie
    }

    /**
     * Restore text cookie state
     */
    fun restoreState(cookie: TextCookie?) {
        // With existing text and a cookie, the style is applied in place. With no text, a new
        // component is requested (pendingAdd) or the empty one is restyled, and the keyboard opens
        // after a 250 ms delay.
        val textComponent = data
        if (textComponent != null && textComponent.getText().isNotEmpty()) {
            if (cookie != null) {
                showTextMenu()
                deleteHistoryItem("COMMON")
                oldState.copyFrom(cookie)
                workingState.copyFrom(cookie)
                applyCookie(workingState, false)
                changeHistoryItem("COMMON")
            }
        } else {
            if (data == null) {
                pendingAdd = true
                optionsListener?.applyCookie(cookie)
            } else {
                oldState.copyFrom(cookie)
                workingState.copyFrom(cookie)
                applyCookie(workingState, false)
            }
            showKeyboard(250L)
        }
        data?.setHighlighted(false)
    }

    /**
     * The bar is rebuilt at once only while the plain operations menu is shown. Otherwise the flag
     * takes effect on the next updateBottomBar.
     */
    fun setRemoveButtonVisible(visible: Boolean) {
        showRemoveButton = visible
        if (currentOption == OPERATION_NONE && mode == MODE_START) {
            updateBottomBar()
        }
    }

    /**
     * Selection state of the vertical text button
     */
    fun setRegisterSelected(selected: Boolean) {
        registerView?.isSelected = selected
    }

    /**
     * Show register button:
     * uppercase mode displays the lowercase icon,
     * capitalize mode displays the uppercase icon,
     * otherwise the capitalize icon is displayed
     */
    private fun updateRegisterIcon() {
        // Requires a menu_text_register view in the current bottom bar and a component. Text that
        // is empty once emojis are stripped, or that counts as emoji-only, hides the button.
        bottomBar.findViewById<ImageView>(R.id.menu_text_register)?.let { registerButton ->
            data?.let { layerText ->
                val textSymbolsOnly = EmojiParser.removeAllEmojis(layerText.getText())

                if (textSymbolsOnly.isNotEmpty() && !layerText.isEmojiOnly()) {
                    registerButton.visibility = View.VISIBLE

                    when {
                        layerText.isUpperCaseMode() -> registerButton.setImageResource(R.drawable.bottom_bar_item_lowercase)
                        layerText.isCapitalizeMode() -> registerButton.setImageResource(R.drawable.bottom_bar_item_uppercase)
                        else -> registerButton.setImageResource(R.drawable.bottom_bar_item_capitalize)
                    }
                } else {
                    registerButton.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Show shuffle button
     */
    private fun setShuffleVisible(visible: Boolean) {
        // Mask mode keeps the button hidden even when visible is true.
        shuffleButton?.visibility = if (visible && !isMaskMode) View.VISIBLE else View.GONE
    }

    /**
     * Reset rotation angle
     */
    private fun resetAngle() {
        deleteCommonHistoryItem()
        data?.resetAngle()
        changeCommonHistoryItem()
    }

    override fun requestShowKeyboard() {
        showKeyboard(0L)
    }

    override fun requestHideKeyboard() {
        // data!! is safe to reach here because the null case fails the `== true` check.
        if (data?.isKeyboardShown() == true) {
            hideKeyboard(data!!, true)
        }
    }

    /**
     * Any open child fragment is closed first. In single-option mode, a child with an empty back
     * stack clears the activity state instead. Inline operations keep their current values: the
     * cancel* methods copy workingState into oldState, and the mask picker keeps the chosen mask.
     */
    override fun confirm() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (fragment != null) {
            if (hasSingleOption() && childFragmentManager.backStackEntryCount == 0) {
                (activity as? Clearable)?.clearState()
                return
            }

            childFragmentManager.removeFragment(fragment)

            returnToMainMenu()
            updateMenuState()
            return
        }
        when (currentOption) {
            OPERATION_LINE_SPACING -> {
                cancelLineSpacing()
                return
            }

            OPERATION_SIZE -> {
                cancelSizeChange()
                return
            }

            OPERATION_MASK -> {
                restoreOperations()
                return
            }

            OPERATION_LETTER_SPACING -> {
                cancelLetterSpacing()
                return
            }
        }
        // In editor mode a text with content returns to the operations menu, and an empty one is
        // reported through callback with whether it had text before editing. Keyboard mode and a
        // missing component fall through to clearState.
        if (mode == MODE_EDITOR) {
            val layer = data
            if (layer != null) {
                if (layer.getText().isNotEmpty()) {
                    showTextMenu()
                } else if (callRemoveEmptyTextOnBackPress) {
                    callback?.setVisible(oldState.getText().isNotEmpty())
                }
                return
            }
        } else if (mode == MODE_START) {
            val layer = data
            if (layer != null) {
                val s = data!!.getText()
                if (s.isNotEmpty() && !isMaskMode) {
                    // Remembers the finished text's fill, texture, gradient and font under the
                    // keys that applyDefaultCookie reads back for later texts. This is skipped in
                    // mask mode and for empty text.
                    val prefs = Lib.getMessenger()
                    prefs.putInt("TEXT_EDITOR_FILL_COLOR", data!!.getTextColor())
                    prefs.putInt("TEXT_EDITOR_FILL_TEXTURE", data!!.getTextureId())
                    prefs.putInt("TEXT_EDITOR_FILL_GRADIENT", data!!.getGradientId())
                    prefs.putInt("TEXT_EDITOR_FONT_ID", data!!.getFontId())
                }
            }
        }
        (activity as? Clearable)?.clearState()
    }

    /**
     * Hide all child options and return to main menu
     */
    private fun returnToMainMenu() {
        // Used after a child options fragment closes: it drops currentOption, shows the shuffle
        // button only in MODE_START, shows the list again and returns editing to the host.
        currentOption = OPERATION_NONE
        if (mode == MODE_START) {
            setShuffleVisible(true)
        }
        showRecyclerContainer()
        optionsListener?.setEditing(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are passed on to the child in fragment_layout, since the child options fragments
        // live in childFragmentManager.
        super.onActivityResult(requestCode, resultCode, data)
        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        FragmentCompanionInit(requireActivity())

        if (context is VisibilityListener) {
            callback = context
        }
        if (context is TextCookieCallback) {
            optionsListener = context
        }
        if (context is UndoRedoListener) {
            undoRedoListener = context
        }
        if (context is Toggleable) {
            keyboardListener = context
        }
    }

    /**
     * An open keyboard is handled by onEditTextBackPressed. A child that handles back itself is
     * removed, except for a single option with an empty back stack, which returns true. Returns
     * false after this fragment acted on the press, and true when it did nothing.
     */
    override fun onBackPressed(): Boolean {
        if (editText != null) {
            onEditTextBackPressed()
            return false
        }

        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (currentFragment != null && currentFragment is BackPressHandler) {
            if (currentFragment.onBackPressed()) {
                if (hasSingleOption() && childFragmentManager.backStackEntryCount == 0) {
                    return true
                }

                childFragmentManager.removeFragment(currentFragment)

                // The operations list is only shown again once no child entries remain on the back
                // stack.
                if (childFragmentManager.backStackEntryCount < 1) {
                    returnToMainMenu()
                }

                updateMenuState()
            }
            return false
        }
        // In MODE_START, back differs from confirm only for text size: the size saved by
        // toggleTextSizeMenu is restored before the slider closes. The spacing sliders keep their
        // values.
        if (mode == MODE_START) {
            when (currentOption) {
                OPERATION_LINE_SPACING -> {
                    cancelLineSpacing()
                    return false
                }

                OPERATION_SIZE -> {
                    resetTextSize()
                    cancelSizeChange()
                    return false
                }

                OPERATION_MASK -> {
                    restoreOperations()
                    return false
                }

                OPERATION_LETTER_SPACING -> {
                    cancelLetterSpacing()
                    return false
                }
            }
            // A missing component counts as empty text.
            val text: CharSequence = data?.getText() ?: ""
            if (text.isEmpty() && callRemoveEmptyTextOnBackPress) {
                callback?.setVisible(oldState.getText().isNotEmpty())
                return false
            }
        } else if (mode == MODE_EDITOR) {
            val textComponent = data
            if (textComponent != null) {
                if (textComponent.getText().isNotEmpty()) {
                    showTextMenu()
                    return false
                }
                if (callRemoveEmptyTextOnBackPress) {
                    callback?.setVisible(oldState.getText().isNotEmpty())
                    return false
                }
            }
        }
        return true
    }

    /**
     * Cancel line spacing operation and restore current menu state
     */
    private fun cancelLineSpacing() {
        // Closes the line spacing slider and keeps the current value as the baseline; -1 clears
        // the list selection.
        setShuffleVisible(true)
        oldState.setLineSpacingMultiplier(workingState.getLineSpacingMultiplier())
        currentOption = OPERATION_NONE
        operationsAdapter.setSelectedPosition(-1)
        updateBottomBar()
    }

    /**
     * Restores parent's view state after orientation change
     */
    override fun restoreState() {
        // Rebinds the fragment to the host's selected component, which may be none, and reloads
        // both states from its cookie. Any child options fragment is removed. Then it chooses
        // between hiding the keyboard, reopening it for a layer that asks for it, the operations
        // menu, the main menu or a fresh keyboard.
        view?.visibility = View.VISIBLE
        val textComponent = data
        val component = editorHost?.getSelectedComponent()
        val textEditor = if (component is TextEditorComponent) component else null
        if (textEditor != null) {
            val cookie = textEditor.getCookie()
            oldState.copyFrom(cookie)
            workingState.copyFrom(cookie)
            textEditor.setEditorListener(this)
            textEditor.setLayoutListener(this)
            textEditor.setTextChangeListener(this)
            textEditor.setCookieListener(this)
            if (!textEditor.isInEditMode()) {
                optionsListener?.setEditing(true)
            }
        }
        // data becomes null when the selected component is not a TextEditorComponent.
        data = textEditor

        val childFragment = childFragmentManager.findFragmentById(R.id.fragment_layout)
        if (childFragment is BaseOptionsFragment<*>) {
            childFragmentManager.removeFragment(childFragment)
            showRecyclerContainer()
        } else {
            recyclerViewContainer.visibility = View.VISIBLE
        }
        val layer = toolListener?.selectedLayer()
        val layerText = if (layer is LayerText<*>) layer else null
        if (data != null) {
            val emptyText = data?.getText()?.isEmpty() == true
            if (!emptyText && !forceShowKeyboard) {
                if (editText != null) {
                    // textComponent is the value data had before it was reassigned above, with the
                    // new value as fallback.
                    hideKeyboard(textComponent ?: data, true)
                    return
                }
                if (layerText != null && layerText.shouldShowKeyboard()) {
                    showKeyboard(0L)
                    return
                }
                showTextMenu()
                return
            }
        }
        // With no forced keyboard (or no component), a main menu of more than one entry is shown.
        // A main menu with a single entry skips straight to the keyboard below.
        if ((!forceShowKeyboard || data == null) && mainMenuAdapter.itemCount != 1) {
            mode = MODE_EDITOR
            recyclerView.adapter = mainMenuAdapter
            clearMenu()
            return
        }
        // An empty text in mask mode is adjusted for the mask again after input.
        if (isMaskMode && data?.getText()?.isEmpty() == true) {
            maskApplied = false
        }
        forceShowKeyboard = false
        showKeyboard(0L)
    }

    /**
     * Creates adapters for main recycler view
     */
    private fun createAdapters() {
        // The main menu comes from MENU_ADD_TEXT. Mask mode and single-option mode drop the style
        // entries, and ready_text is also dropped when no saved cookies exist.
        val addTextMenuItems = Lib.getMenuItemSource().getMenuItems(MENU_ADD_TEXT)
        mainMenuAdapter = MainMenuAdapter(requireContext(), addTextMenuItems).also { adapter ->
            adapter.setListener(this)
            if (isMaskMode || hasSingleOption() || TextCookieManager.getInstance().isEmpty()) {
                adapter.removeItemById(R.id.ready_text)
            }
            if (isMaskMode || hasSingleOption()) {
                adapter.removeItemById(R.id.presets_text)
            }
            if (isMaskMode || hasSingleOption()) {
                adapter.removeItemById(R.id.enter_style_text)
            }
        }
        // delete text menu item is needed
        val deleteTextMenuItems =
            Lib.getMenuItemSource().getMenuItems(if (isMaskMode) MENU_DELETE_BACKGROUND_TEXT else MENU_DELETE_TEXT)
        // The operations list always omits text_editor_remove_text, and it omits both centering
        // entries when transforms are disabled.
        operationsAdapter = MainMenuAdapter(requireContext(), deleteTextMenuItems).also { adapter ->
            adapter.setListener(this)
            adapter.removeItemById(R.id.text_editor_remove_text)
            // disable transform options if needed
            if (disableTransform) {
                adapter.removeItemById(R.id.menu_align_vertical)
                adapter.removeItemById(R.id.menu_align_horizontal)
            }
        }
        // mask adapter
        miniaturesAdapter = AddOnAdapter(requireContext(), Lib.getMiniatureSize()).also { adapter ->
            adapter.setListener(this)
        }
    }

    /**
     * Show keyboard and adjust Screen layout
     */
    private fun showKeyboard(timeInMillis: Long = 0L) {
        // Order matters here: setupTextEditBar must create editText before the coroutine reads it,
        // and the mode is set to MODE_KEYBOARD before onCancelClicked or showTextStyles check it.
        // With no component, the bar is not rebuilt and the coroutine may find no field.
        setShuffleVisible(false)
        deleteCommonHistoryItem()
        (data as BaseTextComponent<*>?)?.setKeyboardListener(this)
        // In permanent-disable mode the listener is already disabled, so it is only toggled here
        // otherwise.
        if (!disableNotSelectedLayersTouches) keyboardListener?.setEnabled(false)
        optionsListener?.setEditing(false)
        mode = MODE_KEYBOARD
        hideRecyclerContainer()
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setupTextEditBar()
        lifecycleScope.launch {
            val input = editText ?: return@launch

            // If focus cannot be taken, the method returns before reporting or showing the
            // keyboard. Focus is requested before the delay.
            if (!input.requestFocus()) return@launch

            // Callers pass 0, or 250 ms from restoreState(cookie), after focus has already been
            // taken.
            delay(timeInMillis)

            AdsManager.setKeyboardVisible(true)

            getInputMethod().showSoftInput(input, InputMethodManager.SHOW_FORCED)
            // Puts the cursor after the last character.
            input.setSelection(input.length())

            // Suspends until the activity reports the keyboard, then passes its height to the
            // component.
            val keyboardHeight = requireActivity().awaitActivityKeyboardShow()
            data?.setKeyboardHeight(keyboardHeight)
        }
        // The keyboard is reported visible right away here and again inside the coroutine, once the
        // delay has passed and focus has been taken.
        AdsManager.setKeyboardVisible(true)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.text_editor_vertical_text -> toggleMirror(true)
            R.id.bottom_bar_apply_button -> confirm()
            R.id.bottom_bar_forward_button -> {
                // The menu is rebuilt on hide only when neither the style list nor a start option
                // will replace it next.
                hideKeyboard(data, !styleMode && !hasStartOption())
                // In single-option mode, that option opens only for non-empty text. Otherwise an
                // open size slider is closed first, then style mode opens the style list (except
                // in mask mode) or the start option runs.
                if (hasSingleOption()) {
                    val textComponent = data
                    if (textComponent != null && textComponent.getText()?.isNotEmpty() == true) {
                        openSingleOption()
                    }
                } else {
                    if (currentOption == OPERATION_SIZE) cancelSizeChange()
                    if (styleMode && !isMaskMode) {
                        styleMode = false
                        showTextStyles(true)
                    } else if (hasStartOption()) openStartOption()
                }
            }

            R.id.bottom_bar_cross_button -> onCancelClicked()
            // The delete button reports visible = true to the host callback.
            R.id.bottom_bar_delete_button -> callback?.setVisible(true)
            R.id.menu_text_register -> changeCase()
            // The flip buttons act on the mask only while the mask picker is open; at other times
            // they do nothing.
            R.id.menu_flip_horizontal -> if (currentOption == OPERATION_MASK) {
                deleteCommonHistoryItem()
                data?.let { it.setMaskFlipHorizontal(!it.isMaskFlipHorizontal()) }
                changeCommonHistoryItem()
            }

            R.id.menu_flip_vertical -> if (currentOption == OPERATION_MASK) {
                deleteCommonHistoryItem()
                data?.let { it.setMaskFlipVertical(!it.isMaskFlipVertical()) }
                changeCommonHistoryItem()
            }

            R.id.bottom_bar_undo -> undoRedoListener?.onUndo()
            R.id.bottom_bar_redo -> undoRedoListener?.onRedo()
            R.id.bottom_bar_clone_button -> cloneText()
            R.id.bottom_bar_add_button -> addNewText()
        }
    }

    /**
     * The clone button calls optionsListener.onReset.
     */
    private fun cloneText() {
        optionsListener?.onReset()
    }

    /**
     * Add a new text or show the main menu when the current text is empty
     */
    private fun addNewText() {
        // Empty or missing text shows the add-text main menu. Otherwise a new text is requested
        // from the host, and pendingAdd makes the next keyboard close or style apply record it as
        // an ADD.
        setShuffleVisible(false)
        val text = data?.getText()
        if (text.isNullOrEmpty()) {
            mode = MODE_EDITOR
            recyclerView.adapter = mainMenuAdapter
            clearMenu()
        } else {
            pendingAdd = true
            optionsListener?.applyCookie(null)
        }
    }

    /**
     * Flips the component's vertical flag. Vertical text is centered horizontally, alignment and
     * letter spacing are hidden, and line spacing is shown. Horizontal text restores those entries
     * from its line count and emoji content. With updateMenu false, no history bracket is written.
     */
    private fun toggleMirror(updateMenu: Boolean) {
        if (updateMenu) {
            deleteCommonHistoryItem()
        }
        data?.let {
            // invert changes
            val selected = !it.isVertical()
            it.setVertical(selected)
            // update view
            registerView?.isSelected = selected
            if (selected) {
                it.centerHorizontally()
                // hide alignment options
                setAlignmentItemVisible(false)
                setLineSpacingItemVisible(true)
                setLetterSpacingItemVisible(false)
            } else {
                // restore
                setAlignmentItemVisible(it.isMultiLine())
                setLineSpacingItemVisible(it.isMultiLine())
                setLetterSpacingItemVisible(!it.isEmojiOnly())
            }
        }
        if (updateMenu) {
            changeCommonHistoryItem()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME Done action is consumed; any other action returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard(data)
            return true
        }
        return false
    }

    override fun onEditTextBackPressed() {
        // In single-option mode, backing out of empty text saves, sets the result and finishes a
        // TextEditorActivity. Otherwise the keyboard closes and the single or start option opens,
        // if one is set.
        if (hasSingleOption()) {
            val emptyText = data?.getText()?.isEmpty() == true
            if (emptyText) {
                val act = activity
                if (act is TextEditorActivity) {
                    act.saveAndSetResult()
                    act.finish()
                }
                return
            }
        }
        if (editText != null) {
            hideKeyboard(data)
        }
        if (hasSingleOption()) {
            openSingleOption()
        } else if (hasStartOption()) {
            openStartOption()
        }
    }

    private fun hasSingleOption(): Boolean {
        return singleOptionSetup != SingleOptionSetup.NONE
    }

    private fun openSingleOption() {
        // NONE and any unlisted value do nothing.
        when (singleOptionSetup) {
            SingleOptionSetup.BORDER -> showBorderOptions()
            SingleOptionSetup.SHADOW -> showShadowOptions()
            SingleOptionSetup.MIRROR -> showMirrorOptions()
            SingleOptionSetup.GLOW -> showGlowOptions()
            SingleOptionSetup.FILL -> showFillOptions()
            else -> {}
        }
    }

    private fun readIntentExtras() {
        val activity = activity ?: return
        val intent = activity.intent ?: return

        // An index above -1 is used directly as an enum ordinal: for example, 1 selects the second
        // SingleOptionSetup value, so senders must pass a valid ordinal. -1 or a missing extra
        // gives NONE. The same applies to the start option below.
        val optionIndex = intent.getIntExtra("SINGLE_OPTION_INDEX", -1)
        singleOptionSetup =
            if (optionIndex > -1) SingleOptionSetup.values()[optionIndex]
            else SingleOptionSetup.NONE

        val startOptionIndex = intent.getIntExtra("START_WITH_OPTION_INDEX", -1)
        startWithOption =
            if (startOptionIndex > -1) StartWithOption.values()[startOptionIndex]
            else StartWithOption.NONE

        isMaskMode = intent.getBooleanExtra("IS_MASK_MODE", false)

        // restrict transforming
        disableTransform = intent.getBooleanExtra("DISABLE_TRANSFORM", false)
    }

    private fun hasStartOption(): Boolean {
        return startWithOption != StartWithOption.NONE
    }

    /**
     * The four helpers below show or hide one operations entry by removing or restoring it by id,
     * instead of rebuilding the adapter.
     */
    private fun setLetterSpacingItemVisible(visible: Boolean) {
        if (visible) operationsAdapter.restoreItemById(R.id.text_editor_letter_spacing)
        else operationsAdapter.removeItemById(R.id.text_editor_letter_spacing)
    }

    private fun setLineSpacingItemVisible(visible: Boolean) {
        if (visible) operationsAdapter.restoreItemById(R.id.text_editor_line_spacing)
        else operationsAdapter.removeItemById(R.id.text_editor_line_spacing)
    }

    private fun setAlignmentItemVisible(visible: Boolean) {
        if (visible) operationsAdapter.restoreItemById(R.id.text_editor_aligment)
        else operationsAdapter.removeItemById(R.id.text_editor_aligment)
    }

    private fun setMirrorItemVisible(visible: Boolean) {
        if (visible) operationsAdapter.restoreItemById(R.id.text_editor_mirror)
        else operationsAdapter.removeItemById(R.id.text_editor_mirror)
    }

    /**
     * Shows the keyboard bottom bar with the text input field.
     */
    private fun setupTextEditBar() {
        // With no component, nothing is rebuilt and editText keeps its previous value.
        if (data == null) {
            return
        }
        // The keyboard bar holds cross (clears text), case, a spacer and forward;
        // updateRegisterIcon then sets the case icon.
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addCapitalizeButton()
        bottomBar.addEmptyLayout()
        bottomBar.addForwardButton()
        val useLandscapeLayout = Lib.isLandscapeScreen()
        if (!useLandscapeLayout && editTextBar != null) {
            editTextBar?.let {
                it.visibility = View.VISIBLE
                it.removeAllViews()
            }
            // The field starts with the component's current text and is given the component's text
            // watcher. This fragment receives Done and back presses from it.
            editText = editTextBar?.addEditText(data!!.getText(), data!!.getTextWatcher())?.apply {
                setOnEditorActionListener(this@TextOptionsFragment)
                setOnEditTextBackPressedListener(this@TextOptionsFragment)
            }
        } else {
            editTextBar?.let {
                it.visibility = View.VISIBLE
                it.removeAllViews()
            }
            editText = editTextBar?.addEditText(data!!.getText(), data!!.getTextWatcher())?.apply {
                setOnEditorActionListener(this@TextOptionsFragment)
                setOnEditTextBackPressedListener(this@TextOptionsFragment)
            }
        }
        updateRegisterIcon()
    }

    internal fun getInputMethod(): InputMethodManager {
        return requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Hides text editor keyboard.
     */
    private fun hideKeyboard(
        comp: BaseTextComponent<*>?,
        updateMenu: Boolean = true,
        onHidden: () -> Unit = {}
    ): Boolean {
        if (comp != null) {
            comp.setKeyboardListener(null)
        }

        // Falls back to the activity's focused view when no input bar field exists.
        val inputTextView = editText ?: requireActivity().currentFocus
        if (inputTextView == null) {
            showRecyclerContainer()
            onHidden()
            return false
        }
        editText = null
        val activ = requireActivity()
        activ.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        activ.lifecycleScope.launch {
            getInputMethod().hideSoftInputFromWindow(inputTextView.windowToken, 0)
            inputTextView.clearFocus()
            // Mirrors the disable step in showKeyboard; in permanent-disable mode the listener
            // stays off.
            if (!disableNotSelectedLayersTouches) keyboardListener?.setEnabled(true)
            optionsListener?.setEditing(true)
            showRecyclerContainer()
            if (comp != null) {
                onKeyboardHidden(comp, updateMenu, onHidden)
            } else {
                onHidden()
            }
        }
        return true
    }

    /**
     * Finishes text input after the keyboard was hidden.
     */
    internal fun onKeyboardHidden(component: BaseTextComponent<*>, updateMenu: Boolean, onHidden: () -> Unit) {
        (component as? TextEditorComponent)?.stopTextInput()
        if (pendingAdd) {
            pendingAdd = false
            if (component.getText().isNotEmpty()) {
                deleteHistoryItem("REMOVE")
                changeHistoryItem("ADD")
            } else if (callRemoveEmptyTextOnBackPress) {
                onHidden()
                if (!updateMenu || !isTextPreset) {
                    callback?.setVisible(oldState.getText().isNotEmpty())
                    return
                }
            }
        } else {
            val layer = toolListener?.selectedLayer()
            if (layer is LayerText<*>) layer.setShowKeyboard(false)
            onHidden()
            changeCommonHistoryItem()
        }
        // updateMenu false leaves the menu to the caller, which is used when the style list or
        // start option opens next.
        if (updateMenu) {
            showTextMenu()
            if (isTextPreset) {
                isTextPreset = false
                if (component.getText().isEmpty()) {
                    component.setText(resources.getString(R.string.text_type_message_here))
                    (component as? TextEditorComponent)?.centerHorizontally()
                    (component as? TextEditorComponent)?.centerVertically()
                }
            } else if (isMaskMode && !maskApplied) {
                maskApplied = true
                (component as? TextEditorComponent)?.adjustForMask()
            }
        }
    }

    /**
     * Shows fonts list.
     */
    internal fun showFontsList(packId: Int = 0) {
        setShuffleVisible(false)
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextFontsListFragment.newInstance(packId),
            "TextFontsListFragment"
        )
    }

    /**
     * This fragment is the dialog's listener, so its choice comes back through onTextStyleApplied
     * or onStyleDialogClosed.
     */
    private fun showReadyDialog(blurDialogBg: Boolean) {
        setShuffleVisible(false)
        mode = MODE_READY_TEXT
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextStyleDialogFragment.newInstanceWithListener(blurDialogBg, this),
            "ReadyTextDialog"
        )
    }

    /**
     * Requires a component, because its trimmed text and font are passed to the list.
     * keyboardShown reflects whether this was opened from MODE_KEYBOARD. Every call in this class
     * passes true for isLandscapeOrientation.
     */
    private fun showTextStyles(isLandscapeOrientation: Boolean) {
        setShuffleVisible(false)
        val keyboardShown = mode == MODE_KEYBOARD
        mode = MODE_TEXT_STYLES
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextStylesFragment.newInstance(
                data!!.getText().trim(),
                data!!.getFontId(),
                keyboardShown,
                isLandscapeOrientation,
                this
            ),
            "TextStylesDialog"
        )
        styleMode = false
    }

    /**
     * Start edit text mode, remove item and label buttons are visible
     */
    private fun startTextEdit() {
        // With no component, a new empty one is created. In style mode, an empty text is restyled
        // either from the saved preferences (when useDefaultCookie is set) or from a copy of the
        // selected component's cookie.
        if (data == null) {
            prepareNewCookie()
        } else if (styleMode) {
            val emptyText = data?.getText()?.isEmpty() == true
            if (emptyText) {
                if (useDefaultCookie) {
                    val cookie = data!!.getCookie()
                    applyDefaultCookie(cookie)
                    data!!.restoreCookie(cookie, false)
                } else {
                    val selected = editorHost?.getSelectedComponent()
                    if (selected is TextEditorComponent) {
                        val cookie = TextCookie(selected.getCookie())
                        data?.restoreCookie(cookie, false)
                    }
                }
            }
        }
        useDefaultCookie = false
        showKeyboard(0L)
    }

    /**
     * Create new empty text
     */
    private fun prepareNewCookie() {
        // In style mode, the new text copies the selected component's style with its text cleared;
        // a color of 0 becomes opaque white. With no selection, the saved preferences are used.
        // Outside style mode, it gets opaque white, font AbstractPhotoList.maxCount, and texture
        // and gradient set to -1.
        pendingAdd = true
        val cookie = if (styleMode) {
            val currComponent = editorHost?.getSelectedComponent()
            TextCookie().apply {
                if (currComponent == null) {
                    applyDefaultCookie(this)
                } else {
                    copyFrom((currComponent as TextEditorComponent).getCookie())
                    if (getColor() == 0) {
                        setAlpha(255)
                        setColor(Color.WHITE)
                    }
                    setText("")
                }
            }
        } else {
            TextCookie().apply {
                setAlpha(255)
                setColor(Color.WHITE)
                setFontId(AbstractPhotoList.maxCount)
                setTextureId(-1)
                setGradientId(-1)
            }
        }
        optionsListener?.applyCookie(cookie)

        // Only permanent-disable mode turns touches off here; otherwise showKeyboard handles it.
        if (disableNotSelectedLayersTouches) keyboardListener?.setEnabled(false)
    }

    /**
     * Apply text cookie from preferences
     */
    private fun applyDefaultCookie(cookie: TextCookie) {
        // A fully transparent saved color becomes opaque white. Otherwise the alpha is kept and
        // the color is forced opaque: for example, 0x80112233 gives alpha 128 and color
        // 0xFF112233.
        val color = Lib.getMessenger().getInt("TEXT_EDITOR_FILL_COLOR")
        if (Color.alpha(color) == 0) {
            cookie.setAlpha(255)
            cookie.setColor(Color.WHITE)
        } else {
            cookie.setAlpha(Color.alpha(color))
            cookie.setColor(0xff000000.toInt() or color)
        }
        cookie.setFontId(Lib.getMessenger().getInt("TEXT_EDITOR_FONT_ID"))
        cookie.setTextureId(Lib.getMessenger().getInt("TEXT_EDITOR_FILL_TEXTURE"))
        cookie.setGradientId(
            Lib.getMessenger().getInt(
                "TEXT_EDITOR_FILL_GRADIENT"
            )
        )
    }

    /**
     * On menu item click
     */
    override fun onItemLongClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        // In the mask picker, ids are mask ids. Choosing a different mask applies it inside a
        // history bracket, and tapping the selected mask closes the picker. In other lists, an
        // open slider for a different entry is closed first, then the id is dispatched. Ids not
        // handled here go to Lib.getSettings().onClick.
        val intId = id.toInt()
        if (adapter is AddOnAdapter) {
            if (adapter.getCategory() == GROUP_MASK) {
                if (adapter.selectedPosition != intId) {
                    adapter.setSelectedPosition(intId)
                    deleteCommonHistoryItem()
                    applyAngle(intId)
                    changeCommonHistoryItem()
                } else {
                    restoreOperations()
                }
            }
        } else {
            if (intId != R.id.text_editor_letter_spacing && currentOption == OPERATION_LETTER_SPACING) {
                cancelLetterSpacing()
            } else if (intId != R.id.text_editor_line_spacing && currentOption == OPERATION_LINE_SPACING) {
                cancelLineSpacing()
            } else if (intId != R.id.menu_text_size && currentOption == OPERATION_SIZE) {
                cancelSizeChange()
                updateBottomBar()
            }
            // The common history item is deleted before every dispatch below; the branches that
            // change the text close the bracket themselves.
            deleteCommonHistoryItem()
            if (intId == R.id.enter_text || intId == R.id.enter_style_text) {
                styleMode = intId == R.id.enter_style_text
                startTextEdit()
            } else if (intId == R.id.edit_text) {
                // select text depending on styles available
                if (mainMenuAdapter.itemCount == 1) {
                    showKeyboard(0L)
                } else {
                    setShuffleVisible(false)
                    mode = MODE_EDITOR
                    recyclerView.adapter = mainMenuAdapter
                    if (TextCookieManager.getInstance().isEmpty()) {
                        mainMenuAdapter.removeItemById(R.id.ready_text)
                    }
                    clearMenu()
                }
            } else if (intId == R.id.ready_text) {
                showReadyDialog(true)
            } else if (intId == R.id.text_editor_styles) {
                showTextStyles(true)
            } else if (intId == R.id.text_editor_color) {
                showFillOptions()
            } else if (intId == R.id.menu_text_size) {
                toggleTextSizeMenu()
            } else if (intId == R.id.font) {
                showFontsList()
            } else if (intId == R.id.text_editor_background) {
                showBackgroundOptions()
            } else if (intId == R.id.text_editor_border) {
                showBorderOptions()
            } else if (intId == R.id.text_editor_shadow) {
                showShadowOptions()
            } else if (intId == R.id.text_editor_mask) {
                showMaskOptions()
            } else if (intId == R.id.text_editor_line_spacing) {
                toggleLineSpacing()
            } else if (intId == R.id.text_editor_letter_spacing) {
                toggleLetterSpacing()
            } else if (intId == R.id.text_editor_glow) {
                showGlowOptions()
            } else if (intId == R.id.text_editor_path) {
                showPathOptions()
            } else if (intId == R.id.text_editor_aligment) {
                showAlignmentDialog()
            } else if (intId == R.id.menu_align_vertical) {
                data?.centerVertically()
                changeCommonHistoryItem()
            } else if (intId == R.id.menu_align_horizontal) {
                data?.centerHorizontally()
                changeCommonHistoryItem()
            } else if (intId == R.id.text_editor_mirror) {
                showMirrorOptions()
            } else if (intId == R.id.text_menu_flip_horizontal) {
                data?.let { it.setFlipHorizontal(!it.isFlipHorizontal()) }
                changeCommonHistoryItem()
            } else if (intId == R.id.text_menu_flip_vertical) {
                data?.let { it.setFlipVertical(!it.isFlipVertical()) }
                changeCommonHistoryItem()
            } else if (intId == R.id.menu_straight_angle) {
                straightenAngle()
            } else if (intId == R.id.menu_zero_angle) {
                resetAngle()
            } else {
                Lib.getSettings().onClick(view)
            }
        }
        return false
    }

    /**
     * Every child-option screen follows this sequence: hide shuffle, record currentOption, stop
     * host editing, hide the list, then replace the child. confirm or back later reverses it
     * through returnToMainMenu.
     */
    private fun showShadowOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_SHADOW
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextShadowOptionsFragment.newInstance(),
            "TextShadowOptionsFragment"
        )
    }

    private fun showGlowOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_GLOW
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextGlowOptionsFragment.newInstance(),
            "TextGlowOptionsFragment"
        )
    }

    /**
     * Shows text alignment dialog
     */
    private fun showAlignmentDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(resources.getString(R.string.font_alignment))
        // The chosen row index is passed unchanged to setAlignment, so the R.array.font_alignment
        // order must match the component's alignment values.
        builder.setItems(resources.getStringArray(R.array.font_alignment)) { _, which ->
            deleteCommonHistoryItem()
            data?.setAlignment(which)
            changeCommonHistoryItem()
        }
        builder.show()
    }

    /**
     * Show add, remove, undo/redo, clone and vertical text buttons
     */
    private fun updateBottomBar(showBottomPanelButtons: Boolean = true, showRegister: Boolean = true) {
        // Rebuilds the normal bar in a fixed order: add, delete, undo/redo, clone, vertical,
        // spacer, apply. The delete button is always added, and its visibility follows
        // showRemoveButton.
        editTextBar?.visibility = View.GONE
        bottomBar.visibility = View.VISIBLE
        bottomBar.removeAllViews()
        if (showAddButton) {
            bottomBar.addAddButton()
        }
        topView = bottomBar.addDeleteButton()
        topView?.visibility = if (showRemoveButton) View.VISIBLE else View.GONE
        if (showUndoRedo) {
            bottomBar.addUndoButton()
            bottomBar.addRedoButton()
        }
        data?.let { textComponent ->
            if (textComponent.getText().isNotEmpty() && showBottomPanelButtons) {
                bottomBar.addCloneButton()
            }
            val id = textComponent.textPathDetails().getTextPath()?.id ?: -1
            // The vertical button appears only when text follows no path (id -1) or the
            // MENU_EMPTY_ROTATE path, and the draw type is not SVG; registerView is only refreshed
            // in that case.
            if (showRegister && (id == -1 || id == MENU_EMPTY_ROTATE)
                && textComponent.getDrawType() != DrawFigureBgHelper.DrawType.SVG
            ) {
                val view = bottomBar.addVerticalTextButton()
                registerView = view
                view!!.isSelected = textComponent.isVertical()
            }
        }
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
        // Lets the host re-apply undo/redo enabled states to the new buttons.
        undoRedoListener?.onControlsRebuilt()
    }

    /**
     * Shows background options
     */
    private fun showBackgroundOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_BACKGROUND
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextBackgroundOptionsFragment.newInstance(
                arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean ?: false
            ),
            "TextBackgroundOptionsFragment"
        )
    }

    /**
     * Shows fill options
     */
    private fun showFillOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_FILL
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextFillOptionsFragment.newInstance(),
            "TextFillOptionsFragment"
        )
    }

    /**
     * Shows border options
     */
    private fun showBorderOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_BORDER
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextBorderOptionsFragment.createInstance(),
            "TextBorderOptionsFragment"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent extras are read before onViewCreated, because createAdapters depends on them.
        readIntentExtras()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.text_options_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Display flags are re-read on every view creation. The keyboard and preset flags are read
        // only on first creation, so recreating the view does not force the keyboard again.
        showUndoRedo = arguments?.get(ARG_SHOW_UNDO_REDO) as? Boolean ?: true
        showAddButton = arguments?.get(ARG_SHOW_ADD_BUTTON) as? Boolean ?: false
        showRemoveButton = arguments?.get(ARG_SHOW_REMOVE_BUTTON) as? Boolean ?: true
        callRemoveEmptyTextOnBackPress =
            arguments?.get(ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS) as? Boolean ?: true
        disableNotSelectedLayersTouches =
            arguments?.get(DISABLE_NOT_SELECTED_LAYERS_TOUCHES) as? Boolean ?: false
        if (savedInstanceState == null) {
            forceShowKeyboard = arguments?.get(ARG_FORCE_SHOW_KEYBOARD) as? Boolean ?: false
            isTextPreset = arguments?.get(ARG_IS_TEXT_PRESET) as? Boolean ?: false
        }
        editTextBar = view.findViewById(R.id.edit_text_bottom_bar)
        editTextBar?.setOnClickListener(this)
        shuffleButton = activity?.findViewById(R.id.shuffle_btn)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        if (Lib.isLandscapeScreen()) {
            recyclerView.layoutManager = RecyclerViewHelper.createVerticalLayoutManager(requireContext())
        } else {
            recyclerView.layoutManager = RecyclerViewHelper.createHorizontalLayoutManager(requireContext())
        }
        createAdapters()
        // Starts hidden; restoreState() makes the view visible again.
        view.visibility = View.GONE
        if (savedInstanceState == null) {
            restoreState()
        }
        // In permanent-disable mode, touches on other layers are turned off as soon as a component
        // is bound.
        if (disableNotSelectedLayersTouches && data != null) {
            keyboardListener?.setEnabled(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Hides the keyboard synchronously, then hands the editor listener back to the context
        // when it is a ClickListener and drops the other component listeners.
        hideKeyboardAndClear()
        shuffleButton?.visibility = View.GONE
        val comp = data
        if (comp != null) {
            comp.setEditorListener(context as? ClickListener)
            comp.setLayoutListener(null)
            comp.setTextChangeListener(null)
            comp.setCookieListener(null)
        }
        mainMenuAdapter.clearListener()
        operationsAdapter.clearListener()
        recyclerView.adapter = null
        callback = null
        optionsListener = null
        undoRedoListener = null
        // Ends the permanent-disable mode that was started in onViewCreated or prepareNewCookie.
        if (disableNotSelectedLayersTouches) keyboardListener?.setEnabled(true)
        keyboardListener = null
    }

    override fun onPause() {
        super.onPause()
        // An open keyboard is closed with a menu update when the fragment pauses.
        if (editText != null) hideKeyboard(data!!, true)
    }

    /**
     * Hides keyboard and restore parent (text editor) bottom bar.
     */
    private fun hideKeyboardAndClear() {
        (data as BaseTextComponent<*>?)?.setKeyboardListener(null)
        // Unlike hideKeyboard, this runs synchronously and writes the history item only when an
        // input field was open.
        if (!disableNotSelectedLayersTouches) keyboardListener?.setEnabled(true)

        optionsListener?.setEditing(true)

        editText?.let {
            requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            it.clearFocus()
            getInputMethod().hideSoftInputFromWindow(it.windowToken, 0)
            changeCommonHistoryItem()
        }
        editText = null
    }

    private fun clearMenu() {
        // A bar with only a spacer and apply, used with the add-text main menu.
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    private fun showMaskBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addFlipButtons()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Detach listeners from the current text and close running operations
     */
    override fun resetOptions() {
        // Unbinds and resets the current component. Open slider or mask operations are closed, and
        // leaving the mask also turns transforms back on. Child-fragment operations keep their
        // currentOption.
        data?.let {
            it.setEditorListener(context as? ClickListener)
            it.setLayoutListener(null)
            it.setTextChangeListener(null)
            it.setCookieListener(null)
            it.setSelectedState(false)
            it.setHighlighted(false)
            it.setCursorVisible(false)
            it.resetState()
            if (currentOption == OPERATION_LINE_SPACING
                || currentOption == OPERATION_LETTER_SPACING
                || currentOption == OPERATION_MASK
                || currentOption == OPERATION_SIZE
            ) {
                if (currentOption == OPERATION_MASK) {
                    it.setMaskMode(
                        false
                    )
                    it.setTransformEnabled(true)
                }
                operationsAdapter.setSelectedPosition(-1)
                currentOption = OPERATION_NONE
            }
        }
    }

    private fun hideTextAlignmentItems() {
        operationsAdapter.removeItemById(R.id.text_editor_aligment)
        operationsAdapter.removeItemById(R.id.text_editor_line_spacing)
        // On API 19 and 21, border is hidden together with the alignment entries;
        // setTextAlignmentItemsHidden restores it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
        ) {
            operationsAdapter.removeItemById(R.id.text_editor_border)
        }
    }

    override fun setLineSpacingAvailable(visible: Boolean) {
        setLineSpacingItemVisible(visible)
    }

    override fun setAlignmentAvailable(visible: Boolean) {
        setAlignmentItemVisible(visible)
    }

    private fun toggleLineSpacing() {
        // Tapping the line spacing entry again closes the slider, with the value kept.
        if (currentOption != OPERATION_LINE_SPACING) {
            setShuffleVisible(false)
            currentOption = OPERATION_LINE_SPACING
            operationsAdapter.setSelectedPosition(R.id.text_editor_line_spacing)
            showScrollBar(
                R.id.menu_line_spacing,
                BaseTextComponent.scaleToProgress(workingState.getLineSpacingMultiplier()).toFloat()
            )
        } else {
            cancelLineSpacing()
        }
    }

    private fun showScrollBar(id: Int, position: Float) {
        // Replaces the bar with cross (reset value), slider and apply (keep value); the container
        // is kept for later value updates.
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        scrollBarContainer = bottomBar.addScrollBarContainer(50, id, position)
        bottomBar.addApplyButton()
    }

    private fun showMirrorOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_MIRROR
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextMirrorOptionsFragment.create(),
            "TextMirrorOptionsFragment"
        )
    }

    private fun showPathOptions() {
        setShuffleVisible(false)
        currentOption = OPERATION_PATH_OPTIONS
        optionsListener?.setEditing(false)
        hideRecyclerContainer()
        childFragmentManager.replaceFragment(
            R.id.fragment_layout,
            TextPathOptionsFragment.create(),
            "TextPathOptionsFragment"
        )
    }

    private fun showTextMenu() {
        // Switches to MODE_START and shows the operations list. Entries are adjusted to the text:
        // alignment only for several lines on no path and not vertical, letter spacing unless the
        // text is vertical or emoji-only, mirror only without a path.
        setShuffleVisible(true)
        mode = MODE_START
        val textComponent = data
        // show alignment items if text contains lines count more than 1
        if (textComponent != null) {
            if (textComponent.getLineCount() == 1) {
                operationsAdapter.removeItemById(R.id.text_editor_line_spacing)
            } else {
                operationsAdapter.restoreItemById(R.id.text_editor_line_spacing)
            }
            if (workingState.getBorderSize() > 0f) {
                // On API 19 and 21, a bordered text also loses the path entry.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                ) {
                    operationsAdapter.removeItemById(R.id.text_editor_path)
                }
            }
            val id = textComponent.textPathDetails().getTextPath()?.id ?: -1
            setAlignmentItemVisible(textComponent.getLineCount() > 1 && id == -1 && !textComponent.isVertical())
            setLetterSpacingItemVisible(!textComponent.isVertical() && !textComponent.isEmojiOnly())
            setLineSpacingItemVisible(textComponent.isMultiLine())
            setMirrorItemVisible(textComponent.textPathDetails().getTextPath() == null)
        }
        // The scroll position is saved and restored around the adapter swap, so the list does not
        // jump.
        saveScrollState()
        recyclerView.adapter = operationsAdapter
        restoreScrollState()
        updateBottomBar()
    }

    private fun openStartOption() {
        showTextMenu()
        // Builds the operations menu first, so the start option opens on top of it; the option
        // then resets to NONE, so it runs only once.
        when (startWithOption) {
            StartWithOption.MIRROR -> showMirrorOptions()
            StartWithOption.MASK -> {
                // The mask entry is scrolled into view before the picker replaces the list; -1
                // means the entry is absent.
                val itemPos = operationsAdapter.findPositionById(R.id.text_editor_mask)
                if (itemPos > -1) {
                    recyclerView.scrollToPosition(itemPos)
                }
                editTextBar?.visibility = View.GONE
                bottomBar.visibility = View.VISIBLE
                showMaskOptions()
            }

            StartWithOption.PATH -> showPathOptions()
            StartWithOption.TEXT_STYLES -> showTextStyles(true)
            StartWithOption.FONT_PACK -> showFontsList(
                requireActivity().intent.getIntExtra(
                    "SELECTED_PACK_ID",
                    -1
                )
            )

            else -> {}
        }
        startWithOption = StartWithOption.NONE
    }

    /**
     * Restores menu after text size operation interrupted.
     */
    private fun cancelSizeChange() {
        // Closes the size slider and keeps the current size as the baseline. confirm uses it
        // directly, while back calls resetTextSize first.
        setShuffleVisible(true)
        oldState.setFontSize(workingState.getFontSize())
        currentOption = OPERATION_NONE
        operationsAdapter.setSelectedPosition(-1)
        updateBottomBar()
    }

    /**
     * Text size menu
     */
    private fun toggleTextSizeMenu() {
        if (currentOption != OPERATION_SIZE) {
            setShuffleVisible(false)
            // Saves size and scale into oldState so that cross or back can restore them. Requires
            // a component, since its text size positions the slider.
            oldState.setFontSize(workingState.getFontSize())
            oldState.setScaleFactor(workingState.getScaleFactor())
            currentOption = OPERATION_SIZE
            operationsAdapter.setSelectedPosition(R.id.menu_text_size)
            // show scroll bar
            val textEditor = data
            showScrollBar(R.id.menu_text_size, textEditor!!.getTextSize())
        } else {
            cancelSizeChange()
        }
    }

    private fun showMaskOptions() {
        // Swaps the list to mask thumbnails and saves the operations scroll position first. Items
        // are loaded only the first time the category becomes the mask category. The component
        // enters mask mode with transforms off and receives the baseline mask id.
        setShuffleVisible(false)
        saveScrollState()
        currentOption = OPERATION_MASK
        val adapter = miniaturesAdapter
        recyclerView.adapter = adapter
        if (adapter.getCategory() != GROUP_MASK) {
            adapter.setCategory(GROUP_MASK)
            adapter.setFilterFlags(3)
            adapter.setItems(
                TextMaskRegistry.getInstance().getSortedMasks()
            )
        }
        adapter.setSelectedPosition(workingState.getMaskId())

        // scroll to the selected mask
        scrollToPosition(adapter.indexOfAddOn(adapter.selectedPosition))
        data?.let {
            it.setMaskMode(true)
            it.setTransformEnabled(false)
            it.setPreviousMaskId(oldState.getMaskId())
        }
        showMaskBottomBar()
        // Touches on other layers stay off while the picker is open, and restoreOperations turns
        // them on again.
        if (!disableNotSelectedLayersTouches) keyboardListener?.setEnabled(false)
    }

    /**
     * Reset mask options.
     */
    private fun resetAllOptions() {
        // Resets the mask id to 0 and clears both flips in both states, applies that to the
        // component inside a history bracket, and selects mask 0 in the picker.
        oldState.setMaskId(0)
        workingState.setMaskId(0)
        workingState.setMaskFlipH(false)
        workingState.setMaskFlipV(false)
        oldState.setMaskFlipH(false)
        oldState.setMaskFlipV(false)
        deleteCommonHistoryItem()
        data?.setMask(oldState.getMaskId(), true)
        changeCommonHistoryItem()
        miniaturesAdapter.setSelectedPosition(oldState.getMaskId())
    }

    /**
     * Cancel letter spacing operation and restore current menu state
     */
    private fun cancelLetterSpacing() {
        // Closes the letter spacing slider and keeps the current value as the baseline.
        setShuffleVisible(true)
        oldState.setLetterSpacingMultiplier(workingState.getLetterSpacingMultiplier())
        currentOption = OPERATION_NONE
        operationsAdapter.setSelectedPosition(-1)
        updateBottomBar()
    }

    /**
     * Shows letter spacing scroll bar
     */
    private fun toggleLetterSpacing() {
        // A second tap on the entry closes the slider.
        if (currentOption != OPERATION_LETTER_SPACING) {
            setShuffleVisible(false)
            currentOption = OPERATION_LETTER_SPACING
            operationsAdapter.setSelectedPosition(R.id.text_editor_letter_spacing)
            showScrollBar(
                R.id.menu_letter_spacing,
                BaseTextComponent.toStep(workingState.getLetterSpacingMultiplier()).toFloat()
            )
        } else {
            cancelLetterSpacing()
        }
    }

    /**
     * Straightens text rotation angle.
     */
    private fun straightenAngle() {
        deleteCommonHistoryItem()
        data?.straightenAngle()
        changeCommonHistoryItem()
    }

    /**
     * Restore operations list after the mask mode
     */
    private fun restoreOperations() {
        // Reverses showMaskOptions: restores the operations list and its scroll position, leaves
        // mask mode and re-enables transforms.
        setShuffleVisible(true)
        restoreScrollState()
        currentOption = OPERATION_NONE
        recyclerView.adapter = operationsAdapter
        data?.let {
            it.setMaskMode(false)
            it.setTransformEnabled(true)
        }
        updateBottomBar()
        if (!disableNotSelectedLayersTouches) keyboardListener?.setEnabled(true)
    }

    /**
     * Applies mask to layer.
     */
    private fun applyAngle(angle: Int) {
        // The value is the mask id chosen in onItemLongClick; it is stored in workingState and
        // applied to the component.
        data?.let {
            workingState.setMaskId(angle)
            it.setMask(angle, true)
        }
    }

    /**
     * Reset line spacing
     */
    private fun resetLineSpacing() {
        // Sets line spacing back to 1 and moves the slider to the matching progress.
        deleteCommonHistoryItem()
        workingState.setLineSpacingMultiplier(1f)
        data?.setLineSpacing(workingState.getLineSpacingMultiplier(), true)
        val position = BaseTextComponent.scaleToProgress(workingState.getLineSpacingMultiplier())
        scrollBarContainer?.setValueByIndex(position)
        changeCommonHistoryItem()
    }

    /**
     * Reset text size
     */
    private fun resetTextSize() {
        // Restores the size and scale saved by toggleTextSizeMenu. For example, a stored font size
        // of 1.5 with base 60 gives text size 90, which also becomes the slider position.
        deleteCommonHistoryItem()
        workingState.setScaleFactor(oldState.getScaleFactor())
        workingState.setFontSize(oldState.getFontSize())
        data?.let {
            it.setTextSize(oldState.getFontSize() * it.getBaseSize())
            val position = it.getTextSize()
            it.setScaleFactor(oldState.getScaleFactor())
            scrollBarContainer?.setValueByIndex(position)
            it.refresh()
        }
        changeCommonHistoryItem()
    }

    /**
     * Reset letter spacing
     */
    private fun resetLetterSpacing() {
        deleteCommonHistoryItem()
        // Sets letter spacing back to 0 and moves the slider to the matching step.
        workingState.setLetterSpacingMultiplier(0f)
        data?.setLetterSpacing(workingState.getLetterSpacingMultiplier(), true)
        val space = BaseTextComponent.toStep(workingState.getLetterSpacingMultiplier())
        scrollBarContainer?.setValueByIndex(space)
        changeCommonHistoryItem()
    }

    /**
     * Cross button: clears the text in keyboard mode or resets the running operation
     */
    private fun onCancelClicked() {
        // In keyboard mode the cross clears both the field and the text. In MODE_START it resets
        // the open slider without closing it, while the mask picker is reset and then closed.
        if (mode == MODE_KEYBOARD) {
            editText?.setText("")
            data?.onTextCleared()
        } else if (mode == MODE_START) {
            when (currentOption) {
                OPERATION_LINE_SPACING -> resetLineSpacing()
                OPERATION_SIZE -> resetTextSize()
                OPERATION_MASK -> {
                    resetAllOptions()
                    restoreOperations()
                }

                OPERATION_LETTER_SPACING -> resetLetterSpacing()
            }
        }
    }

    /**
     * Hides RecyclerOptionsFragment container.
     */
    private fun hideRecyclerContainer() {
        recyclerViewContainer.visibility = View.GONE
    }

    /**
     * Shows RecyclerOptionsFragment container.
     */
    internal fun showRecyclerContainer() {
        recyclerViewContainer.visibility = View.VISIBLE
    }

    /**
     * Refreshes menu items from the current text state.
     */
    private fun updateMenuState() {
        // Reloads both states from the component, so values changed by a closed child fragment
        // become the new baseline. Line spacing is shown only without a path and for several lines
        // or vertical text: a one-line vertical text with no path shows line spacing and hides
        // alignment.
        val textComponent = data ?: return
        val cookie = textComponent.getCookie()
        oldState.copyFrom(cookie)
        workingState.copyFrom(cookie)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
        ) {
            if (textComponent.getStrokeWidth() > 0f) {
                operationsAdapter.removeItemById(R.id.text_editor_path)
            } else {
                operationsAdapter.restoreItemById(R.id.text_editor_path)
            }
        }
        val type = textComponent.textPathDetails().getTextPath()?.id ?: -1
        setAlignmentItemVisible(textComponent.getLineCount() > 1 && type == -1 && !textComponent.isVertical())
        setLineSpacingItemVisible(type == -1 && (textComponent.getLineCount() > 1 || textComponent.isVertical()))
        setLetterSpacingItemVisible(
            !textComponent.isVertical() && !TextEditorComponent.isEmojiOnlyText(textComponent.getText())
        )
        setMirrorItemVisible(type == -1)
        // The bar is rebuilt only when the operations menu is showing.
        if (mode == MODE_START) {
            updateBottomBar()
        }
    }

    /**
     * Hides alignment items and restores view after text component type was changed.
     */
    private fun applyCookie(cookie: TextCookie, animate: Boolean, update: Boolean = true) {
        // type starts as the component's current path id. With update false, the component is not
        // restored and only the menu entries are recomputed. When the animate flag is set, line
        // spacing is re-applied with the animation flag.
        var type = -1
        data?.let { layer ->
            type = layer.textPathDetails().getTextPath()?.id ?: -1
            layer.setSelectedState(false)
            if (animate && update) layer.prepareAnimation()
            if (update) {
                layer.restoreFromCookie(cookie, animate, false, true)
                if (animate) layer.setLineSpacing(cookie.getLineSpacingMultiplier(), true)
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
        ) {
            if (cookie.getBorderSize() > 0f) {
                operationsAdapter.removeItemById(R.id.text_editor_path)
            } else {
                operationsAdapter.restoreItemById(R.id.text_editor_path)
            }
        }

        // check if the component type was changed
        val cookieType = cookie.getTextPathCookie()
        // A cookie with a different path id switches the entry set: for example, going from -1 to
        // a path id of 3 hides the alignment items and rebuilds the bar, since the vertical button
        // depends on the path.
        if (cookieType != null && type != cookieType.getTextPathId()) {
            type = cookieType.getTextPathId()
            if (type > -1) {
                hideTextAlignmentItems()
            } else {
                setTextAlignmentItemsHidden()
            }
            updateBottomBar()
        } else if (cookieType != null) {
            setTextAlignmentItemsHidden()
        }

        // The final visibility is recomputed from the component, using the cookie's path id when
        // that changed.
        data?.let {
            setAlignmentItemVisible(it.getLineCount() > 1 && type == -1 && !it.isVertical())
            setLineSpacingItemVisible(type == -1 && (it.getLineCount() > 1 || it.isVertical()))
            setLetterSpacingItemVisible(!it.isVertical() && !it.isEmojiOnly())
            setMirrorItemVisible(type == -1)
        }
    }

    /**
     * Restore text alignment items
     */
    private fun setTextAlignmentItemsHidden() {
        // Alignment and line spacing are restored only for multi-line text; on API 19 and 21,
        // border is restored too.
        if (data?.isMultiLine() == true) {
            operationsAdapter.restoreItemById(R.id.text_editor_aligment)
            operationsAdapter.restoreItemById(R.id.text_editor_line_spacing)
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
        ) {
            operationsAdapter.restoreItemById(R.id.text_editor_border)
        }
    }

    private fun changeCase() {
        // The case applied depends on the mode the component reports. In uppercase mode, "Hello"
        // becomes "HELLO". In capitalize mode, "hELLO" becomes "Hello", while a text with a single
        // non-emoji character is lowercased. Otherwise the text is lowercased.
        data?.let {
            val str = it.getText()
            when {
                it.isUpperCaseMode() -> it.setText(str.uppercase(Locale.getDefault()))
                it.isCapitalizeMode() -> {
                    if (str.isNotEmpty()) {
                        val capitalized = when {
                            EmojiParser.removeAllEmojis(str).length == 1 -> {
                                str.lowercase(Locale.getDefault())
                            }

                            else -> {
                                str.substring(0, 1).uppercase(Locale.getDefault()) +
                                    str.substring(1).lowercase(Locale.getDefault())
                            }
                        }
                        it.setText(capitalized)
                    }
                }

                else -> {
                    it.setText(str.lowercase(Locale.getDefault()))
                }
            }
        }
        // The icon is refreshed from the mode the component now reports.
        updateRegisterIcon()
    }

    override fun onCookieSelected(cookie: TextCookie) {
        // A cookie picked from the style list is applied with save set to true.
        onTextStyleApplied(cookie, true)
    }

    fun setRedoEnabled(enabled: Boolean) {
        // Safe to call before the bar exists, because the call is skipped until it is initialized.
        if (isBottomBarInitialized) {
            bottomBar.findViewById<ImageView>(R.id.bottom_bar_redo)?.isEnabled = enabled
        }
    }

    override fun onMenuStateChanged() {
        updateMenuState()
    }

    /**
     * Refreshes the currently opened child options fragment
     */
    fun refreshChildOptions() {
        // Only these four child types can refresh; any other child is left as it is.
        when (val fragment = childFragmentManager.findFragmentById(R.id.fragment_layout)) {
            is TextFillOptionsFragment -> fragment.refreshAddOns()
            is TextBorderOptionsFragment -> fragment.refreshAddOnList()
            is TextBackgroundOptionsFragment -> fragment.refreshOptionsFragment()
            is TextFontsListFragment -> fragment.refresh()
        }
    }

    fun setUndoEnabled(enabled: Boolean) {
        if (isBottomBarInitialized) {
            bottomBar.findViewById<ImageView>(R.id.bottom_bar_undo)?.isEnabled = enabled
        }
    }

    /**
     * MODE_* values are stored in mode and OPERATION_* values in currentOption. MENU_* select the
     * menu item sources, and GROUP_MASK is the AddOnAdapter category for masks.
     */
    companion object {
        private const val MODE_EDITOR = 0
        private const val MODE_KEYBOARD = 1
        private const val MODE_READY_TEXT = 2
        private const val MODE_TEXT_STYLES = 3
        private const val MODE_START = 5
        private const val OPERATION_NONE = 0
        private const val OPERATION_FILL = 2
        private const val OPERATION_BACKGROUND = 4
        private const val OPERATION_BORDER = 10
        private const val OPERATION_SHADOW = 12
        private const val OPERATION_LINE_SPACING = 13
        private const val OPERATION_GLOW = 14
        private const val OPERATION_PATH_OPTIONS = 16
        private const val OPERATION_MASK = 18
        private const val OPERATION_LETTER_SPACING = 19
        private const val OPERATION_MIRROR = 20
        private const val OPERATION_SIZE = 22
        private const val MENU_ADD_TEXT = 6
        private const val MENU_DELETE_TEXT = 1
        private const val MENU_DELETE_BACKGROUND_TEXT = 2
        /**
         * Compared with text path ids in updateBottomBar, where it counts like no path for showing
         * the vertical button.
         */
        private const val MENU_EMPTY_ROTATE = Int.MAX_VALUE
        private const val GROUP_MASK = 19
        private const val ARG_SHOW_ADD_BUTTON = "ARG_SHOW_ADD_BUTTON"
        private const val ARG_SHOW_UNDO_REDO = "ARG_SHOW_UNDO_REDO"
        private const val ARG_SHOW_REMOVE_BUTTON = "ARG_SHOW_REMOVE_BUTTON"
        private const val ARG_IS_TEXT_PRESET = "ARG_IS_TEXT_PRESET"
        private const val ARG_FORCE_SHOW_KEYBOARD = "ARG_FORCE_SHOW_KEYBOARD"
        private const val ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS =
            "ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS"
        private const val ARG_SHOW_BLUR_OPTION = "ARG_SHOW_BLUR_OPTION"
        private const val DISABLE_NOT_SELECTED_LAYERS_TOUCHES =
            "DISABLE_NOT_SELECTED_LAYERS_TOUCHES"

        // offset between the text size scroll bar progress and the text size
        private const val MIN_FONT_SIZE = 50

        /**
         * Creates a new instance of TextOptionsFragment with the given arguments.
         */
        fun newInstance(
            showUndoRedo: Boolean = true,
            showAddButton: Boolean = false,
            showRemoveButton: Boolean = true,
            isTextPreset: Boolean = false,
            forceShowKeyboard: Boolean = false,
            callRemoveEmptyTextOnBackPress: Boolean = true,
            showBlurOption: Boolean = false,
            disableNotSelectedLayersTouches: Boolean = false
        ): TextOptionsFragment {
            val fragment = TextOptionsFragment()
            // The keys are read back in onViewCreated; ARG_SHOW_BLUR_OPTION is read in
            // showBackgroundOptions.
            val args = Bundle()
            args.putBoolean(ARG_SHOW_UNDO_REDO, showUndoRedo)
            args.putBoolean(ARG_SHOW_ADD_BUTTON, showAddButton)
            args.putBoolean(ARG_SHOW_REMOVE_BUTTON, showRemoveButton)
            args.putBoolean(ARG_IS_TEXT_PRESET, isTextPreset)
            args.putBoolean(ARG_FORCE_SHOW_KEYBOARD, forceShowKeyboard)
            args.putBoolean(ARG_CALL_REMOVE_EMPTY_TEXT_ON_BACK_PRESS, callRemoveEmptyTextOnBackPress)
            args.putBoolean(ARG_SHOW_BLUR_OPTION, showBlurOption)
            args.putBoolean(DISABLE_NOT_SELECTED_LAYERS_TOUCHES, disableNotSelectedLayersTouches)
            fragment.arguments = args
            return fragment
        }
    }
}
