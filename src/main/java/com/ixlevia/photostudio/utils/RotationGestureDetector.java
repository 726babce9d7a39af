/*
 * Tracks two touch pointers and, on each move, reports to the listener how many degrees the line
 * between them has turned since the previous move. onTouchEvent records the first pointer on down
 * and the second on pointer down. On each move it compares the stored positions with the new ones
 * and keeps the result for getRotation. A pointer going down sets a flag, so the first move after
 * it reports 0 rather than an angle measured against stale coordinates.
 */
package com.ixlevia.photostudio.utils;

import android.view.MotionEvent;

public class RotationGestureDetector {
  private static final int INVALID_POINTER_ID = -1;
  private float rotation;
  private float firstX, firstY, secondX, secondY;
  private int firstPointerId;
  private int secondPointerId;
  private RotationListener listener;
  // Set on pointer down so that the first move afterwards reports no rotation
  private boolean resetRotation;

    public interface RotationListener {
        boolean onRotate(RotationGestureDetector detector);
    }

  public RotationGestureDetector(RotationListener listener) {
    this.listener = listener;
    firstPointerId = INVALID_POINTER_ID;
    secondPointerId = INVALID_POINTER_ID;
  }

  /**
   * Takes the atan2 angle of the line from end point to start point for the stored pair and for
   * the new pair, in degrees, and returns their signed difference.
   */
  public float getRotationAngle(float startPivotX, float startPivotY, float endPivotX, float endPivotY, float startCurX, float startCurY, float endCurX, float endCurY) {
    float angleStart = (float) Math.atan2(startPivotY - endPivotY, startPivotX - endPivotX);
    float angleCurrent = (float) Math.atan2(startCurY - endCurY, startCurX - endCurX);
    return getAngleDelta((float) Math.toDegrees(angleStart), (float) Math.toDegrees(angleCurrent));
  }

  /**
   * Worked example: prev 170 and current -170 give 340, which wraps to -20, so the reported turn
   * stays within -180..180 even when the line crosses the atan2 seam.
   */
  float getAngleDelta(float prevAngle, float currentAngle) {
    currentAngle = normalizeAngle(currentAngle);
    prevAngle = normalizeAngle(prevAngle);
    float delta = prevAngle - currentAngle;

    if (delta < -180) {
      delta += 360;
    } else if (delta > 180) {
      delta -= 360;
    }

    return delta;
  }

  public float getRotation() {
    return rotation;
  }

  /**
   * Java's % keeps the sign of the dividend, so -370 becomes -10 and 370 becomes 10; atan2 angles
   * already lie within -180..180 and pass through unchanged.
   */
  float normalizeAngle(float angle) {
    return angle % 360;
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        secondX = event.getX();
        secondY = event.getY();
        firstPointerId = event.getPointerId(0);
        rotation = 0;
        resetRotation = true;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        firstX = event.getX();
        firstY = event.getY();
        average(firstX, secondX);
        average(firstY, secondY);
        secondPointerId = event.getPointerId(event.getActionIndex());
        rotation = 0;
        resetRotation = true;
        break;

      case MotionEvent.ACTION_MOVE:
        // Moves are ignored until both pointers are tracked, and again once either of them is
        // lifted.
        if (firstPointerId == INVALID_POINTER_ID || secondPointerId == INVALID_POINTER_ID) {
          break;
        }
        int firstIndex = event.findPointerIndex(firstPointerId);
        int secondIndex = event.findPointerIndex(secondPointerId);

        // findPointerIndex returns -1 for an id that is not in this event.
        if (firstIndex < 0 || secondIndex < 0) {
          break;
        }
        float nfx, nfy, nsx, nsy;
        nsx = event.getX(firstIndex);
        nsy = event.getY(firstIndex);
        nfx = event.getX(secondIndex);
        nfy = event.getY(secondIndex);
        if (resetRotation) {
          resetRotation = false;
          rotation = 0;
        }
        else {
          rotation = getRotationAngle(firstX, firstY, secondX, secondY, nfx, nfy, nsx, nsy);
        }

        if (listener != null) {
          listener.onRotate(this);
        }
        // The current positions become the reference for the next move, so each rotation is the
        // change since the last move, not since the gesture began.
        firstX = nfx;
        firstY = nfy;
        secondX = nsx;
        secondY = nsy;
        break;

      case MotionEvent.ACTION_UP:
        firstPointerId = INVALID_POINTER_ID;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        // If the first pointer lifts, the remaining pointer takes over the first id. The second id
        // is cleared either way, so moves stop reporting until another pointer goes down.
        if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
          firstPointerId = secondPointerId;
        }
        secondPointerId = INVALID_POINTER_ID;
        break;
    }
    // Every event is consumed, including the ones this detector ignores.
    return true;
  }

  private float average(float x, float y) {
    return (x + y) / 2;
  }
}
