/*
 * A frame layout that letterboxes its content after the children draw. dispatchDraw first fills
 * the area outside the outer aspect ratio with the background colour. When both ratios are known,
 * it also draws black bars inside that area for the remaining mismatch. The ratios arrive through
 * the AspectRatioListener callbacks, with -1 meaning not yet reported.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlevia.lib.R;

public class TextureVideoLayout extends FrameLayout implements CSPlayerView.AspectRatioListener {

    /**
     * viewAspect is set by setSourceAspectRatio and videoAspect by setDisplayAspectRatio; neither
     * setter invalidates, so new values appear on the next draw.
     */
    private float viewAspect = -1;
    private float videoAspect = -1;

    private Rect topBar = new Rect();
    private Rect bottomBar = new Rect();
    private Rect leftBar = new Rect();
    private Rect rightBar = new Rect();

    private Paint backgroundPaint = new Paint();
    private Paint borderPaint = new Paint();

    public TextureVideoLayout(Context context) {
        super(context);

        initPaints();
    }

    public TextureVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public TextureVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.libComponentBackground));
        borderPaint.setColor(Color.BLACK);
    }

    @Override
    public void setSourceAspectRatio(float aspect) {
        this.viewAspect = aspect;
    }

    @Override
    public void setDisplayAspectRatio(float aspect) {
        this.videoAspect = aspect;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // viewAspect defines the outer area; videoAspect is used for it only while viewAspect is
        // unreported.
        float aspect = viewAspect == -1 ? videoAspect : viewAspect;

        if (getWidth() != 0 && getHeight() != 0 && aspect != -1) {
            int left, top, right, bottom;
            float currentAspect = ((float) getWidth()) / getHeight();

            // For example, a 1000x500 view (2.0) with aspect 1.5 gives an inner width of 750 and
            // left 125, so bars cover 0 to 125 and 875 to 1000. A 500x1000 view with aspect 1.0
            // gives top 250 instead.
            if (currentAspect > aspect) {
                // Background bars at left and right
                left = (int) ((getWidth() - getHeight() * aspect) / 2);
                top = 0;
                right = getWidth() - left;
                bottom = getHeight();

                leftBar.left = 0;
                leftBar.right = left;
                leftBar.top = 0;
                leftBar.bottom = this.getHeight();
                canvas.drawRect(leftBar, backgroundPaint);

                rightBar.left = this.getWidth() - left;
                rightBar.right = this.getWidth();
                rightBar.top = 0;
                rightBar.bottom = this.getHeight();
                canvas.drawRect(rightBar, backgroundPaint);
            } else {
                // Background bars at top and bottom
                top = (int) ((getHeight() - getWidth() / aspect) / 2);
                left = 0;
                right = getWidth();
                bottom = getHeight() - top;

                topBar.left = 0;
                topBar.right = (int) (this.getWidth());
                topBar.top = 0;
                topBar.bottom = (int) (top);
                canvas.drawRect(topBar, backgroundPaint);

                bottomBar.left = 0;
                bottomBar.right = this.getWidth();
                bottomBar.top = (int) (this.getHeight() - top);
                bottomBar.bottom = (int) (this.getHeight());
                canvas.drawRect(bottomBar, backgroundPaint);
            }

            // The inner pass compares videoAspect with the outer rect. For example, a 750x500 rect
            // (1.5) with videoAspect 1.0 gives verticalOffset (750 - 500) / 2 = 125, so black bars
            // 125 px wide go at each side.
            if (viewAspect != -1 && videoAspect != -1) {
                if (videoAspect < ((float) (right - left)) / (bottom - top)) {
                    // Black bars at left and right

                    int verticalOffset = (int) (((right - left) - (bottom - top) * videoAspect) / 2);
                    leftBar.left = left;
                    leftBar.right = left + verticalOffset;
                    leftBar.top = top;
                    leftBar.bottom = bottom;
                    canvas.drawRect(leftBar, borderPaint);

                    rightBar.left = right - verticalOffset;
                    rightBar.right = right;
                    rightBar.top = top;
                    rightBar.bottom = bottom;
                    canvas.drawRect(rightBar, borderPaint);
                } else {
                    // Black bars at top and bottom
                    int horizontalOffset = (int) (((bottom - top) - (right - left) / videoAspect) / 2);
                    topBar.left = left;
                    topBar.right = right;
                    topBar.top = top;
                    topBar.bottom = top + horizontalOffset;
                    canvas.drawRect(topBar, borderPaint);

                    bottomBar.left = left;
                    bottomBar.right = right;
                    bottomBar.top = bottom - horizontalOffset;
                    bottomBar.bottom = bottom;
                    canvas.drawRect(bottomBar, borderPaint);
                }
            }
        }
    }
}
