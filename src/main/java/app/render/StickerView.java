/*
 * Keeps one sticker (a bitmap or vector picture held in a ComponentParams), turns touch gestures
 * into edits of its placement, and draws it through StickerDrawer. Position is stored in
 * sticker.cookies as left/top offsets that are fractions of canvasSize. sticker.startCookies holds
 * the values a gesture measures from, and gesture ends, moves and loads copy the current values
 * back into it. Touches enter through dispatchTouch and handleTouchEvent, which pick drag, corner
 * scale, rotation, size-handle scale or two-finger pinch on ACTION_DOWN. updateSelectionBox
 * rebuilds the rotated frame and handle rects before hit tests. Every visible change ends in
 * notifyChanged so Observable listeners redraw; call setViewBounds before loading so canvasSize is
 * non-zero.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.SelectionFrameRenderer;
import com.ixlevia.photostudio.visual.components.GridPainter;
import com.ixlevia.photostudio.visual.components.TransformHandle;
import com.larvalabs.svgandroid.SVGParseException;

import app.texture.TransformPolygon;

import app.component.ComponentParams;

import java.util.Observable;
import java.util.UUID;

/**
 * Observers get notifyObservers() with no argument, so they must read the new state back through
 * the getters.
 */
public class StickerView extends Observable {
	private int viewWidth;
	private int viewHeight;
	/**
	 * Set on each ACTION_DOWN and ACTION_POINTER_DOWN; the first move of a gesture only records
	 * baseline values and clears this, so a gesture never jumps on its first event.
	 */
	private boolean firstMove;
	/**
	 * Pixel shift added to incoming touches in dispatchTouch and subtracted from the drawing
	 * origin in draw; dragWithTouch folds a non-zero value into the gesture baseline and then
	 * clears it.
	 */
	private int dragOffsetX;

	/**
	 * Pixels of a bitmap sticker; also the source that StickerDrawer blurs into cachedBitmap.
	 */
	private Bitmap sourceBitmap;
	private ComponentParams sticker;
	private float downY;
	private TransformPolygon selectionBox;
	/**
	 * Shadow bitmap built by rasterize; while it is null, applyRotationTransform,
	 * applyScaleTransform and syncPositionFromHelper return early, and recycleCachedBitmap or
	 * release free it.
	 */
	private Bitmap cachedBitmap;
	private int viewLeft;
	private int viewTop;
	private TransformHandle transformHelper;
	/**
	 * prevCenterX/prevCenterY hold the touch-down point, then the frame center during rotation or
	 * scaling, and the second finger during a pinch.
	 */
	private float prevCenterX;
	private float prevTouchX;
	/**
	 * Half the view size, recomputed in setViewBounds.
	 */
	private Point centerPoint;
	/**
	 * handleTouchEvent ignores events while this is false; ACTION_UP and ACTION_CANCEL clear it,
	 * so the owner must re-enable touch before the next gesture.
	 */
	private boolean touchEnabled;
	private boolean scaling;
	private boolean rotating;
	private boolean moved;
	private boolean widthHandleActive;
	private boolean heightHandleActive;
	/**
	 * Distance from touch to anchor at the first scale move; later distances are compared with it.
	 */
	private float startDistanceX = 0;
	/**
	 * handleCenterX/handleCenterY are the center of the size handle opposite the one pressed, the
	 * fixed anchor for one-sided scaling.
	 */
	private float handleCenterX = 0;
	/**
	 * Finger gap at the first pinch move, the baseline for two-finger scaling.
	 */
	private float pinchStartDistance = 0;
	private float handleCenterY = 0;
	private float startDistanceY = 0;
	private float prevCenterY;
	private float prevTouchY;
	private int dragOffsetY;
	private boolean sizeEnabled;
	/**
	 * INVALID_POINTER_ID marks "no pointer"; a pinch runs only while both ids are valid.
	 */
	private int primaryPointerId = MotionEvent.INVALID_POINTER_ID;
	private int secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Side handles for one-axis resizing, refreshed by updateHandleRects only while sizeEnabled is
	 * true.
	 */
	private RectF horizontalHandle1;
	private RectF horizontalHandle2;
	private RectF verticalHandle1;
	private RectF verticalHandle2;
	/**
	 * Pixel width of the corner handle bitmap, read once in init; every hit rect is sized from it.
	 */
	private int handleSize;
	/**
	 * Corner hit rects: top-left and bottom-right start scaling, top-right and bottom-left start
	 * rotation.
	 */
	private RectF topLeftHandle;
	private RectF bottomRightHandle;
	private RectF topRightHandle;
	private RectF bottomLeftHandle;
	/**
	 * downX/downY hold the touch-down point; -1 in both means "no drag baseline", set on up,
	 * cancel and second-finger down, and makes ACTION_MOVE skip one-finger handling.
	 */
	private float downX;
	/**
	 * Shared scratch rect overwritten by every StickerGeometry.computeRectFromState call;
	 * getSelectionRect returns this same object, so callers see later changes to it.
	 */
	private RectF boundsRect;
	/**
	 * Divisor that turns pixel moves into fractional offsets; applyCanvasSize copies the view size
	 * into it only when both sides are non-zero.
	 */
	private Point canvasSize;
	private UUID uuid;
	/**
	 * Read only when a sticker loads with an already placed position: false re-centers it, true
	 * keeps the stored offsets.
	 */
	private boolean centerOnLoad = true;
	private boolean editing;
	/**
	 * Created lazily by setItemCookie or setItemFlag; setEditing, and the editing branches of
	 * touch handling and draw, call it directly, so a texture must be set before editing is
	 * switched on.
	 */
	private TextureRenderer itemControls;
	/**
	 * When true, touch down and move show the grid through GridPainter; up and cancel always hide
	 * it.
	 */
	public boolean gridVisible = true;
	private Matrix matrix;
	/**
	 * Passed to StickerGeometry.clampScale for every scale computation.
	 */
	private boolean keepAspect = true;
	private int imageWidth;
	private int imageHeight;
	private boolean highlighted = false;
	private boolean locked = false;
	private boolean hidden = false;
	private boolean controlsVisible = true;

	// bit flags passed to StickerDrawer when drawing the sticker frame
	private int buildDrawFlags(boolean isSelected, boolean drawHandle) {
		// Bit 16 is always set, and the other bits are added only when the first argument is true;
		// draw passes its drawHandle and refresh arguments in that order. Example: first argument
		// true, not moved, not highlighted, second true, no cachedBitmap, sizeEnabled and
		// controlsVisible gives 16|1|8|2|4 = 31.
		int flags = 16;

		if (isSelected) {
			// Bit 1 is left out while a drag is under way or the sticker is highlighted; the
			// rotate and scale handlers reset moved to false, so it returns during those gestures.
			if (!moved && !highlighted) {
				flags |= 1;
			}

			if (drawHandle && cachedBitmap == null) {
				flags |= 8;
			}

			if (sizeEnabled && controlsVisible) {
				flags |= 2;
			}

			if (controlsVisible) {
				flags |= 4;
			}
		}

		return flags;
	}

	public UUID getUuid() {
		return uuid;
	}

	public StickerView(Context context) {
		// A fresh random id for each instance, returned by getUuid.
		this.uuid = UUID.randomUUID();
		init(context);
	}

	/**
	 * Creates every rect, point, matrix and helper once, so later code mutates them in place
	 * instead of allocating per event.
	 */
	private void init(Context context) {
		selectionBox = new TransformPolygon();
		topLeftHandle = new RectF();
		topRightHandle = new RectF();
		bottomLeftHandle = new RectF();
		bottomRightHandle = new RectF();
		horizontalHandle1 = new RectF();
		horizontalHandle2 = new RectF();
		verticalHandle1 = new RectF();
		verticalHandle2 = new RectF();
		boundsRect = new RectF();
		canvasSize = new Point();
		centerPoint = new Point();
		matrix = new Matrix();
		handleSize = BitmapCache.getCornerBitmap(context.getResources()).getWidth();
		// Gives sticker a non-null value before any load; the load methods replace it.
		sticker = new ComponentParams(0, "", "");
		transformHelper = new TransformHandle();
	}

	private void applyCanvasSize() {
		// A zero width or height leaves the previous canvas size as it was, so loadPictureSticker
		// can still fall back to the picture size when nothing was set.
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		canvasSize.x = viewWidth;
		canvasSize.y = viewHeight;
	}

	private void updateHandleRects(final TransformPolygon parent) {
		// Polygon points come as x,y pairs; pairs 0/1, 2/3, 4/5 and 6/7 feed the top-left,
		// top-right, bottom-right and bottom-left rects. Each rect extends 2*handleSize outward
		// and half a handle inward, so with handleSize 20 a corner at (100,100) gives a top-left
		// rect (60,60)-(110,110).
		float[] points = parent.getPoints();
		float half = handleSize / 2f;

		topLeftHandle.set(points[0] - handleSize * 2, points[1] - handleSize * 2, points[0] + half,
				points[1] + half);
		topRightHandle.set(points[2] - half, points[3] - handleSize * 2, points[2] + handleSize * 2,
				points[3] + half);
		bottomLeftHandle.set(points[6] - handleSize * 2, points[7] - half, points[6] + half, points[7] + handleSize * 2);
		bottomRightHandle.set(points[4] - half, points[5] - half, points[4] + handleSize * 2,
				points[5] + handleSize * 2);

		// The side handles are placed by StickerGeometry from the unrotated bounds, the angle and
		// the frame renderer's offset and length; with sizeEnabled false they keep their last
		// values.
		if (sizeEnabled) {
			StickerGeometry.computeHandleRects(boundsRect, sticker.cookies.getAngle(), matrix,
					SelectionFrameRenderer.handleOffset, SelectionFrameRenderer.handleLength, horizontalHandle1,
					horizontalHandle2, verticalHandle1, verticalHandle2);
		}
	}

	private boolean isOnSecondDiagonal(float x, float y) {
		return topRightHandle.contains(x, y) || bottomLeftHandle.contains(x, y);
	}

	private boolean isOnFirstDiagonal(float x, float y) {
		return topLeftHandle.contains(x, y) || bottomRightHandle.contains(x, y);
	}

	/**
	 * Keeps a size handle fixed on screen while the scale changes. The handle's center is read
	 * before and after rebuilding the frame, and the offsets move by the opposite of that drift.
	 * Example: canvas width 1000 and a center that moves from 300 to 320 lowers leftOffset by
	 * 0.02. The second updateSelectionBox applies the corrected offsets to the frame and handles.
	 */
	private void recenterOnRect(final RectF rect) {
		float oldCenterX = rect.centerX();
		float oldCenterY = rect.centerY();

		updateSelectionBox();

		// shift left/top offsets by how far the rect's center moved
		float leftOffset = sticker.cookies.getLeftOffset() - (rect.centerX() - oldCenterX) / canvasSize.x;
		sticker.cookies.setLeftOffset(leftOffset);

		float topOffset = sticker.cookies.getTopOffset() - (rect.centerY() - oldCenterY) / canvasSize.y;
		sticker.cookies.setTopOffset(topOffset);

		updateSelectionBox();
	}

	private void updateSelectionBox() {
		// Order matters: pixel bounds from the stored state, then polygon corners, pivot at the
		// bounds center, rotation by the stored angle, and only then the handle rects taken from
		// the rotated corners.
		StickerGeometry.computeRectFromState(sticker, canvasSize.x, canvasSize.y, boundsRect);

		selectionBox.setPointsFromRect(boundsRect);
		selectionBox.setPivot(boundsRect.centerX(), boundsRect.centerY());
		selectionBox.rotate(sticker.cookies.getAngle());

		updateHandleRects(selectionBox);
	}

	/**
	 * Pushes the sticker's current pixel size either to the texture renderer, when a texture id
	 * above 0 is set, or into the preview width and height kept in the cookies.
	 */
	private void applyItemSize() {
		if (!hasValidSticker() || sticker.svgPicture == null) {
			return;
		}

		RectF stickerRect = StickerGeometry.getStickerRect(sticker.cookies, canvasSize.x, canvasSize.y,
				sticker.ratioX, sticker.ratioY);

		if (itemControls != null && sticker.cookies.getTextureId() > 0) {
			itemControls.onBoundsChanged(stickerRect, canvasSize.x, canvasSize.y);
		} else {
			sticker.cookies.setPreviewPictRectWidth(stickerRect.width());
			sticker.cookies.setPreviewPictRectHeight(stickerRect.height());
		}

	}

	private boolean hitCornerHandles(MotionEvent event) {
		// Uses the first pointer, shifted into view coordinates by subtracting the view origin.
		float localX = event.getX() - viewLeft;
		float localY = event.getY() - viewTop;

		return topLeftHandle.contains(localX, localY) || topRightHandle.contains(localX, localY)
				|| bottomLeftHandle.contains(localX, localY) || bottomRightHandle.contains(localX, localY);
	}

	private void notifyItemChanged() {
		// Refreshes the texture layer only for vector stickers that have a renderer and a texture
		// id above 0.
		if (!hasValidSticker() || sticker.svgPicture == null) {
			return;
		}

		if (itemControls != null && sticker.cookies.getTextureId() > 0) {
			itemControls.updateTextureLayer();
		}
	}

	private boolean hitSizeHandles(MotionEvent event) {
		float localX = event.getX() - viewLeft;
		float localY = event.getY() - viewTop;
		return horizontalHandle1.contains(localX, localY) || horizontalHandle2.contains(localX, localY)
				|| verticalHandle1.contains(localX, localY) || verticalHandle2.contains(localX, localY);
	}

	private void startRotation() {
		rotating = true;
		notifyChanged();
	}

	/**
	 * Turns one-finger motion around the frame center into rotation. Each move measures the angle
	 * between the previous touch-to-center vector and the current one, and applies that step to
	 * both the cookies and the light handle. The first move only stores the baseline.
	 */
	private void rotateWithTouch(MotionEvent event) {
		int pointerIndex = event.findPointerIndex(primaryPointerId);
		if (pointerIndex == -1) {
			return;
		}

		// Cleared so the draw flags treat the sticker as not being dragged while it turns.
		moved = false;
		StickerGeometry.computeRectFromState(sticker, canvasSize.x, canvasSize.y, boundsRect);

		float touchX = event.getX(pointerIndex) - (float) viewLeft;
		float touchY = event.getY(pointerIndex) - (float) viewTop;

		float centerX = boundsRect.centerX();
		float centerY = boundsRect.centerY();

		if (firstMove) {
			firstMove = false;
		} else {
			float angle = StickerGeometry.angleBetween(prevTouchX, prevTouchY, prevCenterX, prevCenterY, touchX, touchY,
					centerX, centerY);

			sticker.cookies.rotateBy(angle);
			transformHelper.rotate(angle, viewLeft, viewTop, boundsRect);
		}

		// The current touch and center become the reference for the next move, so rotation builds
		// up in small steps instead of from the down point.
		prevTouchX = touchX;
		prevTouchY = touchY;
		prevCenterX = centerX;
		prevCenterY = centerY;

		notifyChanged();
	}

	private void startScaling() {
		widthHandleActive = true;
		heightHandleActive = true;
		scaling = true;
		notifyChanged();

	}

	/**
	 * Scales from a corner or a side handle. A corner drag sets both axis flags and measures
	 * distance from the frame center; a side drag measures from the opposite handle's center saved
	 * by selectHandleAt. The first move stores that distance and copies the current scale into
	 * startCookies; later moves pass the current and starting distances to clampScale with the
	 * starting scale.
	 */
	private void scaleWithTouch(MotionEvent event) {
		int pointerIndex = event.findPointerIndex(primaryPointerId);
		if (pointerIndex == -1) {
			return;
		}

		moved = false;
		StickerGeometry.computeRectFromState(sticker, canvasSize.x, canvasSize.y, boundsRect);

		float touchX = event.getX(pointerIndex) - (float) viewLeft;
		float touchY = event.getY(pointerIndex) - (float) viewTop;

		// With both axes active (a corner) the anchor is the frame center; otherwise it is the
		// opposite side handle.
		float activeHandleX = (widthHandleActive && heightHandleActive) ? boundsRect.centerX() : handleCenterX;
		float activeHandleY = (widthHandleActive && heightHandleActive) ? boundsRect.centerY() : handleCenterY;

		float deltaX = touchX - activeHandleX;
		float deltaY = touchY - activeHandleY;

		float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		if (firstMove) {
			firstMove = false;
			// Both axes get the same baseline distance.
			startDistanceX = startDistanceY = distance;

			sticker.startCookies.setScaleX(sticker.cookies.getScaleX());
			sticker.startCookies.setScaleY(sticker.cookies.getScaleY());
		} else {
			// A zero baseline, such as a touch that began exactly on the anchor, leaves this axis
			// unscaled.
			if (startDistanceX != 0 && widthHandleActive) {
				// For a one-axis drag both distances are halved before clampScale.
				float newScaleX = StickerGeometry.clampScale(distance / (heightHandleActive ? 1 : 2),
						startDistanceX / (heightHandleActive ? 1 : 2), sticker.startCookies.getScaleX(), keepAspect);
				sticker.cookies.setScaleX(newScaleX);

				// handleCenterX/Y lies inside the anchor handle, so re-centering on that handle
				// pins the anchor side in place and only the dragged side moves.
				if (horizontalHandle2.contains(handleCenterX, handleCenterY)) {
					recenterOnRect(horizontalHandle2);
				} else if (horizontalHandle1.contains(handleCenterX, handleCenterY)) {
					recenterOnRect(horizontalHandle1);
				}
			}

			if (startDistanceY != 0 && heightHandleActive) {
				float newScaleY = StickerGeometry.clampScale(distance / (widthHandleActive ? 1 : 2),
						startDistanceY / (widthHandleActive ? 1 : 2), sticker.startCookies.getScaleY(), keepAspect);
				sticker.cookies.setScaleY(newScaleY);

				if (verticalHandle1.contains(handleCenterX, handleCenterY)) {
					recenterOnRect(verticalHandle1);
				} else if (verticalHandle2.contains(handleCenterX, handleCenterY)) {
					recenterOnRect(verticalHandle2);
				}
			}
		}

		// The light handle follows the new size, and the previous values are kept for the next
		// event.
		updateHandles();
		prevTouchX = touchX;
		prevTouchY = touchY;
		prevCenterX = boundsRect.centerX();
		prevCenterY = boundsRect.centerY();

		notifyItemChanged();
		notifyChanged();
	}

	/**
	 * Two-finger pinch: rotates by the change in angle of the line between the fingers and scales
	 * by the finger gap relative to its first value. The previous-touch fields are reused here,
	 * with prevTouch holding finger one and prevCenter holding finger two.
	 */
	private void transformWithTwoPointers(MotionEvent event) {
		int pointerIndex1 = event.findPointerIndex(primaryPointerId);
		int pointerIndex2 = event.findPointerIndex(secondaryPointerId);
		if (pointerIndex1 == -1 || pointerIndex2 == -1) {
			return;
		}

		float finger1X = event.getX(pointerIndex1) - (float) viewLeft;
		float finger1Y = event.getY(pointerIndex1) - (float) viewTop;
		float finger2X = event.getX(pointerIndex2) - (float) viewLeft;
		float finger2Y = event.getY(pointerIndex2) - (float) viewTop;

		float deltaX = finger1X - finger2X;
		float deltaY = finger1Y - finger2Y;
		float fingerDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		// The first move after the second finger lands only stores the gap and the starting scale,
		// so the sticker does not jump.
		if (firstMove) {
			firstMove = false;
			pinchStartDistance = fingerDistance;

			sticker.startCookies.setScaleX(sticker.cookies.getScaleX());
			sticker.startCookies.setScaleY(sticker.cookies.getScaleY());
		} else {
			float angle = StickerGeometry.angleBetween(prevTouchX, prevTouchY, prevCenterX, prevCenterY, finger1X,
					finger1Y, finger2X, finger2Y);

			sticker.cookies.rotateBy(angle);
			transformHelper.rotate(angle, viewLeft, viewTop, boundsRect);

			// A zero starting gap, with both fingers on one point, skips scaling but still applies
			// rotation.
			if (pinchStartDistance != 0) {
				float scaleX = StickerGeometry.clampScale(fingerDistance, pinchStartDistance,
						sticker.startCookies.getScaleX(), keepAspect);
				float scaleY = StickerGeometry.clampScale(fingerDistance, pinchStartDistance,
						sticker.startCookies.getScaleY(), keepAspect);
				sticker.cookies.setScaleX(scaleX);
				sticker.cookies.setScaleY(scaleY);
			}

			notifyChanged();
			StickerGeometry.computeRectFromState(sticker, canvasSize.x, canvasSize.y, boundsRect);
			StickerGeometry.getRotatedCorners(sticker.cookies, boundsRect);
		}

		updateHandles();

		// Storing both fingers gives the next move its reference line.
		prevTouchX = finger1X;
		prevTouchY = finger1Y;
		prevCenterX = finger2X;
		prevCenterY = finger2Y;

		notifyItemChanged();
		notifyChanged();
	}

	/**
	 * Records which side handles contain the touch and sets scaling. The anchor is the center of
	 * the handle opposite the one pressed. The checks run in order, so when rects overlap a later
	 * match (vertical over horizontal) decides the anchor, and both axis flags can be true at
	 * once.
	 */
	private void selectHandleAt(float x, float y) {
		widthHandleActive = horizontalHandle1.contains(x, y) || horizontalHandle2.contains(x, y);
		heightHandleActive = verticalHandle1.contains(x, y) || verticalHandle2.contains(x, y);
		scaling = true;

		if (horizontalHandle1.contains(x, y)) {
			handleCenterX = horizontalHandle2.centerX();
			handleCenterY = horizontalHandle2.centerY();
		}

		if (horizontalHandle2.contains(x, y)) {
			handleCenterX = horizontalHandle1.centerX();
			handleCenterY = horizontalHandle1.centerY();
		}

		if (verticalHandle1.contains(x, y)) {
			handleCenterX = verticalHandle2.centerX();
			handleCenterY = verticalHandle2.centerY();
		}

		if (verticalHandle2.contains(x, y)) {
			handleCenterX = verticalHandle1.centerX();
			handleCenterY = verticalHandle1.centerY();
		}

		notifyChanged();
	}

	/**
	 * Moves the sticker with one finger. The offset is the gesture's starting offset plus the
	 * finger's travel since down, as a fraction of the canvas. Example: canvas 1000x800, down at
	 * (200,300), now at (250,340), start offsets 0.1 and 0.2, gives 0.15 and 0.25.
	 */
	private void dragWithTouch(MotionEvent event) {
		int pointerIndex = event.findPointerIndex(primaryPointerId);
		if (pointerIndex == -1) {
			return;
		}

		// A pending drag offset is moved into the event, the starting offsets and the down point
		// together, then cleared, so positions worked out after it stay consistent.
		if (dragOffsetY != 0 || dragOffsetX != 0) {
			event.offsetLocation(-dragOffsetX, -dragOffsetY);

			sticker.startCookies.setLeftOffset(sticker.startCookies.getLeftOffset() - (float) dragOffsetX / canvasSize.x);
			sticker.startCookies.setTopOffset(sticker.startCookies.getTopOffset() - (float) dragOffsetY / canvasSize.y);

			downX -= dragOffsetX;
			downY -= dragOffsetY;

			dragOffsetY = 0;
			dragOffsetX = 0;
		}

		float x = event.getX(pointerIndex) - (float) viewLeft;
		float y = event.getY(pointerIndex) - (float) viewTop;

		float newLeftOffset = (x - downX) / canvasSize.x + sticker.startCookies.getLeftOffset();
		float newTopOffset = (y - downY) / canvasSize.y + sticker.startCookies.getTopOffset();

		// The light handle's center and handle point move by the same travel as the sticker.
		transformHelper.translateCenter(x - downX, y - downY);
		transformHelper.translateHandle(x - downX, y - downY);

		sticker.cookies.setLeftOffset(newLeftOffset);
		sticker.cookies.setTopOffset(newTopOffset);

		// While the light handle is active, the shadow ratios are recomputed from its moved
		// center.
		if (transformHelper.isRotating()) {
			moveToPoint(transformHelper.getCenter());
		}

		notifyChanged();
	}

	/**
	 * Routing order: disabled touch returns false, editing mode gives everything to the texture
	 * renderer, the light handle gets the next chance, and only then does this state machine run.
	 */
	private boolean handleTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}

		if (editing) {
			return itemControls.onTouchEvent(this, event);
		}

		if (handleGestureTouch(event)) {
			return true;
		}

		switch (event.getActionMasked()) {
		// ACTION_DOWN picks the gesture mode from the first hit, in this order: scale corners,
		// rotate corners, side handles, otherwise drag. The return value is true only when the
		// touch lands on the sticker or one of its handles, so the owner can send other touches
		// elsewhere.
		case MotionEvent.ACTION_DOWN:
			prevCenterX = event.getX() - (float) viewLeft;
			prevCenterY = event.getY() - (float) viewTop;
			primaryPointerId = event.getPointerId(0);
			secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
			firstMove = true;

			// The handle rects must match the current state before the hit tests below.
			updateSelectionBox();

			transformHelper.saveCenter();
			transformHelper.saveHandle();

			if (isOnFirstDiagonal(prevCenterX, prevCenterY)) {
				startScaling();
			} else if (isOnSecondDiagonal(prevCenterX, prevCenterY)) {
				startRotation();
			} else if (hitSizeHandles(event)) {
				selectHandleAt(prevCenterX, prevCenterY);
			} else {
				scaling = false;
			}

			downX = prevCenterX;
			downY = prevCenterY;

			if (gridVisible) {
				GridPainter.showGrid();
			}
			notifyChanged();

			return isTouchOnSticker(event) || isTouchInside(event);

		// Two valid pointers switch to the pinch unless a handle scale is already running.
		case MotionEvent.ACTION_MOVE:
			moved = true;

			if (gridVisible) {
				GridPainter.showGrid();
			}

			if (primaryPointerId != MotionEvent.INVALID_POINTER_ID
					&& secondaryPointerId != MotionEvent.INVALID_POINTER_ID && !scaling) {
				transformWithTwoPointers(event);
				return true;
			}

			// After a second finger has landed or lifted, downX/downY stay -1, so single-finger
			// moves do nothing until the next ACTION_DOWN.
			if (downX != -1 && downY != -1) {
				if (rotating) {
					rotateWithTouch(event);
				} else if (scaling) {
					scaleWithTouch(event);
				} else {
					dragWithTouch(event);
				}
			}
			return true;

		// Ends the gesture: current offsets become the new baseline, a scale gesture pushes its
		// final size through applyItemSize, every mode flag is cleared and touch is disabled.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			primaryPointerId = MotionEvent.INVALID_POINTER_ID;
			downY = -1;
			downX = -1;

			float offsetX = sticker.cookies.getLeftOffset();
			float offsetY = sticker.cookies.getTopOffset();

			sticker.startCookies.setLeftOffset(offsetX);
			sticker.startCookies.setTopOffset(offsetY);

			if (scaling) {
				applyItemSize();
			}

			touchEnabled = false;
			scaling = false;
			rotating = false;
			moved = false;
			widthHandleActive = false;
			heightHandleActive = false;

			GridPainter.hideGrid();
			notifyChanged();
			return true;
		// Starts a pinch; firstMove makes the first two-finger move only record its baseline, and
		// -1 in the down point blocks single-finger dragging.
		case MotionEvent.ACTION_POINTER_DOWN:
			prevTouchX = event.getX() - (float) viewLeft;
			prevTouchY = event.getY() - (float) viewTop;
			secondaryPointerId = event.getPointerId(event.getActionIndex());
			firstMove = true;
			downY = -1;
			downX = -1;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// If the first finger lifts, the second is promoted so any later move uses a pointer
			// that is still down.
			if (event.getPointerId(event.getActionIndex()) == primaryPointerId) {
				primaryPointerId = secondaryPointerId;
			}
			secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
			moved = false;
			notifyChanged();
			return true;
		default:
			return true;
		}
	}

	/**
	 * Converts a view point into shadow ratios. The point is rotated back by the sticker's angle
	 * about its frame, and its distance from the frame center is divided by the frame size.
	 * Example: frame width 200, center x 500, point x 460 gives a shadow X ratio of 0.2. This is
	 * the inverse of updateHandles.
	 */
	public void moveToPoint(PointF worldPoint) {
		RectF stickerRect = getSelectionRect();
		PointF localPoint = transformHelper.rotatePointAround(worldPoint, -sticker.cookies.getAngle(), viewLeft, viewTop,
				boundsRect);

		float shadowXRatio = (boundsRect.centerX() - localPoint.x) / stickerRect.width();
		sticker.cookies.setShadowXRatio(shadowXRatio);

		float shadowYRatio = (boundsRect.centerY() - localPoint.y) / stickerRect.height();
		sticker.cookies.setShadowYRatio(shadowYRatio);
	}

	public int getGlowAlpha() {
		// The getters below return fixed defaults (255 for alphas, 0 for colors and ratios, 1 for
		// texture scale) when no sticker with cookies is loaded.
		return hasValidSticker() ? sticker.cookies.getGlowAlpha() : 255;
	}

	public void resetDragOffset() {
		dragOffsetX = dragOffsetY = 0;
		notifyChanged();
	}

	public int getGlowColor() {
		return hasValidSticker() ? sticker.cookies.getGlowColor() : 0;
	}

	public void applyTextEdit() {
		if (!hasValidSticker() || sticker.svgPicture == null || itemControls == null) {
			return;
		}

		itemControls.reset();

		notifyChanged();
	}

	public TransformPolygon getSelectionBox() {
		updateSelectionBox();
		return selectionBox;
	}

	public void applyRotationTransform() {
		if (cachedBitmap == null) {
			return;
		}

		updateSelectionBox();
		transformHelper.updateBounds(boundsRect, viewLeft, viewTop, sticker.cookies.getAngle());
	}

	public float getSelectionBottom() {
		updateSelectionBox();
		return selectionBox.maxY;
	}

	public void applyScaleTransform() {
		if (cachedBitmap == null) {
			return;
		}

		updateSelectionBox();
		transformHelper.init(boundsRect, sticker.cookies.getAngle());
	}

	public float getSelectionLeft() {
		updateSelectionBox();
		return selectionBox.minX;
	}

	public void setLocked(boolean lock) {
		this.locked = lock;
	}

	public float getSelectionRight() {
		updateSelectionBox();
		return selectionBox.maxX;
	}

	public void setCenterOnLoad(boolean centerOnLoad) {
		this.centerOnLoad = centerOnLoad;
	}

	public int getAlpha() {
		return hasValidSticker() ? sticker.cookies.getAlpha() : 255;
	}

	public void setAngle(float angle) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setAngle(angle);

		notifyChanged();
	}

	public int getShadowAlpha() {
		return hasValidSticker() ? sticker.cookies.getShadowAlpha() : 255;
	}

	public void setBorder(int borderColor, int borderSize) {
		if (!hasValidSticker()) {
			return;
		}
		if (!sticker.cookies.png) {
			sticker.svgPicture.setBorder(borderColor, borderSize);
		}
		sticker.cookies.setBorder(borderColor, borderSize);
		notifyChanged();
	}

	public int getShadowSize() {
		return sticker.cookies.getShadowSize();
	}

	/**
	 * Stores the view origin and size; canvasSize only takes the new size when a sticker is next
	 * loaded, through applyCanvasSize.
	 */
	public void setViewBounds(Rect bounds) {
		if (bounds == null) {
			return;
		}

		int newWidth = bounds.width();
		int newHeight = bounds.height();
		if (viewWidth != newWidth || viewHeight != newHeight) {
			viewWidth = newWidth;
			viewHeight = newHeight;
		}

		centerPoint.x = viewWidth / 2;
		centerPoint.y = viewHeight / 2;
		viewLeft = bounds.left;
		viewTop = bounds.top;
	}

	public float getShadowXRatio() {
		return hasValidSticker() ? sticker.cookies.getShadowXRatio() : 0f;
	}

	/**
	 * Color applies only to vector stickers; a bitmap sticker is left as it is and no notification
	 * is sent.
	 */
	public void setColor(int color) throws SVGParseException {
		if (!hasValidSticker()) {
			return;
		}

		if (!sticker.cookies.png) {
			sticker.cookies.setNewColor(color);
			sticker.svgPicture.setColor(color);
			notifyChanged();
		}
	}

	public float getShadowYRatio() {
		return hasValidSticker() ? sticker.cookies.getShadowYRatio() : 0f;
	}

	public void setHighlighted(boolean highlight) {
		this.highlighted = highlight;
		notifyChanged();
	}

	public int getType() {
		return sticker.id;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public RectF getSelectionRect() {
		StickerGeometry.computeRectFromState(sticker, canvasSize.x, canvasSize.y, boundsRect);
		return boundsRect;
	}

	public void setTouchEnabled(boolean touchable) {
		this.touchEnabled = touchable;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setControlsVisible(boolean visible) {
		this.controlsVisible = visible;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setGlowAlpha(int glowAlpha) {
		if (!hasValidSticker()) {
			return;
		}

		if (!sticker.cookies.png) {
			sticker.svgPicture.setGlowAlpha(glowAlpha);
		}
		sticker.cookies.setGlowAlpha(glowAlpha);
		notifyChanged();
	}

	public ComponentParams getSticker() {
		return sticker;
	}

	public void setGlowColor(int glowColor) {
		if (!hasValidSticker()) {
			return;
		}

		if (!sticker.cookies.png) {
			sticker.svgPicture.setGlowColor(glowColor);
		}
		sticker.cookies.setGlowColor(glowColor);

		notifyChanged();
	}

	public int getTextureId() {
		if (hasValidSticker() && sticker.svgPicture != null) {
			return sticker.cookies.getTextureId();
		} else {
			return -1;
		}
	}

	public void setGlowSize(float glowSize) {
		if (!hasValidSticker()) {
			return;
		}

		if (!sticker.cookies.png) {
			sticker.svgPicture.setGlowSize(glowSize);
		}
		sticker.cookies.setGlowSize(glowSize);

		notifyChanged();
	}

	public float getTextureScaleX() {
		return hasValidSticker() ? sticker.cookies.getTextureScaleX() : 1.0f;
	}

	public void setLightHandleEnabled(boolean enabled) {
		this.transformHelper.setRotating(enabled);
	}

	public float getTextureScaleY() {
		return hasValidSticker() ? sticker.cookies.getTextureScaleY() : 1.0f;
	}

	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	public float getTextureTranslateX() {
		return hasValidSticker() ? sticker.cookies.getTextureTranslateX() : 0f;
	}

	public void setDragOffsetX(int dragOffsetX) {
		this.dragOffsetX = dragOffsetX;
		notifyChanged();
	}

	public float getTextureTranslateY() {
		return hasValidSticker() ? sticker.cookies.getTextureTranslateY() : 0f;
	}

	/**
	 * Vector stickers re-apply every cookie value to the picture, not only the alpha.
	 */
	public void setAlpha(int alpha) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setAlpha(alpha);
		if (!sticker.cookies.png) {
			sticker.svgPicture.applyCookies(sticker.cookies);
		}
		notifyChanged();
	}

	public void onSelectionChanged(boolean isSelected) {

	}

	public void setShadowAlpha(int shadowAlpha) {
		if (!hasValidSticker()) {
			return;
		}
		sticker.cookies.setShadowAlpha(shadowAlpha);
		notifyChanged();
	}

	/**
	 * Re-blurs the shadow from the source bitmap at the new size without notifying observers.
	 */
	public void setShadowSize(int shadowSize) {
		sticker.cookies.setShadowSize(shadowSize);
		cachedBitmap = StickerDrawer.blurShadow(sticker, sourceBitmap, cachedBitmap, shadowSize);
	}

	public void setBitmap(final Bitmap bitmap, final ComponentParams newSticker) {
		loadBitmapSticker(bitmap, newSticker, true);
	}

	public void setShadowXRatio(float shadowXRatio) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setShadowXRatio(shadowXRatio);
	}

	public void centerHorizontally() {
		if (!hasValidSticker()) {
			return;
		}

		SvgCookies cookies = sticker.cookies;
		SvgCookies startCookies = sticker.startCookies;

		float leftOffset = (1f - sticker.ratioX) / 2f * canvasSize.x / canvasSize.x;
		cookies.setLeftOffset(leftOffset);
		startCookies.setLeftOffset(leftOffset);

		notifyChanged();
	}

	/**
	 * Loads a bitmap sticker. Size ratios come from, in order, an existing ratio, the X/Y stored
	 * in existing cookies, or bitmap size over canvas size. Example: a 300x150 bitmap on a
	 * 1000x500 canvas gives ratios 0.3 and 0.3 and centered offsets 0.35 and 0.35.
	 */
	public void loadBitmapSticker(final Bitmap bitmap, final ComponentParams newSticker, boolean resetTransform) {
		sourceBitmap = bitmap;
		sticker = newSticker;
		sticker.isBitmap = true;
		sticker.scaleX = 1;
		sticker.scaleY = 1;
		applyCanvasSize();

		boolean hasExistingCookies = sticker.cookies != null;
		// startCookies is always new, while existing cookies are kept so a saved sticker keeps its
		// settings.
		sticker.startCookies = new SvgCookies(sticker.id);
		if (!hasExistingCookies) {
			sticker.cookies = new SvgCookies(sticker.id);
		}
		if (Float.compare(sticker.ratioX, 0) == 0) {
			if (hasExistingCookies && Float.compare(sticker.cookies.getX(), 0) != 0) {
				sticker.ratioX = sticker.cookies.getX();
				sticker.ratioY = sticker.cookies.getY();
			} else {
				sticker.ratioX = (float) bitmap.getWidth() / (float) canvasSize.x;
				sticker.ratioY = (float) bitmap.getHeight() / (float) canvasSize.y;
			}
		}
		// resetTransform sets the diff value on both cookie sets and lets StickerGeometry
		// normalize the scale.
		if (resetTransform) {
			sticker.cookies.setDiff(2);
			sticker.startCookies.setDiff(2);
			StickerGeometry.normalizeScale(sticker);
		}
		// No prior cookies, or both offsets equal to Float.MIN_VALUE, counts as never placed: the
		// sticker is centered and marked png. Otherwise the stored offsets are kept unless
		// centerOnLoad is false, and the baseline is synced to them.
		if (!hasExistingCookies || (Float.compare(sticker.cookies.getLeftOffset(), Float.MIN_VALUE) == 0
				&& Float.compare(sticker.cookies.getTopOffset(), Float.MIN_VALUE) == 0)) {
			sticker.cookies.png = true;
			sticker.startCookies.png = true;
			float leftOffset = (1f - sticker.ratioX) / 2;
			float topOffset = (1f - sticker.ratioY) / 2;
			sticker.startCookies.setLeftOffset(leftOffset);
			sticker.startCookies.setTopOffset(topOffset);
			sticker.cookies.setLeftOffset(leftOffset);
			sticker.cookies.setTopOffset(topOffset);
		} else {
			if (!centerOnLoad) {
				float leftOffset = (1f - sticker.ratioX) / 2;
				float topOffset = (1f - sticker.ratioY) / 2;
				sticker.cookies.setLeftOffset(leftOffset);
				sticker.cookies.setTopOffset(topOffset);
			}

			sticker.startCookies.setLeftOffset(sticker.cookies.getLeftOffset());
			sticker.startCookies.setTopOffset(sticker.cookies.getTopOffset());
		}

		// Pushes the cookies through the shared apply path, which also sets up or clears the
		// shadow.
		applyCookies(sticker.cookies);
	}

	public void setShadowYRatio(float shadowYRatio) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setShadowYRatio(shadowYRatio);
	}

	public void centerVertically() {
		if (!hasValidSticker()) {
			return;
		}

		SvgCookies cookies = sticker.cookies;
		SvgCookies startCookies = sticker.startCookies;

		float topOffset = (1f - sticker.ratioY) / 2f * canvasSize.y / canvasSize.y;
		cookies.setTopOffset(topOffset);
		startCookies.setTopOffset(topOffset);

		notifyChanged();
	}

	public void setSticker(final ComponentParams newSticker) {
		loadPictureSticker(newSticker, true);
	}

	public void setSizeEnabled(boolean enabled) {
		this.sizeEnabled = enabled;
	}

	public void applyCookies(final SvgCookies newCookies) {
		applyCookiesAndRefresh(newCookies, false);
	}

	/**
	 * Loads a vector sticker. Its scale is the picture size over its bounds, or 1 when it has no
	 * bounds. A zero canvas side falls back to the picture size. Ratios and placement follow the
	 * same rules as loadBitmapSticker, without setting png, and the pixel size is then pushed out
	 * through applyItemSize.
	 */
	public void loadPictureSticker(final ComponentParams newSticker, boolean resetTransform) {
		sticker = newSticker;
		applyCanvasSize();

		Picture picture = newSticker.svgPicture.getPicture();
		if (newSticker.svgPicture.hasBounds()) {
			newSticker.scaleX = (float) picture.getWidth() / newSticker.svgPicture.getBounds().width();
			newSticker.scaleY = (float) picture.getHeight() / newSticker.svgPicture.getBounds().height();
		} else {
			newSticker.scaleX = 1;
			newSticker.scaleY = 1;
		}
		boolean hasExistingCookies = sticker.cookies != null;
		sticker.startCookies = new SvgCookies(sticker.id);

		if (!hasExistingCookies) {
			sticker.cookies = new SvgCookies(sticker.id);
		}
		if (canvasSize.x == 0) {
			canvasSize.x = picture.getWidth();
		}
		if (canvasSize.y == 0) {
			canvasSize.y = picture.getHeight();
		}
		if (Float.compare(sticker.ratioX, 0) == 0) {
			if (hasExistingCookies && Float.compare(sticker.cookies.getX(), 0) != 0) {
				sticker.ratioX = sticker.cookies.getX();
				sticker.ratioY = sticker.cookies.getY();
			} else {
				sticker.ratioX = (float) picture.getWidth() / (float) canvasSize.x;
				sticker.ratioY = (float) picture.getHeight() / (float) canvasSize.y;
			}
		}
		if (resetTransform) {
			sticker.cookies.setDiff(2);
			sticker.startCookies.setDiff(2);
			StickerGeometry.normalizeScale(sticker);
		}
		if (!hasExistingCookies || (Float.compare(sticker.cookies.getLeftOffset(), Float.MIN_VALUE) == 0
				&& Float.compare(sticker.cookies.getTopOffset(), Float.MIN_VALUE) == 0)) {
			float leftOffset = (1f - sticker.ratioX) / 2f;
			float topOffset = (1f - sticker.ratioY) / 2f;
			sticker.startCookies.setLeftOffset(leftOffset);
			sticker.startCookies.setTopOffset(topOffset);
			sticker.cookies.setLeftOffset(leftOffset);
			sticker.cookies.setTopOffset(topOffset);
		} else {
			if (!centerOnLoad) {
				float leftOffset = (1f - sticker.ratioX) / 2;
				float topOffset = (1f - sticker.ratioY) / 2;
				sticker.cookies.setLeftOffset(leftOffset);
				sticker.cookies.setTopOffset(topOffset);
			}
			sticker.startCookies.setLeftOffset(sticker.cookies.getLeftOffset());
			sticker.startCookies.setTopOffset(sticker.cookies.getTopOffset());
		}

		applyCookies(sticker.cookies);
		applyItemSize();
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;

	}

	/**
	 * Copies the given cookies into both the current and the baseline set. A vector sticker
	 * re-applies them to its picture and texture. A shadow either builds the shadow bitmap or
	 * re-blurs the existing one; no shadow resets the shadow fields and frees the bitmap.
	 */
	public void applyCookiesAndRefresh(SvgCookies inputCookies, boolean refresh) {
		if (!hasValidSticker() || inputCookies == null) {
			return;
		}

		sticker.cookies.copyFields(inputCookies, refresh);
		sticker.startCookies.copyFields(inputCookies, refresh);

		if (!sticker.isBitmap) {
			sticker.svgPicture.applyCookies(sticker.cookies);
			setItemCookie(sticker.cookies.getTextureId(), sticker.cookies);
		}

		if (inputCookies.hasShadow()) {
			if (cachedBitmap == null) {
				fitOnCanvas();
			} else {
				cachedBitmap = StickerDrawer.blurShadow(sticker, sourceBitmap, cachedBitmap,
						inputCookies.getShadowSize());
			}
		} else {
			resetTransform();
		}

		notifyChanged();
	}

	/**
	 * setChanged must come first; java.util.Observable's notifyObservers sends nothing unless the
	 * changed flag is set.
	 */
	public void notifyChanged() {
		setChanged();
		notifyObservers();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		itemControls.commitTransform(editing);
		notifyChanged();
	}

	/**
	 * Creates the texture renderer on first use; with no renderer yet, a texture id of -1 does
	 * nothing.
	 */
	public void setItemCookie(int textureId, final SvgCookies itemCookies) {
		if (!hasValidSticker() || sticker.svgPicture == null) {
			return;
		}

		if (itemControls == null) {
			if (textureId == -1) {
				return;
			}

			itemControls = new TextureRenderer(sticker, canvasSize.x, canvasSize.y);
		}

		itemControls.setTexture(textureId, itemCookies);
		notifyChanged();
	}

	public boolean isLocked() {
		return locked;
	}

	public void setTextureScaleX(float textureScaleX) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setTextureScaleX(textureScaleX);
	}

	public void setItemFlag(int textureId, boolean flag) {
		if (!hasValidSticker() || sticker.svgPicture == null) {
			return;
		}

		if (itemControls == null) {
			if (textureId == -1) {
				return;
			}

			itemControls = new TextureRenderer(sticker, canvasSize.x, canvasSize.y);
		}

		itemControls.setTextureAndFlags(textureId, flag);
		notifyChanged();
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setTextureScaleY(float textureScaleY) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setTextureScaleY(textureScaleY);
	}

	public void setTextureTranslateX(float translateX) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setTextureTranslateX(translateX);
	}

	/**
	 * Places the light handle at the frame center minus the shadow ratios times the frame size,
	 * rotated by the sticker's angle, so a positive ratio puts it left of or above the center.
	 */
	public void updateHandles() {
		RectF bounds = getSelectionRect();

		PointF center = new PointF();
		center.x = boundsRect.centerX() - (sticker.cookies.getShadowXRatio() * bounds.width());
		center.y = boundsRect.centerY() - (sticker.cookies.getShadowYRatio() * bounds.height());

		PointF rotation = transformHelper.rotatePoint(center, sticker.cookies.getAngle(), viewLeft, viewTop, boundsRect);

		transformHelper.setCenter(rotation);
	}

	public void setTextureTranslateY(float translateY) {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.setTextureTranslateY(translateY);
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setDragOffsetY(int dragOffsetY) {
		this.dragOffsetY = dragOffsetY;
		notifyChanged();
	}

	/**
	 * Clears the shadow offset, restores the default shadow size and frees the shadow bitmap.
	 */
	public void resetTransform() {
		sticker.cookies.setShadowXRatio(0);
		sticker.cookies.setShadowYRatio(0);
		sticker.cookies.setShadowSize(SvgCookies.defaultShadowSize);
		sticker.cookies.setHasShadow(false);
		recycleCachedBitmap();
	}

	/**
	 * True only when loadBitmapSticker's centered branch set the png flag.
	 */
	public boolean isBitmapLoaded() {
		if (sticker != null) {
			SvgCookies cookies = sticker.cookies;
			return cookies != null && cookies.png;
		}
		return false;
	}

	/**
	 * Pixel deltas become fractions of the canvas, and the baseline is synced so the next drag
	 * starts from here. Example: canvas width 1000 and deltaX 50 add 0.05 to leftOffset. With a
	 * shadow, the light handle moves by the same pixels and the ratios are recomputed.
	 */
	public void moveBy(float deltaX, float deltaY) {
		if (!hasValidSticker()) {
			return;
		}

		float newLeft = sticker.cookies.getLeftOffset() + deltaX / canvasSize.x;
		sticker.cookies.setLeftOffset(newLeft);

		float newTop = sticker.cookies.getTopOffset() + deltaY / canvasSize.y;
		sticker.cookies.setTopOffset(newTop);

		sticker.startCookies.setLeftOffset(sticker.cookies.getLeftOffset());
		sticker.startCookies.setTopOffset(sticker.cookies.getTopOffset());

		if (sticker.cookies.hasShadow()) {
			onSelectionChanged(true);

			updateSelectionBox();

			transformHelper.saveCenter();
			transformHelper.translateCenter(deltaX, deltaY);
			moveToPoint(transformHelper.getCenter());
		}

		notifyChanged();
	}

	/**
	 * Every layer uses the same origin, view position plus reference size minus drag offset. The
	 * shadow is drawn first so it sits underneath, then the bitmap, the texture renderer (while
	 * editing) or the vector picture, and the light handle last on top.
	 */
	public void draw(Canvas canvas, int referenceWidth, int referenceHeight, boolean drawHandle, boolean refresh) {
		if (!hasValidSticker()) {
			return;
		}

		if (cachedBitmap != null && !editing) {
			int left = viewLeft + referenceWidth - dragOffsetX;
			int top = viewTop + referenceHeight - dragOffsetY;

			StickerDrawer.drawShadow(canvas, left, top, canvasSize.x, canvasSize.y, sticker, cachedBitmap,
					sticker.cookies.getShadowXRatio(), sticker.cookies.getShadowYRatio(), refresh);
		}

		int drawFlags = buildDrawFlags(drawHandle, refresh);

		if (sticker.cookies.png) {
			int left = viewLeft + referenceWidth - dragOffsetX;
			int top = viewTop + referenceHeight - dragOffsetY;

			StickerDrawer.drawSticker(canvas, left, top, canvasSize.x, canvasSize.y, sticker, sourceBitmap, drawFlags);
		} else {
			if (editing) {
				int left = viewLeft + referenceWidth - dragOffsetX;
				int top = viewTop + referenceHeight - dragOffsetY;

				itemControls.draw(canvas, left, top, canvasSize.x, canvasSize.y);
			} else {
				int left = viewLeft + referenceWidth - dragOffsetX;
				int top = viewTop + referenceHeight - dragOffsetY;

				StickerDrawer.drawVectorSticker(canvas, left, top, canvasSize.x, canvasSize.y, sticker, drawFlags);
			}
		}

		if (transformHelper.isRotating()) {
			transformHelper.draw(canvas);
		}
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * The second rotation undoes the first, leaving the canvas as it was; the frame uses
	 * boundsRect as last computed.
	 */
	public void drawSelection(Canvas canvas) {
		canvas.rotate(getRotation(), boundsRect.centerX(), boundsRect.centerY());
		StickerDrawer.drawBorders(canvas, boundsRect, false, false);
		canvas.rotate(-getRotation(), boundsRect.centerX(), boundsRect.centerY());
	}

	/**
	 * The event is shifted by the drag offset only for this test and then restored; while editing,
	 * any point counts as on the sticker.
	 */
	public boolean isTouchOnSticker(MotionEvent event) {
		if (!hasValidSticker()) {
			return false;
		}

		event.offsetLocation(dragOffsetX, dragOffsetY);
		float localX = event.getX() - (float) viewLeft;
		float localY = event.getY() - (float) viewTop;

		updateSelectionBox();

		boolean contains = editing || selectionBox.containsPoint(localX, localY);
		event.offsetLocation(-dragOffsetX, -dragOffsetY);

		return contains;
	}

	/**
	 * Re-derives the shadow ratios from the light handle's current center, and only when a shadow
	 * bitmap exists.
	 */
	public void syncPositionFromHelper() {
		if (cachedBitmap == null) {
			return;
		}

		updateSelectionBox();
		moveToPoint(transformHelper.getCenter());
		notifyChanged();
	}

	public void fitOnCanvas() {
		rasterize(null);
	}

	/**
	 * Shifts the event for the handle tests and then restores it; the light handle counts whether
	 * or not the controls are shown.
	 */
	public boolean isTouchInside(MotionEvent event) {
		event.offsetLocation((float) dragOffsetX, (float) dragOffsetY);
		updateSelectionBox();

		boolean touchedHandle = controlsVisible && (hitCornerHandles(event) || (sizeEnabled && hitSizeHandles(event)))
				|| handleGestureTouch(event);

		event.offsetLocation((float) -dragOffsetX, (float) -dragOffsetY);
		return touchedHandle;
	}

	/**
	 * Builds the shadow only when none exists yet. A null point places the light handle from the
	 * stored ratios; a given point puts it there and the ratios are derived from it. Either way
	 * the sticker is marked as having a shadow.
	 */
	public void rasterize(PointF worldPoint) {
		if (cachedBitmap == null) {
			updateSelectionBox();

			if (worldPoint == null) {
				updateHandles();
			} else {
				transformHelper.setCenter(worldPoint);
			}

			cachedBitmap = StickerDrawer.createShadowBitmap(sticker, sourceBitmap, sticker.cookies.getShadowSize());

			sticker.cookies.setHasShadow(true);

			moveToPoint(transformHelper.getCenter());
		}

		notifyChanged();
	}

	public void flipHorizontal() {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.toggleFlipHorizontal();
		notifyChanged();
	}

	/**
	 * Active only while the light handle is enabled. getAction is not masked, so pointer down and
	 * up events fall to the default branch and return false. The move delta is taken from the down
	 * point, which is not updated, so it measures total travel against the center saved on down.
	 */
	public boolean handleGestureTouch(MotionEvent event) {
		if (!transformHelper.isRotating()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				transformHelper.updatePressed(event);
			}

			if (transformHelper.isPressed()) {
				prevCenterX = event.getX() - (float) viewLeft;
				prevCenterY = event.getY() - (float) viewTop;
				primaryPointerId = event.getPointerId(0);

				transformHelper.saveCenter();
				return true;
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && transformHelper.isPressed()) {
				int pointerIndex = event.findPointerIndex(primaryPointerId);
				float currentX = event.getX(pointerIndex) - (float) viewLeft;
				float currentY = event.getY(pointerIndex) - (float) viewTop;
				float deltaX = currentX - prevCenterX;
				float deltaY = currentY - prevCenterY;

				transformHelper.translateCenter(deltaX, deltaY);
				moveToPoint(transformHelper.getCenter());

				notifyChanged();
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (transformHelper.isPressed()) {
				return true;
			}
			return false;

		default:
			return false;
		}
	}

	public void flipVertical() {
		if (!hasValidSticker()) {
			return;
		}

		sticker.cookies.toggleFlipVertical();
		notifyChanged();
	}

	/**
	 * Frees the shadow bitmap and asks the texture renderer to free its bitmap; the view should
	 * not draw after this.
	 */
	public void release() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (itemControls != null) {
			itemControls.releaseBitmap();
		}
	}

	public boolean hasValidSticker() {
		return sticker != null && sticker.cookies != null;
	}

	public void recycleCachedBitmap() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	public float getRotation() {
		return hasValidSticker() ? sticker.cookies.getAngle() : 0f;
	}

	public int getViewLeft() {
		return viewLeft;
	}

	public int getViewTop() {
		return viewTop;
	}

	public int getBorderColor() {
		return hasValidSticker() ? sticker.cookies.getBorderColor() : 0;
	}

	public int getBorderSize() {
		return hasValidSticker() ? sticker.cookies.getBorderSize() : 0;
	}

	public int getColor() {
		return hasValidSticker() ? sticker.cookies.getNewColor() : 0;
	}

	/**
	 * For vector stickers with bounds, the bounds are scaled to fractions of the picture size and
	 * mapped onto the on-screen rect. Example: a 100-wide picture with bounds left 10 and right
	 * 90, drawn 200 wide from x 50, gives left 70 and right 230.
	 */
	public RectF getBoundsInBitmap() {
		RectF rect = getSelectionRect();

		if (sticker.isBitmap || sticker.svgPicture.getBounds() == null) {
			return rect;
		}

		float width = rect.width();
		float height = rect.height();
		RectF boundsRect2 = new RectF(sticker.svgPicture.getBounds());
		boundsRect2.set(boundsRect2.left / sticker.svgPicture.getPicture().getWidth(), boundsRect2.top / sticker.svgPicture.getPicture().getHeight(),
				boundsRect2.right / sticker.svgPicture.getPicture().getWidth(), boundsRect2.bottom / sticker.svgPicture.getPicture().getHeight());

		float adjustedLeft = rect.left + (boundsRect2.left * width);
		float adjustedTop = rect.top + (boundsRect2.top * height);
		float adjustedRight = rect.left + (boundsRect2.right * width);
		float adjustedBottom = rect.top + (boundsRect2.bottom * height);

		return new RectF(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
	}

	/**
	 * Applies the drag offset for the whole touch pipeline and undoes it afterwards, so the
	 * caller's event comes back unchanged.
	 */
	public boolean dispatchTouch(MotionEvent event) {
		event.offsetLocation(dragOffsetX, dragOffsetY);
		boolean handled = handleTouchEvent(event);
		event.offsetLocation(-dragOffsetX, -dragOffsetY);
		return handled;
	}

	/**
	 * Copies the cookies and adds the sticker's file path, uri, resource id, id and size ratios,
	 * giving enough to rebuild the sticker later.
	 */
	public SvgCookies copyCookies() {
		SvgCookies copy = new SvgCookies(sticker.cookies);
		copy.setFilePath(sticker.filePath);
		if (sticker.uri != null) {
			copy.setUri(Uri.parse(sticker.uri));
		}
		copy.setResId(sticker.resId);
		copy.setId(sticker.id);
		copy.setX(sticker.ratioX);
		copy.setY(sticker.ratioY);
		return copy;
	}
}
