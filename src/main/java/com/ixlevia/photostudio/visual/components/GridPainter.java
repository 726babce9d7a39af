package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.Lib;

/**
 * <b>Класс предназначен для отображения сетчатого фона на видимой части полотна.</b>
 *
 */
public class GridPainter extends View {
	/**
	 * Прямоугольник задает видимую часть полотна. Его размеры равны размеру полотна,
	 * умноженному на коэффицент масштабирования, то есть на текущий коэффицент отображения
	 * полотна.
	 */
	public static final RectF gridRect = new RectF();
	/**
	 * Видимая часть полотна с масштабированием равным единице.
	 */
	public static final RectF initialGridRect = new RectF();
	
	/**
	 * Scaling matrix rebuilt by updateGrid. All grid state is static, so every GridPainter shares
	 * it.
	 */
	public static final Matrix gridMatrix = new Matrix();

	private static final Paint gridPaint = new Paint();

	
	/**
	 * Line counts set by computeCellSize. onDraw draws indices 0 to count-1 only, so the closing
	 * right and bottom edges are drawn separately.
	 */
	private static int rows, columns;

	/**
	 * Ширина ячейки сетки.
	 */
	public static float cellWidth;
	
	/**
	 * Высота ячейки сетки.
	 */
	public static float cellHeight;
	
	public static boolean gridVisible;
	
	/**
	 * 1 means auto: only then do showGrid and hideGrid change visibility. 2 means always on.
	 */
	private static int displayOption;

	static {
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1.0f);
	}

	/**
	 * Used by the static methods to redraw. When it is null they only update fields.
	 */
	public static GridPainter instance;

	private float scale = 1.0f;

	/**
	 * Конструктор.
	 */
	public GridPainter(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDisplayOption();
	}

	/**
	 * Вывод сетки поверх текущего изображения.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (! gridVisible) {
			return;
		}
		float left, top, right, bottom;
		
		left = gridRect.left;
		top = gridRect.top;
		right = gridRect.right;
		bottom = gridRect.bottom;
		
		for (int i = 0; i < columns; ++i) { 
			// Each line is drawn twice, black and then semi-transparent white one pixel over, so
			// it stays visible on both dark and light images.
			gridPaint.setColor(0xff000000);				
			canvas.drawLine(left + (cellWidth * i), top, left + (cellWidth * i), bottom, gridPaint);
			gridPaint.setARGB(150, 255, 255, 255);
			canvas.drawLine(left + (cellWidth * i) + 1.0f, top, left + (cellWidth * i) + 1.0f, bottom, gridPaint);
		}
		for (int i = 0; i < rows; ++i) {
			gridPaint.setColor(0xff000000);				
			canvas.drawLine(left, top + (cellHeight * i), right, top + (cellHeight * i), gridPaint);
			gridPaint.setARGB(150, 255, 255, 255);
			canvas.drawLine(left, top + (cellHeight * i) + 1.0f, right, top + (cellHeight * i) + 1.0f, gridPaint);
		}
		
		// Closes the grid at the right and bottom edges. The white copies go one pixel inward so
		// they stay inside the rectangle.
		gridPaint.setColor(0xff000000);				
		canvas.drawLine(right, top, right, bottom, gridPaint);
		canvas.drawLine(left, bottom, right, bottom, gridPaint);
		gridPaint.setARGB(150, 255, 255, 255);
		canvas.drawLine(right - 1.0f, top, right - 1.0f, bottom, gridPaint);
		canvas.drawLine(left, bottom - 1.0f, right, bottom - 1.0f, gridPaint);
	}

	/**
	 * Обновление параметров сетки.
	 */
	private void updateGrid() {
		// Start from the unscaled rectangle each time so repeated setScale calls do not compound.
		gridRect.set(initialGridRect);
		gridMatrix.reset();
		// Pivot is the view's horizontal centre and y 0. With width 1000, scale 2 and left 100,
		// left maps to 500 + (100 - 500) * 2 = -300, and top 50 maps to 100.
		gridMatrix.preScale(scale, scale, getWidth() / 2.0f, 0.0f);
		gridMatrix.mapRect(gridRect);
		computeCellSize();
		// postInvalidate may be called from any thread.
		postInvalidate();
	}
	
	/**
	 * Установка коэффицента масштабирования.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		updateGrid();
	}
	
	/**
	 * Рассчет размеров ячейки.
	 */
	private static void computeCellSize() {
		int columnsPerDimension = 7;
		float w = gridRect.width();
		float h = gridRect.height();
		// The edge is the smaller of w/7 and h/7, so the shorter side gets 7 cells and the longer
		// side more. For 700x350: edge 50, 14 columns and 7 rows, cells 50x50. The cells are then
		// stretched to fill the rectangle exactly.
		float edge = Math.min(cellWidth = (w / (float) columnsPerDimension), cellHeight = (h / (float) columnsPerDimension));
		
		columns = (int) (w / edge);
		rows = (int) (h / edge);
		
		cellWidth = w / (float) columns;
		cellHeight = h / (float) rows;
	}
	
	/**
	 * Отключает отображение сетки.
	 */
	public static void hideGrid() {
		if (displayOption == 1) {
			gridVisible = false;
			if (instance != null) {
				instance.invalidate();
			}
		}
	}
	
	/**
	 * Показывает сетку.
	 */
	public static void showGrid() {
		if (displayOption == 1) {
			gridVisible = true;
			if (instance != null) {
				instance.invalidate();
			}
		}
	}
	
	/**
	 * Задание области отображения полотна.
	 */
	public static void setGridBounds(float left, float top, float right, float bottom) {
		gridRect.set(left, top, right, bottom);
		initialGridRect.set(left, top, right, bottom);
		if (instance != null) {
			instance.updateGrid();
		}
	}
	
	/**
	 * Загружает настройки отображения сетки.
	 */
	public static void loadDisplayOption() {
		displayOption = Lib.getMessenger().getInt("DISPLAY_GRID");
		// Only option 2 starts visible. Auto stays hidden until showGrid is called.
		gridVisible = displayOption == 2;
	}

	/**
	 * Возвращает значение настройки отображения сетки.
	 * <br>Возможные значения:
	 * <ul>
	 *     <li>1 – Авто</li>
	 *     <li>2 – Вкл</li>
	 *     <li>другие – Выкл</li>
	 * </ul>
	 */
	public static int getDisplayOption() {
		return displayOption;
	}

	/**
	 * Задание настройки отображения сетки.
	 */
	public static void setDisplayOption(int displayOption) {
		GridPainter.displayOption = displayOption;
		gridVisible = displayOption == 2;
	}
}
