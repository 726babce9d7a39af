/*
 * Extends EditText to report a release of the back key before the input method consumes it, and to
 * signal after a paste from the context menu. The back listener defaults to the hosting Context
 * when that Context implements BackPressedListener. That lookup runs 50 ms after construction, so
 * it overwrites any listener set explicitly before then when the Context qualifies. Every text
 * watcher added is registered normally and also kept in a local list.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;

public class CustomEditText extends EditText {
    private BackPressedListener backPressedListener;
    private PasteListener pasteListener;
    private ArrayList<TextWatcher> textWatchers = new ArrayList<>();

    public CustomEditText(Context context) {
        super(context);
        attachBackListener();
    }

    private void attachBackListener() {
        // The lookup is posted instead of running at once, so it takes effect 50 ms later, once
        // the view's message queue runs it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() instanceof BackPressedListener) {
                    backPressedListener = (BackPressedListener) getContext();
                }
            }
        }, 50);
    }

    @Override
    public void addTextChangedListener(TextWatcher textWatcher) {
        super.addTextChangedListener(textWatcher );
        textWatchers.add(textWatcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is handled, not the press. With a listener, the event is consumed
        // and the input method never sees it; without one, focus is cleared and the event still
        // passes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backPressedListener != null) {
                backPressedListener.onEditTextBackPressed();
                return true;
            } else {
                clearFocus();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean res = super.onTextContextMenuItem(id);
        // The listener runs after super has already inserted the pasted text, and it is called
        // whatever super returned.
        if (id == android.R.id.paste && pasteListener != null){
            pasteListener.onPaste();
        }
        return res;
    }

    public void setOnEditTextBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    public void setOnPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachBackListener();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachBackListener();
    }

    public interface BackPressedListener {
        void onEditTextBackPressed();
    }

    public interface PasteListener {
        void onPaste();
    }
}
