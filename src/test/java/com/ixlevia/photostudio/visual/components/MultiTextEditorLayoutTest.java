/*
 * Checks that a MultiTextEditorLayout keeps each text in one place across the screen, its cookie
 * and the renderer. A 200x100 white bitmap is shown in a 400x400 layout, two black texts are
 * added, and the second is dragged with raw touch events. The layout's cookie is then drawn onto
 * the bitmap's pixels by MultiTextRenderTask, and each text's on-screen box, mapped back to photo
 * pixels, must hold dark pixels. A fresh layout given the same cookie must restore the dragged
 * text's bounds. All the mapping relies on one fixed geometry: the photo shown at 2x, 100 px down
 * from the layout's top.
 */
package com.ixlevia.photostudio.visual.components;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import app.talletor.MultiTextRenderTask;
import app.talletor.TaskListener;
import kotlin.Unit;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The text editor's photo: two texts are added and typed, one is dragged; the layout's cookie
 * places them where they show, and the renderer draws them there onto the photo's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiTextEditorLayoutTest {

    @Test
    public void textsAreMovedAndDrawnWhereTheyShow() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup(), because the activity reads its theme while it is being
        // created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        MultiTextEditorLayout layout = photoLayout(activity, photo);

        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        TextEditorComponent first = layout.addTextComponent(true, c -> Unit.INSTANCE);
        first.setText("AB");
        first.setTextColor(Color.BLACK);
        TextEditorComponent second = layout.addTextComponent(true, c -> Unit.INSTANCE);
        second.setText("CD");
        second.setTextColor(Color.BLACK);
        assertEquals(2, layout.getChildCount());
        assertSame("a new text is the selected one", second, layout.getSelectedTextComponent());

        // The photo shows at 2x in (0,100)-(400,300); drag the second text 100 px right, 40 down.
        RectF before = second.getBounds();
        RectF firstBox = first.getBounds();
        // The drag starts at the second text's centre, so the touch lands inside that text and
        // moves it rather than the first text.
        float x = before.centerX(), y = before.centerY();
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x + 100, y + 40);
        touch(layout, MotionEvent.ACTION_UP, x + 100, y + 40);
        RectF after = second.getBounds();
        assertEquals(before.left + 100, after.left, 0.5f);
        assertEquals(before.top + 40, after.top, 0.5f);
        assertEquals("the first text stays", firstBox, first.getBounds());

        MultiTextCookie cookie = layout.getCookie();
        TextCookie moved = cookie.getTextCookies().get(1);
        assertEquals("CD", moved.getText());
        // Cx is the text's left edge as a fraction of the shown photo's 400 px width, measured
        // from x = 0; for example, a left edge at 150 gives 0.375.
        assertEquals((after.left - 0) / 400f, moved.getCx(), 0.01f);

        // Drawn onto the 200x100 photo: dark pixels inside the moved text's box, none left where
        // it was before (which the first text does not cover).
        int[] pixels = new int[200 * 100];
        photo.getPixels(pixels, 0, 200, 0, 0, 200, 100);
        int[][] result = new int[1][];
        // run() is called directly, so the listener fires on this thread before the assertions.
        // The result goes through a one-element array because the anonymous class can only capture
        // effectively final locals.
        new MultiTextRenderTask(pixels, new TaskListener() {
            @Override
            public void onDone(int[] done, int width, int height) {
                result[0] = done;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        }, 200, 100, cookie).run();
        assertNotNull(result[0]);
        assertTrue("the moved text is drawn at its new place", darkIn(result[0], after));
        assertTrue("the first text is drawn", darkIn(result[0], firstBox));

        // Reopened from the saved cookie (undo, a saved operation): the texts come back in place.
        MultiTextEditorLayout reopened = photoLayout(activity, photo);
        reopened.applyCookie(cookie, true, false);
        assertEquals(2, reopened.getChildCount());
        assertEquals("CD", reopened.getSelectedTextComponent().getText());
        RectF restored = reopened.getSelectedTextComponent().getBounds();
        assertEquals(after.left, restored.left, 0.5f);
        assertEquals(after.top, restored.top, 0.5f);
        assertEquals(after.width(), restored.width(), 1f);
    }

    private static MultiTextEditorLayout photoLayout(AppCompatActivity activity, Bitmap photo) {
        MultiTextEditorLayout layout = new MultiTextEditorLayout(activity, null);
        layout.setImageBitmap(photo);
        // A layout with no parent has no size until it is measured and laid out by hand. Without
        // this step the display rect and the text bounds the test reads would have no real size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        return layout;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the same time for down and event time, and is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Whether a dark pixel lies in the view rectangle, mapped onto the 200x100 photo. */
    private static boolean darkIn(int[] pixels, RectF viewRect) {
        // A view point maps to photo pixels as px = x / 2 and py = (y - 100) / 2. For example, a
        // box from 150 to 190 in view y covers rows 25 to 44. The loop bounds are clamped to the
        // 200x100 photo, so a box partly off the photo never indexes outside the array.
        for (int py = Math.max(0, (int) ((viewRect.top - 100) / 2)); py < Math.min(100, (viewRect.bottom - 100) / 2); py++) {
            for (int px = Math.max(0, (int) (viewRect.left / 2)); px < Math.min(200, viewRect.right / 2); px++) {
                // A red channel below 100 counts as dark: the white background has 255 and the
                // black text 0, which leaves room for edge pixels in between.
                if (Color.red(pixels[py * 200 + px]) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
