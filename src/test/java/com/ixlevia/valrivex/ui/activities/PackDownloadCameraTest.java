package com.ixlevia.valrivex.ui.activities;

import static com.ixlevia.valrivex.StartServicesTest.await;
import static com.ixlevia.valrivex.StartServicesTest.field;
import static com.ixlevia.valrivex.StartServicesTest.startCamera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import app.editor.EffectsRegistry;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.adapters.PackagesAdapter;
import com.ixlevia.valrivex.ui.adapters.PipEffectsAdapter;
import com.ixlevia.valrivex.ui.components.CameraView;
import contentserver.ContentFiles;
import contentserver.ContentServer;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pack downloads from the camera, served by the content server stand-in: a free PiP pack is
 * downloaded from its pack info, its effects list and one shows in the preview, and it is removed
 * again; a pack of the bundle installs with its effects locked, and its shutter offers the pack
 * and the bundle; with the server stopped the download ends in the error and installs nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PackDownloadCameraTest {
    private ContentServer server;

    @Before
    public void serve() throws Exception {
        Field registry = EffectsRegistry.class.getDeclaredField("INSTANCE");
        registry.setAccessible(true);
        registry.set(null, null);
        server = ContentFiles.serve();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The item of a chooser list, scrolled into view. */
    private static View item(CameraActivity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return activity.findViewById(viewId);
    }

    private static View packRow(CameraActivity activity, int packId) {
        RecyclerView list = activity.findViewById(R.id.packages_list);
        return item(activity, R.id.packages_list, ((PackagesAdapter) list.getAdapter()).getPositionForId(packId), packId);
    }

    private static View effect(CameraActivity activity, int effectId) {
        RecyclerView list = activity.findViewById(R.id.effects_list);
        return item(activity, R.id.effects_list, ((PipEffectsAdapter) list.getAdapter()).indexOfId(effectId), effectId);
    }

    /** Opens the pack's info (it names the pack) from its row in the effect chooser and taps Install. */
    private static void install(CameraActivity activity, int packId) throws Exception {
        packRow(activity, packId).performClick();
        idle();
        assertEquals("PiP Effects " + packId, ((TextView) activity.findViewById(R.id.pack_name)).getText().toString());
        View install = activity.findViewById(R.id.positive_btn);
        assertEquals(activity.getString(R.string.common_install), ((TextView) install).getText().toString());
        install.performClick();
    }

    @Test
    public void packsDownloadFromTheCamera() throws Exception {
        CameraActivity activity = startCamera();
        CameraView cameraView = activity.findViewById(R.id.camera_view);
        SurfaceHolder holder = cameraView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, cameraView.getWidth(), cameraView.getHeight());
        }
        await("the downloader is set", () -> Lib.getMiniatureProvider() != null);
        activity.findViewById(R.id.btn_show_effects).performClick();
        idle();

        // A free pack: downloaded, its six effects listed, one drawn in the preview, then removed.
        install(activity, 63);
        await("pack 63 is installed", () -> Lib.getDataCache().getPack(63).isInstalled() && activity.findViewById(R.id.positive_btn) == null);
        RecyclerView effects = activity.findViewById(R.id.effects_list);
        packRow(activity, 63).performClick();
        idle();
        assertTrue(effects.getAdapter().getItemCount() >= 6);
        effect(activity, 1384).performClick();
        idle();
        assertEquals(1384, cameraView.getPIPEffect());
        // A frame from the camera: the preview draws the effect's front (a cyan ring) over it.
        Camera camera = (Camera) field(cameraView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();
        Bitmap shot = Bitmap.createBitmap(cameraView.getWidth(), cameraView.getHeight(), Bitmap.Config.ARGB_8888);
        cameraView.draw(new Canvas(shot));
        int cyan = 0;
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) {
                int pixel = shot.getPixel(x, y);
                if (Color.red(pixel) < 80 && Color.green(pixel) > 180 && Color.blue(pixel) > 180) cyan++;
            }
        }
        assertTrue("the effect's front shows in the preview: " + cyan, cyan > 100);
        item(activity, R.id.effects_list, effects.getAdapter().getItemCount() - 1, R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("pack 63 is removed", () -> !Lib.getDataCache().getPack(63).isInstalled());

        // A pack of the bundle: its effects past the first four are locked; the shutter offers it.
        install(activity, 65);
        await("pack 65 is installed", () -> Lib.getDataCache().getPack(65).isInstalled() && activity.findViewById(R.id.positive_btn) == null);
        packRow(activity, 65).performClick();
        idle();
        View locked = effect(activity, 1445);
        assertEquals(View.VISIBLE, ((View) locked.getParent()).findViewById(R.id.lock_view).getVisibility());
        locked.performClick();
        idle();
        Thread.sleep(600);
        activity.findViewById(R.id.btn_take_photo).performClick();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull("the buy dialog", offer.findViewById(R.id.pack_banner));
        offer.findViewById(R.id.btn_2).performClick();
        assertEquals(BundleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Lib.getDataCache().getPack(65).isLocked());

        // The server stopped: the error shows and the pack stays not installed.
        server.stop();
        server = null;
        activity.findViewById(R.id.btn_show_effects).performClick();
        idle();
        install(activity, 71);
        String error = activity.getString(R.string.error_pack_download);
        await("the download error shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith(error));
        assertFalse(Lib.getDataCache().getPack(71).isInstalled());
        ShadowDialog.getLatestDialog().dismiss(); // one error dialog shows at a time, app-wide
        idle();
    }
}
