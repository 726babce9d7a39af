/*
 * Builds an AlertDialog asking the user to confirm removing a pack, and shows it at once.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.valrivex.R;

/**
 * Confirmation dialogs.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Asks whether to remove pack packId; onConfirm runs on the positive answer.
     */
    public static AlertDialog createRemoveDialog(Context context, int packId,
                                                 DialogInterface.OnClickListener onConfirm) {
        // show() both displays the dialog and returns it; the cancel button has no listener, so it
        // only closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_remove_pack)
                .setPositiveButton(R.string.common_remove, onConfirm)
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
