/*
 * Implements a horizontal slider view whose thumb position is kept in the pixel field center and
 * converted to and from a signed progress value centred on zero. Touch events move and clamp
 * center, fade a translucent halo around the thumb through two self-reposting runnables, and
 * attach a floating ProgressBubble that shows the display value while the finger is down. Calls
 * such as setValue, setStep, setStepToEnd, setCustomValue and setRGBres mostly set pending flags
 * that onDraw resolves before painting, because the view width is needed to place the thumb. An
 * optional label array turns the track into discrete steps that the thumb snaps to on release.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ixlevia.lib.R;

import app.core.Lib;

import callbacks.CustomScrollBarListener;
import callbacks.CustomScrollBarValueListener;
import callbacks.OnProgressChangeListener;

import com.ixlevia.photostudio.utils.DebugFlags;

public class CustomScrollBar extends View {
	private final int maxAlpha;
	/**
	 * Shared by every instance and by the bubble for the highlight, dots and thumb colour.
	 */
	private static final int selectionColor = Lib.getAppContext().getResources().getColor(R.color.selection_color);
	private int lineHeight;
	private int paddingLeft;
	private int paddingTop;
	private int lineMode;
	/**
	 * -1 means no thumb position yet; onDraw then draws at the track midpoint and assigns a
	 * default center.
	 */
	private int center = -1;
	private int barColor;
	private int alphaStep;
	private int thumbDiameter;
	private boolean drawProgress = false;
	private int thumbRadius;
	private int stepWidth;
	private int stepCount;
	private Rect textBounds = new Rect();
	private boolean customValuePending = false;
	private float[] labelValues;
	private String[] labels;
	private float lastProgressFloat;
	private float stepValue;
	private boolean stepPending;
	/**
	 * Progress runs from -progressLimit to +progressLimit across progressRange pixels' worth of
	 * units, so 50 and 100 give -50..50.
	 */
	private int progressLimit = 50;
	private int progressRange = 100;
	private boolean layoutReady = true;
	private Paint linePaint;
	private OnProgressChangeListener progressListener;
	private boolean hintVisible = true;
	private ProgressBubble hintView;
	private boolean attachedToAlertDialog;
	private boolean pendingEnd;
	private boolean firstDraw = true;
	private CustomScrollBarListener scrollBarListener;
	private CustomScrollBarValueListener valueListener;
	private int value;
	private int operation;
	private Paint textPaint;
	private Paint accentPaint;
	private Handler handler;
	private boolean pressed;
	private Paint thumbPaint;
	private int lastWidth;
	private float progressValue;
	private long customScrollBarId;

	public CustomScrollBar(Context context) {
		this(context, null);
	}

	public CustomScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.bottom_menu_txt_size));

		accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint.setColor(Color.BLUE);
		accentPaint.setStyle(Paint.Style.FILL);

		handler = new Handler();
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(selectionColor);
		thumbPaint.setAlpha(0x00);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbDiameter = getResources().getDimensionPixelSize(R.dimen.scrollbar_thumb_diameter);
		// Halo radius is a little over the thumb diameter: a diameter of 20 gives (int) 42 >> 1 =
		// 21.
		thumbRadius = ((int) (2.1 * thumbDiameter)) >> 1;
		maxAlpha = 0x80;
		// alpha change per fade in/out step
		alphaStep = maxAlpha / 30;
		barColor = getResources().getColor(R.color.libScrollBarColor);
		paddingLeft = getResources().getDimensionPixelSize(R.dimen.padding_left);
		paddingTop = getResources().getDimensionPixelSize(R.dimen.padding_top);
		lineHeight = getResources().getDimensionPixelSize(R.dimen.scroll_line_height);
		customScrollBarId = System.currentTimeMillis();
		linePaint = new Paint();
		linePaint.setColor(selectionColor);
		linePaint.setAntiAlias(true);
		setHintVisible(true);
	}

	private int measureHeight(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	private int measureWidth(int measureSpec) {
		// Falls back to 10 px when the parent gives no exact width, capped by the AT_MOST limit.
		int result = 10;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private void attachHintView() {
		// A new bubble is created on each press and removed on release, so no bubble outlives one
		// gesture.
		hintView = new ProgressBubble(getContext());
		int[] location = new int[2];
		ViewGroup vg;
		// In a dialog the bubble is added to the root view and placed from window coordinates;
		// otherwise it goes into the activity content view using screen coordinates made relative
		// to that view's left edge and lifted by one dp.
		if (attachedToAlertDialog) {
			vg = (ViewGroup) getRootView();
			getLocationInWindow(location);
			hintView.setBubbleWidth(getWidth() + paddingLeft);
			hintView.placeBelowAnchor(location);
		} else {
			vg = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
			vg.getLocationOnScreen(location);
			int root_x = location[0];
			getLocationOnScreen(location);
			location[0] -= root_x;
			location[1] -= getResources().getDimensionPixelSize(R.dimen.one_dp);
			hintView.placeAtAnchor(location);
		}
		hintView.setDrawPosition(center);
		vg.addView(hintView);
	}

	private void removeHintView() {
		if (hintView != null && hintView.getParent() != null) {
			ViewGroup vg = (ViewGroup) hintView.getParent();
			vg.removeView(hintView);
		}
	}

	private void resetLineMode() {
		lineMode = 2;
	}

	public int getCenter() {
		return center;
	}

	/**
	 * Finds the step index 0..stepCount nearest to center measured from paddingLeft; ties keep the
	 * lower index because the test is strict, e.g. stepWidth 100 and offset 150 stays on step 1.
	 */
	private void snapToStep() {
		center -= paddingLeft;
		int selStep = 0;
		int delta;
		for (int i = 1; i <= stepCount; i++) {
			delta = Math.abs(center - stepWidth * i);
			if (delta < Math.abs(center - stepWidth * selStep)) {
				selStep = i;
			}
		}
		// move the scrollbar to the nearest step
		snapPosition = center = selStep * stepWidth + paddingLeft;
	}

	private void updateCenter() {
		// Operation 25 always pins the value to progressLimit, the right end.
		if (operation == 25 || value > progressLimit) {
			value = progressLimit;
		}

		// Pixels per progress unit: width 600, paddings 50 each and range 100 give deltaX 5.
		float deltaX = ((float) (getWidth() - (rightPadding + paddingLeft))) / progressRange;
		// Shifts the signed value by progressLimit so zero maps to the track middle: value 0 with
		// limit 50 gives 0 + 50 + 250 + 1 = 301.
		center = (int) (value * deltaX + paddingLeft + progressLimit * deltaX + 1);
		if (valueListener != null) {
			valueListener.onValueChanged(this);
		}
	}

	public long getCustomScrollBarId() {
		return customScrollBarId;
	}

	public float getPoint() {
		float value;
		if (labelValues != null) {
			if (stepWidth == 0) {
				return labelValues[0];
			}

			// snapPosition / stepWidth gives the step index, e.g. paddingLeft 20, stepWidth 100,
			// snap 220 gives 2; index 0 or one past the end falls back to the first label value.
			int ind = snapPosition / stepWidth;
			if (ind == labelValues.length || ind == 0) {
				ind = 0;
			}
			value = labelValues[ind];

		} else {
			// without label values the point is derived from the relative thumb position
			float tmpVal = (float) center / (float) getWidth();

			// Buckets center / width into 6, 4, 3, 2 or 1 from left to right; a ratio of exactly 0
			// yields 1, while the exact boundaries 0.1, 0.3, 0.5 and 0.73 fall to 0.
			if (tmpVal > 0 && tmpVal < 0.1) {
				value = 6;
			} else if (tmpVal > 0.1 && tmpVal < 0.3) {
				value = 4;
			} else if (tmpVal > 0.3 && tmpVal < 0.5) {
				value = 3;
			} else if (tmpVal > 0.5 && tmpVal < 0.73) {
				value = 2;
			} else if ((tmpVal > 0.73 && tmpVal < 1) || tmpVal == 0) {
				value = 1;
			} else {
				value = 0;
			}
		}
		return value;
	}

	public int getProgress() {
		if (getWidth() == 0 || center < 0) {
			return 0;
		}

		int progress;
		float deltaX = ((float) (getWidth() - (rightPadding + paddingLeft))) / progressRange;
		// Inverse of updateCenter: center 301 with deltaX 5, padding 50 and limit 50 gives
		// round(50.2 - 50) = 0; only the upper end is clamped.
		progress = Math.round((center - paddingLeft) / deltaX - progressLimit);
		if (progress > progressLimit) {
			progress = progressLimit;
		}

		return progress;
	}

	public float getProgressFloat() {
		if (getWidth() == 0 || center < 0) {
			return 0.0f;
		}

		float deltaX = ((float) (getWidth() - (rightPadding + paddingLeft))) / progressRange;
		float progress = (center - paddingLeft) / deltaX - progressLimit;
		if (progress > progressLimit) {
			progress = progressLimit;
		}

		return progress;
	}

	public float getProgressValue() {
		return progressValue;
	}

	public void hideKeyboard() {
		// Only acts while this view holds focus, which onTouchEvent requests on every event.
		if (this.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int baseLineY = getHeight()/2;
		int filledWidth = getWidth() >> 1;

		// The first draw applies the operation's start value unless setStep or setFirstDraw(false)
		// cleared the flag.
		if (firstDraw) {
			initValue();
			firstDraw = false;
		}

		// A setValue made before layout left layoutReady false; now that width is known the thumb
		// is placed.
		if (!layoutReady) {
			layoutReady = true;
			updateCenter();
		}

		if (customValuePending) {
			customValuePending = false;
			// Applies the value from setProgressValue; operations 50 and 25 then also place it via
			// setProgress and cancel a pending jump to the end.
			setValue((int) progressValue);
			if (operation == 50 || operation == 25) {
					setProgress(progressValue);
					pendingEnd = false;
			}
			lastProgressFloat = getProgressFloat();
		}

		// setStepToEnd puts the thumb at the right end of the track; otherwise a pending setStep
		// is resolved to a pixel.
		if (pendingEnd) {
			pendingEnd = false;
			center = getWidth() - rightPadding;
		} else if (stepPending) {
			boolean found = false;
			if (labelValues != null) {
				int l = getWidth() - paddingLeft - rightPadding;
				// Splits the track into length - 1 equal integer steps, so a label array needs at
				// least two entries.
				stepWidth = l / (labelValues.length - 1);
				stepCount = l / stepWidth;
				for (int i = 0; i < labelValues.length; i++) {
					if (stepValue == labelValues[i]) {
						found = true;
						center = paddingLeft + i * stepWidth;
						break;
					}
				}

			}
			if (!found) {
				// Without a matching label value the position is computed from labels, which must
				// then be set; the result is clamped to the track end.
				center = (int) (paddingLeft + (getWidth() - rightPadding) / (labels.length - 1) * (labels.length - stepValue));
				if (center > getWidth() - rightPadding) {
					center = getWidth() - rightPadding;
				}
			}
			stepPending = false;
		} else {
			// With nothing pending the current step value is refreshed from the thumb position.
			stepValue = getPoint();
		}

		int l = paddingLeft;
		int middleTouch = l + ((getWidth() - (l + rightPadding)) >> 1);

		// On a width change the thumb is replaced from the last stored progress: new width 400,
		// paddings 50, range 100 and progress 0 give 3 * 50 + 50 = 200.
		if (center != -1 && lastWidth != 0 && lastWidth != getWidth()) {
			// width changed: recompute the thumb position from the last progress
			middleTouch = (int) (((float) (getWidth() - (paddingLeft + rightPadding))) / progressRange * (lastProgressFloat + progressLimit)) + paddingLeft;
			center = middleTouch;
		} else if (center != -1) {
			middleTouch = center;
		}
		textPaint.setColor(barColor);

		if (labelValues != null) {
			stepWidth = (getWidth() - paddingLeft - rightPadding) / (labelValues.length - 1);
			stepCount = (getWidth() - paddingLeft - rightPadding) / stepWidth;
			// Labels sit below the track, offset by padding, two thirds of the thumb diameter and
			// one text height.
			int strY = (int) (getHeight() / 2 + paddingTop + thumbDiameter / 1.5 + textPaint.getTextSize());
			hideKeyboard();
			for (int i = 0; i < labelValues.length; i++) {
				if (labels != null) {
					String str = labels[i];
					if (!"".equals(str)) {
						// Each label is centred horizontally on its step dot.
						canvas.drawText(str, l - (((int) textPaint.measureText(str)) >> 1), strY, textPaint);
					}
				}
				// While dragging, dots right of the thumb take the selection colour; the colour is
				// reset after each dot.
				if (pressed && l > middleTouch) {
					textPaint.setColor(selectionColor);
				}
				canvas.drawCircle(l, getHeight() / 2, 0.30f * thumbRadius, textPaint);
				l += stepWidth;
				textPaint.setColor(barColor);
			}
		}

		// For operation 2 a pending channel switch restores that channel's saved progress, then
		// each draw keeps saving the current progress under the active channel.
		if (operation == 2) {
			switch (rgbChannel) {
				case 1:
					if (rgbPending) {
						setValue(savedProgress1);
						rgbPending = false;
						invalidate();
					}
					savedProgress1 = getProgress();
					break;
				case 2:
					if (rgbPending) {
						setValue(savedProgress2);
						rgbPending = false;
						invalidate();
					}
					savedProgress2 = getProgress();
					break;
				case 3:
					if (rgbPending) {
						setValue(savedProgress3);
						rgbPending = false;
						invalidate();
					}
					savedProgress3 = getProgress();
					break;
			}
		}

		linePaint.setColor(barColor);
		// Full track first; the highlighted segment is drawn over it only while pressed.
		canvas.drawRect(paddingLeft, baseLineY - lineHeight/2, getWidth() - rightPadding, baseLineY + lineHeight/2, linePaint);
		if (pressed) {
			if (labelValues != null) {
				linePaint.setColor(selectionColor);
				canvas.drawRect(middleTouch, baseLineY - lineHeight/2, getWidth() - rightPadding, baseLineY + lineHeight/2, linePaint);
			} else {
				// Mode 2 highlights between the thumb and the view's horizontal midpoint, mode 1
				// from the left padding to the thumb, mode 3 from the thumb to the right end, or
				// the whole track if the thumb is left of the padding.
				if (lineMode == 2) {
					if (filledWidth > center) {
						linePaint.setColor(selectionColor);
						canvas.drawRect(middleTouch, baseLineY - lineHeight/2, filledWidth, baseLineY + lineHeight/2, linePaint);
					} else if (filledWidth < center) {
						linePaint.setColor(selectionColor);
						canvas.drawRect(filledWidth, baseLineY - lineHeight/2, middleTouch, baseLineY + lineHeight/2, linePaint);
					}
				} else if (lineMode == 1) {
					linePaint.setColor(selectionColor);
					canvas.drawRect(paddingLeft, baseLineY - lineHeight/2, middleTouch, baseLineY + lineHeight/2, linePaint);
				} else if (lineMode == 3) {
					linePaint.setColor(selectionColor);
					if (center < paddingLeft) {
						canvas.drawRect(paddingLeft, baseLineY - lineHeight/2, getWidth() - rightPadding, baseLineY + lineHeight/2, linePaint);
					} else {
						canvas.drawRect(middleTouch, baseLineY - lineHeight/2, getWidth() - rightPadding, baseLineY + lineHeight/2, linePaint);
					}
				}
			}
		}

		if (center < 0) {
			// Default position used from the next draw on; this frame already used the track
			// midpoint.
			center = filledWidth - (paddingLeft / 2) + getResources().getDimensionPixelSize(R.dimen.for_center);
		}

		// Translucent halo whose alpha is animated by the fade runnables, then the solid thumb dot
		// on top.
		canvas.drawCircle(middleTouch, getHeight() / 2, thumbRadius, thumbPaint);
		if (pressed) {
			linePaint.setColor(selectionColor);
			canvas.drawCircle(middleTouch, getHeight() / 2, this.thumbDiameter / 2, linePaint);
		} else {
			linePaint.setColor(selectionColor);
			canvas.drawCircle(middleTouch, getHeight() / 2, thumbDiameter / 2, linePaint);
		}

		if (drawProgress) {
			// Shows the display value, not the raw progress, at the right side inside
			// rightPadding; operation 26 adds a suffix character.
			String text = String.valueOf((int) toDisplayValue(getProgress(), operation));
			if (operation == 26) {
				text = text + "?";
			}
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, getWidth() - getResources().getDimensionPixelSize(R.dimen.text_padding_right)
					- textBounds.width() / 2 , getHeight() / 2 + getResources().getDimensionPixelSize(R.dimen.text_padding_top), textPaint);
		}

		// lastProgressFloat is only refreshed on release, setProgress and custom values, so during
		// a drag the listener fires on every draw that differs from it.
		if (progressListener != null && lastProgressFloat != getProgressFloat()) {
			progressListener.onProgressChanged(this);
		}

		// Remembered so the next draw can detect a resize.
		lastWidth = getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		requestFocus();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press counts only inside a band of a third of the height around the middle:
				// height 90 accepts y in (15, 75).
				int middleHeight = getHeight() >> 1;
				int heightOffset = getHeight() / 3;
				if (x > 0 && x < getWidth() && y > (middleHeight - heightOffset) && y < (middleHeight + heightOffset)) {
					pressed = true;
					// estimate thumb pos
					if (x < paddingLeft) {
						center = paddingLeft;
					} else if (x > getWidth() - rightPadding) {
						center = getWidth() - rightPadding;
					} else {
						center = x;
					}
					// Cancels a running fade-out so the two animations never change alpha
					// together.
					handler.removeCallbacks(fadeOutRunnable);
					handler.post(fadeInRunnable);
					if (hintVisible) {
						attachHintView();
					}

					if (scrollBarListener != null) {
						scrollBarListener.onStartTrackingTouch(this);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					center = x;
					// Moves are clamped between paddingLeft and width - rightPadding; the bubble
					// follows the clamped position.
					if (x < paddingLeft) {
						center = paddingLeft;
					} else if (x > getWidth() - rightPadding) {
						center = getWidth() - rightPadding;
					}
					if (hintVisible && hintView != null) {
						hintView.setDrawPosition(center);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Snapping applies only in step mode, and the stop callback only fires if the
				// gesture began with an accepted press.
				if (labelValues != null) {
					snapToStep();
				}
				if (center < paddingLeft) {
					center = paddingLeft;
				} else if (center > getWidth() - rightPadding) {
					center = getWidth() - rightPadding;
				}
				lastProgressFloat = getProgressFloat();
				if (scrollBarListener != null && pressed) {
					scrollBarListener.onStopTrackingTouch(this);
				}
				if (pressed) {
					pressed = false;
				}
				hideKeyboard();
				stepPending = false;
				handler.removeCallbacks(fadeInRunnable);
				handler.post(fadeOutRunnable);

				if (hintVisible) {
					removeHintView();
				}
				break;
		}

		invalidate();

		// Always consumes the event, even when the press landed outside the band.
		return true;
	}

	public void initValue() {
		switch (operation) {
			// Operations 13 and 14 start at the right end; every other operation starts at 0, the
			// track middle.
			case 13:
			case 14:
				setValue(progressLimit);
				break;
			default:
				setValue(0);
				break;
		}

		invalidate();
	}

	public void resetStep() {
		stepValue = 0;
		invalidate();
	}

	public void setAttachedToAlertDialog(boolean isInDialog) {
		this.attachedToAlertDialog = isInDialog;
	}

	public void setCustomScrollBarListener(CustomScrollBarListener scrollBarListener) {
		this.scrollBarListener = scrollBarListener;
	}

	public void setCustomScrollBarValueListener(CustomScrollBarValueListener listener) {
		this.valueListener = listener;
	}

	/**
	 * The value itself comes from setProgressValue and is applied on the next draw.
	 */
	public void setCustomValue(boolean customValuePending) {
		this.customValuePending = customValuePending;
	}

	public void setDrawProgress(boolean drawProgress) {
		this.drawProgress = drawProgress;
		if (drawProgress) {
			// rightPadding stays 0 until this method is called, so every position formula depends
			// on calling it before use.
			rightPadding = getResources().getDimensionPixelSize(R.dimen.padding_right);
		} else {
			rightPadding = paddingLeft;
		}
	}

	private int savedProgress1 = 0;
	private int savedProgress2 = 0;
	private int savedProgress3 = 0;
	private int rgbChannel = 0;
	private boolean rgbPending = false;
	private int rightPadding;

	public void setFirstDraw(boolean fd) {
		firstDraw = fd;
	}

	private Runnable fadeInRunnable = new Runnable() {
		@Override
		public void run() {
			int alpha = thumbPaint.getAlpha();

			// Raises alpha by alphaStep and reposts itself until the next step would pass
			// maxAlpha.
			if (alpha + alphaStep <= maxAlpha) {
				thumbPaint.setAlpha(alpha + alphaStep);
				handler.post(fadeInRunnable);
			}

			invalidate();
		}
	};

	private Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			int alpha = thumbPaint.getAlpha();

			// Lowers alpha and reposts itself until the next step would drop below zero.
			if (alpha - alphaStep >= 0) {
				thumbPaint.setAlpha(alpha - alphaStep);
				handler.post(fadeOutRunnable);
			}

			invalidate();
		}
	};

	public void setHintVisible(boolean hintVisible) {
		this.hintVisible = hintVisible;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setLabelsValues(float[] values) {
		this.labelValues = values;
	}

	public void setOnProgressChangeListener(OnProgressChangeListener progressListener) {
		this.progressListener = progressListener;
	}

	public void setOperation(int operationId) {
		switch (operationId) {
			case 2:
				lineMode = 2;
				break;
			case 26:
				resetLineMode();
				// Operation 26 narrows the scale to -45..45; range and limit are not reset when
				// another operation is set later.
				progressRange = 90;
				progressLimit = 45;
				break;
			case 25:
				lineMode = 1;
				resetStep();
				break;
			case 50:
				lineMode = 3;
				setStepToEnd();
				break;
			default:
				resetLineMode();
				break;
		}
		operation = operationId;
		invalidate();
	}

	public void setProgress(float value) {
		if (getWidth() == 0 || center < 0) {
			return;
		}

		float deltaX = ((float) (getWidth() - (rightPadding + paddingLeft))) / progressRange;
		// Maps value to pixels using rightPadding as the offset; values past the view width are
		// clamped to width - paddingLeft.
		center = (int) (value * deltaX + rightPadding);
		if (center > getWidth()) {
			center = getWidth() - paddingLeft;
			value = progressRange;
		}
		lastProgressFloat = getProgressFloat();
	}

	public void setProgress(int progress) {
		setProgress((float) progress);
	}

	public void setProgressLineMode(int beginnig) {
		lineMode = beginnig;
	}

	public void setProgressValue(float progressValue) {
		this.progressValue = progressValue;
	}

	public void setRGBres(int channel) {

		// Only channels 1 to 3 mark a restore as pending; other numbers leave the state unchanged.
		switch (channel) {
			case 1:
				rgbChannel = 1;
				rgbPending = true;
				break;
			case 2:
				rgbChannel = 2;
				rgbPending = true;
				break;
			case 3:
				rgbChannel = 3;
				rgbPending = true;
				break;
		}

		invalidate();
	}

	public void setStep(int step) {
		stepValue = step;
		// Clearing firstDraw keeps initValue from overwriting the requested step.
		firstDraw = false;
		stepPending = true;
		invalidate();
	}

	public void setStepToEnd() {
		pendingEnd = true;
		stepValue = 1;
		invalidate();
	}

	public void setValue(int value) {
		this.value = value;

		// Without a width the value is kept and applied by onDraw once layout has happened.
		if (getWidth() > 0) {
			layoutReady = true;
			updateCenter();
		} else {
			layoutReady = false;
		}
	}

	/**
	 * Sets the thumb pixel directly with no clamping or listener call.
	 */
	public void setX(int x) {
		this.center = x;
	}

	private int snapPosition;

	/**
	 * Floating bubble sized from sample text, showing the parent's current display value above the
	 * thumb while it is pressed.
	 */
	private class ProgressBubble extends View {
		private int drawX;
		private int offsetX;
		private int anchorY;
		private float offsetY;
		private Bitmap bubbleBitmap;
		private Rect textBounds = new Rect();
		private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		public ProgressBubble(Context context) {
			super(context);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(Lib.getAppContext().getResources().getDimension(
					R.dimen.miniature_text_size) * 1.9f);
			textPaint.getTextBounds("WWI", 0, 3, textBounds);
			int biw = textBounds.width();
			// Bubble is as wide as the sample text and three text heights tall; font metrics
			// replace zero sizes.
			int bih = textBounds.height() * 3;
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			if (bih < 1) {
				// inaccurate but positive value
				bih = (int) (fm.bottom - fm.top) * 2;
			}
			if (biw < 1) {
				biw = (int) (fm.descent - fm.ascent) * 2;
			}
			bubbleBitmap = Bitmap.createBitmap(biw, bih, Bitmap.Config.ARGB_4444);
			Canvas bubbleCanvas = new Canvas(bubbleBitmap);
			Path bubblePath = new Path();
			// Rectangle for the top two text heights with a triangle narrowing to the bottom
			// centre.
			bubblePath.moveTo(0, 0);
			bubblePath.lineTo(bubbleBitmap.getWidth(), 0);
			bubblePath.lineTo(bubbleBitmap.getWidth(), textBounds.height() * 2);
			bubblePath.lineTo(bubbleBitmap.getWidth() / 2, bubbleBitmap.getHeight());
			bubblePath.lineTo(0, textBounds.height() * 2);
			bubblePath.close();
			textPaint.setColor(selectionColor);
			bubbleCanvas.drawPath(bubblePath, textPaint);
			// After the shape is painted, the same paint draws the value text in white.
			textPaint.setColor(Color.WHITE);
		}

		public void setBubbleWidth(int w) {
			setLayoutParams(new ViewGroup.LayoutParams(w, bubbleBitmap.getHeight()));
		}

		public void placeBelowAnchor(int[] xy) {
			offsetX = xy[0] - bubbleBitmap.getWidth() / 2;
			// Net effect puts the bubble's top one bitmap height above the anchor: height 60 gives
			// y + 24 - 84.
			anchorY = xy[1] + (int) (bubbleBitmap.getHeight() / 2.5f);
			offsetY = anchorY - bubbleBitmap.getHeight() * 1.4f;
			setY(offsetY);
		}

		public void placeAtAnchor(int[] xy) {
			offsetX = xy[0];
			anchorY = xy[1];
			// Top of the bubble sits 1.4 bitmap heights above the anchor.
			offsetY = anchorY - bubbleBitmap.getHeight() * 1.4f;
			setY(offsetY);
		}

		public void setDrawPosition(int dx) {
			// Horizontal placement is done when drawing, at the thumb pixel plus the anchor
			// offset.
			drawX = dx + offsetX;
			invalidate();
		}

		@Override
		protected void onDetachedFromWindow() {
			// The bitmap is recycled on detach; onDraw checks for this before drawing.
			if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
				bubbleBitmap.recycle();
				bubbleBitmap = null;
			}
			super.onDetachedFromWindow();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
				int txtVal = getProgress();
				txtVal = (int) toDisplayValue(txtVal, operation);
				String progress = String.valueOf(txtVal);
				float textWidth = textPaint.measureText(progress);
				canvas.drawBitmap(bubbleBitmap, drawX - bubbleBitmap.getWidth() / 2, 0, textPaint);
				canvas.drawText(progress, drawX - textWidth / 2, bubbleBitmap.getHeight() / 2, textPaint);
			}
		}
	}

	public static float toDisplayValue(int value, int operation) {
		float[] displayValues = null;
		if (operation == 103) {
			displayValues = DebugFlags.displayValuesOp103;
		} else if (operation == 101) {
			displayValues = DebugFlags.displayValuesOp101;
		} else if (operation == 13 || operation == 14 || operation == 50) {
			displayValues = DebugFlags.displayValuesOp13;
		} else if (operation == 15) {
			displayValues = DebugFlags.displayValuesOp15;
		}

		if (displayValues != null) {
			// Maps progress -50..50 onto a table index: with 11 entries, -50 gives 0, 0 gives 5
			// and 50 gives 10.
			return displayValues[Math.round((value + 50) / (100 / (float) (displayValues.length - 1 )))];
		}
		if (operation == 20 || operation == 3 || operation == 4 || operation == 6 || operation == 5) {
			// These operations show twice the raw progress; the rest show it unchanged.
			return value * 2;
		}
		return value;
	}
}
