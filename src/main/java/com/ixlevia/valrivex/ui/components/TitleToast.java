/*
 * Frame layout showing a single line of white, 24 sp text centred on the progress_layout
 * background. setUpViews builds the text view in code, pads the frame by 12 dp, and sets the
 * frame's own layout params to bottom gravity with a 16 dp bottom margin. getText and setText then
 * read and write that text view.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlevia.valrivex.R;

public class TitleToast extends FrameLayout {
    /**
     * Kept for building the child TextView in setUpViews.
     */
    private Context context;
    private TextView textView;
    
    public TitleToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUpViews();
    }
    
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 is 33 + 0.5, which truncates to 33.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("deprecation")
	private void setUpViews() {
        setBackground(getResources().getDrawable(R.drawable.progress_layout));
        
        textView = new TextView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = dpToPx(16);
        
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The single-argument setTextSize takes sp units.
        textView.setTextSize(24);
        // Initial text shown until setText is called.
        textView.setText("TEST");
        
        setLayoutParams(layoutParams);
        setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        
        addView(textView, params);
    }
    
    /**
     * Returns the text view's current text as a String.
     */
    public String getText() {
        return textView.getText().toString();
    }
    
    public void setText(String text) {
        textView.setText(text);
    }

    public TitleToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setUpViews();
    }
}
