/*
 * Builder gathers the title, message, button labels and cancelability into a Bundle, and build()
 * gives a copy of it to a new DialogFragment as its arguments, so they outlive a recreation.
 * show() adds the fragment to a FragmentActivity and raises a static flag shared by every
 * instance, which onDismiss lowers again. onCreateDialog reads the arguments back into an
 * AlertDialog and wires each button to the optional listener. The listener lives only in the
 * instance, so setOnClickListener records in the arguments that one was set, and onCreate uses
 * that record.
 */
package addons;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message dialog with a title, a message and up to two buttons, built through builder() and
 * shown in an activity under the tag "SimpleDialog". Only one is meant to show at a time, which
 * callers check with isShowing().
 */
public class DialogFactory extends DialogFragment {
    private static final String TAG = "SimpleDialog";
    /**
     * A title is given either as a string resource or as plain text; when both are set,
     * onCreateDialog uses the resource.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_TEXT = "title_text";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_TEXT = "message_text";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_LISTENED = "listened";

    /**
     * Static, so one flag covers every instance in the process: the dismissal of any dialog clears
     * it.
     */
    private static boolean showing;

    /**
     * Kept neither in the arguments nor in saved state, so an instance the system recreates starts
     * with null here.
     */
    private DialogClickListener clickListener;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * True from show until the shown dialog is dismissed.
     */
    public static boolean isShowing() {
        return showing;
    }

    public DialogFactory setOnClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
        // Recording the flag lets onCreate tell a recreated instance that had a listener (flag
        // true, field null) from one that never had any.
        requireArguments().putBoolean(ARG_LISTENED, clickListener != null);
        return this;
    }

    /**
     * Recreated with its activity, a dialog has lost the listener, which belonged to the caller
     * before it: it closes, and the new caller asks again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both tests are needed: a dialog built without a listener also has a null field, but its
        // flag is false and it stays open.
        if (clickListener == null && requireArguments().getBoolean(ARG_LISTENED)) {
            showing = false;
            // Stops the fragment from creating and showing a dialog during the short life it has
            // before the dismissal takes effect.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Only a FragmentActivity can hold the dialog; for any other activity nothing is shown.
     */
    public void show(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // Set before the commit, which runs later, so isShowing() is already true when show
        // returns; commitAllowingStateLoss also lets this run after the activity's state is saved.
        showing = true;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(this, TAG)
                .commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // getInt returns 0 for a missing key, so 0 means unset; for example setTitle(0) plus
        // setTitleText("Hi") shows "Hi".
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        } else if (args.getString(ARG_TITLE_TEXT) != null) {
            builder.setTitle(args.getString(ARG_TITLE_TEXT));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        } else if (args.getString(ARG_MESSAGE_TEXT) != null) {
            builder.setMessage(args.getString(ARG_MESSAGE_TEXT));
        }
        // A button appears only when its label resource was set; with neither set the dialog has
        // no buttons and closes only by cancelling, if allowed.
        if (args.getInt(ARG_POSITIVE) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), (dialog, which) -> {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            });
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), (dialog, which) -> {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            });
        }
        // A builder that never called setCancelable leaves no key, so the dialog is cancelable by
        // default.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on every kind of dismissal, including a button press or a cancel, so the flag
        // never stays up after the dialog closes.
        showing = false;
    }

    /**
     * Both clicks do nothing unless overridden; the dialog closes either way.
     */
    public interface DialogClickListener {
        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(@StringRes int title) {
            args.putInt(ARG_TITLE, title);
            return this;
        }

        public Builder setTitleText(String title) {
            args.putString(ARG_TITLE_TEXT, title);
            return this;
        }

        public Builder setMessage(@StringRes int message) {
            args.putInt(ARG_MESSAGE, message);
            return this;
        }

        public Builder setMessageText(String message) {
            args.putString(ARG_MESSAGE_TEXT, message);
            return this;
        }

        public Builder setPositiveButton(@StringRes int text) {
            args.putInt(ARG_POSITIVE, text);
            return this;
        }

        public Builder setNegativeButton(@StringRes int text) {
            args.putInt(ARG_NEGATIVE, text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public DialogFactory build() {
            DialogFactory dialog = new DialogFactory();
            // A copy, so the builder can go on changing or build further dialogs without touching
            // this one's arguments.
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
