/*
 * Tints a surface color with an overlay color whose strength grows with elevation. The surface
 * color, overlay color, enable flag and display density are read from the context once, at
 * construction. overlayForElevation passes the stored surface color to applyOverlay, which blends
 * only when overlays are enabled and the color's opaque form equals the surface color.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * A Utility class that computes the alpha for the overlay of a particular material color at a
 * certain elevation on top of a surface.
 */
public class ElevationOverlayProvider {
  private final int colorSurface;
  private final int elevationOverlayColor;
  private final float displayDensity;
  private final boolean elevationOverlayEnabled;

  public ElevationOverlayProvider(Context context) {
    elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    elevationOverlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);

    colorSurface = MaterialColors.getColor(context, R.attr.colorSurface, 0);

    displayDensity = context.getResources().getDisplayMetrics().density;
  }

  private boolean isSurfaceColor(int color) {
    // Forcing full alpha lets a translucent variant of the surface color still count as the
    // surface color.
    int colorAlpha = ColorUtils.setAlphaComponent(color, 255);
    return colorAlpha == colorSurface;
  }

  public float overlayAlpha(float elevation) {
    // A non-positive density or elevation yields no overlay rather than a division by zero or a
    // negative logarithm.
    if (displayDensity <= 0 || elevation <= 0) {
      return 0f;
    }
    // Elevation arrives in pixels and is converted to dp; 8 px at density 2 gives 4 dp, log1p(4) ≈
    // 1.609, so alpha ≈ (7.24 + 2) / 100 ≈ 0.092.
    float dp = elevation / displayDensity;
    float alpha = (4.5f * (float) Math.log1p(dp) + 2f) / 100f;
    return Math.min(alpha, 1f);
  }

  public int blendOverlay(int color, float elevation) {
    float alpha = overlayAlpha(elevation);
    // The input alpha is saved, the color is layered as opaque, and the saved alpha is put back,
    // so the result keeps the input's transparency.
    int alphaSurface = Color.alpha(color);
    color = ColorUtils.setAlphaComponent(color, 255);
    int compositeColor = MaterialColors.layer(color, elevationOverlayColor, alpha);
    return ColorUtils.setAlphaComponent(compositeColor, alphaSurface);
  }

  public int applyOverlay(int color, float elevation) {
    if (elevationOverlayEnabled && isSurfaceColor(color)) {
      return blendOverlay(color, elevation);
    }
    return color;
  }

  public int overlayForElevation(float elevation) {
    return applyOverlay(colorSurface, elevation);
  }

  public boolean isOverlayEnabled() {
    return elevationOverlayEnabled;
  }
}
