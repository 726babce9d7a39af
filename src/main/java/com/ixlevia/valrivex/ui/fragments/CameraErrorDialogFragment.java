/*
 * Builds a non-cancelable camera error dialog whose message depends on whether the device reports
 * any cameras, and forwards its buttons to the hosting activity when that activity implements
 * CameraErrorListener. The exit button calls onExitRequested; the dismiss button and the back key
 * both call onCancelled, each after dismissing the dialog. show is overridden to commit with state
 * loss allowed and to swallow any exception, so calling it never throws.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlevia.valrivex.R;

public class CameraErrorDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity to receive the button callbacks.
     */
    public interface CameraErrorListener {
        void onExitRequested();

        void onCancelled();
    }

    public static final String TAG = CameraErrorDialogFragment.class.getSimpleName();
    private CameraErrorListener listener;

    private void onExitClicked(DialogInterface dialog, int position) {
        dialog.dismiss();
        if (listener != null) {
            listener.onExitRequested();
        }
    }

    private void onCancelClicked(DialogInterface dialog, int position) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Consumes only the back key, returning true so the dialog does no further handling; any other
     * key returns false and goes through normal handling.
     */
    private boolean onKeyDismiss(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (listener != null) {
                listener.onCancelled();
            }
            return true;
        }
        return false;
    }

    public static CameraErrorDialogFragment newInstance() {
        return new CameraErrorDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is read from the activity each time the dialog is built; when the activity
        // does not implement the interface it stays null and the buttons only dismiss.
        if (getActivity() instanceof CameraErrorListener) {
            listener = (CameraErrorListener) getActivity();
        }

        // A camera count of 0 gives the no-cameras message; any other count gives the
        // cannot-connect message.
        int messageId = (Camera.getNumberOfCameras() == 0)
                ? R.string.error_no_cameras
                : R.string.error_cannot_connect_to_camera;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        builder.setTitle(R.string.error_camera)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.common_exit, this::onExitClicked)
                .setNegativeButton(R.string.common_dismiss, this::onCancelClicked);

        // Because the dialog is built not cancelable, back is handled here so it still closes the
        // dialog and reports a cancel.
        builder.setOnKeyListener(this::onKeyDismiss);

        return builder.create();
    }


    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the transaction commit even after the host's state has been
        // saved, where a plain commit would throw; addToBackStack(null) puts it on the back stack
        // without a name.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }
}
