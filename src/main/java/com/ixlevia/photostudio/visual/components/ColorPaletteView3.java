/*
 * A grid of square color cells drawn from a list of ARGB ints, with tap handling that focuses a
 * cell on the first tap and selects it on a second tap of the same cell. The constructor derives
 * cell size, cells per row and a centering offset once from the given width. onDraw and selectAt
 * walk the same left-to-right, row-wrapping layout, so a hit index matches the drawn cell. Callers
 * drive it through setSelectedColor and the listener setters, and learn of taps through an index
 * listener, a color listener and an event listener. Static fields are shared by every instance: a
 * checkerboard bitmap for transparent cells, a running offset total and the offset of the newest
 * instance.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixlevia.lib.R;

import java.util.ArrayList;
import java.util.List;

import callbacks.ColorListener;
import callbacks.ColorViewEventListener;

@SuppressLint("ViewConstructor")
public class ColorPaletteView3 extends View {
    private final int viewWidth;
    private final float topOffset;
    private final int padding;
    /**
     * Side of one square cell in pixels, fixed at construction; it also sets the tap tolerance in
     * onTouchEvent.
     */
    private final int cellWidth;
    /**
     * Cells per row, derived from viewWidth and cellWidth; both onDraw and selectAt start a new
     * row after this many cells.
     */
    private final int itemsPerRow;
    private final float leftOffset;
    private final List<Integer> colors;
    /**
     * When 0, a color value of 0 is drawn as a checkerboard swatch and setSelectedColor treats
     * Color.TRANSPARENT specially; any other value draws 0 as a plain color.
     */
    private final int transparentCellMode;
    private final Paint colorPaint;
    private final Paint borderPaint;

    private final Drawable editIcon;
    private final boolean showEditIcon;
    private final Paint selectionStrokePaint;
    private final Paint selectionFillPaint;
    /**
     * Static, so shared across instances; selectAt reads the entry at selectedElement minus
     * blockOffset to pass as the second value of the view event.
     */
    private final static ArrayList<Integer> sharedColors = new ArrayList<>();
    /**
     * Sum of the offset argument of every instance constructed so far; this class never resets it,
     * and it is the upper bound of the index range for which selectAt fires view events.
     */
    private static int cumulativeCount;
    /**
     * Offset of the most recently constructed instance, since each constructor overwrites it.
     */
    private static int blockOffset;

    /**
     * Created by the first instance, sized from that instance's cellWidth, and reused by every
     * later instance whatever its cell size.
     */
    private static Bitmap swatchBitmap;
    private static Rect swatchSrcRect;
    private static RectF swatchDestRect;
    /**
     * Index of the highlighted cell, or -1 for none; getSelectedColor falls back to lastColor when
     * it is -1.
     */
    private int focusedElement = -1;
    private int selectedElement = -1;
    private int lastColor;
    private float touchDownX;
    private float touchDownY;
    private IndexListener paletteListener;
    private ColorListener colorListener;
    private ColorViewEventListener colorViewEventListener;
    /**
     * Cell that the previous tap landed on; a tap on the same index counts as a second tap and
     * raises a selection instead of a focus change.
     */
    private int lastFocusedElement = -1;
    private boolean locked;

    public ColorPaletteView3(Context context, List<Integer> colors, int transparentCellMode, int viewWidth, int padding, int offset) {
        this(context, colors, transparentCellMode, viewWidth, padding, offset, false);
    }

    /**
     * The padding argument is used only as a divisor of viewWidth, while the padding field comes
     * from the color_padding dimension.
     */
    public ColorPaletteView3(Context context, List<Integer> colors, int transparentCellMode, int viewWidth, int padding, int offset, boolean showEditIcon) {
        super(context, null);
        this.colors = colors;
        this.showEditIcon = showEditIcon;
        this.transparentCellMode = transparentCellMode;

        // Because the static offsets are updated here, the order in which instances are
        // constructed decides both values.
        blockOffset = offset;
        cumulativeCount += offset;

        this.viewWidth = viewWidth;

        selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionStrokePaint.setStyle(Paint.Style.STROKE);
        selectionStrokePaint.setColor(getResources().getColor(R.color.selection_color));
        selectionStrokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.one_dp) * 3);

        selectionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionFillPaint.setStyle(Paint.Style.FILL);
        selectionFillPaint.setAlpha(50);

        lastColor = 0;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.color_padding);
        topOffset = context.getResources().getDimensionPixelSize(R.dimen.color_padding);

        // calculate cell width in the palette
        cellWidth = viewWidth / padding - this.padding * 2;
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Order matters: cellWidth (viewWidth divided by the padding argument, minus twice the
        // resource padding) must be set before this, and itemsPerRow before the centering offset,
        // which reads it. Example: width 1080, argument 8 and resource padding 4 give cellWidth
        // 127, itemsPerRow 1080 / 135 = 8 and offset (1080 - 131 * 8) / 2 = 16.
        itemsPerRow = getItemPerRow();
        // calculate the offset so that the palette is centered
        leftOffset = (int) getCenteringOffset();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.one_dp) * 1.5f);

        editIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit);

        // The swatch is inset by one padding, so its side is cellWidth minus padding.
        if (swatchBitmap == null) {
            final int width = cellWidth - this.padding;
            swatchBitmap = createCheckerBitmap(width);
            swatchSrcRect = new Rect(0, 0, width, width);
            swatchDestRect = new RectF();
        }
    }

    private void notifyColorListener(int color) {
        if (colorListener == null)
            return;
        colorListener.onColorSelected(color);
    }

    /**
     * Paints a 5 by 5 grid of white and black squares, each cellSize / 5 pixels, so the bitmap
     * side drops any remainder; for cellSize 123 the squares are 24 and the bitmap is 120. Each
     * row has an odd number of squares, so the running index flips the starting color on every row
     * and produces a checkerboard.
     */
    private static Bitmap createCheckerBitmap(int cellSize) {
        int index = 0;
        int width = cellSize /5;
        int bitmapSize = width * 5;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, width, width);
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (index % 2 == 0) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(Color.BLACK);
                }
                canvas.drawRect(rect, paint);
                rect.offset(width, 0);
                index++;
            }
            // Moves back to the first column and down one square for the next row.
            rect.offset(-bitmapSize, width);
        }
        return bitmap;
    }

    public void setLastSelectedElement(int focusedElement) {
    }

    public void resetLastFocused() {
        lastFocusedElement = -1;
    }

    public float getCenteringOffset() {
        return (viewWidth - (cellWidth + padding) * itemsPerRow) / 2.0f;
    }

    /**
     * Top and bottom padding plus one cell and one padding per row; 20 colors at 8 per row give 3
     * rows.
     */
    public int getContentHeight() {
        // compute the height of the palette
        int rows = getRowCount();
        return padding * 2 + rows * (cellWidth + padding);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public ColorListener getColorListener() {
        return colorListener;
    }

    /**
     * Returns the y of the focused cell's row; with no focus (-1), integer division gives row 0,
     * so the first row's top is returned.
     */
    public int getCurrentFocusPos() {
        int pos = getCellWidth();
        pos = (int) (topOffset + getRowOf(focusedElement) * (pos + padding));
        return pos;
    }

    public int getFocusedElement() {
        return focusedElement;
    }

    public int getItemPerRow() {
        return viewWidth / (cellWidth + padding * 2);
    }

    public int getLastColor() {
        return lastColor;
    }

    public int getLastFocusedElement() {
        return lastFocusedElement;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Requires focusedElement to be -1 or a valid index into colors.
     */
    public int getSelectedColor() {
        return focusedElement != -1 ? colors.get(focusedElement) : lastColor;
    }

    public int getSelectedElement() {
        return selectedElement;
    }

    public float getTopOffset() {
        return topOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = topOffset;
        float left = leftOffset;

        int col = 0;
        final float halfPadding = padding / 2f;
        // i and j advance together, so j is the cell index compared with focusedElement.
        for (int i = 0, j = 0; i < colors.size(); i++, j++) {
            int color = colors.get(i);

            col++;
            // Transparent cells show the shared checkerboard inset by one padding and framed at
            // half padding with borderPaint, which still has the color set by the last colored
            // cell drawn, or its default color if none has been drawn.
            if (color == 0 && transparentCellMode == 0) {
                swatchDestRect.set(left + padding, top + padding, left + cellWidth, top + cellWidth);
                canvas.drawBitmap(swatchBitmap, swatchSrcRect, swatchDestRect, borderPaint);
                canvas.drawRect(left + halfPadding, top + halfPadding,
                        left + cellWidth - halfPadding, top + cellWidth - halfPadding, borderPaint);
            } else {
                // Colored cells are filled, outlined in white at half padding and in gray at full
                // padding, and the inner square is then filled again, covering the inner half of
                // the gray stroke.
                colorPaint.setColor(color);
                canvas.drawRect(left, top, left + cellWidth, top + cellWidth, colorPaint);
                canvas.drawRect(left + halfPadding, top + halfPadding,
                        left + cellWidth - halfPadding, top + cellWidth - halfPadding, colorPaint);
                borderPaint.setARGB(255, 255, 255, 255);
                canvas.drawRect(left + halfPadding, top + halfPadding,
                        left + cellWidth - halfPadding, top + cellWidth - halfPadding, borderPaint);
                borderPaint.setARGB(255, 100, 100, 100);
                canvas.drawRect(left + padding, top + padding, left + cellWidth - padding,
                        top + cellWidth - padding, borderPaint);
                canvas.drawRect(left + padding, top + padding, left + cellWidth - padding,
                        top + cellWidth - padding, colorPaint);
            }

            if (j == focusedElement) {
                canvas.drawRect(left + padding, top + padding, left + cellWidth - padding,
                        top + cellWidth - padding, selectionStrokePaint);
                // With the edit icon enabled, the focused cell is also dimmed by a translucent
                // fill, and the icon is drawn over the same inset bounds.
                if (showEditIcon) {
                    canvas.drawRect(left + padding, top + padding, left + cellWidth - padding,
                            top + cellWidth - padding, selectionFillPaint);
                    editIcon.setBounds((int) (left + padding), (int) (top + padding),
                            (int) (left + cellWidth - padding), (int) (top + cellWidth - padding));
                    editIcon.draw(canvas);
                }
            }

            left += cellWidth + padding;
            // Starts the next row after itemsPerRow cells, exactly as selectAt does.
            if (col == itemsPerRow) {
                top += cellWidth + padding;
                left = leftOffset;
                col = 0;
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is replaced by the full grid height so all rows fit, and the
        // parent's height mode is kept.
        setMeasuredDimension(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(getContentHeight(), MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger lifts within one cell width of the down point on
                // both axes, and the hit test then uses the down point. With cellWidth 127 and a
                // down point of (100, 50), lifting at (200, 60) selects, but lifting at (240, 60)
                // does not.
                if ((event.getX() < touchDownX + cellWidth) && event.getX() > touchDownX - cellWidth &&
                        (event.getY() < touchDownY + cellWidth) && event.getY() > touchDownY - cellWidth) {
                    selectAt(touchDownX, touchDownY);
                }
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps ACTION_UP coming to this
        // view.
        return true;
    }

    private int getRowOf(int position) {
        return position / getItemPerRow();
    }

    /**
     * Rounds up so that a partial last row counts; 20 colors at 8 per row give 3.
     */
    private int getRowCount() {
        return (int) Math.ceil((double) colors.size() / itemsPerRow);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public void setColorViewEventListener(ColorViewEventListener colorViewEventListener) {
        this.colorViewEventListener = colorViewEventListener;
    }

    public void setFocusedElement(int focusedElement) {
        this.focusedElement = focusedElement;
    }

    public void setLastColor(int lastColor) {
        this.lastColor = lastColor;
    }

    public void setLastFocusedElement(int lastFocusedElement) {
        this.lastFocusedElement = lastFocusedElement;
    }

    public void setPaletteListener(IndexListener paletteListener) {
        this.paletteListener = paletteListener;
    }

    /**
     * Maps a color to cell state. The special values clear all three indices or set them together;
     * otherwise an exact ARGB match in the list focuses and selects that cell, and a miss clears
     * focus and selection.
     */
    public void setSelectedColor(int linePaint) {
        if (locked)
            return;

        // 400 deselects the current color
        if (linePaint == 400) {
            lastFocusedElement = selectedElement = focusedElement = -1;
            return;
        }
        // In checkerboard mode a transparent color points all three indices at cumulativeCount
        // instead of searching the list.
        if (linePaint == Color.TRANSPARENT && transparentCellMode == 0) {
            lastFocusedElement = selectedElement = focusedElement = cumulativeCount;
            return;
        }

        // lastColor is stored with alpha forced to 255, but the lookup below uses the value as
        // given. So 0x00FF0000 matches only an entry equal to that exact value, while lastColor
        // becomes 0xFFFF0000.
        int fullRgbValue = (0xFF000000 | linePaint);
        int index = colors.indexOf(linePaint);

        if (index > -1) {
            lastColor = fullRgbValue;
            selectedElement = index;
            focusedElement = index;
        } else {
            focusedElement = -1;
            selectedElement = -1;
        }

        // Keeping lastFocusedElement equal to the selection makes the next tap on that cell count
        // as a second tap.
        lastFocusedElement = selectedElement;
    }

    public void setSelectedElement(int selectedElement) {
        this.selectedElement = selectedElement;
    }

    /**
     * Walks the cells in the same order and spacing as onDraw and stops at the first cell whose
     * open square contains the point; a point in a gap between cells or exactly on an edge selects
     * nothing.
     */
    private void selectAt(float x, float y) {
        int col = 0;
        float xPos = leftOffset;
        float yPos = topOffset;
        for (int i = 0; i < colors.size(); i++) {
            col++;
            if (xPos < x && x < xPos + cellWidth) {

                if (yPos < y && y < yPos + cellWidth) {
                    paletteListener.onIndexChanged(i);
                    focusedElement = i;
                    if (i == lastFocusedElement) {
                        selectedElement = i;
                        // View events fire only for indices from blockOffset up to but not
                        // including cumulativeCount; the shape color stays 0 when sharedColors has
                        // no entry for the index.
                        if (selectedElement < cumulativeCount && selectedElement >= blockOffset) {
                            int shapeColor = 0;
                            if (selectedElement >= blockOffset && selectedElement < sharedColors.size() + blockOffset) {
                                shapeColor = sharedColors.get(selectedElement - blockOffset);
                            }
                            if (colorViewEventListener != null) {
                                colorViewEventListener.onColorViewEvent(colors.get(i), shapeColor);
                            }
                        }
                    } else {
                        // First tap on a cell: remember it for the next tap and report its color
                        // without raising a view event.
                        lastFocusedElement = i;
                        notifyColorListener(colors.get(i));
                    }
                    // Redraws so the focus highlight moves to the tapped cell.
                    invalidate();
                    break;
                }

            }
            xPos += cellWidth + padding;
            if (col == itemsPerRow) {
                yPos += cellWidth + padding;
                xPos = leftOffset;
                col = 0;
            }
        }
    }

}
