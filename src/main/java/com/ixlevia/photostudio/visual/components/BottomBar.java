/*
 * Builds a horizontal toolbar as a FrameLayout that wraps one ConstraintLayout, and each add
 * method creates a child (image button, edit text, spacer, scroll bar), sizes it and puts it into
 * that inner layout. The inner layout's addView override re-runs applyChainLayout after every
 * insertion, so children are chained left to right in the order they were added. Listeners come
 * from the hosting Context when it implements them and can be replaced by setters, but a child
 * picks up only the listener held when it is created. An attached edit text can grow the inner
 * layout's height with its line count, and removeAllViews resets that height.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.adapters.ColorCategoryAdapter;

import java.util.StringTokenizer;

import callbacks.CustomScrollBarListener;
import callbacks.CustomScrollBarValueListener;
import callbacks.OnProgressChangeListener;

public class BottomBar extends FrameLayout {
    private Context context;
    private ConstraintLayout constraintLayout;
    private ColorCategoryAdapter adapter;
    private RecyclerView recyclerView;
    private View.OnClickListener clickListener;
    private CustomScrollBarListener customScrollBarListener;
    private CustomScrollBarValueListener customScrollBarValueListener;
    private OnProgressChangeListener valueChangeListener;
    /**
     * Cap on the line count used for resizing, separate from the edit text's own max lines.
     */
    protected int maxLines = 3;
    /**
     * Line count last applied to the height, at least 1. afterTextChanged compares against it so
     * the height is recomputed only when the count changes.
     */
    protected int currentLines = 1;
    protected int itemSize;
    /**
     * Vertical space around the text, derived once as itemSize minus the text size on the first
     * resize.
     */
    protected int textHeightOffset;
    /**
     * Starts equal to itemSize and is updated on every resize.
     */
    private int editTextHeight;
    /**
     * The inner layout's params, captured on the first resize and then changed in place. It stays
     * null until then, which removeAllViews checks.
     */
    protected ViewGroup.LayoutParams baseLayoutParams;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Links all children into a single chain spanning the parent
    private void applyChainLayout() {
        // Fewer than two children cannot form a chain, so the layout is left as it is.
        int size = constraintLayout.getChildCount();
        if (size < 2) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the constraints each child already has, such as top and bottom to parent
        // from createLayoutParams, before the chain is added.
        constraintSet.clone(constraintLayout);

        int[] referencedIds = new int[size];
        for (int i = 0; i < referencedIds.length; i++) {
            // IDs are read in child order, which is insertion order, so the chain order matches
            // the order of the add calls.
            referencedIds[i] = constraintLayout.getChildAt(i).getId();
        }

        // 0 is ConstraintSet.PARENT_ID and 1 and 2 are LEFT and RIGHT, so the chain runs from the
        // parent's left edge to its right edge.
        constraintSet.createHorizontalChain(0, 1, 0, 2, referencedIds,
                null, ConstraintSet.CHAIN_SPREAD);

        constraintSet.applyTo(constraintLayout);
    }

    private ConstraintLayout.LayoutParams createLayoutParams(int width, int height) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
        // Pinning top and bottom to the parent centers each child vertically in the bar.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        return params;
    }

    private void init() {
        context = getContext();
        Resources resources = getResources();
        // Both start from the same dimension: buttons are squares of this size, and the edit text
        // height grows from it.
        itemSize = editTextHeight = resources.getDimensionPixelSize(R.dimen.configuration_component_size);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // An anonymous subclass makes every child added through any add method trigger
        // applyChainLayout, which rebuilds the chain over all children each time.
        constraintLayout = new ConstraintLayout(context) {
            @Override
            public void addView(View child, int index, ViewGroup.LayoutParams params) {
                super.addView(child, index, params);
                applyChainLayout();
            }
        };

        constraintLayout.setLayoutParams(params);
        constraintLayout.setClickable(true);
        // BottomBar's own addView is not overridden, so this puts the inner layout into the frame
        // as its direct child.
        addView(constraintLayout);
        // Runs after context is assigned above, since the listener checks inspect it.
        initListeners();
        // Marking the bar and inner layout clickable makes them consume taps that land between
        // children instead of passing them to views behind.
        setClickable(true);
    }

    private void initListeners() {
        // The hosting Context becomes the default listener for each interface it implements. The
        // checks are independent, so it can supply any subset, and unmatched fields stay null.
        if (context instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) context;
        }

        if (context instanceof CustomScrollBarListener) {
            setCustomScrollBarListener((CustomScrollBarListener) context);
        }

        if (context instanceof CustomScrollBarValueListener) {
            setCustomScrollBarValueListener((CustomScrollBarValueListener) context);
        }

        if (context instanceof OnProgressChangeListener) {
            setOnValueChangeListener((OnProgressChangeListener) context);
        }
    }

    public void addUndoButton() {
        addButton(R.id.bottom_bar_undo, R.drawable.undo_enabled);
    }

    public View addVerticalTextButton() {
        return addButton(R.id.text_editor_vertical_text, R.drawable.vertical_text_button_selector);
    }

    public void hideRecyclerView() {
        recyclerView.setVisibility(INVISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces any earlier adapter and starts at the first item, selected and scrolled into view.
     */
    public void setRecyclerAdapter(int categoryType, ItemLongClickListener listener) {
        adapter = new ColorCategoryAdapter(context, categoryType);
        adapter.setListener(listener);
        adapter.setSelectedPosition(0);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
    }

    public void addAutoResizeTextWatcher(final CustomEditText editText, final TextWatcher watcher) {
        // Wraps the caller's watcher: every callback is forwarded first, and the resize logic then
        // runs in afterTextChanged.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                watcher.afterTextChanged(editable);

                // Single-line fields never resize the bar.
                if (editText.getMaxLines() == 1) {
                    return;
                }

                String text = editable.toString();
                StringTokenizer tokenizer = new StringTokenizer(text, "\n");
                // countTokens skips empty tokens, so "a\nb" gives 2, a blank line between others
                // adds nothing, and empty text gives 0.
                int lines = tokenizer.countTokens();
                // A trailing newline opens a new, still empty line: "a\n" gives 1 token plus 1,
                // that is 2.
                if (text.endsWith("\n")) {
                    lines++;
                }
                // With maxLines at 3, text of five lines still counts as 3.
                lines = Math.min(lines, maxLines);
                if (currentLines != lines) {
                    // Grow the bar height with the number of text lines, never below the item size
                    if (baseLayoutParams == null) {
                        baseLayoutParams = constraintLayout.getLayoutParams();
                        // Example: an itemSize of 48 and a text size of 20 give an offset of 28.
                        textHeightOffset = (int) (itemSize - editText.getTextSize());
                    }
                    if (baseLayoutParams != null) {
                        // Continuing the example, 3 lines give 3*20+28 = 88 and 1 line gives 48.
                        // Empty text (0 lines) gives 28, which the next line raises to 48.
                        int newEditTextHeight = (int) (lines * editText.getTextSize()) + textHeightOffset;
                        newEditTextHeight = Math.max(newEditTextHeight, itemSize);
                        baseLayoutParams.height = editTextHeight = newEditTextHeight;
                    }

                    // Empty text stores 1, matching the initial value.
                    currentLines = Math.max(lines, 1);
                }
            }
        });
    }

    public void showRecyclerView() {
        recyclerView.setVisibility(VISIBLE);
    }

    public void addApplyButton() {
        addButton(R.id.bottom_bar_apply_button, R.drawable.lib_ic_apply);
    }

    public void addAddButton() {
        addButton(R.id.bottom_bar_add_button, R.drawable.bottom_bar_item_add_selector);
    }

    public void addCloneButton() {
        addButton(R.id.bottom_bar_clone_button, R.drawable.collage_clone_selector);
    }

    public void addColorPickerButton() {
        addButton(R.id.bottom_bar_color_picker, R.drawable.color_picker_selector);
    }

    public void addCrossButton() {
        addButton(R.id.bottom_bar_cross_button, R.drawable.action_bar_item_close_selector);
    }

    public int getEditTextHeight() {
        return editTextHeight;
    }

    public int getItemSize() {
        return itemSize;
    }

    /**
     * Square button with itemSize on each side.
     */
    public View addButton(int id, int resId) {
        return addImageButton(id, resId, itemSize, itemSize);
    }

    public View addImageButton(int id, int resId, int width, int height) {
        ConstraintLayout.LayoutParams params = createLayoutParams(width, height);

        AppCompatImageView button = new AppCompatImageView(context);
        button.setId(id);
        button.setLayoutParams(params);
        // Uses the listener held now, so later setOnClickListener calls do not reach this button.
        button.setOnClickListener(clickListener);
        button.setImageResource(resId);
        // Tints the image with the shared selector color list so the tint follows the button's
        // state.
        ImageViewCompat.setImageTintList(button, androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.tint_selector_default));
        // Goes through the inner layout's addView, which rebuilds the chain.
        constraintLayout.addView(button);
        return button;
    }

    public View addDeleteButton() {
        return addButton(R.id.bottom_bar_delete_button, R.drawable.action_bar_item_delete_selector);
    }

    public CustomEditText addEditText(String defaultText, final TextWatcher watcher) {
        // Integer.MAX_VALUE leaves the field's own line count unlimited, while resizing still
        // stops at the maxLines field of 3.
        return addEditTextWithMaxLines(defaultText, watcher, Integer.MAX_VALUE);
    }

    public CustomEditText addEditTextWithMaxLines(String defaultText, final TextWatcher watcher, int maxLines) {
        // Zero width lets the chain size the field. A weight of 3 gives it three shares of the
        // free width against weight-1 spacers and scroll bars.
        ConstraintLayout.LayoutParams params = createLayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.horizontalWeight = 3;

        CustomEditText editText = new CustomEditText(context);
        editText.setMaxLines(maxLines);
        editText.setTextColor(SystemUtils.resolveThemeAttribute(context, R.attr.colorAccent));
        editText.setId(R.id.bottom_bar_edit_text);
        editText.setLayoutParams(params);
        editText.setOnClickListener(clickListener);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor,
        // so typing stays visible in the bar.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setHint(R.string.text_type_message_here);
        editText.setHintTextColor(SystemUtils.resolveThemeAttribute(context, R.attr.colorAccentDark));
        editText.setVerticalScrollBarEnabled(true);
        // Attached before setText, so the default text already passes through the caller's watcher
        // and the resize.
        addAutoResizeTextWatcher(editText, watcher);
        editText.setBackground(null);
        editText.setText(defaultText);
        constraintLayout.addView(editText);
        return editText;
    }

    /**
     * Adds an empty layout with id = {@link R.id#empty_layout}
     */
    public void addEmptyLayout() {
        addEmptyView(R.id.empty_layout);
    }

    public void addEmptyView(int id) {
        View emptyView = new View(context);
        emptyView.setId(id);
        // Zero width with weight 1 makes the spacer absorb free space in the chain, pushing its
        // neighbours apart.
        ConstraintLayout.LayoutParams params = createLayoutParams(0, itemSize);
        params.horizontalWeight = 1;
        emptyView.setLayoutParams(params);
        constraintLayout.addView(emptyView);
    }

    public View addFavoriteButton(boolean isFavorite) {
        View favoriteButton = addButton(R.id.bottom_bar_favorite_button, R.drawable.lib_ic_favorite);
        // The selected state records whether the item is a favorite on the returned view.
        favoriteButton.setSelected(isFavorite);
        return favoriteButton;
    }

    public void addFlipButtons() {
        addFlipHorizontalButton();
        addFlipVerticalButton();
    }

    public void addFlipHorizontalButton() {
        addButton(R.id.menu_flip_horizontal, R.drawable.flip_horizontal_selector);
    }

    public void addFlipVerticalButton() {
        addButton(R.id.menu_flip_vertical, R.drawable.flip_vertical_selector);
    }

    @Override
    public void removeAllViews() {
        // Clears the children but keeps the inner layout itself, so the bar can be refilled.
        constraintLayout.removeAllViews();
        if (baseLayoutParams != null) {
            // Returns the height to WRAP_CONTENT and the line count to 1, so the next edit text
            // resizes from a single line. The captured params and offset are kept.
            baseLayoutParams.height = LayoutParams.WRAP_CONTENT;
            currentLines = 1;
        }
    }

    @Override
    public void removeView(View view) {
        // Removal is sent to the inner layout, so callers remove the children they added and not
        // the wrapper.
        constraintLayout.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        constraintLayout.removeViewAt(index);
    }

    public void addForwardButton() {
        addButton(R.id.bottom_bar_forward_button, R.drawable.bottom_bar_item_forward_selector);
    }

    public void setCustomScrollBarListener(CustomScrollBarListener customScrollBarListener) {
        this.customScrollBarListener = customScrollBarListener;
    }

    public void setCustomScrollBarValueListener(CustomScrollBarValueListener customScrollBarValueListener) {
        this.customScrollBarValueListener = customScrollBarValueListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stores the listener only for children created afterwards. super is not called, so the
        // bar itself gets no click listener.
        clickListener = listener;
    }

    public void setOnValueChangeListener(OnProgressChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void addMenuButton() {
        addButton(R.id.bottom_bar_menu, R.drawable.action_bar_item_menu_selector);
    }

    public PaletteScrollbar addPaletteScrollbar() {
        PaletteScrollbar scrollbar = new PaletteScrollbar(context);
        scrollbar.setId(R.id.scroll_view);
        ConstraintLayout.LayoutParams params = createLayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.horizontalWeight = 1;
        scrollbar.setLayoutParams(params);
        constraintLayout.addView(scrollbar);
        return scrollbar;
    }

    public void addRedoButton() {
        addButton(R.id.bottom_bar_redo, R.drawable.redo_enabled);
    }

    public void addRotateRightButton(int id) {
        addButton(id, R.drawable.rotate_right_selector);
    }

    public ScrollBarContainer addScrollBarContainer(int id, int containerId, float progressValue) {
        ScrollBarContainer scrollBar = new ScrollBarContainer(context);
        // A containerId of 0 falls back to R.id.scroll_view.
        scrollBar.setId(containerId == 0 ? R.id.scroll_view : containerId);
        // The container receives the listeners held at this moment, which are null when none were
        // set or taken from the context.
        scrollBar.setListener(customScrollBarListener);
        scrollBar.setValueListener(customScrollBarValueListener);
        scrollBar.setOnValueChangeListener(valueChangeListener);
        scrollBar.addScrollBar(id);
        scrollBar.setValueByIndex(progressValue);
        ConstraintLayout.LayoutParams params = createLayoutParams(0, itemSize);
        params.horizontalWeight = 1;
        scrollBar.setLayoutParams(params);
        constraintLayout.addView(scrollBar);
        return scrollBar;
    }

    public ScrollBarContainer addScrollBar(int id, int containerId, int progress) {
        // The int progress is widened to float for the container.
        return addScrollBarContainer(id, containerId, progress);
    }

    public void addCapitalizeButton() {
        addButton(R.id.menu_text_register, R.drawable.bottom_bar_item_capitalize);
    }
}
