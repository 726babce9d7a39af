/*
 * Decides when to offer a review and asks a yes/no question before the full rating dialog.
 * shouldShowReviewPrompt keeps a timestamp under FIRST_TIME_SHOW_REVIEW_ALERT. The first check
 * only records the timestamp. Later checks return true only when at least an hour has passed and
 * SHOW_MAKE_REVIEW_ALERT is set. Yes opens ReviewDialogFragment, and no writes "0" to that flag
 * and opens feedback.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

import app.config.ConfigPreferences;

import app.editor.MarketUtils;

public class ReviewPromptDialogFragment extends DialogFragment {
    public static boolean shouldShowReviewPrompt() {
        final ConfigPreferences preferences = App.getPreferences();
        long firstTimeShow = preferences.getLong("FIRST_TIME_SHOW_REVIEW_ALERT");
        // Example: a check 59 minutes after the stamp is under the 3,600,000 ms threshold and
        // returns false. A check at 60 minutes passes, if the flag is set, and restamps the time,
        // so the next prompt needs another full hour.
        boolean shouldBeEnabled = false;
        // A stored 0 counts as no timestamp yet. The current time is recorded and false is
        // returned, so the prompt is never offered on the first check.
        if (firstTimeShow == 0L) {
            preferences.putString("FIRST_TIME_SHOW_REVIEW_ALERT", String.valueOf(System.currentTimeMillis()));
        } else if (System.currentTimeMillis() - firstTimeShow >= 60 * 60 * 1000
                && preferences.getBoolean("SHOW_MAKE_REVIEW_ALERT")) {
            shouldBeEnabled = true;
            preferences.putString("FIRST_TIME_SHOW_REVIEW_ALERT", String.valueOf(System.currentTimeMillis()));
        }
        return shouldBeEnabled;
    }

    private void onYesClicked(DialogInterface dialog, int which) {
        // Opens the full review dialog rather than the market page directly. The rating choice is
        // made there.
        ReviewDialogFragment.newInstance().show(getActivity());
    }

    private void onNoClicked(DialogInterface dialog, int which) {
        // Writes the same flag value the review dialog writes, then opens feedback with no extra
        // text.
        App.getPreferences().putString("SHOW_MAKE_REVIEW_ALERT", "0");
        MarketUtils.openFeedback(getContext(), null);
    }

    public static ReviewPromptDialogFragment newInstance() {
        return new ReviewPromptDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.review_title).
                setMessage(getString(R.string.review_prompt_message, "PIP Camera")).
                setPositiveButton(R.string.common_yes, (dialog, which) -> onYesClicked(dialog, which)).
                setNegativeButton(R.string.common_no, (dialog, which) -> onNoClicked(dialog, which));
        return builder.create();
    }

    /**
     * Same pattern as the other dialogs: the add is committed even after state is saved, and any
     * exception, including a failed cast of the activity, is ignored.
     */
    public void show(Activity activity) {
        try {
            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.add(this, "ReviewPromptDialogFragment");
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }
}
