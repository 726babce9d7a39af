/*
 * Gathers the views that window transitions treat as system-bar insets, each paired with its
 * transition name. On Lollipop and above this means the decor view's status bar background (only
 * when hasStatusBar) and its navigation bar background. Any extra views from the caller follow
 * them.
 */
package app.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.ixlevia.photostudio.utils.AndroidVersionChecks;

import transition.InsetView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WindowInsetsHelper {

    private static void addInsetView(View insetView, List<InsetView> list) {
        // Views that were not found are skipped, so the array holds only the bars that are
        // present.
        if (insetView == null) return;
        list.add(new InsetView(insetView, ViewCompat.getTransitionName(insetView)));
    }

    /*
     * Collects the system bar background views together with the given extra views
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static InsetView[] getInsetViews(Activity activity, boolean hasStatusBar, InsetView... extraViews) {
        final List<InsetView> views = new ArrayList<>(3);
        if (AndroidVersionChecks.isLollipopOrHigher()) {
            View rootView = activity.getWindow().getDecorView();
            //noinspection InlinedApi
            View statusBarBackground = hasStatusBar ? rootView.findViewById(android.R.id.statusBarBackground) : null;
            //noinspection InlinedApi
            View navigationBarBackground = rootView.findViewById(android.R.id.navigationBarBackground);
            addInsetView(statusBarBackground, views);
            addInsetView(navigationBarBackground, views);
        }
        // Extras are skipped for a null array or a single null argument. Any other array is
        // appended as given.
        if (extraViews != null && (extraViews.length != 1 || extraViews[0] != null)) {
            views.addAll(Arrays.asList(extraViews));
        }
        return views.toArray(new InsetView[views.size()]);
    }

}
