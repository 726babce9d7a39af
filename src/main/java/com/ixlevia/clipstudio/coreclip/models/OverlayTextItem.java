/*
 * A text overlay that renders its VideoTextCookie into a bitmap and draws it onto a canvas for a
 * given time. renderBitmap rasterises the text once per size and keeps the result. drawText then
 * chooses an in transition, an out transition or a plain draw, depending on where the time falls
 * in the cookie's interval. The effect is looked up by id in TransitionRegistry, and each phase is
 * animated by TextRenderer with the elapsed time and the transition duration.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;

import app.talletor.MultiTextRenderTask;

import com.ixlevia.clipstudio.data.VideoTextCookie;
import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;

import java.util.Arrays;

import effects.TransitionEffect;
import texteffects.TextRenderer;
import texteffects.TransitionRegistry;

public class OverlayTextItem extends OverlayItem {

    public static final Creator<OverlayTextItem> CREATOR = new Creator<OverlayTextItem>() {
        @Override
        public OverlayTextItem createFromParcel(Parcel in) {
            return new OverlayTextItem(in);
        }

        @Override
        public OverlayTextItem[] newArray(int size) {
            return new OverlayTextItem[size];
        }
    };

    private VideoTextCookie textCookie;
    /**
     * Reused by renderBitmap while the requested size matches; it is not parcelled, so it is
     * rebuilt on the first draw after unparcelling.
     */
    private Bitmap cachedBitmap;
    private TextRenderer renderer = new TextRenderer();

    protected OverlayTextItem(Parcel in) {
        super(in);
        textCookie = in.readParcelable(VideoTextCookie.class.getClassLoader());
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.TEXT;
    }

    @Override
    public boolean isVisibleAt(int timeStart) {
        // Visibility depends on the cookie interval alone; transitions only change how the text is
        // drawn.
        return textCookie.getInterval().contains(timeStart);
    }

    public void drawText(int timeStart, Rect rect, Canvas canvas) {
        TransitionEffect transitionEffect =
                TransitionRegistry.getInstance().getEffect(textCookie.getTransitionEffectId());

        // The text is rasterised at the target rectangle's size, so a change of size forces a
        // fresh render.
        Bitmap textBitmap = renderBitmap(rect.width(), rect.height());

        TransitionAlgorithm inAlgorithm = transitionEffect.getInAlgorithm();
        // The in phase covers start through start + duration, both ends included; it is checked
        // first, so when the interval is shorter than two durations the in phase wins where both
        // apply.
        if (inAlgorithm != TransitionAlgorithm.NONE
                && textCookie.getInterval().getTimeStart() <= timeStart
                && textCookie.getInterval().getTimeStart() + textCookie.getTransitionEffectDuration() >= timeStart
        ) {
            // Elapsed time since the interval start, e.g. start 2000 and time 2300 give 300.
            long currentTime = timeStart - textCookie.getInterval().getTimeStart();
            long transitionDuration = textCookie.getTransitionEffectDuration();

            renderer.render(transitionEffect.getInAlgorithm(),
                    textBitmap,
                    canvas,
                    rect,
                    currentTime,
                    transitionDuration,
                    textCookie.getTextCookie()
            );
            return;
        }

        TransitionAlgorithm outAlgorithm = transitionEffect.getOutAlgorithm();
        // The out phase covers the last transition duration of the interval, up to and including
        // the end.
        if (outAlgorithm != TransitionAlgorithm.NONE
                && textCookie.getInterval().getTimeEnd() >= timeStart
                && textCookie.getInterval().getTimeEnd() - textCookie.getTransitionEffectDuration() <= timeStart
        ) {
            long transitionDuration = textCookie.getTransitionEffectDuration();
            // Counts up from 0 at end - duration to the full duration at the end: end 5000,
            // duration 1000 and time 4500 give 500.
            long currentTime = transitionDuration - textCookie.getInterval().getTimeEnd() + timeStart;


            renderer.render(transitionEffect.getOutAlgorithm(),
                    textBitmap,
                    canvas,
                    rect,
                    currentTime,
                    transitionDuration,
                    textCookie.getTextCookie()
            );
            return;
        }

        // Outside both phases, the whole bitmap is copied unchanged into rect.
        canvas.drawBitmap(textBitmap,
                new Rect(0, 0, rect.width(), rect.height()),
                rect,
                null
        );
    }

    public Bitmap renderBitmap(int width, int height) {
        // Re-renders when there is no bitmap yet, when it was recycled, or when the size differs.
        if (cachedBitmap == null || cachedBitmap.isRecycled() || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            // The pixel buffer starts at zero, which is transparent in ARGB, and
            // MultiTextRenderTask writes the text into it synchronously through run.
            int[] rgbPixels = new int[width * height];
            Arrays.fill(rgbPixels, 0);
            MultiTextRenderTask task = new MultiTextRenderTask(
                    rgbPixels,
                    null,
                    width,
                    height,
                    textCookie.getTextCookie()
            );
            
            task.run();

            // Wraps the rendered pixels in a new ARGB_8888 bitmap that stays cached until the next
            // size change.
            cachedBitmap = Bitmap.createBitmap(
                    rgbPixels,
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
            );
        }
        return cachedBitmap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the text cookie is parcelled after the base fields; the renderer is created anew,
        // and the bitmap cache starts empty.
        dest.writeParcelable(textCookie, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
