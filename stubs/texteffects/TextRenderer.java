package texteffects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;
import com.ixlevia.photostudio.data.MultiTextCookie;

/**
 * Stand-in for the text transitions engine, which the tree does not hold: it draws the rendered
 * text into its rect at every moment of a transition, without animating it.
 */
public class TextRenderer {
    public void render(TransitionAlgorithm algorithm, Bitmap text, Canvas canvas, Rect rect,
                       long currentTime, long duration, MultiTextCookie cookie) {
        canvas.drawBitmap(text, null, rect, null);
    }
}
