/*
 * Builds one of ten preset watermark looks for a width-by-height image and records it into a
 * Picture that drawTo replays onto any canvas. The constructor fills a style-to-font table,
 * optionally pushes the style's colour and alpha into the WatermarkTarget, resolves the font
 * index, then lays out the text. layoutText sizes, places, repeats and rotates the text on the
 * target by style and opacity, and ends by calling refresh, which re-records the Picture through
 * renderPicture. setText and setOpacity rerun that whole pass, and with style 0 drawTo never
 * draws.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ixlevia.lib.R;

import app.core.Lib;

public class WatermarkDrawer {
    private String text;
    private WatermarkTarget target;
    public int width;
    public int height;

    /**
     * Font index from the font manager; it stays at Integer.MIN_VALUE for style 0, since only a
     * positive style looks it up.
     */
    private int typeface = Integer.MIN_VALUE;
    private int style;
    /**
     * Scale factor for each style's font size or box size in layoutText rather than a paint alpha;
     * at 0.5, style 3 gets a box 45% of the width wide.
     */
    private float opacity;

    /**
     * Recorded drawing replayed by drawTo; a new one is built on every refresh.
     */
    private Picture picture;
    private SparseArray<String> fontNames;

    /**
     * Band or frame rectangle and its paint, set in layoutText for styles 4 and 7 and per band in
     * renderPicture for style 6, then used while the Picture is recorded.
     */
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    private StringBuilder textBuilder;
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Resource strings loaded on first need and indexed by style minus one.
     */
    private String[] defaultTexts;

    public WatermarkDrawer(WatermarkTarget target, int style, boolean applyStyleColor, String text, int width, int height, float opacity) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.target = target;
        this.style = style;
        this.opacity = opacity;

        // The font table must be filled before the style's font name is looked up below.
        fontNames = new SparseArray<>();
        loadFontNames();

        if (applyStyleColor) {
            applyStyle();
        }

        // The typeface is resolved before layoutText because every setFont call there passes it.
        if (style > 0) {
            typeface = Lib.getFontManager().indexOf(fontNames.get(style));
            layoutText();
        }
    }

    /**
     * Substitute text used when the caller's text is empty; style 3 returns the third resource
     * string, so the array needs an entry for every positive style in use.
     */
    private String getDefaultText() {
        if (style == 0) {
            return "";
        }

        if (defaultTexts == null) {
            defaultTexts = Lib.getAppContext().getResources().getStringArray(R.array.watermark_default_text);
        }

        return defaultTexts[style - 1];
    }

    /**
     * Sets the target's colour and a 0–255 alpha per style, e.g. 76 is about 30% opacity; styles
     * without a case leave the target untouched. Styles 4 and 6 get alpha 0, leaving their text to
     * show through the clear-mode cut-outs renderPicture makes in a filled rectangle.
     */
    private void applyStyle() {
        switch (style) {
            case 1:
            case 7:
                target.setColor(Color.WHITE);
                target.setAlpha(76);
                break;
            case 2:
                target.setColor(Color.WHITE);
                target.setAlpha(178);
                break;
            case 3:
                target.setColor(Color.BLACK);
                target.setAlpha(100);
                break;
            case 4:
            case 6:
                target.setColor(Color.WHITE);
                target.setAlpha(0);
                break;
            case 5:
                target.setColor(Color.WHITE);
                target.setAlpha(102);
                break;
            case 8:
            case 9:
            case 10:
                target.setColor(Color.WHITE);
                target.setAlpha(124);
                break;
        }
    }

    private void loadFontNames() {
        fontNames.put(1, "Roboto-Medium_2.ttf");
        fontNames.put(2, "AnkeCall.ttf");
        fontNames.put(3, "Roboto-Bold.ttf");
        fontNames.put(4, "Roboto-Bold.ttf");
        fontNames.put(5, "Roboto-Medium_2.ttf");
        fontNames.put(6, "Roboto-Medium_2.ttf");
        fontNames.put(7, "Roboto-Medium_2.ttf");
        fontNames.put(8, "Roboto-Medium_2.ttf");
        fontNames.put(9, "Roboto-Bold.ttf");
        fontNames.put(10, "Roboto-Medium_2.ttf");
    }

    /**
     * Records into a fresh Picture sized width by height; the target must already be laid out by
     * layoutText, and styles 4 and 7 also rely on the bounds and paint set there.
     */
    private void renderPicture(int width, int height) {
        // Render to the Picture object
        picture = new Picture();
        int repeatCount;
        int x;
        int y;
        Canvas canvas = picture.beginRecording(width, height);
        switch (style) {
            case 1:
                x = target.getStartX();
                y = target.getStartY();

                // Tiles the text horizontally: one copy at the start point, then pairs shifted
                // left and right by 6.5 character widths per step. With a larger side of 1300 and
                // a character width of 20, the step is 130, repeatCount is 10, and 11 copies go
                // each way, 23 in all.
                int max = Math.max(width, height);
                target.draw(canvas);

                repeatCount = (int) (max / (6.5f * target.getCharWidth()));
                for (int i = 1; i <= repeatCount + 1; i++) {
                    target.moveTo(x - 6.5f * target.getCharWidth() * i, y, false);
                    target.draw(canvas);
                    target.moveTo(x + 6.5f * target.getCharWidth() * i, y, false);
                    target.draw(canvas);
                }

                // Returning the target to its start point keeps the next refresh tiling from the
                // same origin instead of from the last shifted copy.
                target.moveTo(x, y, false);
                break;

            case 6:
                // Middle band, 1.2 text heights tall and centred vertically: at height 1000 with
                // text height 50 it spans 470 to 530, and the text is moved so its top sits at
                // 475.
                bounds.set(0, (int) (0.5f * height - 1.2f * target.getTextHeight() / 2), width, (int) (0.5f * height + 1.2f * target.getTextHeight() / 2));

                paint.setColor(Color.BLACK);
                paint.setAlpha(100);
                target.moveTo(target.getStartX(), bounds.centerY() - target.getTextHeight() / 2f, false);
                // Each band follows the same order: an isolated layer limited to the band, the
                // filled rectangle, the text drawn in CLEAR mode to cut it out of the fill,
                // restoring to composite the layer, then a normal draw of the text. Without the
                // layer the clear would also wipe what was recorded earlier.
                repeatCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(bounds, paint);
                target.drawWithMode(canvas, clearMode);
                canvas.restoreToCount(repeatCount);
                target.draw(canvas);

                // Top band starts at 4.2% of the height, white at alpha 100; at height 1000 and
                // text height 50 it spans 42 to 102.
                bounds.set(0, (int) (0.042f * height), width, (int) (0.042f * height + 1.2f * target.getTextHeight()));
                paint.setColor(Color.WHITE);
                paint.setAlpha(100);
                target.moveTo(target.getStartX(), bounds.centerY() - target.getTextHeight() / 2f, false);
                repeatCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(bounds, paint);
                target.drawWithMode(canvas, clearMode);
                canvas.restoreToCount(repeatCount);
                target.draw(canvas);

                // Bottom band ends at 96% of the height and reuses the white paint set for the top
                // band.
                bounds.set(0, (int) (0.96f * height - 1.2f * target.getTextHeight()), width, (int) (0.96f * height));
                target.moveTo(target.getStartX(), bounds.centerY() - target.getTextHeight() / 2f, false);
                repeatCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(bounds, paint);
                target.drawWithMode(canvas, clearMode);
                canvas.restoreToCount(repeatCount);
                target.draw(canvas);
                break;

            case 4:
                // Single cut-out using the centred bounds and white fill prepared in layoutText.
                repeatCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(bounds, paint);
                target.drawWithMode(canvas, clearMode);
                canvas.restoreToCount(repeatCount);
                target.draw(canvas);
                break;

            case 7:
                target.draw(canvas);
                // Outline frame around the text with corners rounded to a third of the frame
                // height, using the stroke paint from layoutText.
                canvas.drawRoundRect(new RectF(bounds), bounds.height() / 3f, bounds.height() / 3f, paint);
                break;

            default:
                target.draw(canvas);
                break;
        }

        picture.endRecording();
    }

    /**
     * Draws nothing when style is 0 or before any Picture has been recorded.
     */
    public void drawTo(Canvas canvas) {
        if (style != 0 && picture != null) {
            picture.draw(canvas);
        }
    }

    public float getOpacity() {
        return opacity;
    }

    public String getText() {
        return text;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        layoutText();
    }

    public void setText(String text) {
        this.text = text;
        layoutText();
    }

    /**
     * Re-records with the current layout only; after changing the public width or height,
     * layoutText is what recomputes sizes and positions before recording.
     */
    public void refresh() {
        renderPicture(width, height);
    }

    public void layoutText() {
        // Empty text falls back to the style's default string.
        String text = this.text.isEmpty() ? getDefaultText() : this.text;
        int i;
        int repeatCount;

        switch (style) {
            case 1:
                target.setFont(text, typeface, opacity * 78);

                // Enough copies to cross the image diagonal: its length integer-divided by the
                // target's repeat width, plus one. At 1200 by 1600 the diagonal is 2000; with
                // repeat width 300 that gives 7, and the inclusive loop appends 8 copies, each
                // followed by six spaces.
                repeatCount = (int) Math.sqrt(width * width + height * height) / target.getRepeatWidth() + 1;

                textBuilder = new StringBuilder();

                for (i = 0; i <= repeatCount; i++) {
                    textBuilder.append(text);
                    textBuilder.append("      ");
                }
                target.setTextContent(textBuilder.toString());
                target.layout();
                target.measure();
                target.setRotation(-35);
                break;

            case 2:
                target.setFont(text, typeface, 72);
                // Box anchored at 96% of the width and 98% of the height, growing left by up to
                // 56% of the width and up by up to 12% of the height as opacity rises.
                target.setBounds(new RectF(0.96f * width - 0.56f * width * opacity,
                        0.98f * height - 0.12f * height * opacity,
                        0.96f * width, 0.98f * height));
                // Shifts the text so its right edge lands on 96% of the width and its bottom on
                // 98% of the height; at width 1000 a right edge of 980 moves it 20 to the left.
                target.moveTo(target.getStartX() - (target.getTextRight() - width * 0.96f), 0.98f * height - target.getTextHeight(), false);
                break;

            case 3:
                target.setFont(text, typeface, 100);
                // Top-left box: 30% of the width plus up to another 30% by opacity, and 20% of the
                // height times opacity tall.
                target.setBounds(new RectF(0, 0, 0.3f * width + 0.3f * width * opacity, 0.2f * height * opacity));
                target.layout();
                target.measure();
                break;

            case 4:
                // Both sides scale with width, so the box keeps its proportions whatever the image
                // height.
                float rectWidth = 0.52f * width * opacity;
                float rectHeight = 0.14f * width * opacity;
                target.setFont(text, typeface, 90);
                target.setBounds(new RectF(0.5f * width - rectWidth / 2f, 0.5f * height - rectHeight / 2f,
                        0.5f * width + rectWidth / 2f, 0.5f * height + rectHeight / 2f));
                // Background rectangle centred on the image and larger than the text box by 2/1.7,
                // about 1.18 times; at width 1000 and opacity 1 the 520-wide box gets a band 611
                // wide.
                bounds.set((int) (0.5f * width - rectWidth / 1.7f), (int) (0.5f * height - rectHeight / 1.7f),
                        (int) (0.5f * width + rectWidth / 1.7f), (int) (0.5f * height + rectHeight / 1.7f));
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(153);
                break;

            case 5:
                target.setFont(text, typeface, 80 * opacity);
                repeatCount = (int) Math.sqrt(width * width + height * height) / target.getRepeatWidth() + 1;

                textBuilder = new StringBuilder();

                for (i = 0; i <= repeatCount; i++) {
                    textBuilder.append(text);
                    textBuilder.append("   ");
                }
                target.setTextContent(textBuilder.toString());
                target.layout();
                target.measure();
                // Tilts the line along the image diagonal: at 1600 by 900, atan(900/1600) is about
                // 29.4 degrees, truncated to 29 and negated.
                target.setRotation(-(int) Math.toDegrees(Math.atan(height / (double) width)));
                break;

            case 8:
                rectWidth = width * 0.85f;
                rectHeight = height * 0.07f * opacity;

                target.setFont(text, typeface, 61);
                target.setBounds(new RectF(0, height * 0.94f - rectHeight, rectWidth * opacity, 0.94f * height));
                // Copies needed to cross the width, raised to an odd number; width 1000 with
                // repeat width 200 gives 6, bumped to 7. The loop below is exclusive, so exactly
                // that many copies are appended.
                repeatCount = ((int) ((float) width / target.getRepeatWidth()) + 1);

                if (repeatCount % 2 == 0) {
                    repeatCount++;
                }

                textBuilder = new StringBuilder();
                for (i = 0; i < repeatCount; i++) {
                    textBuilder.append(text);
                    textBuilder.append("   ");
                }

                target.setTextContent(textBuilder.toString());
                target.layout();
                break;

            case 7:
                rectWidth = width * 0.3f + width * 0.3f * opacity;
                rectHeight = height * 0.08f * opacity;
                target.setFont(text, typeface, 70);
                target.setBounds(new RectF(0, 0, rectWidth, rectHeight));
                // Unlike the other styles, measure runs before layout here.
                target.measure();
                target.layout();
                // Frame centred on the image, 2/1.7 times the text box, drawn as an anti-aliased
                // outline whose stroke is 4% of its height.
                bounds.set((int) (0.5f * width - rectWidth / 1.7f), (int) (0.5f * height - rectHeight / 1.7f),
                        (int) (0.5f * width + rectWidth / 1.7f), (int) (0.5f * height + rectHeight / 1.7f));

                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setAlpha(76);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(bounds.height() * 0.04f);
                break;

            case 6:
                // Same diagonal-covering repeat as style 1, with font size opacity times 68 and
                // four-space gaps but no rotation; the fill style is for the band rectangles
                // renderPicture draws.
                target.setFont(text, typeface, opacity * 68);
                repeatCount = (int) Math.sqrt(width * width + height * height) / target.getRepeatWidth() + 1;

                textBuilder = new StringBuilder();

                for (i = 0; i <= repeatCount; i++) {
                    textBuilder.append(text);
                    textBuilder.append("    ");
                }
                target.setTextContent(textBuilder.toString());
                target.layout();
                target.measure();
                paint.setStyle(Paint.Style.FILL);
                break;

            case 9:
                rectWidth = width * 0.3f + width * 0.3f * opacity;
                rectHeight = height * 0.07f * opacity;
                target.setFont(text, typeface, 61);
                target.setBounds(new RectF(0, height * 0.95f - rectHeight, rectWidth, height * 0.95f));
                target.layout();
                break;

            case 10:
                rectWidth = width * 0.48f * opacity;
                rectHeight = width * 0.07f * opacity;
                target.setFont(text, typeface, 61);
                // Box starts at 12% of the width, vertically centred at 7% of the height plus 3.5%
                // of the width; the text is then moved to 11% of the width, keeping its y.
                target.setBounds(new RectF(width * 0.12f, height * 0.07f + width * 0.035f - rectHeight / 2f, width * 0.12f + rectWidth, height * 0.07f + width * 0.035f + rectHeight / 2f));
                target.moveTo(width * 0.11f, target.getStartY(), false);
                break;
        }
        // Every layout pass, including those from setText and setOpacity, ends by re-recording so
        // drawTo shows the change.
        refresh();
    }
}
