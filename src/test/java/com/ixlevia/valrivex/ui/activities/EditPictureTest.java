package com.ixlevia.valrivex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import app.core.Lib;
import app.editor.EffectsRegistry;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.adapters.PipEffectsAdapter;
import com.ixlevia.valrivex.ui.components.EditPhotoView;
import com.ixlevia.valrivex.ui.components.VerticalSeekerBar;
import com.ixlevia.valrivex.ui.fragments.EffectChooserFragment;
import com.ixlevia.valrivex.ui.fragments.FilterChooserFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import touch.Finger;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The edit-a-picture jobs: a picture picked from the gallery opens the crop screen, where a quarter
 * turn and Apply record the rotate and crop operations and open the PiP editor with the picture;
 * the editor saves what it shows at the picture's own size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPictureTest {

    @Before
    public void backCameraAndPermissions() throws Exception {
        Field registry = EffectsRegistry.class.getDeclaredField("INSTANCE");
        registry.setAccessible(true);
        registry.set(null, null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pickedPictureIsCroppedAndOpenedInTheEditor() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        // The gallery's picture: 60x40, a file in the app's cache.
        File file = new File(camera.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // "Pick picture" asks the gallery (778); it answers with the picture's Uri.
        camera.findViewById(R.id.btn_pick_picture).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent toCrop = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.btnCropRotate).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        crop.findViewById(R.id.btnCropApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> types = new ArrayList<>();
        for (Operation operation : Lib.getOperations().getAll()) {
            types.add(operation.getType());
        }
        assertEquals("rotate (8) then crop (9)", List.of(8, 9), types);
        // The photo now holds the crop of the turned picture, loaded fitted to the 720x1280 screen
        // (60x40 at 12x): 480x720.
        Bitmap cropped = PhotoHolder.getInstance().getPhoto(false).getBitmap();
        assertEquals(480, cropped.getWidth());
        assertEquals(720, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(240, 360));

        Intent toEdit = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertTrue("the crop screen leaves the back stack", crop.isFinishing());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the editor can save the picture", edit.findViewById(R.id.btn_save).isEnabled());
    }

    /**
     * The edit-and-save job: a picture opened with the app is saved at its own size with the
     * watermark rule, as it is and with an effect, a filter, a blur, a flip, a background photo
     * and a layer photo chosen on the edit screen (the original toggled on and off again).
     */
    @Test
    public void editedPictureIsSavedAtItsOwnSize() throws Exception {
        startUp();

        // The picture, 900x1200: red on the left, green on the right; the background photo: blue
        // on the left, red on the right.
        File picture = png("picture.png", 900, 1200, Color.RED, Color.GREEN);
        File background = png("background.png", 300, 400, Color.BLUE, Color.RED);

        // An effect of a pack still locked (the last one chosen on the camera) is offered, not
        // saved, as on the camera's shutter.
        Lib.getDataCache().getPack(62).setLocked(true);
        App.getPreferences().putInt("LATEST_PIP", 1310);
        EditActivity locked = open(picture);
        locked.findViewById(R.id.btn_save).performClick();
        assertNotNull("the pack is offered", ShadowDialog.getLatestDialog().findViewById(R.id.pack_banner));
        assertTrue("nothing is saved", locked.findViewById(R.id.btn_save).isEnabled());
        Lib.getDataCache().getPack(62).setLocked(false);
        App.getPreferences().putInt("LATEST_PIP", -1);

        // Nothing chosen: the picture as it is, at its own size, with the watermark only when the
        // setting asks for it.
        App.getPreferences().putBoolean("DRAW_WATERMARK", false);
        Bitmap saved = save(open(picture));
        assertEquals(900, saved.getWidth());
        assertEquals(1200, saved.getHeight());
        assertFalse(hasWhite(saved));
        App.getPreferences().putBoolean("DRAW_WATERMARK", true);
        EditActivity plain = open(picture);
        saved = save(plain);
        assertEquals(900, saved.getWidth());
        assertEquals(1200, saved.getHeight());
        assertTrue(near(saved.getPixel(200, 600), Color.RED));
        assertTrue("the watermark", hasWhite(saved));
        assertTrue("saved again, the same picture", save(plain).sameAs(saved));

        EditActivity edit = open(picture);
        EditPhotoView view = edit.findViewById(R.id.edit_image);
        edit.findViewById(R.id.btn_show_effects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EffectChooserFragment effects = (EffectChooserFragment) edit.getSupportFragmentManager().findFragmentByTag(EffectChooserFragment.TAG);
        RecyclerView effectList = effects.getView().findViewById(R.id.effects_list);
        effectList.scrollToPosition(((PipEffectsAdapter) effectList.getAdapter()).indexOfId(1302));
        shadowOf(Looper.getMainLooper()).idle();
        effectList.findViewById(1302).performClick();
        assertEquals(1302, view.getPIPEffectId());
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(edit, edit.findViewById(android.R.id.content)); // a tap takes the filters prompt away
        // The effect again: the filter chooser (the invert filter, as that chooser reports it).
        effectList.findViewById(1302).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag(FilterChooserFragment.TAG));
        edit.onFilterSelected(3);
        ((VerticalSeekerBar) edit.findViewById(R.id.settings_blur)).setProgress(100);
        edit.findViewById(R.id.flip_horizontal).performClick();

        // The background chooser's gallery button asks the gallery for the photo.
        edit.findViewById(R.id.btn_background).performClick();
        fromGallery(edit, background);
        for (int i = 0; i < 100 && !edit.findViewById(R.id.btn_background).isActivated(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the background photo is behind the effect", edit.findViewById(R.id.btn_background).isActivated());
        // A tap on the effect's photo asks for that layer's photo (the same one here).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        fromGallery(edit, background);

        // The original hides the effect and the filter (red on the left, not inverted); toggled
        // again, the effect shows as chosen, over the background inverted again.
        Finger.tap(edit, edit.findViewById(R.id.btn_original));
        assertFalse(view.hasBlurEffect());
        assertTrue(edit.findViewById(R.id.btn_original).isActivated());
        assertTrue(near(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(100, 480), Color.RED));
        Finger.tap(edit, edit.findViewById(R.id.btn_original));
        assertEquals(1302, view.getPIPEffectId());
        assertTrue(near(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0), Color.YELLOW));

        saved = save(edit);
        try (FileOutputStream out = new FileOutputStream("target/edit.png")) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(900, saved.getWidth());
        assertEquals(1200, saved.getHeight());
        assertTrue("the watermark", hasWhite(saved));
        // The effect's frame holds the layer photo flipped (red now on the left), over the
        // background photo inverted by the filter and blurred where its halves meet.
        assertTrue(near(saved.getPixel(300, 600), Color.RED));
        assertTrue(near(saved.getPixel(600, 600), Color.BLUE));
        assertTrue(near(saved.getPixel(50, 50), Color.YELLOW));
        assertTrue(near(saved.getPixel(850, 50), Color.CYAN));
        int edge = saved.getPixel(440, 50);
        assertFalse("blurred", near(edge, Color.YELLOW) || near(edge, Color.CYAN));
    }

    /**
     * A picture smaller than the screen is saved at its held copy's size; back on the editor, a
     * filter from the chooser shows and a second save writes it.
     */
    @Test
    public void smallPictureIsEditedAgainAfterItsSave() throws Exception {
        startUp();
        App.getPreferences().putInt("LATEST_PIP", 1302);
        EditActivity edit = open(png("small.png", 500, 700, Color.RED, Color.GREEN));
        assertEquals(720, save(edit).getWidth());

        // The effect tapped again opens the filter chooser: invert, the background red turns cyan.
        Finger.tap(edit, edit.findViewById(R.id.btn_show_effects));
        Finger.tap(edit, edit.findViewById(R.id.effects_list).findViewById(1302));
        Finger.tap(edit, edit.findViewById(R.id.filters_list).findViewById(3));
        EditPhotoView view = edit.findViewById(R.id.edit_image);
        assertTrue(near(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0), Color.CYAN));
        Bitmap saved = save(edit);
        assertEquals(720, saved.getWidth());
        assertTrue(near(saved.getPixel(40, 40), Color.CYAN));
    }

    /** The app's androidx start-up provider, run as the app's launch runs it. */
    private static void startUp() {
        ProviderInfo startup = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.ixlevia.valrivex.androidx-startup", PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(InitializationProvider.class).create(startup);
    }

    /** The photo chooser's gallery button, answered by the gallery with the file. */
    private static void fromGallery(EditActivity edit, File file) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = edit.findViewById(R.id.recycler);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File png(String name, int w, int h, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) bitmap.setPixel(x, y, right);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opened with the app (a VIEW of the picture), as the camera screen hands it to the editor. */
    private static EditActivity open(File picture) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, viewIntent).setup().get();
        Intent toEdit = shadowOf(camera).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), toEdit.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private static Bitmap save(EditActivity edit) throws Exception {
        edit.findViewById(R.id.btn_save).performClick();
        Intent share = null;
        for (int i = 0; i < 300 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(edit).getNextStartedActivity();
            if (next != null && next.hasExtra("PHOTO_PATH")) share = next;
        }
        assertNotNull("the share screen opens", share);
        PhotoPath path = share.getParcelableExtra("PHOTO_PATH");
        return BitmapFactory.decodeFile(path.getPath());
    }

    private static boolean hasWhite(Bitmap photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        for (int x = w * 3 / 4; x < w; x++) for (int y = h * 9 / 10; y < h; y++) if (near(photo.getPixel(x, y), Color.WHITE)) return true;
        return false;
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }
}
