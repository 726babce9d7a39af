/*
 * Builds a reusable alert dialog whose title, message and up to three button labels are carried in
 * the fragment's argument bundle. The int-based factories turn resource ids into strings using the
 * application resources, then pass them to the string factory. An id with no matching string
 * becomes empty text. onCreateDialog reads the bundle back and adds only the parts whose text is
 * non-empty. Each button click goes to the optional listener set through setListener, and then the
 * dialog is dismissed. The listener is a plain field and is not part of the argument bundle.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ixlevia.valrivex.core.App;

public class MessageDialogFragment extends DialogFragment {
    /**
     * Optional callback. When it is null, a button click only dismisses the dialog.
     */
    private DialogActionListener listener;

    /**
     * Returns "" instead of throwing when the id has no string, for example id 0 passed for an
     * unused button. The empty text later makes onCreateDialog leave that part out.
     */
    private static String getStringOrEmpty(Resources resources, int resId) {
        String result;
        try {
            result = resources.getString(resId);
        } catch (Resources.NotFoundException e) {
            result = "";
        }
        return result;
    }

    /**
     * The listener runs before dismiss, so the callback sees the dialog still showing. The
     * negative and neutral handlers follow the same order.
     */
    private void onPositiveClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onPositive();
        }
        dialog.dismiss();
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNegative();
        }
        dialog.dismiss();
    }

    private void onNeutralClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNeutral();
        }
        dialog.dismiss();
    }

    public static MessageDialogFragment newInstance(int titleResId, int messageResId, int positiveResId,
                                                    int negativeResId) {
        // Passes 0 as the neutral id. getStringOrEmpty turns that into empty text, so the dialog
        // gets no neutral button.
        return newInstance(titleResId, messageResId, positiveResId, negativeResId, 0);
    }

    public static MessageDialogFragment newInstance(int titleResId, int messageResId, int positiveResId,
                                                    int negativeResId, int neutralResId) {
        // Uses the application's resources, so strings can be resolved before this fragment is
        // attached to an activity.
        final Resources resources = App.getInstance().getResources();
        String title = getStringOrEmpty(resources, titleResId);
        String message = getStringOrEmpty(resources, messageResId);
        String positiveButtonText = getStringOrEmpty(resources, positiveResId);
        String negativeButtonText = getStringOrEmpty(resources, negativeResId);
        String neutralButtonText = getStringOrEmpty(resources, neutralResId);
        return newInstance(title, message, positiveButtonText, negativeButtonText, neutralButtonText);
    }

    public static MessageDialogFragment newInstance(String title, String message, String positiveButtonText,
                                                    String negativeButtonText, String neutralButtonText) {
        // Arguments are kept when the system recreates the fragment, unlike fields. onCreateDialog
        // reads these exact keys, so a key renamed here must be renamed there too.
        final Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_TITLE", title);
        arguments.putString("ARGUMENT_MESSAGE", message);
        arguments.putString("ARGUMENT_POSITIVE_TEXT", positiveButtonText);
        arguments.putString("ARGUMENT_NEGATIVE_TEXT", negativeButtonText);
        arguments.putString("ARGUMENT_NEUTRAL_TEXT", neutralButtonText);
        final MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public MessageDialogFragment setListener(DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Adds the fragment with a commit that is allowed after the activity's state is saved. The
     * cast requires an AppCompatActivity. Any exception here, including a failed cast, is caught
     * and ignored, and then no dialog appears.
     */
    public void show(Activity activity) {
        try {
            final String tag = MessageDialogFragment.class.getSimpleName();
            ((AppCompatActivity) activity).getSupportFragmentManager().
                    beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getArguments().getString("ARGUMENT_TITLE");
        final String message = getArguments().getString("ARGUMENT_MESSAGE");
        final String positiveButtonText = getArguments().getString("ARGUMENT_POSITIVE_TEXT");
        final String negativeButtonText = getArguments().getString("ARGUMENT_NEGATIVE_TEXT");
        final String neutralButtonText = getArguments().getString("ARGUMENT_NEUTRAL_TEXT");

        // Each part below is added only when its text is non-null and non-empty. For example,
        // newInstance with neutral id 0 produces a dialog with just positive and negative buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(null);
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> onPositiveClicked(dialog, which));
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> onNegativeClicked(dialog, which));
        }
        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, (dialog, which) -> onNeutralClicked(dialog, which));
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        return builder.create();
    }

    /**
     * Listener base class meant to be subclassed, overriding only the callbacks needed. onNegative
     * and onNeutral do nothing unless overridden.
     */
    public static class DialogActionListener {
        public void onPositive() {
            throw null;
        }

        public void onNegative() {
        }

        public void onNeutral() {
        }
    }
}
