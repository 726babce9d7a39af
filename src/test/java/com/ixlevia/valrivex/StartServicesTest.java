package com.ixlevia.valrivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import app.core.Lib;
import app.pack.PackDownloads;
import com.ixlevia.photostudio.utils.TextEditorMagicTemplate;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.valrivex.ui.activities.CameraActivity;
import downloads.PackDownloader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start runs App.initServices to its end: the 28 shipped text templates load, the miniature
 * provider and the pack downloader are set, so a pack's Install on the camera reaches the
 * downloader, and with the device offline it ends in the connection-error message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartServicesTest {

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app started on a device with one back camera, its permissions granted. */
    public static CameraActivity startCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    @Test
    public void startLoadsTemplatesAndSetsTheDownloader() throws Exception {
        CameraActivity activity = startCamera();

        // initServices sets the downloader on its own thread right after the miniature provider.
        await("initServices set the downloader", () -> {
            try {
                return field(PackDownloads.getInstance(), "downloader") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(Lib.getMiniatureProvider() != null);
        assertTrue(field(PackDownloads.getInstance(), "downloader") instanceof PackDownloader);
        // The app's templates are one per process; each start here adds the 28 again.
        Set<Integer> ids = new TreeSet<>();
        for (Object template : (List<?>) field(TextMagicTemplateManager.getInstance(), "templates")) {
            ids.add(((TextEditorMagicTemplate) template).getTemplateId());
        }
        assertEquals(28, ids.size());
        assertTrue(ids.contains(1) && ids.contains(28));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_show_effects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(65).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.positive_btn).performClick();

        String message = activity.getString(R.string.connection_error);
        await("the download ends in the connection error", () -> message.equals(ShadowToast.getTextOfLatestToast())
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith(message));
        assertFalse(Lib.getDataCache().getPack(65).isInstalled());
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // one error dialog at a time, app-wide
        shadowOf(Looper.getMainLooper()).idle();
    }
}
