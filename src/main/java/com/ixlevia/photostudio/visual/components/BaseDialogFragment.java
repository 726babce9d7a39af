package com.ixlevia.photostudio.visual.components;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Base for dialogs that key handling and pack-list highlighting go through.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnKeyListener {
    protected PackListItem callback;

    /**
     * No-op by default; subclasses that show highlighting override it.
     */
    public void setHighlighted(boolean highlighted) {
    }

    public void setActive(boolean active) {
    }

    /**
     * An IllegalStateException from the superclass dismiss is swallowed, so calling it never
     * throws that exception.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException ignored) {
        }
    }

    public PackListItem getCallback() {
        return callback;
    }
}
