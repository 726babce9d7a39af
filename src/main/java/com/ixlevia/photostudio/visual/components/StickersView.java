package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.utils.StickersStore;
import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SvgPicture;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import app.component.ComponentParams;
import app.render.StickerView;
import app.texture.StickerItem;
import app.ui.callback.SelectionListener;

/**
 * The sticker editor's view: the photo fitted into the view (no taller than layoutOffset once it
 * is set) and the sticker elements (StickerView) over it, the active one with its handles. A touch
 * selects the topmost element under the finger, which then moves, scales or turns with it.
 */
public class StickersView extends View implements Observer {
    private final Vector<StickerView> elements = new Vector<>();
    /** Decoded images of the bitmap stickers, reused when the photo area changes size. */
    private final Map<StickerView, Bitmap> elementBitmaps = new HashMap<>();
    private final Rect photoRect = new Rect();
    private StickerView activeElement;
    private StickerView touchedElement;
    private Bitmap bitmap;
    private float layoutOffset;
    private boolean modified;
    private boolean transformDisabled;
    private boolean relayingOut;
    private SelectionListener<StickerView> selectionListener;

    public StickersView(Context context) {
        super(context);
    }

    public StickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionChangedListener(SelectionListener<StickerView> listener) {
        selectionListener = listener;
    }

    /** Elements can still be selected, but no longer moved, scaled or turned by touch. */
    public void disableTransformMenu() {
        transformDisabled = true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updatePhotoRect();
        invalidate();
    }

    public float getLayoutOffset() {
        return layoutOffset;
    }

    /** The height the photo may take; 0 or less leaves it the view's height. */
    public void setLayoutOffset(float layoutOffset) {
        this.layoutOffset = layoutOffset;
        updatePhotoRect();
        invalidate();
    }

    /**
     * Adds the sticker over the photo and selects it. With cookies it takes their colours and
     * placement; without, it is centred at its default size. Returns null when it can't be read.
     */
    public StickerView addStickerView(StickerItem sticker, SvgCookies cookies) {
        StickerView element = new StickerView(getContext());
        if (!load(element, sticker, cookies)) {
            return null;
        }
        element.addObserver(this);
        elements.add(element);
        modified = true;
        select(element);
        return element;
    }

    private boolean load(StickerView element, StickerItem sticker, SvgCookies cookies) {
        try {
            element.setViewBounds(photoRect);
            boolean fromResource = sticker.getIndex() > 0;
            ComponentParams params = new ComponentParams(sticker.getId(), fromResource ? "" : sticker.getFullPath(), null);
            if (cookies != null) {
                params.cookies = new SvgCookies(cookies);
            }
            boolean resetTransform = cookies == null || Float.compare(cookies.getX(), 0) == 0;
            if (!fromResource && sticker.isAvailable()) {
                Bitmap image = Photo.decodeWithProgress(params.filePath, null, null, StickersStore.getStickerKey(sticker.getId()));
                if (image == null) {
                    return false;
                }
                elementBitmaps.put(element, image);
                element.loadBitmapSticker(image, params, resetTransform);
            } else {
                if (fromResource) {
                    params.resId = sticker.getIndex();
                }
                SvgPicture svg = SVGParser.loadSvg(getContext(), params.filePath, null, params.resId);
                if (svg == null) {
                    return false;
                }
                params.svgPicture = svg;
                element.loadPictureSticker(params, resetTransform);
            }
            element.setSizeEnabled(StickersStore.isStickerEnabled(sticker.getId()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Each element's cookies, in drawing order, with what drawing it again needs (file, size). */
    public Vector<SvgCookies> getCookies() {
        Vector<SvgCookies> cookies = new Vector<>();
        for (StickerView element : elements) {
            cookies.add(element.copyCookies());
        }
        return cookies;
    }

    public StickerView getActiveElement() {
        return activeElement;
    }

    public int getElementCount() {
        return elements.size();
    }

    public boolean isSelectionEmpty() {
        return activeElement == null;
    }

    /** True once a sticker has been added, changed or removed. */
    public boolean isModified() {
        return modified;
    }

    public void deselectAll() {
        select(null);
    }

    /** Removes the selected sticker; the topmost one left becomes the selection. */
    public void clearSelection() {
        if (activeElement == null) {
            return;
        }
        StickerView removed = activeElement;
        elements.remove(removed);
        removed.deleteObserver(this);
        removed.release();
        Bitmap image = elementBitmaps.remove(removed);
        if (image != null) {
            image.recycle();
        }
        modified = true;
        select(elements.isEmpty() ? null : elements.lastElement());
    }

    /** Drops the stickers the store no longer knows and lays the others out again. */
    public void refreshElements() {
        for (StickerView element : new Vector<>(elements)) {
            if (StickersStore.getInstance().getStickerById(element.getType()) == null) {
                if (element != activeElement) {
                    elements.remove(element);
                    element.deleteObserver(this);
                    element.release();
                    Bitmap image = elementBitmaps.remove(element);
                    if (image != null) {
                        image.recycle();
                    }
                    modified = true;
                } else {
                    clearSelection();
                }
            }
        }
        relayoutElements();
        invalidate();
    }

    private void select(StickerView element) {
        activeElement = element;
        invalidate();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(element, element == null);
        }
    }

    private void updatePhotoRect() {
        int width = getWidth();
        int height = layoutOffset > 0 ? Math.min(getHeight(), (int) layoutOffset) : getHeight();
        Rect rect = new Rect();
        if (bitmap != null && width > 0 && height > 0) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int h = Math.round(bitmap.getHeight() * scale);
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            rect.set(left, top, left + w, top + h);
        }
        if (!rect.equals(photoRect) && !rect.isEmpty()) {
            photoRect.set(rect);
            relayoutElements();
        }
    }

    /** Elements keep their placement as fractions of the photo, so they follow its new size. */
    private void relayoutElements() {
        relayingOut = true;
        for (StickerView element : elements) {
            element.setViewBounds(photoRect);
            Bitmap image = elementBitmaps.get(element);
            if (image != null) {
                element.loadBitmapSticker(image, element.getSticker(), false);
            } else if (element.getSticker().svgPicture != null) {
                element.loadPictureSticker(element.getSticker(), false);
            }
        }
        relayingOut = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePhotoRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, photoRect, null);
        }
        for (StickerView element : elements) {
            element.draw(canvas, 0, 0, element == activeElement, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedElement = null;
            for (int i = elements.size() - 1; i >= 0; i--) {
                StickerView element = elements.get(i);
                if (element.isTouchOnSticker(event) || element == activeElement && element.isTouchInside(event)) {
                    touchedElement = element;
                    break;
                }
            }
            if (touchedElement == null) {
                return false;
            }
            if (touchedElement != activeElement) {
                select(touchedElement);
            }
            touchedElement.setTouchEnabled(!transformDisabled);
        }
        if (touchedElement == null) {
            return false;
        }
        touchedElement.dispatchTouch(event);
        return true;
    }

    @Override
    public void update(Observable element, Object arg) {
        modified |= !relayingOut;
        invalidate();
    }
}
