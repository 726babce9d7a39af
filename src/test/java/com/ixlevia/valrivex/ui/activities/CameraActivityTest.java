package com.ixlevia.valrivex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.core.Lib;
import app.editor.EffectsRegistry;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.adapters.PiPFiltersAdapter;
import com.ixlevia.valrivex.ui.components.CameraView;
import com.ixlevia.valrivex.ui.fragments.MessageDialogFragment;
import com.ixlevia.valrivex.utils.worker.FinalSaveWorker;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera screen's jobs: asking for the camera and storage on a first start, refusing a photo
 * with an effect of a locked pack (offering the pack instead), handing a capture to the save
 * worker, saving a shot and sharing it, choosing a filter and keeping it for the next start, and
 * giving the shutter back after a failed capture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraActivityTest {

    @Before
    public void oneRegistryPerApp() throws Exception {
        // The effect registry is one per process; each test's app gets its own.
        Field registry = EffectsRegistry.class.getDeclaredField("INSTANCE");
        registry.setAccessible(true);
        registry.set(null, null);
    }

    private static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A back camera with its permissions granted, and the save worker's WorkManager. */
    private static void cameraWithSaveWorker() {
        backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device starts the app's providers from its manifest (Robolectric only on use):
        // androidx.startup's, which starts WorkManager.
        ProviderInfo startup = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.ixlevia.valrivex.androidx-startup", PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(InitializationProvider.class).create(startup);
    }

    private static Camera camera(CameraView cameraView) throws Exception {
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(cameraView);
    }

    /** The host makes the preview surface, as AppStartTest does; the camera then runs its preview. */
    private static CameraView preview(CameraActivity activity) throws Exception {
        CameraView cameraView = activity.findViewById(R.id.camera_view);
        SurfaceHolder holder = cameraView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, cameraView.getWidth(), cameraView.getHeight());
        }
        Camera camera = camera(cameraView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cameraView;
    }

    @Test
    public void firstStartAsksForCameraAndStorage() {
        backCamera();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.camera_view).getVisibility());

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        // Refused: the screen explains why it needs them; granted: the camera shows.
        int[] refused = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(777, asked, refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getSimpleName()));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.camera_view).getVisibility());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(777, asked, granted);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_view).getVisibility());
    }

    @Test
    public void lockedPackEffectIsOfferedNotShotAndBoughtOneGoesToTheSaveWorker() throws Exception {
        cameraWithSaveWorker();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cameraView = preview(activity);

        // The effect pack as a sold pack not bought yet.
        Lib.getDataCache().getPack(62).setLocked(true);

        // One of its effects: the buy dialog, and the shutter stays ready.
        cameraView.setPipEffect(1310);
        View shutter = activity.findViewById(R.id.btn_take_photo);
        shutter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull("the pack is offered", offer);
        assertTrue(offer.isShowing());
        assertNotNull("it is the buy dialog", offer.findViewById(R.id.pack_banner));
        assertTrue("no photo is taken", shutter.isEnabled());
        assertTrue(Lib.getMessenger().getString("WORK_UUID").isEmpty());
        offer.dismiss();

        // Once the pack is bought, the same effect is shot and the photo handed to the save worker.
        Lib.getDataCache().getPack(62).setLocked(false);
        Thread.sleep(600); // a press within 500 ms of the last one is taken as a double click

        shutter.performClick();
        assertFalse(shutter.isEnabled());
        String workId = "";
        for (int i = 0; i < 100 && workId.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            workId = Lib.getMessenger().getString("WORK_UUID");
        }
        assertFalse("the capture is enqueued for saving", workId.isEmpty());
        WorkInfo work = WorkManager.getInstance(activity).getWorkInfoById(UUID.fromString(workId)).get();
        assertTrue(work.getTags().contains(FinalSaveWorker.class.getName()));
    }

    /** A shot with the shutter (the camera focuses first), saved; returns the share screen's Intent. */
    private static Intent shoot(CameraActivity activity, Camera camera) throws Exception {
        activity.findViewById(R.id.btn_take_photo).performClick();
        if (App.getPreferences().getBoolean("SAVE_ORIGINAL")) shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Intent share = null;
        for (int i = 0; i < 300 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the share screen opens", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }


    /** The host's camera, whose picture callback gets a real JPEG (Robolectric's gets no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            if (shutter != null) shutter.onShutter();
            if (jpegCallback != null) jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void shotIsSavedWithTheEffectAndWatermarkAndShared() throws Exception {
        cameraWithSaveWorker();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cameraView = preview(activity);
        App.getPreferences().putBoolean("SAVE_ORIGINAL", true); // a full-size picture, not the preview frame
        assertTrue(App.getPreferences().getBoolean("DRAW_WATERMARK"));
        cameraView.setPipEffect(1302);

        // The picture: a grey photo with a red square in the middle.
        Camera camera = camera(cameraView);
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.GRAY);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(size.width / 3f, size.height / 3f, size.width * 2 / 3f, size.height * 2 / 3f, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();

        View shutter = activity.findViewById(R.id.btn_take_photo);
        Intent share = shoot(activity, camera);
        PhotoPath path = share.getParcelableExtra("PHOTO_PATH");
        File file = new File(path.getPath());
        assertTrue(file + " is written", file.isFile());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertArrayEquals("a JPEG", new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
        assertNotNull("with the date it was taken", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_DATETIME));
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        try (FileOutputStream out = new FileOutputStream("target/capture.png")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(size.width, photo.getWidth());
        assertEquals(size.height, photo.getHeight());

        // The effect: the photo, reduced and sharp, inside the effect's frame over the blurred photo.
        int w = photo.getWidth(), h = photo.getHeight();
        assertTrue("the photo in the middle", near(photo.getPixel(w / 2, h / 2), Color.RED));
        assertTrue("the reduced photo's grey where the full one is red", near(photo.getPixel(w / 3 + 20, h / 3 + 15), Color.GRAY));
        int frame = photo.getPixel(w / 2, h * 7 / 50);
        assertFalse("the effect's frame", near(frame, Color.GRAY) || near(frame, Color.RED));
        // The watermark (DRAW_WATERMARK), white text in the bottom right corner.
        boolean white = false;
        for (int x = w * 3 / 4; x < w; x++) for (int y = h * 9 / 10; y < h; y++) white |= near(photo.getPixel(x, y), Color.WHITE);
        assertTrue("the watermark", white);
        assertTrue("the shutter is ready again", shutter.isEnabled());
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    @Test
    public void chosenFilterIsKeptForTheNextStart() throws Exception {
        backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        preview(controller.get());
        controller.get().onFilterSelected(3);
        controller.pause().stop().destroy();
        assertEquals(3, Lib.getMessenger().getInt("CURRENT_FILTER"));

        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(3, ((CameraView) again.findViewById(R.id.camera_view)).getFilterId());
    }

    @Test
    public void filterChosenFromTheChooserTintsThePreviewAndIsKept() throws Exception {
        backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cameraView = preview(activity);
        Camera camera = camera(cameraView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] grey = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        Field previewField = CameraView.class.getDeclaredField("previewBitmap");
        previewField.setAccessible(true);

        // Tapping the selected effect again opens the filter chooser.
        activity.findViewById(R.id.btn_show_effects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = activity.findViewById(R.id.effects_list);
        effects.findViewById(cameraView.getPIPEffect()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = activity.findViewById(R.id.filters_list);
        assertEquals(20, filters.getAdapter().getItemCount());

        // Sepia warms a grey frame, Ocean cools it; each choice is kept.
        int[] chosen = {2, 10};
        for (int filter : chosen) {
            filters.scrollToPosition(((PiPFiltersAdapter) filters.getAdapter()).indexOfId(filter));
            shadowOf(Looper.getMainLooper()).idle();
            filters.findViewById(filter).performClick();
            shadowOf(camera).invokePreviewCallback(grey);
            int pixel = ((Bitmap) previewField.get(cameraView)).getPixel(size.width / 2, size.height / 2);
            assertEquals(filter == 2, Color.red(pixel) > Color.blue(pixel) + 10);
            assertEquals(filter == 10, Color.blue(pixel) > Color.red(pixel) + 10);
            assertEquals(filter, Lib.getMessenger().getInt("CURRENT_FILTER"));
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void failedCaptureGivesTheShutterBack() throws Exception {
        backCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Camera camera = camera(preview(activity));
        App.getPreferences().putBoolean("SAVE_ORIGINAL", true); // the camera takes the picture
        JpegCamera.jpeg = null; // and hands no data

        View shutter = activity.findViewById(R.id.btn_take_photo);
        shutter.performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shutter.isEnabled());
        assertTrue(activity.findViewById(R.id.btn_show_effects).isEnabled());

        Thread.sleep(600); // past the double-click guard
        shutter.performClick();
        assertFalse("a second capture starts", shutter.isEnabled());
    }

    /** The picker a tap starts: on the settings' folder row, or on a folder a picker lists. */
    private static ShadowActivity.IntentForResult tap(Activity from, int rowId, String folder) {
        if (rowId != 0) from.findViewById(rowId).performClick();
        else {
            ListView list = from.findViewById(R.id.listView);
            for (int i = 0; i < list.getCount(); i++) if (folder.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static DirectoryPickerActivity open(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(DirectoryPickerActivity.class, started.intent).setup().get();
    }

    @Test
    public void saveFolderChosenInSettingsTakesTheNextShotAndItIsShared() throws Exception {
        cameraWithSaveWorker();
        // On Android 10+ a save lands in the chosen folder when it lies in the app's own folders
        // (elsewhere the media store puts it in Pictures/<app>): the pick starts in the app's files.
        File start = RuntimeEnvironment.getApplication().getFilesDir();
        App.getPreferences().putString("SAVE_FILE_PATH", start.getPath());
        File chosen = new File(start, "trips/2026");
        assertTrue(chosen.mkdirs());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Camera camera = camera(preview(activity));

        activity.findViewById(R.id.btn_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView folder = settings.findViewById(R.id.setting_save_folder);
        assertTrue(folder.getText().toString().contains(start.getPath()));

        // A pick given up leaves the folder; one two levels down is passed back up and kept.
        ShadowActivity.IntentForResult toFirst = tap(settings, R.id.setting_save_folder, null);
        settings.onActivityResult(toFirst.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(start.getPath(), App.getPreferences().getString("SAVE_FILE_PATH"));
        toFirst = tap(settings, R.id.setting_save_folder, null);
        DirectoryPickerActivity first = open(toFirst);
        ShadowActivity.IntentForResult toSecond = tap(first, 0, "trips");
        DirectoryPickerActivity second = open(toSecond);
        ShadowActivity.IntentForResult toThird = tap(second, 0, "2026");
        DirectoryPickerActivity third = open(toThird);
        third.findViewById(R.id.btnChoose).performClick();
        second.onActivityResult(toThird.requestCode, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
        first.onActivityResult(toSecond.requestCode, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        settings.onActivityResult(toFirst.requestCode, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        assertEquals(chosen.getPath(), App.getPreferences().getString("SAVE_FILE_PATH"));
        assertTrue(folder.getText().toString().contains(chosen.getPath()));

        shadowOf(activity).clearNextStartedActivities(); // the pickers started above
        Thread.sleep(600); // past the double-click guard since the settings tap
        Intent shared = shoot(activity, camera);
        PhotoPath path = shared.getParcelableExtra("PHOTO_PATH");
        assertEquals(chosen.getPath(), new File(path.getPath()).getParent());
        assertTrue(new File(path.getPath()).isFile());

        // The media store has no Uri for it: "More" shares it through the app's FileProvider.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shared).setup().get();
        share.findViewById(R.id.share).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixlevia.photostudio.provider", stream.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(path.getPath()).length(), in.readAllBytes().length);
        }
    }
}
