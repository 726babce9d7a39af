/*
 * Wraps a view's context in the Material theme overlay that its attributes or default style name,
 * then layers the view's own theme attribute on top. The original context is returned when there
 * is nothing new to apply.
 */
package app.themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlays {

  private static final int[] themeAttrs = {
    android.R.attr.theme, com.google.android.material.R.attr.theme
  };

  private static final int[] materialOverlayAttrs = {
    com.google.android.material.R.attr.materialThemeOverlay
  };

  /**
   * android:theme wins over the app theme attribute; 0 means neither is set.
   */
  private static int resolveThemeOverlay(Context context, AttributeSet attrs) {
    TypedArray themeResources =
        context.obtainStyledAttributes(attrs, themeAttrs);
    int theme = themeResources.getResourceId(0, 0);
    int appTheme = themeResources.getResourceId(1, 0);
    themeResources.recycle();
    return theme != 0 ? theme : appTheme;
  }

  /**
   * Reads materialThemeOverlay through the given default style attribute and resource, so a style
   * can supply it; 0 if absent.
   */
  private static int resolveMaterialThemeOverlay(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray a =
        context.obtainStyledAttributes(attrs, materialOverlayAttrs, defStyleAttr, defStyleRes);
    int themeOverlay = a.getResourceId(0, 0);
    a.recycle();
    return themeOverlay;
  }

  public static Context wrapWithThemeOverlay(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    int themeOverlayId = resolveMaterialThemeOverlay(context, attrs, defStyleAttr, defStyleRes);
    // Skip wrapping when the context already carries this overlay
    boolean useDifferentThemeOverlay =
        !((context instanceof ContextThemeWrapper)
            && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId);
    // An overlay id of 0 returns the context unchanged even if the view sets its own theme.
    if (themeOverlayId != 0) {
      if (useDifferentThemeOverlay) {
        Context themedContext = new ContextThemeWrapper(context, themeOverlayId);

        // Apply the view's own theme attribute on top of the overlay
        int theme = resolveThemeOverlay(context, attrs);
        if(theme != 0)
          themedContext.getTheme().applyStyle(theme, true);
        return themedContext;
      }
    }
    return context;
  }
}
