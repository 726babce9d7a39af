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
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import app.pack.PackDownloads;
import app.talletor.MultiTextRenderTask;
import app.talletor.TaskListener;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.photostudio.utils.TextureManager;
import com.ixlevia.photostudio.visual.adapters.MainMenuAdapter;
import com.ixlevia.photostudio.visual.adapters.TextFontsListAdapter;
import com.ixlevia.photostudio.visual.adapters.TextTemplateAdapter;
import com.ixlevia.photostudio.visual.components.ColorPaletteView3;
import com.ixlevia.photostudio.visual.components.MultiTextEditorLayout;
import com.ixlevia.photostudio.visual.components.TextEditorComponent;
import contentserver.ContentFiles;
import contentserver.ContentServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.Test;
import touch.Finger;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The text job: a picture sent with EDIT_TEXT opens the text editor over it; two texts are typed
 * in its panel, the first takes a template, the second a font, a colour, a border and a shadow
 * from the option panels and is moved; a third left empty is removed. Apply returns both texts'
 * cookies, which the app's renderer draws onto the picture; sent back for editing, they reopen
 * and are applied again. A font of an installed font pack is chosen from the font list; the
 * border's Texture category lists the textures and its "get more" opens the add-on store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextEditorTest {

    @Test
    public void textsAreStyledMovedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = picture("photo.png", 600, 300);

        Intent edit = new Intent("com.ixlevia.photostudio.action.EDIT_TEXT").setPackage(app.getPackageName())
                .putExtra("PS_EXTRA_FILE_PATH", picture.getPath());
        assertEquals(TextEditorActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit).setup().get();
        MultiTextEditorLayout layout = editor.findViewById(R.id.mainImage);
        await(() -> layout.getChildCount() == 1);
        await(() -> options(editor) != null && options(editor).getView() != null);

        // Typed in the panel's edit bar, the first text takes a template from the styles list.
        type(editor, "AB");
        TextEditorComponent first = layout.getSelectedTextComponent();
        menu(editor, R.id.text_editor_styles);
        RecyclerView[] templates = new RecyclerView[1];
        await(() -> (templates[0] = (RecyclerView) find(panel(editor).getView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof TextTemplateAdapter
                        && ((RecyclerView) v).getChildCount() > 1)) != null);
        // The first template shown that is not white (the picture is).
        List<TextCookie> shipped = TextMagicTemplateManager.getInstance().getTextCookies(0, false);
        int item = 0;
        TextCookie template;
        do {
            long id = templates[0].getAdapter().getItemId(item++);
            template = shipped.stream().filter(c -> c.getId() == id).findFirst().get();
        } while (template.getColor() == Color.WHITE);
        templates[0].getChildAt(item - 1).performClick();
        idle();
        assertEquals("the template's colour", template.getColor(), first.getCookie().getColor());
        assertEquals("the typed text stays", "AB", first.getText());

        // A second text, added from the text menu, gets a font, a colour, a border and a shadow.
        click(options(editor).getView(), R.id.bottom_bar_add_button);
        await(() -> layout.getChildCount() == 2);
        TextEditorComponent second = layout.getSelectedTextComponent();
        type(editor, "CD");
        assertEquals("CD", second.getText());

        menu(editor, R.id.font);
        RecyclerView fonts = (RecyclerView) awaitView(panel(editor).getView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof TextFontsListAdapter);
        fonts.scrollToPosition(3);
        View font = awaitView(fonts, v -> v.getParent() == fonts && Lib.getFontManager().getPhoto(v.getId()) != null
                && v.getId() != second.getFontId());
        font.performClick();
        idle();
        assertEquals(font.getId(), second.getFontId());
        // The font list has no bar of its own: the options panel's apply closes it.
        closePanel(editor);

        menu(editor, R.id.text_editor_color);
        ColorPaletteView3 palette = (ColorPaletteView3) awaitView(panel(editor).getView(), v -> v instanceof ColorPaletteView3 && v.isShown());
        int cell = palette.getCellWidth() + palette.getPadding(), index = 3;
        float x = palette.getCenteringOffset() + index * cell + palette.getCellWidth() / 2f;
        float y = palette.getTopOffset() + palette.getCellWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        int fill = second.getCookie().getColor();
        assertNotEquals(Color.WHITE, fill);
        applyPanel(editor);

        // The border and shadow panels give the text a border and a shadow as they open (their
        // bars hold the size scroll bars); the options panel's apply keeps them.
        menu(editor, R.id.text_editor_border);
        closePanel(editor);
        assertTrue("border", second.getCookie().getBorderSize() > 0);
        menu(editor, R.id.text_editor_shadow);
        closePanel(editor);
        assertTrue("shadow", second.getCookie().getShadowRadius() > 0);

        // The colour panel moved the text above itself; the user drags it back onto the photo,
        // to the left part of it (as shown on screen: the layout's transform maps both points).
        RectF photo = layout.getDisplayRect();
        RectF before = second.getBounds();
        float[] points = {before.centerX(), before.centerY(), photo.left + photo.width() / 4, photo.centerY()};
        layout.getTransformMatrix().mapPoints(points);
        drag(layout, points[0], points[1], points[2], points[3]);
        RectF after = second.getBounds();
        assertEquals(photo.left + photo.width() / 4, after.centerX(), 1f);
        assertEquals(photo.centerY(), after.centerY(), 1f);
        assertEquals(before.width(), after.width(), 1f);

        // A third text left empty is removed when its keyboard closes.
        click(options(editor).getView(), R.id.bottom_bar_add_button);
        await(() -> layout.getChildCount() == 3);
        type(editor, "");
        await(() -> layout.getChildCount() == 2);

        // Apply: the caller gets both texts' cookies back, read as the editor reads them.
        click(options(editor).getView(), R.id.bottom_bar_apply_button);
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent reply = shadowOf(editor).getResultIntent();
        assertEquals("com.ixlevia.photostudio.action.EDIT_TEXT", reply.getAction());
        assertTrue(reply.getBooleanExtra("PS_EXTRA_IS_NEW", false));
        TextCookie[] cookies = TextCookieManager.getInstance().getGson()
                .fromJson(reply.getStringExtra("PS_EXTRA_COOKIE"), TextCookie[].class);
        assertEquals(2, cookies.length);
        TextCookie moved = cookies[1];
        assertEquals("CD", moved.getText());
        assertEquals(font.getId(), moved.getFontId());
        assertEquals(fill, moved.getColor());
        assertTrue(moved.getBorderSize() > 0 && moved.getShadowRadius() > 0);
        assertEquals("AB", cookies[0].getText());
        assertEquals(template.getColor(), cookies[0].getColor());

        // As a type-18 operation's cookie (a MultiTextCookie, kept as a Parcel) they are drawn by
        // its renderer onto the saved picture: the corner stays white, each text shows in its
        // colour where it stands.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new MultiTextCookie(Arrays.asList(cookies), 0), 0);
        parcel.setDataPosition(0);
        MultiTextCookie operation = parcel.readParcelable(MultiTextCookie.class.getClassLoader());
        parcel.recycle();
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        int[] pixels = new int[w * h];
        saved.getPixels(pixels, 0, w, 0, 0, w, h);
        int[][] drawn = new int[1][];
        new MultiTextRenderTask(pixels, new TaskListener() {
            @Override
            public void onDone(int[] result, int width, int height) {
                drawn[0] = result;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        }, w, h, operation).run();
        assertEquals(Color.WHITE, drawn[0][0]);
        assertTrue("the moved text in its colour", shows(drawn[0], w, h, moved, fill));
        assertTrue("the first text in the template's colour", shows(drawn[0], w, h, cookies[0], template.getColor()));

        // Sent back for editing over another picture, the texts reopen with their words, places
        // and styles; the first, tapped, takes a new word and Apply returns both where they stood.
        File other = picture("photo2.png", 480, 640);
        TextEditorActivity again = Robolectric.buildActivity(TextEditorActivity.class, new Intent(edit)
                .putExtra("PS_EXTRA_FILE_PATH", other.getPath()).putExtra("PS_EXTRA_COOKIE", reply.getStringExtra("PS_EXTRA_COOKIE"))).setup().get();
        MultiTextEditorLayout reopened = again.findViewById(R.id.mainImage);
        await(() -> reopened.getChildCount() == 2 && "CD".equals(reopened.getCookie().getTextCookies().get(1).getText()));
        await(() -> options(again) != null && options(again).getView() != null);
        for (int i = 0; i < 2; i++) {
            TextCookie shown = reopened.getCookie().getTextCookies().get(i);
            assertEquals(cookies[i].getText(), shown.getText());
            assertEquals(cookies[i].getFontSize(), shown.getFontSize(), 0.001f);
            assertEquals(cookies[i].getCx(), shown.getCx(), 0.001f);
            assertEquals(cookies[i].getCy(), shown.getCy(), 0.001f);
            assertEquals(cookies[i].getFontId(), shown.getFontId());
            assertEquals(cookies[i].getColor(), shown.getColor());
        }
        // The first text's centre on screen, from its cookie's place on the photo.
        RectF shownPhoto = reopened.getDisplayRect();
        float[] centre = {shownPhoto.left + (cookies[0].getCx() + cookies[0].getWidth() / 2) * shownPhoto.width(),
                shownPhoto.top + (cookies[0].getCy() + cookies[0].getHeight() / 2) * shownPhoto.height()};
        reopened.getTransformMatrix().mapPoints(centre);
        int[] at = new int[2];
        reopened.getLocationInWindow(at);
        Finger.tap(again, at[0] + centre[0], at[1] + centre[1]);
        assertEquals("AB", reopened.getSelectedTextComponent().getText());
        click(options(again).getView(), R.id.edit_text);
        type(again, "GH");
        click(options(again).getView(), R.id.bottom_bar_apply_button);
        await(again::isFinishing);
        TextCookie[] edited = TextCookieManager.getInstance().getGson()
                .fromJson(shadowOf(again).getResultIntent().getStringExtra("PS_EXTRA_COOKIE"), TextCookie[].class);
        assertEquals("GH", edited[0].getText());
        assertEquals(cookies[0].getCy(), edited[0].getCy(), 0.001f);
        assertEquals(template.getColor(), edited[0].getColor());
        assertEquals("CD", edited[1].getText());
        assertEquals(cookies[1].getCx(), edited[1].getCx(), 0.001f);
        assertTrue(edited[1].getBorderSize() > 0 && edited[1].getShadowRadius() > 0);
    }

    @Test
    public void fontOfAnInstalledPackIsChosen() throws Exception {
        ContentServer server = ContentFiles.serve();
        try {
            TextEditorActivity editor = openEditor();
            PackDownloads.getInstance().download(Lib.getDataCache().getPack(402));
            await(() -> Lib.getFontManager().getPhoto(40200) != null);
            type(editor, "AB");
            menu(editor, R.id.font);
            // The installed pack's row lists the pack's fonts; its font is taken.
            tapFontRow(editor, R.id.addon_installed);
            tapFontRow(editor, 40200);
            // Its back row leads back to the font list with the pack's row; the text keeps the pack's font.
            tapFontRow(editor, R.id.back_button);
            fontList(editor, adapter -> adapter.getListMode() == 0 && adapter.mapPosition(R.id.addon_installed) > 0);
            closePanel(editor);
            click(options(editor).getView(), R.id.bottom_bar_apply_button);
            await(editor::isFinishing);
            TextCookie[] cookies = TextCookieManager.getInstance().getGson()
                    .fromJson(shadowOf(editor).getResultIntent().getStringExtra("PS_EXTRA_COOKIE"), TextCookie[].class);
            assertEquals(40200, cookies[0].getFontId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void borderTexturesAreListedAndGetMoreOpensTheStore() throws Exception {
        TextEditorActivity editor = openEditor();
        type(editor, "AB");
        menu(editor, R.id.text_editor_border);
        Finger.tap(editor, awaitView(panel(editor).getView(), v -> v.getId() == R.id.menu_border_color && v.isShown()));
        Finger.tap(editor, awaitView(panel(editor).getView(), v -> v.getId() == R.id.menu_category_texture && v.isShown()));
        int texture = TextureManager.getInstance().getSortedTextures(true, false).get(0).getId();
        awaitView(panel(editor).getView(), v -> v.getId() == texture && v.isShown());
        Finger.tap(editor, awaitView(panel(editor).getView(), v -> v.getId() == R.id.add_on_get_more && v.isShown()));
        assertEquals(AddOnsSwipeyTabsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the open font list (it shows one row at a time) to the row of the id and taps it. */
    private static void tapFontRow(TextEditorActivity editor, int id) throws InterruptedException {
        RecyclerView list = fontList(editor, adapter -> adapter.mapPosition(id) > 0 || id == R.id.back_button && adapter.getListMode() != 0);
        list.scrollToPosition(((TextFontsListAdapter) list.getAdapter()).mapPosition(id));
        Finger.tap(editor, awaitView(list, v -> v.getId() == id && v.isShown()));
    }

    /** The open font list, once its adapter is as asked (a pack id's list, a row it holds). */
    private static RecyclerView fontList(TextEditorActivity editor, Predicate<TextFontsListAdapter> shows) throws InterruptedException {
        return (RecyclerView) awaitView(panel(editor).getView(), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() instanceof TextFontsListAdapter && shows.test((TextFontsListAdapter) ((RecyclerView) v).getAdapter()));
    }

    /** EDIT_TEXT over a white picture, with the options panel shown. */
    private static TextEditorActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = picture("photo.png", 600, 300);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, new Intent("com.ixlevia.photostudio.action.EDIT_TEXT")
                .setPackage(app.getPackageName()).putExtra("PS_EXTRA_FILE_PATH", picture.getPath())).setup().get();
        await(() -> options(editor) != null && options(editor).getView() != null);
        return editor;
    }

    /** A white picture of the size, written as a PNG into the app's cache. */
    private static File picture(String name, int w, int h) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap white = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Whether a pixel of the colour lies in the text's box (its cookie's place on the picture). */
    private static boolean shows(int[] pixels, int w, int h, TextCookie text, int color) {
        for (int y = (int) (text.getCy() * h); y < (text.getCy() + text.getHeight()) * h; y++) {
            for (int x = (int) (text.getCx() * w); x < (text.getCx() + text.getWidth()) * w; x++) {
                if (pixels[y * w + x] == color) return true;
            }
        }
        return false;
    }

    /** Picks an item of the panel's text menu, scrolled into view as a user would. */
    private static void menu(TextEditorActivity editor, int id) throws InterruptedException {
        row(editor, id);
        await(() -> panel(editor) != null && panel(editor).getView() != null);
    }

    /** Taps the text menu's row of the given id at its centre (on its icon), scrolled into view. */
    private static void row(TextEditorActivity editor, int id) throws InterruptedException {
        RecyclerView list = options(editor).getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(((MainMenuAdapter) list.getAdapter()).findPositionById(id));
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Finger.tap(editor, awaitView(list, v -> v.getId() == id));
    }

    /** The open sub-panel of the options panel. */
    private static Fragment panel(TextEditorActivity editor) {
        return options(editor).getChildFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Applies in the open sub-panel, then closes it with the options panel's own apply. */
    private static void applyPanel(TextEditorActivity editor) throws InterruptedException {
        Fragment open = panel(editor);
        assertNotNull("sub-panel open", open);
        awaitView(open.getView(), v -> v.getId() == R.id.bottom_bar_apply_button && v.isShown()).performClick();
        idle();
        closePanel(editor);
    }

    private static void closePanel(TextEditorActivity editor) throws InterruptedException {
        View panelView = panel(editor).getView();
        awaitView(options(editor).getView(), v -> v.getId() == R.id.bottom_bar_apply_button && v.isShown()
                && !isInside(v, panelView)).performClick();
        idle();
        await(() -> panel(editor) == null);
    }

    private static boolean isInside(View view, View parent) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }

    private static View awaitView(View root, Predicate<View> match) throws InterruptedException {
        View[] found = new View[1];
        await(() -> (found[0] = find(root, match)) != null);
        return found[0];
    }

    /** Opens the edit field from the panel's menu if it is not open, types, and presses Done. */
    private static void type(TextEditorActivity editor, String text) throws InterruptedException {
        EditText[] field = new EditText[1];
        await(() -> options(editor).getView() != null);
        field[0] = (EditText) find(options(editor).getView(), v -> v instanceof EditText);
        if (field[0] == null || !field[0].isShown()) {
            row(editor, R.id.enter_text);
        }
        await(() -> (field[0] = (EditText) find(options(editor).getView(), v -> v instanceof EditText)) != null && field[0].isShown());
        field[0].setText(text);
        field[0].onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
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
            // Frames (layout, posted rebinds) run as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
