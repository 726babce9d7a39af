package gradient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;

/**
 * Gradient shaders and bitmaps for fills. Gradients run from the top edge to the bottom edge.
 */
public class BitmapFactoryHelper {

    public static Shader createGradientShader(int width, int height, int[] colors, float[] positions) {
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
            positions = null;
        }
        return new LinearGradient(0, 0, 0, Math.max(height, 1), colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * Draws the gradient into target when it is given, else into a new ARGB bitmap; null when
     * either side is not positive.
     */
    public static Bitmap createGradientBitmap(int width, int height, GradientSettings settings, Bitmap target) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = target != null ? target : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(createGradientShader(width, height, settings.getColors(), settings.getPositions()));
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * From start at the layout's top to end at its bottom.
     */
    public static Shader createLayoutShader(Layout layout, int start, int end) {
        return new LinearGradient(0, 0, 0, Math.max(layout.getHeight(), 1), start, end, Shader.TileMode.CLAMP);
    }
}
