/*
 * Manages one picture-in-picture effect drawn over a View and lazily creates the PipEffectState
 * that does the real work. Each of the three loaders (by id, by cookie, by id with photos) loads
 * the effect into the state, hands over the listener, then sets orientation and mirroring plus
 * either a photo or the base bitmap size on every layer. Each loader then requests a redraw and
 * marks the holder active. Drawing, flips and offsets are ignored until a load has run. release()
 * drops the state, and the getters return empty or -1 defaults while no state exists.
 */
package com.ixlevia.valrivex.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.data.PIPEffectCookie;

import java.util.ArrayList;
import java.util.List;

import listeners.PipListener;

public final class PipEffectHolder {
    
    private final View view;
    /**
     * Copied into each newly created state as its touch-enabled flag. When true, touches go first
     * to the individual photo layer under the finger rather than moving the whole effect.
     */
    private final boolean interactive;
    private PipEffectState state;
    /**
     * Becomes true only at the end of a successful load. draw, the flip setters and setOffset
     * return early while it is false, and release() resets it.
     */
    private boolean active;
    /**
     * Kept here and passed to the state after every load, because loading an effect clears the
     * state's own listener.
     */
    private PipListener listener;
    
    private PipEffectHolder(View view, boolean interactive) {
        this.view = view;
        this.interactive = interactive;
    }
    
    public static PipEffectHolder create(View view) {
        return new PipEffectHolder(view, false);
    }
    
    public static PipEffectHolder createWithFlag(View view, boolean interactive) {
        return new PipEffectHolder(view, interactive);
    }
    
    /**
     * The index advances for null layers as well, so paths.get(i) always lines up with layer
     * position i. Layers beyond the end of the list (or all layers when paths is null) get the
     * base bitmap size instead of a photo.
     */
    private void applyLayers(int bmpW, int bmpH, int viewMax, int rotation, boolean flipV, List<PhotoPath> paths) {
        int index = 0;
        for (PipImageEditor layer : state.getLayers()) {
            if (null != layer) {
                layer.setOrientation(rotation);
                layer.setMirrored(flipV);
                final PhotoPath path = (null != paths && paths.size() > index) ? paths.get(index) : null;
                if (null != path) {
                    // viewMax caps the decoded photo size. For example, a 1080x1920 view gives a
                    // 1920-pixel limit.
                    replaceLayerPhoto(index, path, viewMax);
                } else {
                    layer.setImageSize(bmpW, bmpH);
                }
            }
            index++;
        }
    }
    
    PIPEffectCookie buildCookie() {
        return state.buildCookie();
    }
    
    public void draw(Canvas canvas, Bitmap bitmap) {
        if (!active) return;
        
        state.draw(canvas, bitmap);
    }
    
    public void release() {
        if (state == null) return;
        
        state.release();
        state = null;
        active = false;
    }

    public List<PhotoPath> getPhotoPaths() {
        if (null == state) return new ArrayList<>();
        
        return state.getPhotoPaths();
    }
    
    public PIPEffectCookie getCookie() {
        return state == null ? null : state.buildCookie();
    }
    
    public int getEffectId() {
        return state == null ? -1 : state.getEffectId();
    }

    /**
     * Check whether the effect has more than one photo layer
     * @return whether the effect has more than one photo layer
     */
    public boolean hasMultipleLayers() {
        return state.getLayers().size() > 1;
    }
    
    public boolean isFlippedHorizontal() {
        return state != null && state.isFlipHorizontal();
    }
    
    public boolean isFlippedVertical() {
        return state != null && state.isFlipVertical();
    }
    
    public boolean hasState() {
        return state != null;
    }
    
    /**
     * Uses invalidate() rather than postInvalidate(), so it expects to be called on the UI thread,
     * as touch dispatch is.
     */
    public boolean onTouch(MotionEvent event) {
        boolean handled = state != null && state.onTouchEvent(event);
        if (handled) {
            view.invalidate();
        }
        return handled;
    }
    
    public void replaceLayerPhoto(int index, PhotoPath filePath, int maxViewDimension) {
        if (null != state) state.replacePhoto(index, filePath, maxViewDimension);
    }
    
    /**
     * Asking for the effect that is already loaded only schedules a redraw. New view size, bitmap
     * size or flip arguments are then ignored until a different id is loaded.
     */
    public void setEffect(int effectId, int viewW, int viewH, int bmpW, int bmpH, int flipOrientation, boolean flipV) {
        if (state == null) {
            state = new PipEffectState();
            state.setTouchEnabled(interactive);
        } else {
            if (state.getEffectId() == effectId) {
                view.postInvalidate();
                return;
            }
        }
        
        // The listener must be set after setEffect, because loading runs the state's release(),
        // which nulls its listener.
        state.setEffect(effectId, viewW, viewH);
        state.setListener(listener);
        int max = Math.max(viewW, viewH);
        applyLayers(bmpW, bmpH, max, flipOrientation, flipV, null);
        view.postInvalidate();
        active = true;
    }
    
    /**
     * Unlike the id-based loaders, this has no same-id shortcut, so the cookie's saved layout is
     * always reloaded.
     */
    void setEffectFromCookie(PIPEffectCookie cookie, int viewW, int viewH, int bmpW, int bmpH, int flipOrientation, boolean flipV) {
        if (state == null) {
            state = new PipEffectState();
            state.setTouchEnabled(interactive);
        }
        
        state.setEffectFromCookie(cookie, viewW, viewH);
        state.setListener(listener);
        int max = Math.max(viewW, viewH);
        applyLayers(bmpW, bmpH, max, flipOrientation, flipV, null);
        view.postInvalidate();
        active = true;
    }
    
    public void setEffectWithPhotos(int effectId, int viewW, int viewH, int bmpW, int bmpH, List<PhotoPath> paths) {
        if (state == null) {
            state = new PipEffectState();
            state.setTouchEnabled(interactive);
        } else {
            if (state.getEffectId() == effectId) {
                view.postInvalidate();
                return;
            }
        }
        
        state.setEffect(effectId, viewW, viewH);
        state.setListener(listener);
        int max = Math.max(viewW, viewH);
        // Photo-based loads always reset layers to rotation 0 with no mirroring.
        applyLayers(bmpW, bmpH, max, 0, false, paths);
        view.postInvalidate();
        active = true;
    }
    
    public void setFlipHorizontal(boolean flipH) {
        if (!active) return;
        
        state.setFlipHorizontalFlag(flipH);
        view.invalidate();
    }
    
    public void setFlipVertical(boolean flipV) {
        if (!active) return;
        
        state.setFlipVerticalFlag(flipV);
        view.invalidate();
    }
    
    /**
     * Stores the extra translation but requests no redraw, so the caller must invalidate the view
     * to see it.
     */
    public void setOffset(float offsetX, float offsetY) {
        if (!active) return;
        
        state.setUserOffset(offsetX, offsetY);
    }
    
    public void setListener(PipListener listener) {
        this.listener = listener;
    }
}
