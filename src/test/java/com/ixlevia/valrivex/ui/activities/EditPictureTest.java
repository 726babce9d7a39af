package com.ixlevia.valrivex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import app.core.Lib;
import app.editor.EffectsRegistry;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The edit-a-picture job: a picture picked from the gallery opens the crop screen; a quarter turn
 * and Apply record the rotate and crop operations and open the PiP editor with the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPictureTest {

    @Test
    public void pickedPictureIsCroppedAndOpenedInTheEditor() throws Exception {
        Field registry = EffectsRegistry.class.getDeclaredField("INSTANCE");
        registry.setAccessible(true);
        registry.set(null, null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
}
