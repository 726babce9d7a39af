/*
 * Runs a dedicated Looper thread that draws a ClipModel onto a RenderTextureView. Other threads
 * call getHandler() and post requests through RenderHandler, and handleMessage turns them into
 * start, stop, draw, fixed-position draw and exit actions that all run on this thread. During
 * playback, doDraw draws the frame for the time elapsed since startTime and then queues the next
 * draw message itself, until the timeline duration plus offset has passed, at which point it
 * queues a stop. getHandler() returns null until run() has created the handler, so callers must
 * start() the thread and check for null.
 */
package app.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;

import java.text.SimpleDateFormat;

public class ClipRenderThread extends Thread implements RenderTextureView.SurfaceListener {
    private RenderHandler handler;
    private ClipModel project;
    private RenderTextureView surface;

    /**
     * Last known surface size in pixels; bounds is the drawing rectangle that the project derives
     * from it.
     */
    private int width, height;
    private Rect bounds = new Rect();

    private Object lock = new Object();
    private boolean running = false;

    private Paint paint;

    private SimpleDateFormat format = new SimpleDateFormat("mm:ss SSS");

    public ClipRenderThread(Context context, ClipModel project, RenderTextureView surface) {
        super("Async Handler");

        paint = new Paint();
        timePaint = new Paint();
        offset = 0;

        this.project = project;
        this.surface = surface;

        // Highest Java thread priority, so frame draws compete favourably with other threads.
        setPriority(MAX_PRIORITY);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(50);

        // Registers for surface callbacks, which update width and height and recompute bounds.
        surface.addListener(this);
    }

    @Override
    public void onSurfaceAvailable(RenderTextureView view, int width, int height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    /**
     * Builds a rectangle at the origin from the current size and lets the project write the result
     * into bounds; a 1080x1920 surface, for example, passes Rect(0, 0, 1080, 1920).
     */
    private void updateBounds() {
        final Rect measured = new Rect(0, 0, width, height);
        project.calculateBounds(measured, bounds);
    }

    @Override
    public void onSurfaceSizeChanged(RenderTextureView view, int width, int height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    @Override
    public void onSurfaceDestroyed(RenderTextureView surface) {

    }

    private long startTime;

    /**
     * Created in run() after Looper.prepare(), so its no-arg constructor binds it to this thread's
     * Looper and every message is handled here, whichever thread sent it.
     */
    public class RenderHandler extends Handler {
        public void requestDraw() {
            sendMessage(obtainMessage(ClipRenderThread.MSG_DRAW));
        }

        /**
         * The position travels in arg1, in milliseconds from the timeline start, as later passed
         * to the renderer.
         */
        public void requestDrawAt(int position) {
            sendMessage(obtainMessage(ClipRenderThread.MSG_DRAW_AT, position, 0));
        }

        /**
         * The offset travels in arg1; doStart backdates startTime by it so that playback resumes
         * partway into the timeline.
         */
        public void requestStart(int offset) {
            sendMessage(obtainMessage(ClipRenderThread.MSG_START, offset, 0));
        }

        public void requestStop() {
            sendMessage(obtainMessage(ClipRenderThread.MSG_STOP));
        }

        public void requestExit() {
            sendMessage(obtainMessage(ClipRenderThread.MSG_EXIT));
        }

        @Override
        public void handleMessage(final Message msg) {
            if(msg == null) return;
            switch (msg.what) {
                case MSG_START:
                    doStart(msg.arg1);
                    break;
                case MSG_STOP:
                    doStop();
                    break;
                case MSG_DRAW:
                    doDraw();
                    break;
                case MSG_EXIT:
                    quitLooper();
                    break;
                case MSG_DRAW_AT:
                    drawFrame(msg.arg1);
                    break;
                // Recomputes bounds before drawing at the position in arg1.
                case MSG_UDPATE_BOUNDS:
                    updateBounds();
                    drawFrame(msg.arg1);
                    break;
            }
        }
    }

    public RenderHandler getHandler() {
        return handler;
    }

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        Log.d("ClipRenderThread::::", "run: prepare " + thread.getName() + " " + thread.getId());
        // Looper.prepare() must come before new RenderHandler(), because the handler binds to the
        // current thread's Looper and throws if there is none.
        Looper.prepare();
        Log.d("ClipRenderThread::::", "run: init handler");

        handler = new RenderHandler();

        Log.d("ClipRenderThread::::", "run: notify");
        // running becomes true only after handler has been assigned; the start and draw paths
        // return early while it is false.
        synchronized (lock) {
            running = true;
            lock.notify();    // wake a thread waiting on the lock
        }

        Log.d("ClipRenderThread::::", "run: Looper.loop()");
        // Blocks here handling messages until quitLooper() calls quit(); the lines below run only
        // after that.
        Looper.loop();

        Log.d("ClipRenderThread::::", "run: release");

        onThreadFinished();

        synchronized (lock) {
            running = false;
        }
    }

    public void onThreadFinished() {

    }

    private void doDraw() {
        // startTime == -1 marks stopped playback, as set by doStop, so a draw message still queued
        // when the stop arrived ends the loop here.
        if (!running || startTime == -1) {
            Log.d("ClipRenderThread::::", "doDraw: canceled");
            return;
        }

        Canvas mCanvas = null;
        try {
            // lockCanvas can return null when the surface is not ready; the frame is then skipped,
            // but the timing check below still runs.
            mCanvas = surface.lockCanvas(null);
            if(mCanvas != null) {
                drawCurrentFrame(mCanvas);
            }
        } finally {
            // Runs in finally, so a locked canvas is posted back even if drawing throws.
            if (mCanvas != null) {
                surface.unlockCanvasAndPost(mCanvas);
            }
        }

        // With a duration of 10000 ms, an offset of 0 and a start 4000 ms ago, 10000 > 4000 queues
        // another draw; once 10000 ms or more have elapsed, a stop is queued instead. Each draw
        // message schedules the next one, which keeps the loop alive.
        if (project.getTimeline().getDuration() + offset > getElapsedTime() - startTime) {
            handler.requestDraw();
        } else {
            handler.requestStop();
        }
    }

    private void drawFrame(int position) {
        // One-off draw at a fixed position; unlike doDraw it works while stopped.
        if (!running) {
            Log.d("ClipRenderThread::::", "doDraw(" + position +"): canceled");
            return;
        }

        Canvas mCanvas = null;
        try {
            mCanvas = surface.lockCanvas(null);
            if(mCanvas != null) {
                onDraw(mCanvas, position);
            }
        } finally {
            if (mCanvas != null) {
                surface.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    private void prepareToDraw() {
        Log.d("ClipRenderThread::::", "doPrepareToDraw: ");
        project.getRenderer();
    }

    private int offset;

    private void doStart(int offset) {
        if(!running) {
            return;
        }
        Log.d("ClipRenderThread::::", "doStart: offset = " + offset);
        prepareToDraw();
        // Backdates startTime so that elapsed time begins at offset: with an offset of 3000, the
        // first frame draws position 3000.
        startTime = getElapsedTime() - offset;
        // Drops any draw already queued from an earlier run, so that two self-rescheduling draw
        // loops never run side by side.
        handler.removeMessages(MSG_DRAW);
        doDraw();
    }

    private long getElapsedTime() {
        // Monotonic milliseconds since boot, unaffected by wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Only clears the start time; the loop ends at the next doDraw check.
     */
    private void doStop() {
        Log.d("ClipRenderThread::::", "doStop: ");
        startTime = -1;
    }

    protected void quitLooper() {
        running = false;
        // quit() discards pending messages and makes Looper.loop() in run() return; this must run
        // on this thread, since myLooper() returns the calling thread's Looper.
        Looper.myLooper().quit();
    }

    private void drawCurrentFrame(Canvas canvas) {
        // The position is milliseconds since startTime, truncated to int.
        onDraw(canvas, (int) (getElapsedTime() - startTime));
    }

    private Paint timePaint;

    private void onDraw(Canvas canvas, int position) {
        long t1 = SystemClock.elapsedRealtime();

        // When the canvas size differs from the stored width and height, the new size is adopted
        // and bounds are recomputed before drawing.
        if (canvas.getWidth() != width || canvas.getHeight() != height) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            updateBounds();
        }

        // Clears to fully transparent so that pixels from the previous frame do not show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        project.getRenderer().draw(position, bounds, canvas);

        long t2 = SystemClock.elapsedRealtime();

        Log.d("ClipRenderThread::::", "onDraw: timeout " + (t2 - t1));
    }

    /**
     * Message codes 200 to 205, one per action dispatched in handleMessage.
     */
    private static final int MSG_DRAW = 202;
    private static final int MSG_DRAW_AT = 204;

    private static final int MSG_START = 200;
    private static final int MSG_STOP = 201;
    private static final int MSG_EXIT = 203;
    private static final int MSG_UDPATE_BOUNDS = 205;
}
