package com.ixlevia.photostudio.visual.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import app.editor.PackRepository;
import app.render.StickerView;
import app.talletor.SvgRenderTask;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.PSPackage;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.StickersView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.junit.Test;
import touch.Finger;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import titles.PackParser;

/**
 * The sticker job: a picture sent with EDIT_STICKER opens the sticker editor, which opens the
 * sticker tabs; left without a choice once, then a sticker pack installed as a download leaves it
 * gives three stickers, the third deleted from its panel, one moved, scaled and given a glow in its
 * options, and the save returns their cookies, which draw them onto the picture. The returned
 * cookies open again with EDIT_DECOR, where the panel's opacity slider makes the last translucent;
 * Back asks to save, and after the screen turns, asked again, Yes saves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerEditorTest {
    private static final int PACK_ID = 4001;

    @Test
    public void stickersAreChosenEditedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "poster.png");
        writePng(picture, 200, 100, Color.BLUE);

        Intent edit = new Intent("com.ixlevia.photostudio.action.EDIT_STICKER").setPackage(app.getPackageName())
                .putExtra("PS_EXTRA_FILE_PATH", picture.getPath()).putExtra("PS_EXTRA_IS_NEW", true);
        ResolveInfo target = app.getPackageManager().resolveActivity(edit, 0);
        assertEquals(EditorStickersActivity.class.getName(), target.activityInfo.name);
        EditorStickersActivity editor = Robolectric.buildActivity(EditorStickersActivity.class, edit).setup().get();

        // A new design opens the sticker tabs at once; with no pack installed they show the
        // store's tabs and no sticker list. Left without a choice, the editor stays empty.
        Intent tabs = awaitStartedForResult(editor);
        assertEquals(StickersSwipeyTabsActivity.class.getName(), tabs.getComponent().getClassName());
        StickersSwipeyTabsActivity chooser = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, tabs).setup().get();
        assertNull(chooser.getSupportFragmentManager().findFragmentByTag("StickersFragment"));
        chooser.finish();
        shadowOf(editor).receiveResult(tabs, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        StickersView stickers = editor.findViewById(R.id.mainImage);
        assertEquals(0, stickers.getElementCount());

        installStickerPack(app, "stickers_test", Color.RED, Color.GREEN, Color.YELLOW);

        // Add: the tabs list the installed pack; its first sticker, then (the tabs now open on
        // the pack of the last one) its second and third; the third is deleted from its panel.
        for (int n = 0; n < 3; n++) {
            int stickerId = PACK_ID * 100 + n;
            editor.findViewById(R.id.bottom_bar_add_button).performClick();
            tabs = awaitStartedForResult(editor);
            chooser = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, tabs).setup().get();
            idle();
            if (n == 0) {
                // Swiped to the installed packs' tab.
                int installed = 0;
                for (int i = 0; i < chooser.tabIds.length; i++) {
                    if (chooser.tabIds[i] == Integer.MIN_VALUE) installed = i;
                }
                chooser.viewPager.setCurrentItem(installed, false);
                idle();
                View pack = awaitView(chooser.getWindow().getDecorView(),
                        v -> v instanceof AddOnsListElement && ((AddOnsListElement) v).getPack().getPackId() == PACK_ID);
                pack.performClick();
                idle();
            }
            View list = chooser.getSupportFragmentManager().findFragmentByTag("StickersFragment").getView();
            View sticker = awaitView(list, v -> v.getId() == stickerId);
            sticker.performClick();
            assertTrue(chooser.isFinishing());
            shadowOf(editor).receiveResult(tabs, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            idle();
        }
        Finger.tap(editor, editor.findViewById(R.id.bottom_bar_delete_button));
        assertEquals(2, stickers.getElementCount());

        // Move the second sticker 40 px right, then pull its bottom-right corner out to scale it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StickerView second = stickers.getActiveElement();
        assertEquals(PACK_ID * 100 + 1, second.getType());
        SvgCookies before = second.copyCookies();
        RectF box = onScreen(second);
        drag(stickers, box.centerX(), box.centerY(), box.centerX() + 40, box.centerY());
        float left = second.copyCookies().getLeftOffset();
        assertTrue("moved right: " + before.getLeftOffset() + " -> " + left + " by a drag from " + box,
                left > before.getLeftOffset());
        // Read again: a layout pass after the move may have resized the photo under it.
        box = onScreen(second);
        drag(stickers, box.right, box.bottom, box.right + 40, box.bottom + 40);
        SvgCookies moved = second.copyCookies();
        assertTrue("scaled up", moved.getScaleX() > before.getScaleX());

        // Its options: the menu scrolled to its end, the glow panel gives it a glow, apply keeps it.
        View options = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getView();
        RecyclerView menu = options.findViewById(R.id.recycler_view);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
        menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom());
        Finger.tap(editor, awaitView(menu, v -> v.getId() == R.id.menu_stickers_glow));
        clickInPanel(editor, R.id.bottom_bar_apply_button);
        assertTrue("glow", second.copyCookies().getGlowSize() > 0);

        // Save: the reply carries both stickers' cookies, with a readable file for each.
        editor.findViewById(R.id.bottom_bar_apply_button).performClick();
        idle();
        assertTrue(editor.isFinishing());
        Intent reply = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("com.ixlevia.photostudio.action.EDIT_STICKER", reply.getAction());
        JSONArray cookies = new JSONArray(reply.getStringExtra("PS_EXTRA_COOKIE"));
        assertEquals(2, cookies.length());
        assertEquals(2, reply.getClipData().getItemCount());

        // Drawn with the app's renderer onto the picture, they leave its corner blue and show the
        // moved (green) sticker where it was moved to.
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < cookies.length(); i++) {
            assertTrue(SvgRenderTask.drawStickers(saved, new SvgCookies(cookies.getJSONObject(i))));
        }
        assertEquals(Color.BLUE, saved.getPixel(2, 2));
        int shown = saved.getPixel((int) (200 * (moved.getLeftOffset() + moved.getX() / 2)), 50);
        assertEquals(Color.GREEN, shown);

        // EDIT_DECOR with those cookies: the last one is edited again, and comes back under that
        // action (its sticker is a known picture sticker) after the caller's first one.
        Intent decor = new Intent("com.ixlevia.photostudio.action.EDIT_DECOR").setPackage(app.getPackageName())
                .putExtra("PS_EXTRA_FILE_PATH", picture.getPath()).putExtra("PS_EXTRA_COOKIE", cookies.toString());
        ActivityController<EditorStickersActivity> decorEditor = Robolectric.buildActivity(EditorStickersActivity.class, decor).setup();
        EditorStickersActivity first = decorEditor.get();
        await(() -> ((StickersView) first.findViewById(R.id.mainImage)).getElementCount() == 1);
        // Its panel's opacity slider, tapped at its middle, makes it half transparent.
        Finger.tap(first, awaitView(first.getWindow().getDecorView(), v -> v.getId() == R.id.sticker_alpha));
        // Back with the change unsaved asks whether to save it. The screen turned (recreated) keeps
        // the sticker and the caller's cookies for the reply, and closes the question, whose
        // answer would reach the screen before it; Back asks again, and Yes saves.
        first.onBackPressed();
        idle();
        decorEditor.recreate();
        EditorStickersActivity again = decorEditor.get();
        await(() -> ((StickersView) again.findViewById(R.id.mainImage)).getElementCount() == 1);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("SimpleDialog"));
        again.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent decorReply = shadowOf(again).getResultIntent();
        assertEquals("com.ixlevia.photostudio.action.EDIT_DECOR", decorReply.getAction());
        JSONArray decorCookies = new JSONArray(decorReply.getStringExtra("PS_EXTRA_COOKIE"));
        assertEquals(2, decorCookies.length());
        assertTrue("alpha", new SvgCookies(decorCookies.getJSONObject(1)).getAlpha() < 255);
    }

    /**
     * What a finished download leaves: the pack's zip unpacked by PackParser into its folder,
     * the pack read again and saved as installed.
     */
    private static void installStickerPack(Application app, String sku, int... colors) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < colors.length; i++) {
                out.putNextEntry(new ZipEntry("sticker" + i + ".png"));
                Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
                image.eraseColor(colors[i]);
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.closeEntry();
            }
        }
        PackRepository repository = (PackRepository) Lib.<PSPackage, Object>getDataCache();
        PSPackage pack = repository.createPackWithType(PACK_ID, sku, sku, 4);
        pack.setStartId(PACK_ID * 100);
        pack.setEndId(PACK_ID * 100 + colors.length - 1);
        String dir = FileIOTools.createDirectoryForPack(FileIOTools.getDataDir(app), sku);
        assertNotNull(new PackParser(dir, new ByteArrayInputStream(zip.toByteArray()), PACK_ID).parse());
        pack.setDisplayName(dir);
        pack.init();
        pack.setInstalled(true);
        repository.updatePack(pack);
        idle();
    }

    /** Clicks the view of the given id in the options panel's open sub-panel. */
    private static void clickInPanel(EditorStickersActivity editor, int id) throws InterruptedException {
        Fragment options = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        Fragment panel = options.getChildFragmentManager().findFragmentById(R.id.fragment_layout);
        assertNotNull("sub-panel open", panel);
        awaitView(panel.getView(), v -> v.getId() == id).performClick();
        idle();
    }

    private static RectF onScreen(StickerView sticker) {
        RectF box = new RectF(sticker.getSelectionRect());
        box.offset(sticker.getViewLeft(), sticker.getViewTop());
        return box;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static Intent awaitStartedForResult(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            var next = shadowOf(activity).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return next != null;
        });
        return started[0];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static View awaitView(View root, Predicate<View> match) throws InterruptedException {
        View[] found = new View[1];
        await(() -> (found[0] = find(root, match)) != null);
        return found[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    private static void writePng(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
