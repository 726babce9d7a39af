/*
 * Draws a filled or outline-only background shape around a figure on a canvas, and places SVG
 * pictures so they fit a figure rectangle. computeMargins decides, for each shape type, how far
 * the drawn area reaches past figureBounds. drawFigure uses those margins to size and translate
 * its drawing, chooses a fill (solid color, a blurred crop of the source bitmap, or a tiled
 * image), draws the shape and then undoes the translation. getFigureBounds returns the same padded
 * area as a rectangle, while fitPictureRect, computeFitRect and calcNormalizedRect scale SVG
 * pictures to figures. The static figureWidth and figureHeight, set through the setters, are
 * shared by every caller and are read by computeMargins and drawFigure for full-width figures.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlevia.photostudio.algorithm.BlurAlgorithm;
import com.larvalabs.svgandroid.SvgPicture;

public class DrawFigureBgHelper {
    /**
     * Shared by all calls. computeMargins reads these when clipRect is null, and drawFigure
     * extends the FULL_WIDTH_FIGURE_EMPTY outline by them.
     */
    private static int figureWidth;
    private static int figureHeight;

    /**
     * getShapeType picks these by ordinal, so their order is part of the int encoding. drawFigure
     * treats every name containing "EMPTY" as an outline.
     */
    public enum ShapeType {
        FULL_WIDTH_FIGURE_EMPTY, CIRCLE_EMPTY, ROUND_RECT_EMPTY, PARALLELOGRAM_EMPTY, RHOMBUS_EMPTY, RECTANGLE_EMPTY, FULL_WIDTH_FIGURE, CIRCLE, ROUND_RECT, PARALLELOGRAM, RHOMBUS, RECTANGLE, NONE
    }

    /**
     * drawFigure handles SVG the same as COLOR.
     */
    public enum DrawType {
        BLUR, IMAGE, COLOR, SVG
    }

    /**
     * Extra space added on each side of figureBounds. The two-argument form pads only left and
     * right.
     */
    private static class Margins {
        final float left;
        final float right;
        final float top;
        final float bottom;

        private Margins(float left, float right) {
            this.left = left;
            this.right = right;
            this.top = 0;
            this.bottom = 0;
        }

        private Margins(float left, float right, float top, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * A line in the form y = slope * x + intercept.
     */
    private static class Line {
        final float slope, intercept;

        private Line(float slope, float intercept) {
            this.slope = slope;
            this.intercept = intercept;
        }

        /**
         * Turns the slope into an angle in degrees and subtracts 90 to get the perpendicular
         * direction through (x, y); slope 1 gives 45 degrees, then -45 degrees, so slope -1.
         */
        static Line perpendicularLine(Line line, float x, float y) {
            float slope = (float) Math.toDegrees(Math.atan(line.slope)) - 90;
            return fromAngle(slope, x, y);
        }

        /**
         * The intercept is y - x * slope, so the line passes through (x, y); angle 45 through (10,
         * 0) gives slope 1 and intercept -10.
         */
        static Line fromAngle(float angle, float x, float y) {
            float slope = (float) Math.tan(Math.toRadians(angle));
            float intercept = y - x * slope;
            return new Line(slope, intercept);
        }
    }

    /**
     * Solves slope1 * x + intercept1 = slope2 * x + intercept2. The local y receives the x where
     * the lines cross, and x then receives the line's height there, so the PointF holds them in
     * that order. The callers here only measure distances between such points, and those distances
     * do not depend on the order.
     */
    private static PointF intersect(Line line1, Line line2) {
        float a1 = -line1.slope;
        float b1 = -line1.intercept;

        float a2 = -line2.slope;
        float b2 = -line2.intercept;

        float y = (((b2 * 1) / 1.0f) - ((b1 * 1) / 1.0f)) / ((a1 * 1) / 1.0f - (a2 * 1) / 1.0f);
        float x = -(b1 / 1.0f + a1 * y);

        return new PointF(x, y);
    }

    /**
     * Returns how far the drawn area reaches past figureBounds on each side. drawFigure and
     * getFigureBounds both call it, so they agree on the padded area.
     */
    private static Margins computeMargins(ShapeType type, RectF figureBounds, Rect clipRect, float angle, float dx, float dy, boolean verticalOrientation) {
        float maxMargin;
        switch (type) {
            // These shapes are drawn inside figureBounds and need no margin. CIRCLE_EMPTY is here
            // too, even though drawFigure gives it the same diagonal-based radius as CIRCLE.
            case RECTANGLE:
            case ROUND_RECT:
            case RECTANGLE_EMPTY:
            case CIRCLE_EMPTY:
            case ROUND_RECT_EMPTY:
                return new Margins(0, 0);
            case PARALLELOGRAM:
            case PARALLELOGRAM_EMPTY:
                // Each side gets 0.75 * height / tan(60 degrees); a height of 100 gives about 43.3
                // on the left and on the right.
                maxMargin = (float) ((figureBounds.height() * 0.75f) / Math.tan(Math.toRadians(60)));
                return new Margins(maxMargin, maxMargin);
            case RHOMBUS:
            case RHOMBUS_EMPTY:
                if (verticalOrientation) {
                    // When vertical, top and bottom get (width / 4) / tan(60 degrees); a width of
                    // 100 gives about 14.4.
                    float topBottomMargin = (float) ((figureBounds.width() / 2 * 0.5f) / Math.tan(Math.toRadians(60)));
                    return new Margins(0, 0, topBottomMargin, topBottomMargin);
                }
                maxMargin = (float) ((figureBounds.height() / 2 * 0.5f) / Math.tan(Math.toRadians(60)));
                return new Margins(maxMargin, maxMargin);
            case CIRCLE:
                float w = figureBounds.width();
                float h = figureBounds.height();
                // The radius is half the diagonal of figureBounds, so the circle passes through
                // its corners. The margins pad the box out to that diameter: a 300x400 figure has
                // diagonal 500, radius 250, horizontal margins 100 and vertical margins 50.
                float maxDiameter = (float) Math.sqrt(w * w + h * h);
                float maxRadius = maxDiameter / 2.0f;
                float horizontalMargin = maxRadius - w / 2.0f;
                float verticalMargin = maxRadius - h / 2.0f;
                return new Margins(horizontalMargin, horizontalMargin, verticalMargin, verticalMargin);
            case FULL_WIDTH_FIGURE:
            case FULL_WIDTH_FIGURE_EMPTY:
                if (verticalOrientation)
                    angle += 90;
                float figureWidth;
                // For an angle that is not a multiple of 90, the band length is the longest extent
                // of clipRect along the band. Each corner is dropped onto baseLine through a
                // perpendicular, and the larger of the two diagonal spans is kept.
                if (Float.compare(0, Math.abs(angle % 90)) != 0) {
                    float x = clipRect.left + figureBounds.left;
                    // baseLine passes through the figure's left edge at its vertical middle, with
                    // clipRect's offset added.
                    float y = clipRect.top + figureBounds.top + figureBounds.height() / 2.0f;
                    Line baseLine = Line.fromAngle(angle, x, y);
                    Line line1 = Line.perpendicularLine(baseLine, clipRect.left, clipRect.top);
                    Line line2 = Line.perpendicularLine(baseLine, clipRect.right, clipRect.top);
                    Line line3 = Line.perpendicularLine(baseLine, clipRect.left, clipRect.bottom);
                    Line line4 = Line.perpendicularLine(baseLine, clipRect.right, clipRect.bottom);
                    PointF p1 = intersect(baseLine, line1);
                    PointF p2 = intersect(baseLine, line2);
                    PointF p3 = intersect(baseLine, line3);
                    PointF p4 = intersect(baseLine, line4);
                    float d1 = pointDistance(p1, p4);
                    float d2 = pointDistance(p3, p2);
                    figureWidth = Math.max(d1, d2);
                } else {
                    // A multiple of 180 runs horizontally and uses the clip width. The remaining
                    // multiples of 90 run vertically and use the clip height, with the static
                    // sizes as the fallback when clipRect is null.
                    if (Float.compare(0, Math.abs(angle % 180)) == 0)
                        figureWidth = clipRect == null ? DrawFigureBgHelper.figureWidth : clipRect.width();
                    else
                        figureWidth = clipRect == null ? DrawFigureBgHelper.figureHeight : clipRect.height();
                }
                // Java's % keeps the sign of the angle, so -30 % 360 is -30, and adding 360 gives
                // 330, within [0, 360).
                float correctedAngle = angle % 360;
                if (correctedAngle < 0) {
                    correctedAngle += 360;
                }
                float oy, ox;
                // Chooses the clip corner used as the band's origin, one corner for each quarter
                // turn.
                if (correctedAngle >= 0 && correctedAngle < 90) {
                    ox = clipRect.left;
                    oy = clipRect.top;
                } else if (correctedAngle >= 90 && correctedAngle < 180) {
                    ox = clipRect.right;
                    oy = clipRect.top;
                } else if (correctedAngle >= 180 && correctedAngle < 270) {
                    ox = clipRect.right;
                    oy = clipRect.bottom;
                } else {
                    ox = clipRect.left;
                    oy = clipRect.bottom;
                }
                // Projects the vector from that corner to (dx, dy) onto the band direction,
                // removes the distance from dx back to the figure's left edge, and adds 20% of the
                // clip width. At angle 0 with a clip of (0,0,1000,800), a figure left of 300 and
                // width 200, and dx 400: 400 - 100 + 200 = 500, and rightMargin is 1000 - 500 -
                // 200 + 400 = 700. The band then runs from -200 to 1200, 20% past each clip side.
                float leftMargin = (float) ((dx - ox) * Math.cos(Math.toRadians(correctedAngle)) + (dy - oy) * Math.sin(Math.toRadians(correctedAngle)) - (dx - figureBounds.left)) + clipRect.width() * 0.2f;
                float rightMargin = figureWidth - leftMargin - figureBounds.width() + 0.4f * clipRect.width();
                if (verticalOrientation)
                    return new Margins(0, 0, leftMargin, rightMargin);
                return new Margins(leftMargin, rightMargin);
        }
        // Types with no case above, such as NONE, get no margin.
        return new Margins(0, 0);
    }

    /**
     * Writes into the RectF returned by getBounds the bounds as fractions of the picture size; a
     * left of 50 in a 200-wide picture becomes 0.25. computeFitRect then uses those fractions.
     */
    public static RectF calcNormalizedRect(SvgPicture svgPicture, SvgPicture decorViewPicture, RectF figureBounds, RectF clipBounds) {
        RectF rect = svgPicture.getBounds();

        rect.top = rect.top / svgPicture.getPicture().getHeight();
        rect.bottom = rect.bottom / svgPicture.getPicture().getHeight();
        rect.left = rect.left / svgPicture.getPicture().getWidth();
        rect.right = rect.right / svgPicture.getPicture().getWidth();

        return computeFitRect(figureBounds, clipBounds, rect, decorViewPicture);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float diffX = x2 - x1;
        float diffY = y2 - y1;
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    private static float pointDistance(PointF p1, PointF p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static void drawFigure(Canvas canvas, ShapeType figureType, Bitmap selectedBitmap, RectF figureBounds, Rect clipBounds, float angle, float dx, float dy,
                                  DrawType drawType, Bitmap bg, int blurRadius, int bgColor, int alpha, float lineWidth, boolean verticalOrientation) {
        // Everything below is drawn inside the padded area figureBounds plus margins; the int
        // casts drop the fractional part.
        Margins margins = computeMargins(figureType, figureBounds, clipBounds, angle, dx, dy, verticalOrientation);
        int bitmapWidth = (int)(figureBounds.width() + margins.left + margins.right);
        int bitmapHeight = (int)(figureBounds.height() + margins.top + margins.bottom);

        int leftDx = (int)(figureBounds.left - margins.left);
        int topDx = (int)(figureBounds.top - margins.top);
        // Moves the origin to the padded area's top-left so shapes and shaders can use local
        // coordinates. The translation is undone at the end.
        canvas.translate(leftDx, topDx);

        Paint fillPaint = new Paint();
        // createStrokePaint sets no color; only the COLOR branch below sets the border paint's
        // color and alpha.
        Paint borderPaint = createStrokePaint(bgColor, lineWidth);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setDither(true);

        Bitmap tileBitmap = null;
        // Outline shapes only use borderPaint, so they always take the COLOR branch whatever
        // drawType is.
        DrawType innerDrawType = figureType.toString().contains("EMPTY") ? DrawType.COLOR : drawType;

        if (innerDrawType == DrawType.SVG) {
            innerDrawType = DrawType.COLOR;
        }

        switch (innerDrawType) {
            case COLOR:
                fillPaint.setColor(bgColor);
                fillPaint.setAlpha(alpha);

                borderPaint.setColor(bgColor);
                borderPaint.setAlpha(alpha);
                break;

            case BLUR:
                // The blur source is the selected bitmap scaled to clipBounds, shifted so the
                // padded area's corner lands at (0,0), and rotated by -angle around the local (dx,
                // dy). With a null selectedBitmap, an empty bitmap is blurred.
                Bitmap toBlur = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                Canvas bitmapCanvas = new Canvas(toBlur);
                if (selectedBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.preScale((float) clipBounds.width() / selectedBitmap.getWidth(),
                            (float) clipBounds.height() / selectedBitmap.getHeight());
                    matrix.postTranslate(-figureBounds.left + clipBounds.left + margins.left, -figureBounds.top + clipBounds.top + margins.top);
                    matrix.postRotate(-angle, dx - figureBounds.left + margins.left, dy - figureBounds.top + margins.top);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bitmapCanvas.drawBitmap(selectedBitmap, matrix, paint);
                }
                tileBitmap = applyBlur(toBlur, blurRadius);

                toBlur.recycle();
                break;

            case IMAGE:
                // The caller's bitmap is used as is, with alpha applied through the paint, and it
                // is never recycled here.
                tileBitmap = bg;
                fillPaint.setAlpha(alpha);
                break;

            default:
                break;
        }

        if (innerDrawType != DrawType.COLOR && tileBitmap != null) {
            // REPEAT tiles the bitmap from the local origin. For BLUR the bitmap matches the
            // padded area exactly.
            fillPaint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        RectF rect =  new RectF(0, 0, bitmapWidth, bitmapHeight);
        // 5% of the larger clip side; a 1080x1920 clip gives 96.
        int roundRectPx = getRoundRadius(clipBounds.width(), clipBounds.height());

        switch (figureType) {
            case RECTANGLE:
                canvas.drawRect(rect, fillPaint);
                break;
            case CIRCLE:
                float radius = getCircleRadius(figureBounds);
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, fillPaint);
                break;
            case ROUND_RECT:
                canvas.drawRoundRect(rect, roundRectPx, roundRectPx, fillPaint);
                break;
            case PARALLELOGRAM:
                // The line width is passed as the path's third argument.
                canvas.drawPath(createParallelogramPath(margins, figureBounds, lineWidth), fillPaint);
                break;
            case RHOMBUS:
                canvas.drawPath(createRhombusPath(margins, figureBounds, lineWidth, verticalOrientation), fillPaint);
                break;
            case FULL_WIDTH_FIGURE:
                canvas.drawRect(rect, fillPaint);
                break;
            case RECTANGLE_EMPTY:
                canvas.drawRect(rect, borderPaint);
                break;
            case PARALLELOGRAM_EMPTY:
                canvas.drawPath(createParallelogramPath(margins, figureBounds, lineWidth), borderPaint);
                break;
            case ROUND_RECT_EMPTY:
                canvas.drawRoundRect(rect, roundRectPx, roundRectPx, borderPaint);
                break;
            case CIRCLE_EMPTY:
                float r = getCircleRadius(figureBounds);
                canvas.drawCircle(rect.centerX(), rect.centerY(), r, borderPaint);
                break;
            case RHOMBUS_EMPTY:
                canvas.drawPath(createRhombusPath(margins, figureBounds, lineWidth, verticalOrientation), borderPaint);
                break;
            case FULL_WIDTH_FIGURE_EMPTY:
                // The outline is stretched past both ends by the shared static size along the
                // band's axis.
                if (verticalOrientation) {
                    rect.top -= figureHeight;
                    rect.bottom += figureHeight;
                } else {
                    rect.left -= figureWidth;
                    rect.right += figureWidth;
                }
                canvas.drawRect(rect, borderPaint);
                break;
        }

        // Undoes the earlier translate, so the caller's canvas is left with its previous
        // transform.
        canvas.translate(-leftDx, -topDx);

        // Releases only the blurred bitmap made in this call, never the caller's bg.
        if (tileBitmap != null && tileBitmap != bg) {
            tileBitmap.recycle();
        }
    }

    /**
     * Mirrors around the rect's center with a negative scale. save and restore keep the flip from
     * reaching later drawing.
     */
    public static void drawFlippedPicture(Canvas canvas, RectF rect, Picture picture, SvgPicture svgPicture, boolean flippedX, boolean flippedY) {
        RectF pictureRect = fitPictureRect(rect, svgPicture);

        float scaleX = flippedX ? -1.0f : 1.0f;
        float scaleY = flippedY ? -1.0f : 1.0f;

        canvas.save();
        canvas.scale(scaleX, scaleY, rect.centerX(), rect.centerY());
        canvas.drawPicture(picture, pictureRect);
        canvas.restore();
    }

    /**
     * Stroke paint for the EMPTY shapes; drawFigure sets its color and alpha.
     */
    private static Paint createStrokePaint(int borderColor, float lineWidth) {
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineWidth);
        return borderPaint;
    }

    public static Bitmap applyBlur(Bitmap inputBitmap, int radius) {
        return BlurAlgorithm.blurBitmap(inputBitmap, radius);
    }

    /**
     * Uses the same margins as drawFigure, so it returns the padded area that drawFigure sizes its
     * drawing to.
     */
    public static RectF getFigureBounds(ShapeType figureType, RectF figureBounds, Rect clipBounds, float angle, float dx, float dy, boolean verticalOrientation) {
        Margins margins = computeMargins(figureType, figureBounds, clipBounds, angle, dx, dy, verticalOrientation);
        return new RectF(figureBounds.left - margins.left, figureBounds.top - margins.top, figureBounds.right + margins.right, figureBounds.bottom + margins.bottom);
    }

    /**
     * Places the whole picture so the part marked by svgPicture.getBounds() lines up with figuresRect.
     * leftPerc and the other fractions are the share of the h() size lying outside that part.
     */
    public static RectF fitPictureRect(RectF figuresRect, SvgPicture svgPicture) {
        RectF rect = svgPicture.getBounds();
        float initialHeight = svgPicture.getPicture().getHeight();
        float initialWidth = svgPicture.getPicture().getWidth();
        float ratio = figuresRect.height() / figuresRect.width();
        float svgRatio = initialHeight / initialWidth;
        float originSvgRatio = rect.height() / rect.width();

        float leftPerc = rect.left / initialWidth;
        float rightPerc = (initialWidth - rect.right) / initialWidth;

        float topPerc = rect.top / initialHeight;
        float bottomPerc = (initialHeight - rect.bottom) / initialHeight;

        // When the figure is taller than the marked part, heights set the scale. For a 200x100
        // picture marked at x 50..150 and a 100x200 figure, height is 200/0.5 = 400 (the full
        // picture width), and the marked part spans 200 centered on the figure.
        if (ratio > originSvgRatio) {
            float topHidden = topPerc * (figuresRect.height() / (1.0f - topPerc - bottomPerc));
            float bottomHidden = bottomPerc * (figuresRect.height() / (1.0f - topPerc - bottomPerc));

            float top = figuresRect.top - topHidden;
            float bottom = figuresRect.bottom + bottomHidden;

            // This local holds the full picture width, found from the full height and svgRatio.
            float height = (bottom - top) / svgRatio;

            float leftHidden = leftPerc * height;
            float rightHidden = rightPerc * height;

            float width = (1.0f - leftPerc - rightPerc) * height;
            float left = figuresRect.left - leftHidden - (width - figuresRect.width()) / 2.0f;
            float right = figuresRect.right + rightHidden + (width - figuresRect.width()) / 2.0f;
            return new RectF(left, top, right, bottom);
        } else {
            // Otherwise widths set the scale. The marked part's width is matched to the figure,
            // and hidden left and right parts are added in proportion.
            float leftHidden = leftPerc * (figuresRect.width() / (1.0f - leftPerc - rightPerc));
            float rightHidden = rightPerc * (figuresRect.width() / (1.0f - leftPerc - rightPerc));

            float left = figuresRect.left - leftHidden;
            float right = figuresRect.right + rightHidden;

            // This local holds the full picture height here; the line below reuses it for the
            // height of the marked part.
            float width = (right - left) * svgRatio;

            float topHidden = topPerc * width;
            float bottomHidden = bottomPerc * width;

            width = (1.0f - topPerc - bottomPerc) * width;
            float top = figuresRect.top - topHidden - (width - figuresRect.height()) / 2.0f;
            float bottom = figuresRect.bottom + bottomHidden + (width - figuresRect.height()) / 2.0f;

            return new RectF(left, top, right, bottom);
        }
    }

    /**
     * The third parameter receives the line width from drawFigure. curr is lw / 3, so the top edge
     * starts a third of the margin further in than the bottom edge ends. The first and last points
     * are offset from (v, 0) by lineWidth / 3 and 3 px, and the path is not closed.
     */
    private static Path createParallelogramPath(Margins margins, RectF figureBounds, float angle) {
        Path path = new Path();
        float lw = margins.left;
        float curr = lw / 0.75f * 0.25f;
        float v = lw + curr;
        path.moveTo(v - angle / 3 - 3, 0);
        path.lineTo(figureBounds.width() + 2 * (lw), 0);
        path.lineTo(figureBounds.width() + lw - curr, figureBounds.height());
        path.lineTo(0, figureBounds.height());
        path.lineTo(v, -angle / 3 + 3);
        return path;
    }

    private static Path createRhombusPath(Margins margins, RectF figureBounds, float angle, boolean verticalOrientation) {
        Path path = new Path();
        if (verticalOrientation) {
            // Dividing by 0.5 and multiplying by 0.5 leaves the margin unchanged, so tb and bb
            // equal the top and bottom margins.
            float tb = margins.top / 0.5f * 0.5f;
            float bb = margins.bottom / 0.5f * 0.5f;
            float middleShift = tb + bb;
            path.moveTo(0, middleShift - angle / 3 - 3);
            path.lineTo(0, figureBounds.height() + tb - bb);
            path.lineTo(figureBounds.width() / 2, figureBounds.height() + tb * 2);
            path.lineTo(figureBounds.width(), figureBounds.height() + bb - tb);
            path.lineTo(figureBounds.width(), middleShift);
            path.lineTo(figureBounds.width() / 2, 0);
            path.lineTo(-angle / 3 + 3, middleShift);
        } else {
            // As in the vertical case, lw and rw equal the left and right margins; the side
            // vertices sit at x 0 and at width + 2 * rw.
            float lw = margins.left / 0.5f * 0.5f;
            float rw = margins.right / 0.5f * 0.5f;
            float middleShift = lw + rw;
            path.moveTo(middleShift - angle / 3 - 3, 0);
            path.lineTo(figureBounds.width() + rw - lw, 0);
            path.lineTo(figureBounds.width() + rw * 2, figureBounds.height() / 2);
            path.lineTo(figureBounds.width() + rw - lw, figureBounds.height());
            path.lineTo(middleShift, figureBounds.height());
            path.lineTo(0, figureBounds.height() / 2);
            path.lineTo(middleShift, -angle / 3 + 3);
        }
        return path;
    }

    private static int getRoundRadius(int w, int h) {
        // Integer math truncates: a larger side of 1000 or 1019 both give 50.
        return Math.max(w, h) * 50 / 1000;
    }

    private static float getCircleRadius(RectF bounds) {
        float w = bounds.width();
        float h = bounds.height();
        float maxDiameter = (float) Math.sqrt(w * w + h * h);
        return maxDiameter / 2.0f;
    }

    public static ShapeType getShapeType(int type) {
        // Negative numbers and numbers of 13 or more map to NONE, and 12 is NONE itself.
        if (type > -1 && type < ShapeType.values().length) {
            return ShapeType.values()[type];
        } else {
            return ShapeType.NONE;
        }
    }

    private static RectF computeFitRect(RectF figureBounds, RectF clipBounds, RectF snapped, SvgPicture svgPicture) {
        // A figure-sized rectangle centered on the clip gives the picture a starting place.
        RectF temp = new RectF(clipBounds.centerX() - figureBounds.width() / 2, clipBounds.centerY() - figureBounds.height() / 2, clipBounds.centerX() + figureBounds.width() / 2, clipBounds.centerY() + figureBounds.height() / 2);

        RectF result = fitPictureRect(temp, svgPicture);

        // each side is cut using the size from before any cut
        float fullHeight = result.height();
        float fullWidth = result.width();
        // snapped holds the drawn bounds as fractions, so the fitted picture is cut down to the
        // part that is actually drawn.
        result.top += fullHeight * snapped.top;
        result.bottom -= fullHeight * (1.0f - snapped.bottom);
        result.left += fullWidth * snapped.left;
        result.right -= fullWidth * (1.0f - snapped.right);

        // A positive value is how far the cut result reaches past that clip side, as a fraction of
        // the clip size.
        float rightPerc = (result.right - clipBounds.right) / clipBounds.width();
        float leftPerc = (clipBounds.left - result.left) / clipBounds.width();
        float bottomPerc = (result.bottom - clipBounds.bottom) / clipBounds.height();
        float topPerc = (clipBounds.top - result.top) / clipBounds.height();

        float maxPerc = Math.max(Math.max(rightPerc, leftPerc) * 2.0f, Math.max(bottomPerc, topPerc) * 2.0f);
        // The worst overshoot is doubled, since both sides move when the figure scales about the
        // center. An overshoot of 0.1 gives 1 / 1.2 - 0.05, about 0.783. An undershoot of 0.25
        // everywhere gives 1 / 0.5 - 0.05 = 1.95, which enlarges the figure.
        float scaleFactor = 1.0f / (maxPerc + 1.0f) - 0.05f;

        return new RectF(clipBounds.centerX() - figureBounds.width() * scaleFactor / 2, clipBounds.centerY() - figureBounds.height() * scaleFactor / 2, clipBounds.centerX() + figureBounds.width() * scaleFactor / 2, clipBounds.centerY() + figureBounds.height() * scaleFactor / 2);
    }

    /**
     * Sets the shared static height read by every later call.
     */
    public static void setFigureHeight(int height) {
        DrawFigureBgHelper.figureHeight = height;
    }

    /**
     * Sets the shared static width read by every later call.
     */
    public static void setFigureWidth(int width) {
        DrawFigureBgHelper.figureWidth = width;
    }
}
