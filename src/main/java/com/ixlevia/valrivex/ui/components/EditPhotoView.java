/*
 * Shows a photo whose effects are run by a BlurPresenter, adding pinch zoom and pan on top, plus
 * an optional watermark. The presenter gets each touch first; touches it does not take drive the
 * zoom scale (kept between 1 and 2) and the pan offset. Both are held in previewCookies, and
 * updateTransformBounds keeps the zoomed image covering the image bounds. onDraw clips to those
 * bounds, applies the zoom and pan to the bitmap, then lets the presenter draw over it unzoomed.
 * Presenter callbacks from the BlurView interface are passed on to an EditPhotoListener, and the
 * presenter's state is saved and restored in a Bundle that wraps the view's own state.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.data.PreviewCookies;

import blur.BlurPresenter;
import blur.BlurView;

import app.editor.Vec2;
import app.editor.WatermarkUtils;

import gesture.GestureHelper;
import listeners.PipListener;

public class EditPhotoView extends AppCompatImageView implements BlurView {
	
	/**
	 * Callbacks to the host: loading start and end become onResetRequested and onEditFinished,
	 * setApplyEnabled triggers onOriginalToggled, and setBlurState reports scale, flips and effect
	 * in that order.
	 */
	public interface EditPhotoListener {
		public void onEffectChanged(boolean isOn);

		public void onFlipStateChanged(boolean horizontalFlipActive, boolean verticalFlipActive);

		public void onOriginalToggled(boolean isWaitingForLayout);

		public void onScaleChanged(float value);

		public void onEditFinished();

		public void onResetRequested();

		public void onEditStarted();
	}
	
	/**
	 * Holds the source bitmap, effect, filter, mirroring and image bounds; most public methods
	 * here just delegate to it.
	 */
	private BlurPresenter presenter;
	
	/**
	 * Used to build the watermark outside onDraw.
	 */
	private Handler handler;
	private boolean drawWatermark;
	private TextPaint watermarkPaint;
	private Rect watermarkBounds;
	private Bitmap watermarkBitmap;
	private String watermarkText;
	/**
	 * Guards against posting more than one watermark build: onDraw sets it before posting, and
	 * createWatermark clears it when done.
	 */
	private boolean drawingWatermark;
	private GestureHelper gestureHelper = new GestureHelper();
	private Matrix matrix;
	private RectF viewRect;
	/**
	 * Zoom scale and pan offset shared by onTouchEvent, updateTransformBounds and onDraw.
	 */
	private PreviewCookies previewCookies = new PreviewCookies();

	private EditPhotoListener listener;
	
	/**
	 * Set when a finger lifts, so the next single-finger move re-anchors to the remaining finger
	 * instead of jumping by the distance between fingers.
	 */
	private boolean pendingTouchDown = false;
	private boolean multiTouch = false;
	
	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		handler = new Handler();
		drawingWatermark = false;
		viewRect = new RectF();
		matrix = new Matrix();
		// The presenter reports back through this view as its BlurView; a host context that is a
		// PipListener also receives presenter events.
		presenter = new BlurPresenter(getContext(), this);
		if (getContext() instanceof PipListener) {
			presenter.setListener((PipListener) getContext());
		}

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public boolean hasPipEffect() {
		return presenter.hasImageBounds();
	}
	
	public void notifyListenerStart() {
		if (listener == null) {
			return;
		}
		
		listener.onEditStarted();
	}

	/**
	 * Unlike notifyListenerStart and this one, the two methods below assume a listener is set.
	 * setImageBitmap calls this one directly.
	 */
	private void notifyListenerScale() {
		if (listener == null) {
			return;
		}
		listener.onScaleChanged(presenter.getRadius());
	}

	private void notifyListenerEnd() {
		listener.onEditFinished();
	}

	private void notifyListenerReset() {
		listener.onResetRequested();
	}

	/**
	 * Before layout the width is 0, so no watermark is built yet; onDraw asks again later.
	 */
	private void updateWatermark() {
		int viewWidth = getWidth();
		if (viewWidth != 0) {
			createWatermark(viewWidth);
		}
	}
	
	private void createWatermark(int viewWidth) {
		if (viewWidth == 0) {
			return;
		}

		drawingWatermark = true;
		watermarkText = getResources().getString(R.string.app_name);
		
		// The text size is 1/28 of the view width, and logoSize adds a small margin to the icon
		// size. For width 1080, size = 38 and logoSize = 1, so the icon is fitted to the text
		// height plus 4.
		int size = viewWidth / 28;
		int logoSize = size / 20;
		
		if (watermarkBounds == null) {
			watermarkBounds = new Rect();
		}
		
		if (watermarkPaint == null) {
			watermarkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}

		// A bitmap recycled in onDetachedFromWindow is dropped so it is loaded again.
		if (watermarkBitmap != null && watermarkBitmap.isRecycled()) {
			watermarkBitmap = null;
		}

		// The text bounds and icon are recomputed only when there is no icon yet or the width, and
		// so the text size, has changed.
		if (watermarkBitmap == null || Float.compare(watermarkPaint.getTextSize(), size) != 0) {
			watermarkPaint.setTextSize(size);
			watermarkPaint.getTextBounds(watermarkText, 0, watermarkText.length(), watermarkBounds);
			int bitmapSize = watermarkBounds.height() + logoSize * 4;
			watermarkBitmap = BitmapUtils.loadFittedBitmap(null, R.drawable.watermark_icon, bitmapSize, null);
		}

		drawingWatermark = false;
	}

	/**
	 * Maps the image bounds through the current zoom (about the bounds' centre) and then the pan.
	 * It then shifts the pan so no edge of the zoomed rect lies inside the bounds. Example: bounds
	 * 0..100, scale 2 gives -50..150, and pan 60 gives 10..160. Since 10 > 0, deltaX = -10 and the
	 * pan becomes 50.
	 */
	private void updateTransformBounds() {
		Rect bounds = presenter.getImageBounds();
		viewRect.set(bounds);
		// setScale and setTranslate each replace the matrix, so the rect is scaled first and
		// translated second, in two separate mappings.
		matrix.reset();
		matrix.setScale(previewCookies.getScale(), previewCookies.getScale(), bounds.centerX(), bounds.centerY());
		matrix.mapRect(viewRect);
		matrix.setTranslate(previewCookies.getOffsetX(), previewCookies.getOffsetY());
		matrix.mapRect(viewRect);

		float deltaX = 0;
		// When the scale is at least 1, as onTouchEvent keeps it, the zoomed rect is never
		// narrower than the bounds, so at most one side per axis needs correcting.
		if (viewRect.left > bounds.left) {
			deltaX = bounds.left - viewRect.left;
		} else if (viewRect.right < bounds.right) {
			deltaX = bounds.right - viewRect.right;
		}
		float deltaY = 0;
		if (viewRect.top > bounds.top) {
			deltaY = bounds.top - viewRect.top;
		} else if (viewRect.bottom < bounds.bottom) {
			deltaY = bounds.bottom - viewRect.bottom;
		}
		previewCookies.translateX(deltaX);
		previewCookies.translateY(deltaY);
	}
	
	/**
	 * Lays the image out for the current size and re-selects the current effect; onSizeChanged
	 * calls this on every resize.
	 */
	public void resetEffect() {
		presenter.layoutImage();
		int pipEffect = presenter.getPipEffectId();
		presenter.selectEffect(pipEffect);
	}

	@Override
	public void showLoading() {
		// Posted to the view's queue so the listener runs after the presenter's current call has
		// returned.
		post(this::notifyListenerReset);
	}

	@Override
	public void hideLoading() {
		post(this::notifyListenerEnd);
	}

	@Override
	public void resetView() {
		invalidate();
	}

	@Override
	public void refreshView() {
		postInvalidate();
	}

	@Override
	public void setApplyEnabled(boolean isEnabled) {
		if (isEnabled) {
			// super.setImageBitmap is used here because this class's override would hand the
			// bitmap back to the presenter as a new source.
			super.setImageBitmap(presenter.getBlurBitmap());
		} else {
			super.setImageBitmap(presenter.getScaledBitmap());
		}
		if (listener != null) {
			listener.onOriginalToggled(isEnabled);
		}
	}

	@Override
	public void setBlurState(float radius, boolean isHorizontalFlip, boolean isVerticalFlip, boolean isApplyEnabled) {
		if (listener == null) {
			return;
		}
		listener.onScaleChanged(radius);
		listener.onFlipStateChanged(isHorizontalFlip, isVerticalFlip);
		listener.onEffectChanged(isApplyEnabled);
	}

	@Override
	public View getView() {
		return this;
	}

	public PhotoPath getBlurBGPhotoPath() {
		return presenter.getBackgroundPath();
	}

	public int getFilterId() {
		return presenter.getFilterId();
	}

	public int getPIPEffectId() {
		return presenter.getPipEffectId();
	}

	@Override
	public PreviewCookies getPreviewCookies() {
		// A copy, so callers cannot change the zoom or pan held here.
		return previewCookies.copy();
	}

	@Override
	public float getViewHeight() {
		return getHeight();
	}

	@Override
	public float getViewWidth() {
		return getWidth();
	}

	public void setFilter(int filterId) {
		presenter.setFilterId(filterId);
	}

	public void toggleFlipHorizontal() {
		boolean isActive = presenter.isHorizontalMirrored();
		presenter.setMirrorHorizontal(!isActive);
	}

	public void toggleFlipVertical() {
		boolean isActive = presenter.isVerticalMirrored();
		presenter.setMirrorVertical(!isActive);
	}

	public boolean hasBlurEffect() {
		return presenter.isBlurActive();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Read again on every attach, so a preference change applies the next time the view is
		// shown.
		drawWatermark = App.getPreferences().getBoolean("DRAW_WATERMARK");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		presenter.release();

		if (watermarkBitmap != null) {
			// createWatermark checks isRecycled, so the icon is reloaded if the view is attached
			// again.
			watermarkBitmap.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Assumes a BitmapDrawable, which is what setImageBitmap installs.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		// Clipping keeps the zoomed image inside the image bounds; restore ends the zoom, so the
		// presenter's overlay is drawn unzoomed.
		canvas.clipRect(presenter.getImageBounds());

		canvas.translate(previewCookies.getOffsetX(), previewCookies.getOffsetY());
		// The zoom is centred on the canvas centre; >> 1 halves the size.
		canvas.scale(previewCookies.getScale(), previewCookies.getScale(), canvas.getWidth() >> 1, canvas.getHeight() >> 1);
		super.onDraw(canvas);
		
		canvas.restore();

		presenter.draw(canvas);

		// Half the margin between the canvas and the image bounds. For a 1080-wide canvas and
		// 1000-wide bounds this is 40, passed in as -40.
		int deltaX = (canvas.getWidth() - presenter.getImageBounds().width()) / 2;
		int deltaY = (canvas.getHeight() - presenter.getImageBounds().height()) / 2;
		
		if (drawWatermark) {
			// If any watermark part is missing, the build is deferred to the handler instead of
			// being done in onDraw. drawingWatermark stops every later frame from posting again.
			if (watermarkBitmap == null || watermarkBitmap.isRecycled() || watermarkText == null || watermarkPaint == null || watermarkBounds == null) {
				if (!drawingWatermark) {
					drawingWatermark = true;
					handler.post(this::updateWatermark);
				}
			} else {
				WatermarkUtils.drawTextWithShadow(canvas, watermarkBitmap, watermarkText, watermarkPaint, watermarkBounds, -deltaX, -deltaY, getWidth(), getHeight());
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A Bundle here comes from onSaveInstanceState; the presenter's state is read from it and
		// the view's own state is unwrapped from the same key. Any other Parcelable goes straight
		// to super.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			presenter.restoreState(bundle);
			state = bundle.getParcelable("key.view.edit.origin");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The view's own state has to travel inside the Bundle, because the Bundle replaces it as
		// the saved state.
		Parcelable origin = super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		presenter.saveState(bundle);
		bundle.putParcelable("key.view.edit.origin", origin);

		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetEffect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The presenter has first claim on every event; zoom and pan run only when it returns
		// false.
		boolean touched = presenter.onTouchEvent(event);
		if (!touched) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger starts a pinch, and the starting distance between fingers is
					// recorded.
					if (event.getPointerCount() > 1) {
						multiTouch = true;
						gestureHelper.saveSpan(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (multiTouch && event.getPointerCount() == 2) {
						float x1 = event.getX(0);
						float y1 = event.getY(0);
						float x2 = event.getX(1);
						float y2 = event.getY(1);
						double distance = Vec2.hypot(x1 - x2, y1 - y2);
						// Ratio of the current finger distance to the last saved one. The scale
						// moves by half the relative change: a span growing from 200 to 240 gives
						// 1.2, so scale 1 becomes 1.1.
						float delta = (float) (distance / gestureHelper.getSpan());

						float scale = previewCookies.getScale() + (delta - 1) / 2;
						if (scale < 1) {
							scale = 1;
						} else if (scale > 2) {
							scale = 2;
						}

						previewCookies.setScale(scale);

						updateTransformBounds();
						// Saving position and span after each step makes the next move measure
						// only the new change.
						gestureHelper.savePosition(event).saveSpan(event);
					} else {
						float actualX = event.getX(0);
						float actualY = event.getY(0);

						if (pendingTouchDown) {
							gestureHelper.savePosition(event);
							pendingTouchDown = false;
						}

						// At scale 1 the image just fills its bounds, so panning is off and any
						// offset is cleared.
						if (previewCookies.getScale() == 1) {
							previewCookies.setOffset(0, 0);
						} else {
							float deltaX = actualX - gestureHelper.lastX;
							float deltaY = actualY - gestureHelper.lastY;
							previewCookies.translateX(deltaX);
							previewCookies.translateY(deltaY);
							updateTransformBounds();
						}

						// Each pan step is measured from the previous move.
						gestureHelper.setLast(actualX, actualY);
					}

					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting a finger ends the pinch, and the next move re-anchors through
					// pendingTouchDown.
					multiTouch = false;
					pendingTouchDown = true;

					break;
				case MotionEvent.ACTION_DOWN:
					pendingTouchDown = false;
					gestureHelper.savePosition(event);

					break;
			}
			// Every event the presenter leaves is treated as handled, so the view keeps receiving
			// the rest of the gesture.
			invalidate();
			touched = true;
		}
		return touched;
	}
	
	public void setBlurRadius(float radius) {
		presenter.setRadius(radius);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm == null) {
			// A null bitmap clears the presenter instead of giving it a new source.
			presenter.reset();
		} else {
			presenter.setSourceBitmap(bm);
		}
		updateWatermark();
		notifyListenerScale();
	}
	
	public void setListener(EditPhotoListener editPiPPhotoViewListener) {
		listener = editPiPPhotoViewListener;
	}
	
	/**
	 * The image is laid out before the effect is chosen, as in resetEffect.
	 */
	public void setNewEffect(int effectId) {
		presenter.layoutImage();
		presenter.selectEffect(effectId);
	}
	
	public void setPipBackgroundWithId(int id, PhotoPath photoPath) {
		presenter.setOverlay(id, photoPath);
	}

	public void setPIPBackground(PhotoPath pipBackgroundPhotoPath) {
		presenter.loadBackground(pipBackgroundPhotoPath);
	}

	public void applyPreview() {
		presenter.applyEffect();
	}

	/**
	 * If the presenter's controls are not ready, layout is retried every 150 ms until they are,
	 * and then the view redraws.
	 */
	public void waitForRender() {
		presenter.refreshState();
		if (!presenter.isControlsReady()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (presenter == null) {
						return;
					}
					presenter.layoutImage();
					if (!presenter.isControlsReady()) {
						postDelayed(this, 150);
					} else {
						invalidate();
					}
				}
			}, 150);
		}
	}

	public void releaseController() {
		presenter.onDestroy();
	}

	public EditPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

}
