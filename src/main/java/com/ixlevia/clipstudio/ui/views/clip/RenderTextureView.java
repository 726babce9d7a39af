/*
 * Renders into a TextureView that passes surface lifecycle events to registered listeners and lays
 * itself out by an aspect ratio. At construction the view becomes its own SurfaceTextureListener,
 * so each surface that becomes available, is resized or is destroyed is forwarded, in the order
 * the listeners were added, to every SurfaceListener. The ratio arrives through the two
 * CSPlayerView.AspectRatioListener setters, and each setter then requests a new layout.
 */
package com.ixlevia.clipstudio.ui.views.clip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixlevia.clipstudio.ui.views.CSPlayerView;

import java.util.ArrayList;
import java.util.List;

public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener, CSPlayerView.AspectRatioListener {

    public interface SurfaceListener {
        void onSurfaceAvailable(RenderTextureView view, int width, int height);
        void onSurfaceDestroyed(RenderTextureView view);
        void onSurfaceSizeChanged(RenderTextureView view, int width, int height);
    }

    /**
     * Kept in the order added; duplicates stay, and nothing here removes an entry, so each added
     * listener hears every later event.
     */
    private List<SurfaceListener> listeners = new ArrayList<>();
    /**
     * -1 means no ratio has been set yet; while it holds, onLayout passes the bounds through
     * unchanged.
     */
    private float aspectRatio = -1;

    public RenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public RenderTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
        setSurfaceTextureListener(this);
        // Not opaque, so whatever is behind the view shows through transparent pixels of the
        // texture.
        setOpaque(false);
    }

    @Override
    public void setSourceAspectRatio(float ratio) {
        // A source ratio always replaces the current one, including one set by
        // setDisplayAspectRatio.
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    public void setDisplayAspectRatio(float ratio) {
        // The display ratio is only a fallback: it is taken while no ratio is set and ignored
        // after that.
        if (aspectRatio == -1) {
            aspectRatio = ratio;
        }
        requestLayout();
    }

    public void addListener(SurfaceListener listener) {
        if (listener == null)
            return;
        listeners.add(listener);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (aspectRatio != -1) {
            int width = right - left;
            int height = bottom - top;
            float viewRatio = (float) width / height;
            // When the view is wider than the ratio, left moves by half the spare width and right
            // keeps the full width after it. For example, 1000x500 at ratio 1.0 gives viewRatio 2,
            // left = (1000 - 500) * 0.5 = 250 and right = 1250. Otherwise top and bottom shift the
            // same way by half the spare height.
            if (viewRatio > aspectRatio) {
                left = (int) ((width - height * aspectRatio) * 0.5f);
                right = left + width;
            } else {
                top = (int) ((height - width / aspectRatio) * 0.5f);
                bottom = top + height;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        for (SurfaceListener l: listeners) {
            l.onSurfaceAvailable(this, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        for (SurfaceListener l: listeners) {
            l.onSurfaceDestroyed(this);
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        for (SurfaceListener l: listeners) {
            l.onSurfaceSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
