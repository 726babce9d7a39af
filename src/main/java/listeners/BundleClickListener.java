package listeners;

import android.view.View;

/**
 * Click on a bundle card or its cart button; name is the bundle's name.
 */
public interface BundleClickListener {
    void onBundleClick(View view, String name);
}
