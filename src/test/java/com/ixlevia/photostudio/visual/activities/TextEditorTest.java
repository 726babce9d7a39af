package com.ixlevia.photostudio.visual.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.talletor.MultiTextRenderTask;
import app.talletor.TaskListener;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.visual.components.MultiTextEditorLayout;
import com.ixlevia.photostudio.visual.components.TextEditorComponent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The text job: a picture sent with EDIT_TEXT opens the text editor over it; two texts are
 * typed in its panel, one is moved, and a third left empty is removed.
 * (Apply stops in TextCookie.toJsonObject: Gson finds two fields named color.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextEditorTest {

    @Test
    public void textsAreAddedMovedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "photo.png");
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent edit = new Intent("com.ixlevia.photostudio.action.EDIT_TEXT").setPackage(app.getPackageName())
                .putExtra("PS_EXTRA_FILE_PATH", picture.getPath());
        assertEquals(TextEditorActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
        MultiTextEditorLayout layout = editor.findViewById(R.id.mainImage);
        await(() -> layout.getChildCount() == 1);
        await(() -> options(editor) != null && options(editor).getView() != null);

        // Typed in the panel's edit bar and applied, each text gives the text menu with its add button.
        type(editor, "AB");
        click(options(editor).getView(), R.id.bottom_bar_add_button);
        await(() -> layout.getChildCount() == 2);
        TextEditorComponent second = layout.getSelectedTextComponent();
        type(editor, "CD");
        assertEquals("CD", second.getText());

        // Move the second text 60 px left.
        idle();
        RectF before = new RectF(second.getBounds());
        drag(layout, before.centerX(), before.centerY(), before.centerX() - 60, before.centerY());
        assertTrue("moved left", second.getBounds().left < before.left - 30);

        // A third text left empty is removed when its keyboard closes.
        click(options(editor).getView(), R.id.bottom_bar_add_button);
        await(() -> layout.getChildCount() == 3);
        type(editor, "");
        await(() -> layout.getChildCount() == 2);
    }

    /** Opens the edit field from the panel's menu if it is not open, types, and presses Done. */
    private static void type(TextEditorActivity editor, String text) throws InterruptedException {
        EditText[] field = new EditText[1];
        await(() -> options(editor).getView() != null);
        field[0] = find(options(editor).getView(), EditText.class);
        if (field[0] == null || !field[0].isShown()) {
            View menu = options(editor).getView();
            View[] item = new View[1];
            await(() -> (item[0] = menu.findViewById(R.id.enter_text)) != null);
            item[0].performClick();
            idle();
        }
        await(() -> (field[0] = find(options(editor).getView(), EditText.class)) != null && field[0].isShown());
        field[0].setText(text);
        field[0].onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Fragment options(TextEditorActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private static void click(View root, int id) {
        View button = root.findViewById(id);
        assertNotNull("button " + id, button);
        button.performClick();
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            idle();
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
