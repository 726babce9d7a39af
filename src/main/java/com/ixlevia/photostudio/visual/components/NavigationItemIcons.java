/*
 * Paints small icons into NavigationItemDrawing views, choosing one of four shapes by a type code
 * and a colour from a fixed palette by list position. drawItem is the only public entry. It makes
 * the view visible and calls a per-type helper, which builds one shared PaintElement per shape on
 * first use and hands it to the view with the picked colour. It then invalidates the view. Icon
 * geometry comes from two dimension resources read once in the constructor, so every icon of a
 * shape has the same size and placement.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixlevia.lib.R;

import app.core.Lib;
import app.shape.PaintElement;

public class NavigationItemIcons {
    private float iconSize;
    private float oneDp;

    /**
     * Palette of packed colour ints: pickColor wraps positions around its eleven entries, and
     * SectorIcon reads entries two through eight.
     */
    private static final int[] COLORS = {-11364200, -1726438, -5034680, -15303129, -12217668, -999089, -9486030,
            -4633495, -8351204, -10522710, -6583376};

    private PaintElement circleIcon;
    private PaintElement sectorIcon;
    private PaintElement textIcon;
    private PaintElement drawableIcon;

    private int colorOffset;

    public NavigationItemIcons() {
        iconSize = Lib.getAppContext().getResources().getDimensionPixelSize(R.dimen.navigation_menu_item_drawing);
        oneDp = Lib.getAppContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
    }

    /**
     * Adds colorOffset, clamps a negative sum to zero, then wraps by the palette length. With a
     * zero offset, position 13 maps to index 2 and position -4 maps to index 0.
     */
    private int pickColor(int position) {
        position = position + colorOffset;
        position = position < 0 ? 0 : position;
        return COLORS[position % COLORS.length];
    }

    private void drawCircleIcon(NavigationItemDrawing navigationMenuItemDrawing, int position) {
        // The shape is built on first use and reused for every later item; only the colour passed
        // with it changes per position.
        if (circleIcon == null) {
            float cx = iconSize / 2.0f;
            float cy = iconSize / 2.0f;
            // A 5 dp radius around the centre of the icon square.
            float radius = 5.0f * oneDp;
            circleIcon = new CircleIcon(cx, cy, radius);
        }

        navigationMenuItemDrawing.setDrawable(circleIcon, pickColor(position));
    }

    private void drawSectorIcon(NavigationItemDrawing navigationMenuItemDrawing, int position) {
        if (sectorIcon == null) {
            float cx = iconSize / 2.0f;
            float cy = iconSize / 2.0f;
            float radius = 5.0f * oneDp;
            sectorIcon = new SectorIcon(cx, cy, radius);
        }

        navigationMenuItemDrawing.setDrawable(sectorIcon, pickColor(position));
    }

    private void drawDrawableIcon(NavigationItemDrawing navigationMenuItemDrawing, int position) {
        if (drawableIcon == null) {
            drawableIcon = new DrawableIcon(R.drawable.ic_new_category);
        }

        navigationMenuItemDrawing.setDrawable(drawableIcon, pickColor(position));
    }

    private void drawTextIcon(NavigationItemDrawing navigationMenuItemDrawing, int position) {
        if (textIcon == null) {
            // The code point becomes a one-character string; the x and y given here are recomputed
            // on every draw.
            textIcon = new TextIcon(new String(Character.toChars(0x2605)), 1.0f, 1.0f);
        }

        navigationMenuItemDrawing.setDrawable(textIcon, pickColor(position));
    }

    /**
     * Type 0 is text, 1 circle, 2 sector and 3 drawable. Any other type still makes the view
     * visible and invalidates it, but sets no drawable. A null view returns before anything
     * happens.
     */
    public void drawItem(NavigationItemDrawing navigationMenuItemDrawing, int type, int position) {
        if (navigationMenuItemDrawing == null) {
            return;
        }

        navigationMenuItemDrawing.setVisibility(View.VISIBLE);

        if (type == 0) {
            drawTextIcon(navigationMenuItemDrawing, position);
        } else if (type == 1) {
            drawCircleIcon(navigationMenuItemDrawing, position);
        } else if (type == 2) {
            drawSectorIcon(navigationMenuItemDrawing, position);
        } else if (type == 3) {
            drawDrawableIcon(navigationMenuItemDrawing, position);
        }

        navigationMenuItemDrawing.invalidate();
    }

    private class CircleIcon implements PaintElement {
        protected float centerX;
        protected float centerY;
        protected float radius;

        public CircleIcon(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float paintX, float paintY) {
            // Drawn at fixed coordinates: paintX and paintY are not applied to the circle.
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    private class TextIcon implements PaintElement {
        private String text;
        private float x;
        private float y;

        public TextIcon(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float paintX, float paintY) {
            // Size (22 dp) and centre alignment are set on the caller's paint, so they stay on it
            // after this call.
            paint.setTextSize(oneDp * 22.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            x = iconSize / 2.0f;
            // Centres the text vertically. Ascent is negative, so subtracting half of descent plus
            // ascent lowers the baseline until the glyph's middle sits at the icon centre. The
            // centre is then multiplied by paintX and paintY.
            y = iconSize / 2.0f - (paint.descent() + paint.ascent()) / 2.0f;
            canvas.drawText(text, x * paintX, y * paintY, paint);
        }
    }

    private class SectorIcon extends CircleIcon {
        private int sectorsCount;
        private float sectorDegrees;
        private RectF rect;

        public SectorIcon(float centerX, float centerY, float radius) {
            super(centerX, centerY, radius);
            sectorsCount = 7;
            // Seven wedges of 360/7, about 51.43 degrees each, cover the full circle.
            sectorDegrees = 360.0f / sectorsCount;
            // The circle's bounding square, which drawArc needs.
            rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float paintX, float paintY) {
            // Each wedge sets its own palette colour on the paint, replacing any colour already on
            // it, so the sector looks the same at every position. useCenter true draws pie slices.
            // The stroke width and style stay on the paint afterwards.
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float angle = 0.0f;
            for (int i = 0; i < sectorsCount; i++) {
                paint.setColor(COLORS[i + 2]);
                canvas.drawArc(rect, angle, sectorDegrees, true, paint);
                angle += sectorDegrees;
            }
        }
    }

    private class DrawableIcon implements PaintElement {
        private Drawable drawable;

        public DrawableIcon(int resId) {
            // Tries the compat loader first and falls back to VectorDrawableCompat only when that
            // throws NotFoundException. If the fallback also fails, drawable stays null and no
            // bounds are set.
            try {
                drawable = ContextCompat.getDrawable(Lib.getAppContext(), resId);
            } catch (Resources.NotFoundException e) {
                try {
                    drawable = VectorDrawableCompat.create(Lib.getAppContext().getResources(), resId, null);
                } catch (Exception ignored) {

                }
            }

            if (drawable != null) {
                // With iconSize 48, width is 24 and margin 12, giving bounds (12, 12, 36, 36).
                // These are centered within the icon.
                int width = (int) (iconSize / 2.0f);
                int margin = width / 2;
                int top = margin;
                int left = margin;
                int right = (int) iconSize - margin;
                int bottom = (int) iconSize - margin;
                drawable.setBounds(left, top, right, bottom);
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float paintX, float paintY) {
            // Bounds were fixed in the constructor, so the paint and scale arguments are not used
            // here.
            drawable.draw(canvas);
        }
    }
}
