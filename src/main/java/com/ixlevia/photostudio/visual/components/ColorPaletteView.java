/*
 * Provides an inline color editor with a six-digit hex field, three 0–255 decimal channel fields
 * and a square preview. Edits in any field go through updateColorFromView, which rebuilds the
 * opaque color, and then setColor, which rewrites every field and the preview before the
 * ColorChangeListener is told. RGB fields are tagged during programmatic writes so their watchers
 * ignore them, while the hex watcher relies on its start/before/count test instead. Clicks and
 * focus gains show the soft keyboard and the preview; Done, focus loss and back presses hide them
 * again. The keyboardShown flag decides whether a back press closes the keyboard or goes to the
 * activity.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.SystemUtils;

public class ColorPaletteView extends RelativeLayout implements CustomEditText.BackPressedListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, CustomEditText.PasteListener,
        View.OnClickListener {
    private ImageView colorPreview;
    private CustomEditText hexEdit;
    private CustomEditText redEdit;
    private CustomEditText greenEdit;
    private CustomEditText blueEdit;
    private Activity activity;
    private ColorChangeListener listener;
    /**
     * Last color built from the fields; each channel edit replaces one component of this value and
     * keeps the other two.
     */
    private int color;
    /**
     * Tracks whether this view last showed the keyboard, so onEditTextBackPressed can choose
     * between hiding it and passing back to the activity.
     */
    private boolean keyboardShown = false;

    public ColorPaletteView(Activity context, ColorChangeListener listener, boolean isTwoPaneLayout) {
        super(context);
        this.activity = context;
        this.listener = listener;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (isTwoPaneLayout) {
            layoutInflater.inflate(R.layout.palette_text_edit_landscape, this);
        } else {
            layoutInflater.inflate(R.layout.palette_text_edit, this);
        }

        colorPreview = findViewById(R.id.palette_color_preview);
        hexEdit = findViewById(R.id.palette_color);
        hexEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hexEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reacts when typing or pasting inside the text (start != 0), e.g. entering the
                // sixth digit at index 5, or when a five-digit text is replaced wholesale by six
                // digits. A full replacement from setColor, such as six chars over six (start 0,
                // before 6, count 6), does not match, so a programmatic write does not loop back
                // here.
                if ((start == 0 && before == 5 && count == 6) || (start != 0)) {
                    if (charSequence.length() == 6) {
                        updateColorFromView(hexEdit);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        hexEdit.setOnClickListener(this);
        hexEdit.setOnPasteListener(this);
        hexEdit.setOnEditorActionListener(this);
        hexEdit.setOnFocusChangeListener(this);
        // The hex filter runs first and strips non-hex characters, then the length filter caps the
        // field at six characters.
        hexEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    private boolean isHexChar(char ch) {
                        return Character.isDigit(ch)
                                || Character.toLowerCase(ch) == "a".charAt(0)
                                || Character.toLowerCase(ch) == "b".charAt(0)
                                || Character.toLowerCase(ch) == "c".charAt(0)
                                || Character.toLowerCase(ch) == "d".charAt(0)
                                || Character.toLowerCase(ch) == "e".charAt(0)
                                || Character.toLowerCase(ch) == "f".charAt(0);
                    }

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Keeps only hex digits from the incoming text; pasting "#FF00AA" yields
                        // "FF00AA". Returning null when every character passes tells the framework
                        // to accept the source unchanged.
                        StringBuilder builder = new StringBuilder(end - start);
                        boolean All = true;

                        for (int i = start; i < end; i++) {
                            char character = source.charAt(i);
                            if (isHexChar(character)) {
                                builder.append(character);
                            } else {
                                All = false;
                            }
                        }
                        if (All)
                            return null;

                        // For styled input, spans from the source are copied onto the filtered
                        // text so formatting survives.
                        if (source instanceof Spanned) {
                            SpannableString spannableString = new SpannableString(builder);
                            TextUtils.copySpansFrom((Spanned) source,  start,  builder.length(), null, spannableString, 0);
                            return spannableString;
                        }

                        return builder;
                    }
                },
                new InputFilter.LengthFilter(6)});
        redEdit = findViewById(R.id.palette_red);
        greenEdit = findViewById(R.id.palette_green);
        blueEdit = findViewById(R.id.palette_blue);

        setupIntColorEditText(redEdit);
        setupIntColorEditText(greenEdit);
        setupIntColorEditText(blueEdit);

        // The keyboard starts hidden; it appears only through the explicit showSoftInput calls in
        // onClick and onFocusChange.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setBackgroundColor(SystemUtils.resolveThemeAttribute(getContext(), R.attr.colorPrimaryLite));

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout may pass with height 0 first; the listener stays attached until a
                        // real height exists and then removes itself so this runs once.
                        if (getHeight() == 0) {
                            return;
                        }
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (colorPreview != null) {
                            // The preview becomes a square as tall as the palette, e.g. a 120 px
                            // high palette gives a 120 x 120 preview.
                            colorPreview.getLayoutParams().height = getHeight();
                            colorPreview.getLayoutParams().width = getHeight();
                        }
                        invalidate();
                    }
                }
        );

        // Making the palette itself focusable before its descendants lets hideKeyboard move focus
        // off the fields by calling requestFocus on this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        // Back-press listeners are attached 100 ms after construction. Until then, back presses in
        // the fields do not reach onEditTextBackPressed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hexEdit.setOnEditTextBackPressedListener(ColorPaletteView.this);
                redEdit.setOnEditTextBackPressedListener(ColorPaletteView.this);
                greenEdit.setOnEditTextBackPressedListener(ColorPaletteView.this);
                blueEdit.setOnEditTextBackPressedListener(ColorPaletteView.this);
            }
        }, 100);
    }

    /**
     * The hex field is parsed as "#RRGGBB" in upper case; on a parse error the previous color is
     * kept. A channel field is clamped to 0–255, e.g. "300" becomes 255 and the other two channels
     * come from the current color. Color.rgb always yields full alpha. An empty field skips
     * parsing, yet setColor still rewrites all fields with the current color and the listener is
     * notified.
     */
    private void updateColorFromView(TextView view) {
        if (!view.getText().toString().isEmpty()) {
            if (view.getId() == R.id.palette_color) {
                try {
                    color = Color.parseColor("#" + view.getText().toString().toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view.getId() == R.id.palette_red) {
                int componentValue = Integer.parseInt(view.getText().toString());

                if (componentValue < 0) {
                    componentValue = 0;
                } else if (componentValue > 255) {
                    componentValue = 255;
                }
                color = Color.rgb(componentValue, Color.green(color), Color.blue(color));
            } else if (view.getId() == R.id.palette_green) {
                int componentValue = Integer.parseInt(view.getText().toString());

                if (componentValue < 0) {
                    componentValue = 0;
                } else if (componentValue > 255) {
                    componentValue = 255;
                }
                color = Color.rgb(Color.red(color), componentValue, Color.blue(color));
            } else if (view.getId() == R.id.palette_blue) {
                int componentValue = Integer.parseInt(view.getText().toString());

                if (componentValue < 0) {
                    componentValue = 0;
                } else if (componentValue > 255) {
                    componentValue = 255;
                }
                color = Color.rgb(Color.red(color), Color.green(color), componentValue);
            }
        }

        setColor(color);
        listener.onColorChanged(color);
    }

    private void setupIntColorEditText(final CustomEditText edit) {
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A non-null tag marks a write from setColor, which must not feed back into the
                // color; empty text is also ignored while typing.
                if (edit.getTag() == null) {
                    if (s.length() != 0)
                        updateColorFromView(edit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit.setOnClickListener(this);
        edit.setOnEditorActionListener(this);
        edit.setOnFocusChangeListener(this);
    }

    @Override
    public void onPaste() {
        // Waits 50 ms so the pasted text is already in the hex field when it is read; an
        // unparsable result keeps the previous color but still refreshes fields and listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    color = Color.parseColor("#" + hexEdit.getText().toString().toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setColor(color);
                listener.onColorChanged(color);
            }
        }, 50);
    }

    /**
     * Checks hex first, then red, green and blue; returns null when none of the four fields has
     * focus.
     */
    public CustomEditText getFocusedEditText() {
        if (hexEdit.isFocused()) {
            return hexEdit;
        } else if (redEdit.isFocused()) {
            return redEdit;
        } else if (greenEdit.isFocused()) {
            return greenEdit;
        } else if (blueEdit.isFocused()) {
            return blueEdit;
        }
        return null;
    }

    /**
     * Does nothing to the keyboard or preview when no field is focused. With updateColor set, the
     * focused field is applied first. requestFocus then pulls focus onto the palette, which fires
     * onFocusChange with hasFocus false and applies that field once more.
     */
    public void hideKeyboard(boolean updateColor) {
        EditText focusedEdit = getFocusedEditText();
        if (focusedEdit != null && updateColor)
            updateColorFromView(focusedEdit);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focusedEdit != null) {
            imm.hideSoftInputFromWindow(focusedEdit.getWindowToken(), 0);
            keyboardShown = false;
            if (colorPreview != null) {
                // Hiding the preview also resets the blue field's end margin that was reserved for
                // it.
                colorPreview.setVisibility(GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ((MarginLayoutParams) blueEdit.getLayoutParams()).setMarginEnd(0);
                } else {
                    ((MarginLayoutParams) blueEdit.getLayoutParams()).rightMargin = 0;
                }
            }
            requestFocus();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view instanceof CustomEditText) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Showing the keyboard is posted so it runs after the current click or focus handling
            // finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                        if (colorPreview != null) {
                            colorPreview.setVisibility(VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                 ((MarginLayoutParams) blueEdit.getLayoutParams()).setMarginEnd(getHeight());
                            } else {
                                ((MarginLayoutParams) blueEdit.getLayoutParams()).rightMargin = getHeight();
                            }
                        }
                        keyboardShown = true;
                    }
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            updateColorFromView(v);
            keyboardShown = false;
            if (colorPreview != null) {
                colorPreview.setVisibility(GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ((MarginLayoutParams) blueEdit.getLayoutParams()).setMarginEnd(0);
                } else {
                    ((MarginLayoutParams) blueEdit.getLayoutParams()).rightMargin = 0;
                }
            }
        }
        // Returning false leaves the IME's default handling of the action in place.
        return false;
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        // Losing focus commits the field's text into the color; gaining focus shows the keyboard
        // and the preview the same way as onClick.
        if (!hasFocus) {
            if (view instanceof TextView) {
                updateColorFromView((TextView) view);
            }
        } else {
            if (view instanceof CustomEditText) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                            if (colorPreview != null) {
                                colorPreview.setVisibility(VISIBLE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    ((MarginLayoutParams) blueEdit.getLayoutParams()).setMarginEnd(getHeight());
                                } else {
                                    ((MarginLayoutParams) blueEdit.getLayoutParams()).rightMargin = getHeight();
                                }
                            }
                            keyboardShown = true;
                        }
                    }
                });
            }
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (colorPreview != null) {
            colorPreview.setImageDrawable(new ColorDrawable(color));
        }
        // Writes the low 24 bits as six upper-case hex digits, dropping alpha, e.g. 0xFF12AB3C
        // becomes "12AB3C".
        String hexString = String.format("%06X", 0xFFFFFF & color);
        hexEdit.setText(hexString);

        // The tag is set around each write so the channel's TextWatcher skips it, then cleared so
        // user typing is handled again.
        redEdit.setTag("change from code");
        redEdit.setText(String.valueOf(Color.red(color)));
        redEdit.setTag(null);

        greenEdit.setTag("change from code");
        greenEdit.setText(String.valueOf(Color.green(color)));
        greenEdit.setTag(null);

        blueEdit.setTag("change from code");
        blueEdit.setText(String.valueOf(Color.blue(color)));
        blueEdit.setTag(null);

        // Rewriting the text resets the cursor, so the focused field's cursor is moved back to the
        // end.
        CustomEditText focusedEdit = getFocusedEditText();
        if (focusedEdit != null) {
            focusedEdit.setSelection(focusedEdit.getText().length());
        }
    }

    @Override
    public void onEditTextBackPressed() {
        // When this view has not shown the keyboard, the back press goes to the activity.
        // Otherwise the keyboard is hidden with the focused field applied, and an activity that
        // also listens for field back presses is told.
        if (!keyboardShown) {
            activity.onBackPressed();
        } else {
            hideKeyboard(true);
            if (activity instanceof CustomEditText.BackPressedListener) {
                ((CustomEditText.BackPressedListener) activity).onEditTextBackPressed();
            }
        }
    }

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }
}
