/*
 * Robolectric tests that open the text tool's two template lists inside a plain AppCompatActivity
 * and tap one entry. The first test waits through the shared StartServicesTest.await until fonts
 * and shipped templates exist. It then commits a TextStylesFragment into fragment_layout and
 * drives the main looper with frames until the template page has bound rows and a drawn preview.
 * Tapping the second row must hand that template's cookie to the listener and remove the fragment.
 * The second test seeds one saved cookie in TextCookieManager, shows a TextStyleDialogFragment the
 * same way and taps its only row.
 */
package com.ixlevia.photostudio.visual.components;

import static com.ixlevia.valrivex.StartServicesTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.photostudio.visual.adapters.TextTemplateAdapter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The text tool's template lists, opened as the text panel opens them (a child in its fragment
 * layout, the panel as their listener): the styles list's default tab shows the shipped templates
 * drawn, the ready-text list the user's saved styles; a tap hands the chosen cookie on and closes
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextStylesFragmentTest {

    @Test
    public void templatesShowAndATapAppliesOne() throws Exception {
        // Fonts and templates load off the main thread, so the test polls for them. The template
        // list is read with the same arguments (0, false) used later for the expected row count,
        // so that count has a non-empty baseline.
        await("the start loaded the fonts and templates", () -> Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount) != null
                && !TextMagicTemplateManager.getInstance().getTextCookies(0, false).isEmpty());
        List<TextCookie> applied = new ArrayList<>();
        // Stands in for the text panel. A close without a choice fails at once, and every applied
        // cookie is collected, so the test can check that one tap gave exactly one application.
        TextStylesFragment.StylesListener panel = new TextStylesFragment.StylesListener() {
            @Override
            public void onStylesClosed(boolean backToEdit) {
                fail("closed without a choice");
            }

            @Override
            public void onTextStyleApplied(TextCookie textCookie, boolean save) {
                applied.add(textCookie);
            }
        };
        AppCompatActivity activity = host();
        TextStylesFragment styles = TextStylesFragment.newInstance("Hi", 7, false, true, panel);
        // commitNow attaches the fragment synchronously, so its view exists before frames starts
        // polling. The fragment_layout container comes from the layout that host() sets.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, styles).commitNow();

        // No saved styles: metal, glass, then the default templates, the tab shown first.
        frames("the default tab lists the templates", () -> templateList(activity) != null
                && templateList(activity).getAdapter().getItemCount() > 0);
        RecyclerView templates = templateList(activity);
        TextTemplateAdapter adapter = (TextTemplateAdapter) templates.getAdapter();
        List<TextCookie> shipped = TextMagicTemplateManager.getInstance().getTextCookies(0, false);
        // Equal counts hold only while no saved styles exist. The other test deletes its cookie in
        // a finally block for this reason.
        assertEquals(shipped.size(), adapter.getItemCount());
        frames("their previews are drawn", () -> templates.getChildAt(0) != null
                && templates.getChildAt(0).findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
        // The preview is compared with a blank bitmap of the same size and config. A row that was
        // laid out but never painted fails here.
        Bitmap preview = ((BitmapDrawable) ((ImageView) templates.getChildAt(0).findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertFalse("the preview shows the styled text", preview.sameAs(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), preview.getConfig())));

        // Index 1 rather than 0, so the check covers the tapped position and not just the first
        // item.
        templates.getChildAt(1).performClick();
        // The click may post its work; idling the main looper runs it before the callbacks and the
        // fragment state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, applied.size());
        TextCookie chosen = applied.get(0);
        assertEquals(adapter.getItemId(1), chosen.getId());
        // The chosen id must fall in the shipped template range 1 to 28, the ids StartServicesTest
        // asserts for the loaded templates.
        assertTrue(chosen.getId() >= 1 && chosen.getId() <= 28);
        // isSameStyle compares the style, so the check holds even though the fragment was opened
        // with its own text.
        assertTrue("the template's own style", shipped.get(1).isSameStyle(chosen));
        assertFalse("the list closes", styles.isAdded());
    }

    @Test
    public void savedStylesShowAndATapPicksOne() throws Exception {
        TextCookie saved = new TextCookie();
        saved.setText("Yo");
        saved.setFontId(7);
        saved.setColor(Color.RED);
        // A single cookie wrapped in a MultiTextCookie, so the saved list should show exactly one
        // row.
        TextCookieManager.getInstance().addCookies(new MultiTextCookie(Collections.singletonList(saved), 0));
        List<TextCookie> picked = new ArrayList<>();
        TextStyleDialogFragment.TextStyleListener panel = new TextStyleDialogFragment.TextStyleListener() {
            @Override
            public void onStyleDialogClosed() {
                fail("closed without a choice");
            }

            @Override
            public void onCookieSelected(TextCookie cookie) {
                picked.add(cookie);
            }
        };
        // The finally block deletes the cookie even when an assertion fails. The shared manager
        // then holds no saved style for the templates test, whose row count depends on that.
        try {
            AppCompatActivity activity = host();
            TextStyleDialogFragment dialog = TextStyleDialogFragment.newInstanceWithListener(false, panel);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, dialog).commitNow();

            // Waits until the row's image_view is visible, meaning the single saved style has been
            // bound and drawn.
            frames("the saved style is listed and drawn", () -> dialog.getView().findViewById(R.id.image_view) != null
                    && dialog.getView().findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
            RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
            assertEquals(1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, picked.size());
            assertEquals("Yo", picked.get(0).getText());
            assertTrue(saved.isSameStyle(picked.get(0)));
            assertFalse("the list closes", dialog.isAdded());
        } finally {
            TextCookieManager.getInstance().deleteCookie(saved.getId());
        }
    }

    /**
     * The theme is set before setup(), which runs onCreate, so the AppCompat views are built
     * against it. The layout set afterwards supplies the fragment_layout container.
     */
    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.setContentView(R.layout.addons_swipey_tabs_activity);
        return activity;
    }

    /** Runs frames (layout, posted rebinds) until the condition holds. */
    private static void frames(String what, BooleanSupplier condition) throws Exception {
        // Unlike await, each round advances the looper clock by 20 ms, so delayed posts run, and
        // sleeps 20 ms of real time for background work. For example, a rebind posted 50 ms ahead
        // runs in the third round. After 20 s of wall time the assertion fails with the given
        // description.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static RecyclerView templateList(AppCompatActivity activity) {
        // Looks the page fragment up by the tag "f-4". Each missing stage (fragment, view, list)
        // yields null, so the polling conditions retry instead of throwing.
        View page = activity.getSupportFragmentManager().findFragmentByTag("f-4") == null ? null
                : activity.getSupportFragmentManager().findFragmentByTag("f-4").getView();
        RecyclerView list = page == null ? null : page.findViewById(R.id.recycler_view);
        // A RecyclerView holding another adapter type counts as not ready, so a list still showing
        // something else is not taken for the templates.
        return list != null && list.getAdapter() instanceof TextTemplateAdapter ? list : null;
    }
}
