/*
 * Runs four screens reached from the camera, each as its own test, on a fresh Robolectric app.
 * Before each test, `onePerApp` clears the two registries' static fields. `startedBy` fakes a back
 * camera, grants the camera and storage permissions, builds `CameraActivity` and returns the
 * Intent one of its buttons records. The settings and recent tests build their screen from that
 * Intent, so they check the real extras and component. The store test builds its Intent by hand
 * and follows the store's own Intent into the detail screen. The share test builds `ShareActivity`
 * three times, steering it only through the stored first-save time.
 */
package com.ixlevia.valrivex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import app.editor.EffectsRegistry;
import app.editor.PackRegistry;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import java.lang.reflect.Field;
import java.time.Duration;
import model.EffectPack;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The small screens the camera opens: the bundle store and its detail, the settings, the recent
 * photos, each built from the Intent the app itself starts, and the share screen's review prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmallScreensTest {

    /**
     * Writes null into each static field through reflection; `setAccessible(true)` lets the write
     * through whatever access modifier the field has, and it must run before any activity is
     * built.
     */
    @Before
    public void onePerApp() throws Exception {
        // The registries are one per process; each test's app gets its own.
        Field effects = EffectsRegistry.class.getDeclaredField("INSTANCE");
        effects.setAccessible(true);
        effects.set(null, null);
        // Unlike `EffectsRegistry`, the field here is the lowercase `instance`; `getDeclaredField`
        // matches names exactly and throws `NoSuchFieldException` on a mismatch, which fails the
        // setup.
        Field packs = PackRegistry.class.getDeclaredField("instance");
        packs.setAccessible(true);
        packs.set(null, null);
    }

    /** The camera screen, started as the launcher, and the Intent its button starts. */
    private static Intent startedBy(int buttonId) {
        // Camera id 0 is registered as back-facing and both permissions are granted before the
        // activity is built, so its setup runs with a camera present and the permissions held.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // `setup()` drives create, start and resume. `performClick` runs the listener at once.
        // `getNextStartedActivity` returns the Intent the shadow recorded, or null if nothing was
        // started.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(buttonId).performClick();
        return shadowOf(camera).getNextStartedActivity();
    }

    /**
     * Advances the main looper's clock by one second, running every task that falls due in that
     * time.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Works from the catalog loaded below instead of starting from the camera, so it needs no
     * camera setup.
     */
    @Test
    public void bundleStoreListsTheBundleAndItsDetailOffersTheUnboughtPacks() throws Exception {
        // The pack catalog shipped with the app (assets/packs_config); its packs carry no lock
        // state, so they stay locked. Loaded here on the test's thread rather than waiting for
        // the app's background load.
        Lib.getFeatureConfig().loadAndDeliver(null);

        // As the camera's buy dialog opens the store (callingClass 1: back to the camera after a purchase).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundleActivity.class);
        // The extra must be passed on unchanged to the detail screen, which is checked below.
        intent.putExtra("callingClass", 1);
        BundleActivity store = Robolectric.buildActivity(BundleActivity.class, intent).setup().get();
        settle();

        // The bundle is read back from the registry that `loadAndDeliver` filled above.
        EffectPack bundle = PackRegistry.getInstance().getPackByKey("bundle1_v2");
        assertEquals("the bundle holds the catalog's four packs", 4, bundle.getPacks().size());
        RecyclerView list = store.findViewById(R.id.bundlesList);
        assertEquals(1, list.getAdapter().getItemCount());
        // `findViewByPosition` returns null for a row that is not laid out; `setup()` and
        // `settle()` have laid out the single card.
        View card = list.getLayoutManager().findViewByPosition(0);
        assertEquals(bundle.getName(), ((TextView) card.findViewById(R.id.bundleName)).getText().toString());
        // The count label is the pack count followed by the literal " items", e.g. "4 items" for
        // this bundle.
        assertEquals(bundle.getPackCount() + " items", ((TextView) card.findViewById(R.id.packageCount)).getText().toString());

        // The store only records the Intent here; the detail screen is then built from that same
        // Intent, so its "bundle" and "callingClass" extras travel through.
        card.findViewById(R.id.cardBundle).performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(BundleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bundle.getName(), open.getStringExtra("bundle"));
        assertEquals(1, open.getIntExtra("callingClass", 0));

        BundleDetailActivity detail = Robolectric.buildActivity(BundleDetailActivity.class, open).setup().get();
        settle();
        RecyclerView packs = detail.findViewById(R.id.bundlesList);
        assertEquals(bundle.getPacks().size(), packs.getAdapter().getItemCount());
        TextView first = packs.getLayoutManager().findViewByPosition(0).findViewById(R.id.bundleName);
        assertEquals(bundle.getPacks().get(0).getName(), first.getText().toString());

        // The flag turns true once any pack's `isVisible` returns true; an empty pack list would
        // leave it false and fail the assertion.
        boolean anyLocked = false;
        for (BasePackage pack : bundle.getPacks()) anyLocked |= Lib.getDataCache().isVisible(pack.getPackId());
        assertTrue("billing answers unpaid, so a pack is still for sale", anyLocked);
        View buy = detail.findViewById(R.id.btnBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // Billing never completes the purchase: the screen stays, the packs stay locked.
        buy.performClick();
        // A null next Intent after settling shows that tapping buy started no screen.
        settle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(Lib.getDataCache().isVisible(bundle.getPacks().get(0).getPackId()));
    }

    @Test
    public void settingsCheckboxesChangeWhatTheCameraReads() {
        Intent intent = startedBy(R.id.btn_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The two arrays are paired by index, so `ids[i]` must be the box for `keys[i]` and both
        // must keep the same length. For example, if SAVE_ORIGINAL is stored false, its box must
        // show unchecked, and after one click the stored value must be true.
        int[] ids = {R.id.setting_save_original, R.id.setting_camera_silent, R.id.setting_grid, R.id.setting_watermark};
        String[] keys = {"SAVE_ORIGINAL", "CAMERA_SILENT", "IS_GRID_ENABLED", "DRAW_WATERMARK"};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = settings.findViewById(ids[i]);
            boolean before = App.getPreferences().getBoolean(keys[i]);
            assertEquals(keys[i] + " shown as stored", before, box.isChecked());
            box.performClick();
            assertEquals(keys[i] + " changed by its box", !before, App.getPreferences().getBoolean(keys[i]));
        }
    }

    @Test
    public void recentListsTheAppsOwnPhotosNewestFirst() throws Exception {
        Intent intent = startedBy(R.id.btn_gallery);
        assertEquals(RecentActivity.class.getName(), intent.getComponent().getClassName());

        // MediaStore's image table, with two photos of the app, one still empty, and another app's.
        SQLiteDatabase images = SQLiteDatabase.create(null);
        // The test expects two rows, 13 then 11, sorted by `date_modified` descending (2000 before
        // 1000). Row 12 is the newest (4000) but has `_size` 0. Row 14 is newer still (5000) but
        // lies outside the app's folder.
        images.execSQL("CREATE TABLE images (_id INTEGER, _data TEXT, _display_name TEXT, date_modified INTEGER, orientation INTEGER, _size INTEGER, mime_type TEXT)");
        images.execSQL("INSERT INTO images VALUES (11, '/sdcard/Pictures/ValriVex/valrivex_1.jpg', 'valrivex_1.jpg', 1000, 0, 2048, 'image/jpeg')");
        images.execSQL("INSERT INTO images VALUES (12, '/sdcard/Pictures/ValriVex/valrivex_2.jpg', 'valrivex_2.jpg', 4000, 0, 0, 'image/jpeg')");
        images.execSQL("INSERT INTO images VALUES (13, '/sdcard/Pictures/ValriVex/valrivex_3.jpg', 'valrivex_3.jpg', 2000, 90, 4096, 'image/jpeg')");
        images.execSQL("INSERT INTO images VALUES (14, '/sdcard/DCIM/Camera/IMG_1.jpg', 'IMG_1.jpg', 5000, 0, 4096, 'image/jpeg')");
        // Every MediaStore query from the activity reaches this provider. It ignores the Uri and
        // passes projection, selection, arguments and sort order straight to SQLite. Insert,
        // update, delete and `getType` do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return images.query("images", projection, selection, args, null, null, order);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class, intent).setup().get();
        RecyclerView list = recent.findViewById(R.id.recent_list);
        // Polls at most 100 times, 50 ms apart (about 5 s), while the list is still empty, idling
        // the main looper each time so results loaded in the background get delivered.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // The adapter's `rowId` is the `_id` column, so the positions show the sort order
        // directly.
        com.ixlevia.valrivex.ui.adapters.ImagePreviewAdapter adapter = (com.ixlevia.valrivex.ui.adapters.ImagePreviewAdapter) list.getAdapter();
        assertEquals(13L, adapter.getItem(0).rowId);
        assertEquals(11L, adapter.getItem(1).rowId);

        // A tap opens the photo in the editor.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.image_view).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareScreenAsksForAReviewAnHourAfterTheFirstSaveUntilRefused() {
        // The first save's share screen only records the time.
        Robolectric.buildActivity(ShareActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // The first build shows no dialog; it only stores a positive first-save time, and every
        // later check is measured against that time.
        long first = App.getPreferences().getLong("FIRST_TIME_SHOW_REVIEW_ALERT");
        assertTrue(first > 0);

        // Within the hour: no prompt; an hour later it asks.
        Robolectric.buildActivity(ShareActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Writes the time back as a string, 3,600,000 ms (one hour) earlier than `first`, so the
        // first save now looks an hour old.
        App.getPreferences().putString("FIRST_TIME_SHOW_REVIEW_ALERT", String.valueOf(first - 3_600_000));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // "No": feedback by mail, and no prompt after, however long it has been.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(share).getNextStartedActivity().getAction());
        // Clears the last recorded dialog, so the final `assertNull` sees only what the next
        // screen shows.
        ShadowDialog.reset();
        // The same one-hour backdating as before: with the time condition met again, only the
        // earlier "No" can keep the prompt away.
        App.getPreferences().putString("FIRST_TIME_SHOW_REVIEW_ALERT", String.valueOf(first - 3_600_000));
        Robolectric.buildActivity(ShareActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
