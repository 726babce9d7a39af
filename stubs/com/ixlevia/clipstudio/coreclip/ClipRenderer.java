package com.ixlevia.clipstudio.coreclip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the clip renderer, which the tree does not hold (it would decode each item's video
 * and photo frames and compose them). It fills the bounds with one solid colour for the item that
 * plays at the position (by item index), or leaves them clear past the end or for a switched-off
 * track, so the frames the render thread draws show which item is on.
 */
public class ClipRenderer {
    private static final int[] COLORS = { Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5) };

    private final ClipModel model;
    private final Paint paint = new Paint();

    ClipRenderer(ClipModel model) {
        this.model = model;
    }

    public void draw(int position, Rect bounds, Canvas canvas) {
        long end = 0;
        for (int i = 0; i < model.getItemCount(); i++) {
            end += model.getItemDuration(true, i);
            if (position < end) {
                if (model.getTimeline().isTrackEnabled(i)) {
                    paint.setColor(COLORS[i % COLORS.length]);
                    canvas.drawRect(bounds, paint);
                }
                return;
            }
        }
    }
}
