// Stand-in for the ads SDK (outside code, served by no registry): the base of the fragments an ad activity shows: an
// error is logged and closes the activity.
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

public class AdFragment extends Fragment {
    protected void handleError(String tag, Throwable throwable) {
        Log.e(tag, "Ad fragment error", throwable);
        finish();
    }

    protected void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public boolean onBackPressed() {
        return false;
    }
}
