/*
 * Robolectric tests of the poster library's page view and two of its helpers. Two small tests
 * parse a StyleFile name that has an earlier underscore and draw a BlindEffect onto a strip six
 * pixels high. The main test parses a one-page Style from styleJson around a PNG written by
 * photoFile and shows it in a StylePageLayout hosted by Host, whose PosterHistory records the
 * page's changes. It then drags the text, undoes the drag, saves and restores the view state into
 * a fresh page, and steps an AnimationStylePageLayout's text animation. Each stage is drawn by
 * draw to a PNG under target/ and compared with the first picture. show, layout and draw all use
 * SIZE, so touch coordinates and bitmap pixels agree.
 */
package com.ixlevia.posters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.app.Activity;
import com.ixlevia.posters.data.style.Style;
import com.ixlevia.posters.data.style.StyleFile;
import com.ixlevia.posters.history.BaseStyleHistoryItem;
import com.ixlevia.posters.history.HistoryStack;
import com.ixlevia.posters.history.PosterHistory;
import com.ixlevia.posters.ui.layer.BackgroundLayer;
import com.ixlevia.posters.ui.layer.Layer;
import com.ixlevia.posters.ui.layer.LayerText;
import com.ixlevia.posters.ui.layer.PhotoLayer;
import com.ixlevia.posters.ui.view.AnimationStylePageLayout;
import com.ixlevia.posters.ui.view.StylePageLayout;
import com.ixlevia.posters.utils.StyleGson;
import effects.BlindEffect;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The poster page as a library caller uses it (README's poster example runs it through Poster):
 * a Style with a background, a photo and a text is laid out and drawn, the text is dragged and
 * the drag undone through the page's history, the page state is saved and restored into a new
 * page, and an animated page steps its text in. Writes target/poster*.png and prints each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PosterPageTest {

    /** The host screen: it hands the page its history. */
    public static class Host extends Activity implements HistoryStack.ItemObserver<BaseStyleHistoryItem> {
        /**
         * Host forwards every observer call to this history. The test attaches it to the page and
         * later reads canUndo and undo from its stack.
         */
        final PosterHistory history = new PosterHistory();

        @Override
        public void onPairInserted(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> pair) {
            history.onPairInserted(pair);
        }

        @Override
        public void onPairUpdated(Pair<? extends BaseStyleHistoryItem, ? extends BaseStyleHistoryItem> pair) {
            history.onPairUpdated(pair);
        }

        @Override
        public void onItemChanged(BaseStyleHistoryItem item) {
            history.onItemChanged(item);
        }

        @Override
        public void onItemDeleted(BaseStyleHistoryItem item) {
            history.onItemDeleted(item);
        }
    }

    /**
     * Page width and height in pixels. The style is 1080 square, so it is shown here at half its
     * own coordinates.
     */
    static final int SIZE = 540;
    /**
     * saveHierarchyState keys each view's state by its id, and a view without an id saves nothing.
     * The saved page and the restored page therefore both get this id.
     */
    static final int PAGE_ID = 42;

    @Test
    public void aFileNamesLayerMarkIsReadAfterAnEarlierUnderscore() {
        // The name has an underscore before the "#3" mark; the layer index must still come out as
        // 3.
        StyleFile file = StyleGson.getGson().fromJson("{\"file\": \"bg_#3_a.png\"}", StyleFile.class);
        assertEquals(3, file.getLayerIndex());
    }

    @Test
    public void blindEffectDrawsAnElementUnderTenPixelsHigh() {
        Bitmap element = Bitmap.createBitmap(20, 6, Bitmap.Config.ARGB_8888);
        element.eraseColor(0xFFFF8F00);
        Bitmap out = Bitmap.createBitmap(20, 6, Bitmap.Config.ARGB_8888);
        // The element is only 6 px high and is drawn at progress 1 into a rect of the same size.
        // Its bottom row (y 5) must carry the element's colour, so the effect paints down to the
        // last row.
        BlindEffect.INSTANCE.draw(element, 1f, new Canvas(out), new RectF(0, 0, 20, 6));
        assertEquals(0xFFFF8F00, out.getPixel(10, 5));
    }

    @Test
    public void pageDrawsMovesUndoesSavesAndAnimates() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Style style = StyleGson.getGson().fromJson(styleJson(photoFile()), Style.class);

        StylePageLayout page = new StylePageLayout(host);
        // The drag is later checked through this history's canUndo, so the history is attached
        // before anything changes on the page.
        host.history.attach(page);
        show(host, page, style);
        Bitmap first = draw(page, "target/poster.png");
        say("page: " + page.getLayers().size() + " layers " + names(page) + ", drawn to target/poster.png");
        // The asserted order matches the layerIndex values in styleJson: background 0, photo 2,
        // text 3.
        assertTrue(page.getLayers().get(0) instanceof BackgroundLayer);
        assertTrue(page.getLayers().get(1) instanceof PhotoLayer);
        LayerText<?> text = (LayerText<?>) page.getLayers().get(2);
        assertEquals("the background colour shows", 0xFF2E7D32, first.getPixel(5, 5));
        // The photo box 240..840 by 60..510 halved gives 120..420 by 30..255. The point (270, 145)
        // falls inside it, and (5, 5) falls outside it on the green background.
        assertEquals("the photo shows", 0xFFFF8F00, first.getPixel(SIZE / 2, SIZE / 4 + 10));

        // Select the text, then drag it 100 px down.
        page.setSelected(text);
        // Bounds are read before the drag. The touch starts at the text's centre so that it lands
        // on the text.
        float x = text.getBounds().centerX(), y = text.getBounds().centerY(), top = text.getBounds().top;
        drag(page, x, y, x, y + 100);
        Bitmap moved = draw(page, "target/poster-moved.png");
        say("text dragged: top " + top + " -> " + text.getBounds().top + " (target/poster-moved.png)");
        // A tolerance of 2 px is allowed on the moved top.
        assertEquals(top + 100, text.getBounds().top, 2f);
        assertFalse(moved.sameAs(first));

        assertTrue("the drag is in the history", host.history.getStack().canUndo());
        host.history.getStack().undo();
        Bitmap undone = draw(page, "target/poster-undone.png");
        say("undo: text top " + text.getBounds().top + " (target/poster-undone.png)");
        assertEquals(top, text.getBounds().top, 2f);
        // Undo must restore the picture pixel for pixel, not just the top coordinate.
        assertTrue("undo gives back the first picture", undone.sameAs(first));

        // Save the page's state and restore it into a new page of the same screen.
        page.setId(PAGE_ID);
        // The id set just above is what keys the saved state in this array.
        SparseArray<Parcelable> saved = new SparseArray<>();
        page.saveHierarchyState(saved);
        StylePageLayout restored = new StylePageLayout(host);
        restored.setId(PAGE_ID);
        // As in show, the new page is attached and made the content before restoreHierarchyState,
        // which then hands it the state saved under PAGE_ID.
        FrameLayout frame = new FrameLayout(host);
        frame.addView(restored, new FrameLayout.LayoutParams(SIZE, SIZE));
        host.setContentView(frame);
        restored.restoreHierarchyState(saved);
        // The real-time wait gives work on other threads time to post its results before the
        // looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing else measures the restored page, so it is laid out at SIZE here, as show does.
        layout(restored);
        Bitmap back = draw(restored, "target/poster-restored.png");
        say("restored: " + restored.getLayers().size() + " layers " + names(restored) + " (target/poster-restored.png)");
        // The restored page must rebuild all three layers and draw identically to the first
        // picture.
        assertEquals(3, restored.getLayers().size());
        assertTrue("the restored page draws the same", back.sameAs(first));

        // The animated page: random animations, then its text steps in.
        AnimationStylePageLayout animated = new AnimationStylePageLayout(host, null, 0);
        show(host, animated, StyleGson.getGson().fromJson(styleJson(photoFile()), Style.class));
        // The text's animation type is random, so the later assertions depend only on the speed
        // values, never on the type.
        animated.setRandomAnimations();
        LayerText<?> animatedText = (LayerText<?>) animated.getLayers().get(2);
        say("animations: " + animated.getAnimationLayers().size() + " layers, the text's is " + animatedText.getAnimation().getType());
        // The other layers have played; the text steps from not shown (-1) to in place (1).
        for (Layer<?, ?> layer : animated.getAnimationLayers()) {
            // Speed 1 puts every layer at its end. The text's speed is then reset inside the loop,
            // so only the text differs from the still page.
            layer.getAnimation().setSpeed(1f);
        }
        Bitmap full = null;
        // Only the step -1 frame is asserted to differ and only the last frame to match. The start
        // and half frames are written and reported but not checked.
        for (float step : new float[]{-1f, 0f, 0.5f, 1f}) {
            animatedText.getAnimation().setSpeed(step);
            // The file name maps -1 to before, 0 to start, 1 to end and 0.5 to half.
            Bitmap animationFrame = draw(animated, "target/poster-animation-" + (step < 0 ? "before" : step == 0f ? "start" : step == 1f ? "end" : "half") + ".png");
            say("animation step " + step + ": " + changed(animationFrame, first) + " pixels differ from the still page");
            if (step == -1f) {
                assertTrue("before its step the text is not drawn", changed(animationFrame, first) > 0);
            }
            full = animationFrame;
        }
        assertTrue("at the end the page is drawn whole", full.sameAs(first));
    }

    /**
     * The page is attached and laid out at SIZE before setStylePage, so it has its final size when
     * the style is applied. The final idle runs work posted while the layers are set.
     */
    static void show(Host host, StylePageLayout page, Style style) {
        FrameLayout frame = new FrameLayout(host);
        frame.addView(page, new FrameLayout.LayoutParams(SIZE, SIZE));
        host.setContentView(frame);
        layout(page);
        page.setStylePage(0, style.getPages().get(0), null, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(StylePageLayout page) {
        // Exact specs force SIZE by SIZE whatever the frame would offer. Laying out at the origin
        // makes view coordinates equal bitmap coordinates in draw.
        page.measure(android.view.View.MeasureSpec.makeMeasureSpec(SIZE, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(SIZE, android.view.View.MeasureSpec.EXACTLY));
        page.layout(0, 0, SIZE, SIZE);
    }

    static void drag(StylePageLayout page, float x0, float y0, float x1, float y1) throws Exception {
        long down = SystemClock.uptimeMillis();
        // One down event, then four moves 20 ms apart, each a quarter of the way. For example,
        // from y 300 to 400 the moves land at 325, 350, 375 and 400.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        // A drag, not a tap: the finger lifts after the double-tap time.
        Thread.sleep(dragTime());
        // The wait passes on both the wall clock and the looper clock, so timeouts measured on
        // either have expired before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dragTime()));
        // The up event is stamped after the waits, so its event time is later than the double-tap
        // timeout.
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dragTime()));
    }

    static long dragTime() {
        // 50 ms beyond the double-tap timeout, so the gesture cannot be read as a tap.
        return android.view.ViewConfiguration.getDoubleTapTimeout() + 50;
    }

    static Bitmap draw(StylePageLayout page, String png) throws Exception {
        // Requires the page to be laid out at SIZE already. The PNG is lossless and the returned
        // bitmap feeds sameAs and changed. The target directory must exist.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    static int changed(Bitmap a, Bitmap b) {
        // Samples every second pixel on both axes, 270 by 270 = 72,900 points, and counts
        // mismatches. The test only needs a count above zero, so sampling just bounds the cost.
        int n = 0;
        for (int y = 0; y < SIZE; y += 2) {
            for (int x = 0; x < SIZE; x += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    static String names(StylePageLayout page) {
        StringBuilder sb = new StringBuilder();
        for (Layer<?, ?> layer : page.getLayers()) {
            sb.append(sb.length() == 0 ? "" : ", ").append(layer.getClass().getSimpleName());
        }
        return "[" + sb + "]";
    }

    /** A plain photo for the page: orange with a blue band. */
    static File photoFile() throws Exception {
        // An absolute file, so getParent in styleJson puts a full directory into the JSON path.
        File file = new File("target/poster-photo.png").getAbsoluteFile();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFF8F00);
        // Paints the blue band over rows 200..300, the bottom third of the 400 x 300 orange photo.
        new Canvas(photo).drawRect(0, 200, 400, 300, paint(0xFF1565C0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    /** A one-page style of 1080 x 1080: green background, the photo in the upper half, a text below. */
    static String styleJson(File photo) {
        // The colour is concatenated as a Java int, so 0xFF2E7D32 appears in the JSON as a
        // negative decimal. The path is the photo's absolute parent directory plus a trailing
        // slash, and all coordinates are in the style's 1080 space.
        return "{\"originalId\": 0, \"pages\": [{\"id\": 0, \"width\": 1080, \"height\": 1080,"
                + " \"background\": {\"color\": " + 0xFF2E7D32 + ", \"path\": \"\", \"layerIndex\": 0},"
                + " \"files\": [{\"file\": \"" + photo.getName() + "\", \"path\": \"" + photo.getParent() + "/\","
                + " \"typeName\": \"FREE_PHOTO\", \"layerIndex\": 2, \"x1\": 240, \"y1\": 60, \"x2\": 840, \"y2\": 510}],"
                + " \"strings\": [{\"text\": \"Hello poster\", \"font_size\": 110, \"color\": \"#ffffff\","
                + " \"x1\": 140, \"y1\": 640, \"x2\": 940, \"y2\": 780, \"layerIndex\": 3}]}]}";
    }

    static void say(String line) {
        System.out.println("poster: " + line);
    }
}
