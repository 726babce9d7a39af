/*
 * Bottom bar subclass that attaches a text watcher to an edit field and forwards every change
 * callback to a caller-supplied watcher.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class EditTextBottomBar extends BottomBar {

	public EditTextBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addAutoResizeTextWatcher(CustomEditText editText, TextWatcher customTW) {
		// Each call adds another forwarding wrapper; customTW must be non-null when the first text
		// change arrives.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				customTW.afterTextChanged(s);				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				customTW.beforeTextChanged(s, start, count, after);				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				customTW.onTextChanged(s, start, before, count);				
			}
	    });
	}

	@TargetApi(11)
	public EditTextBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
