/*
 * Asks the user to rate the app, showing a message, a "don't show again" checkbox and two buttons.
 * Rating opens the market page for the app's own package and writes "0" under
 * SHOW_MAKE_REVIEW_ALERT. The later button writes the same value only when the checkbox is ticked,
 * and then cancels the dialog. ReviewPromptDialogFragment reads that key when deciding whether to
 * prompt.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

import app.editor.MarketUtils;

public class ReviewDialogFragment extends DialogFragment {
    /**
     * Uses the activity's package name, so the market page opened is this app's own listing.
     */
    private void onRateClicked(final DialogInterface dialog, int which) {
        MarketUtils.openMarketPage(getActivity(), getActivity().getPackageName());
        App.getPreferences().putString("SHOW_MAKE_REVIEW_ALERT", "0");
    }

    /**
     * Static, with the checkbox passed in from onCreateDialog, since the fragment keeps no view
     * fields.
     */
    private static void onRemindLaterClicked(CheckBox checkBox, DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            App.getPreferences().putString("SHOW_MAKE_REVIEW_ALERT", "0");
        }
        dialog.cancel();
    }

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because setView below attaches it to the dialog.
        final FrameLayout layout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.checkbox, null);
        final CheckBox checkBox = layout.findViewById(R.id.remember_my_choice);
        checkBox.setText(R.string.dialog_dont_show_again);

        // The positive button reuses the review_title string as its label.
        builder.setTitle(R.string.review_title).
                setIcon(null).
                setMessage(getString(R.string.review_message, "PIP Camera")).
                setView(layout).
                setPositiveButton(R.string.review_title, (dialog, which) -> onRateClicked(dialog, which)).
                setNegativeButton(R.string.common_later, (dialog, which) -> onRemindLaterClicked(checkBox, dialog, which));
        return builder.create();
    }

    /**
     * Adds the fragment under a fixed tag with a commit that is allowed after state is saved. Any
     * exception, such as the host not being an AppCompatActivity, is caught, and nothing is shown.
     */
    public void show(Activity activity) {
        try {
            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.add(this, "ReviewDialogFragment");
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }
}
