/*
 * Gives a host view a pressed-state overlay, optional rounded-corner clipping, and tap detection
 * that turns a short, in-place touch into a click. The host calls clipCanvas before drawing,
 * drawRipple after, and passes its touch events to handleTouch. A down event sets pressed and
 * posts a runnable that keeps growing rippleRadius and invalidating. An up or cancel clears that
 * state. A qualifying up first clicks a visible highlight child, then the containing AdapterView
 * or RecyclerView item, then the view itself.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;

public class RippleEffect {
    private View view;
    private Path clipPath;
    private RectF bounds;
    private int cornerRadius;
    private float downX;
    private float downY;
    /**
     * Reset to 100 on every release or cancel, and the runnable grows it from there.
     */
    private float rippleRadius = 100.0f;
    private boolean pressed;
    private Paint paint;
    /**
     * Three one-dp units, so a finger may drift just under that many pixels on each axis and still
     * count as a tap.
     */
    private int touchSlop;
    /**
     * Computed once, on the first layout, so a highlight child added later is not detected.
     */
    private boolean hasHighlightView;

    public RippleEffect(final View view) {
        this(view, 0);
    }

    public RippleEffect(final View view, final int cornerRadius) {
        this.view = view;
        this.cornerRadius = cornerRadius;
        init();
    }

    private void init() {
        clipPath = new Path();
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(view.getResources().getColor(R.color.ripple));
        touchSlop = view.getResources().getDimensionPixelSize(R.dimen.one_dp) * 3;

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the lookup runs only on the first layout pass.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                hasHighlightView = (view.findViewById(R.id.new_highlight_view_item) != null);
            }
        });
    }

    /**
     * Uses raw screen coordinates on both sides, so the test ignores parent offsets. For example,
     * a 100x40 view at screen (50,200) contains raw (120,230) but not (160,230).
     */
    private boolean isInsideView(MotionEvent ev) {
        final Rect r = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        r.set(left, top, right, bottom);
        return r.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    public void clipCanvas(Canvas canvas) {
        updateClipPath();
        // With cornerRadius 0, or before the view has a size, the path stays empty and the canvas
        // is left unclipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
    }

    public void drawRipple(Canvas canvas) {
        if (pressed) {
            // Fills the whole canvas, and the rounded shape comes only from any earlier clip.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pressed = true;
                view.post(rippleRunnable);
                view.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs all three of: under 400 ms, a release inside the view, and movement
                // under touchSlop. If one_dp is 3 px, touchSlop is 9, so a 10 px drift cancels the
                // click.
                if (ev.getEventTime() - ev.getDownTime() < 400 &&
                        isInsideView(ev) && Math.abs(downX - ev.getX()) < touchSlop &&
                        Math.abs(downY - ev.getY()) < touchSlop) {
                    boolean highlightClicked = false;
                    if (hasHighlightView) {
                        View highlightView = view.findViewById(R.id.new_highlight_view_item);
                        if (highlightView.getVisibility() == View.VISIBLE) {
                            highlightClicked = highlightView.performClick();
                        }
                    }

                    // Clicks through the parent list so its item click listener fires, not only
                    // the view's own.
                    if (!highlightClicked) {
                        final ViewParent parent = view.getParent();
                        if (parent instanceof AdapterView<?>) {
                            AdapterView<?> adapterView = (AdapterView<?>) parent;
                            final int position = adapterView.getPositionForView(view);
                            adapterView.performItemClick(view,
                                    position, adapterView.getItemIdAtPosition(position));
                        } else if (parent instanceof RecyclerView) {
                            RecyclerView rv = (RecyclerView) parent;
                            View itemView = rv.getLayoutManager().findContainingItemView(view);
                            if (itemView != null) {
                                itemView.performClick();
                            }
                        } else {
                            view.performClick();
                        }
                    }
                }
                // fall through: release resets the pressed state like cancel
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                pressed = false;
                rippleRadius = 100.0f;
                view.invalidate();
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step adds a tenth of the width until the radius reaches 1.5 widths. For width
            // 200, it goes from 100 to 300 in ten posts, and it stops early once the press ends.
            if (pressed && rippleRadius < view.getWidth() * 1.5f) {
                rippleRadius += view.getWidth() / 10.0f;
                view.invalidate();
                view.post(this);
            }
        }
    };

    public void updateClipPath() {
        if (cornerRadius > 0) {
            // The path is built once and then reused, so a later size change keeps the old shape.
            if (clipPath.isEmpty()) {
                bounds.set(0, 0, view.getWidth(), view.getHeight());
                if (!bounds.isEmpty()) {
                    clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
                }
            }
        }
    }
}
