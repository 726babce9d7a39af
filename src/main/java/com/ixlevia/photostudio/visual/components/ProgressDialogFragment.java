/*
 * A transparent, untitled progress dialog fragment whose root view holds focus, so it receives key
 * presses and forwards a back-button release to an optional listener. Showing and dismissing both
 * tolerate lost state. dismiss acts only while the fragment is added, and showInActivity commits
 * the add at once and ignores failures.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ixlevia.lib.R;

public class ProgressDialogFragment extends DialogFragment implements View.OnKeyListener {
    private OnBackPressedListener backListener;

    @Override
    public void dismiss() {
        // Both dismiss paths end in the state-loss variant, which is skipped when the fragment is
        // not added.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_progress, container);
        // Focus lets key events on the root reach onKey below.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(this);
        return root;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (backListener != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                backListener.onBackPressed();
            }
        }
        // Consumes every key the root receives, so back does only what the listener does.
        return true;
    }

    public void setBackListener(OnBackPressedListener backListener) {
        this.backListener = backListener;
    }

    public void showInActivity(Activity activity) {
        // The class-wide lock serializes concurrent show calls; a failed cast to AppCompatActivity
        // or a failed commit is silently ignored.
        synchronized (ProgressDialogFragment.class) {
            try {
                String tag = ProgressDialogFragment.class.getSimpleName();
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().add(this, tag).commitNowAllowingStateLoss();
            } catch (Exception ignored) { }
        }
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
