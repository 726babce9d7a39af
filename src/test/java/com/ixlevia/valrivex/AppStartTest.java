/*
 * Boots the launcher activity named by LAUNCHER under Robolectric on a faked device with one back
 * camera and granted permissions. It then feeds the camera one synthetic NV21 preview frame and
 * opens the effect list. After waiting for Glide loads in the list, it draws the decor view to
 * target/start.png, samples two preview pixels, and prints the visible view tree through print.
 */
package com.ixlevia.valrivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.Lib;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start job, and README's start command (through Start): the app starts from the manifest,
 * the launcher opens the host's camera, shows the PiP preview of a frame and, on "Effects", the
 * effect list. Draws the screen to target/start.png and prints the views that show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    /**
     * Also read by Start, which checks that this class exists before running the test.
     */
    static final String LAUNCHER = "com.ixlevia.valrivex.ui.activities.CameraActivity";

    @Test
    @SuppressWarnings("unchecked")
    public void startShowsPreviewAndEffects() throws Exception {
        // The host device: one back camera, and the permissions the user grants on a first start.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Camera info and permissions are set before the activity is built, because setup() runs
        // its whole start to resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(LAUNCHER)).setup().get();
        // The data cache is expected to exist once the application's onCreate has run.
        assertNotNull("App.onCreate built Lib", Lib.getDataCache());

        // The host makes the preview surface, then the camera delivers one NV21 frame.
        SurfaceView cameraView = activity.findViewById(R.id.camera_view);
        assertEquals(View.VISIBLE, cameraView.getVisibility());
        SurfaceHolder holder = cameraView.getHolder();
        // Robolectric's fake holder makes no surface by itself, so every registered callback is
        // told by hand that the surface exists and what size it has.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, cameraView.getWidth(), cameraView.getHeight());
        }
        // getDeclaredField searches only the view's own class, so the field named camera must be
        // declared there.
        Field field = cameraView.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(cameraView);
        assertNotNull("the camera opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, 1.5
        // bytes per pixel. For example, 640 x 480 gives 307,200 luma bytes out of 460,800 in
        // total.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // Luma ramps from 40 at the left edge to about 219 at the right, a grey gradient
            // rather than a flat colour.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (40 + 180 * x / size.width);
        }
        // 128 in every chroma byte means no colour.
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);

        activity.findViewById(R.id.btn_show_effects).performClick();
        // Advances the looper clock by two seconds, so posts delayed after the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecyclerView effects = activity.findViewById(R.id.effects_list);
        assertTrue("the effect list shows effects", effects.getAdapter().getItemCount() > 0);
        // Glide renders the miniatures on its own threads and hands them over on the main looper.
        for (long end = System.currentTimeMillis() + 20000; glideLoading(effects) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        cameraView.getLocationInWindow(at);
        // The centre sample sits a third of the way down the preview and must not be opaque black.
        // A sample 8 px in from the view's left edge, at the same height, must differ from it.
        int centre = shot.getPixel(at[0] + cameraView.getWidth() / 2, at[1] + cameraView.getHeight() / 3);
        assertNotEquals("the preview is drawn", 0xFF000000, centre);
        int outside = shot.getPixel(at[0] + 8, at[1] + cameraView.getHeight() / 3);
        assertNotEquals("the PiP differs from the blurred background around it", outside, centre);

        System.out.println(activity.getApplication().getClass().getName() + " started " + activity.getClass().getName()
                + "; screenshot target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "");
    }

    /** Whether a Glide request of an image in the view is still running. */
    private static boolean glideLoading(View view) {
        // Glide keeps the view's request under this tag. The recursion returns true as soon as any
        // descendant has a running request.
        if (view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof com.bumptech.glide.request.Request
                && ((com.bumptech.glide.request.Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isRunning()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (glideLoading(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's package byte in Android resource ids, are
        // named. Other ids, such as framework or generated ones, are left unnamed.
        String id = (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String items = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                ? " (" + ((RecyclerView) view).getAdapter().getItemCount() + " items)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + items);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
