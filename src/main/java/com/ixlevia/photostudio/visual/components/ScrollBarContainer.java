/*
 * Stacks CustomScrollBar views vertically at the bottom of this container. Each new bar takes the
 * listeners and id that are stored here at the moment it is created. Bars are kept in a
 * SparseArray under keys 1, 2, 3 and so on, in the order they are added. The colour and value
 * methods act only on key 1, so addScrollBar must have run at least once before they are called,
 * or get(1) returns null.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.lib.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;


import callbacks.CustomScrollBarListener;
import callbacks.CustomScrollBarValueListener;
import callbacks.OnProgressChangeListener;

public class ScrollBarContainer extends LinearLayout {

    /**
     * Id given to every scroll bar created after setId; while it is 0, new bars keep their default
     * id.
     */
    private int viewId = 0;

    private CustomScrollBarListener listener;

    private OnProgressChangeListener valueChangeListener;

    private CustomScrollBarValueListener valueListener;

    private SparseArray<CustomScrollBar> scrollBars = new SparseArray<>();

    public ScrollBarContainer(Context context) {
        this(context, null);
    }

    public ScrollBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM);
        setOrientation(VERTICAL);
    }

    /**
     * Добавление полосы с текущими настройками
     */
    public void addScrollBar(int operation) {
        // Every bar gets the same fixed height from resources, and weight 1 lets the bars share
        // any extra vertical space equally.
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1);
        CustomScrollBar scrollBar = new CustomScrollBar(getContext());

        if (viewId != 0) {
            scrollBar.setId(viewId);
        }

        // Listeners are copied from the fields at this point, so setters called later leave bars
        // that already exist with the old listeners.
        scrollBar.setCustomScrollBarListener(listener);
        scrollBar.setCustomScrollBarValueListener(valueListener);
        scrollBar.setOnProgressChangeListener(valueChangeListener);
        scrollBar.setLayoutParams(params);
        scrollBar.setOperation(operation);
        scrollBar.setDrawProgress(false);

        applyDefaults(scrollBar, operation);
        addView(scrollBar);

        // Keys count up from 1: the first bar gets key 1 because size() is still 0, and that is
        // the bar the setters below address.
        scrollBars.put(scrollBars.size() + 1, scrollBar);
        // Each call resets the container's own params to full width and wrap-content height, as
        // RelativeLayout params.
        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rlparams);
    }

    private void applyDefaults(CustomScrollBar scrollBar, int operation) {
        // Only operation 103 gets special defaults: a starting value of -50 and progress line mode
        // 1. Other operations keep the bar's own defaults.
        if (operation == 103) {
            scrollBar.setValue(-50);
            scrollBar.setProgressLineMode(1);
        }
    }

    /**
     * The id is kept in viewId instead of being passed to View, so getId returns what setId stored
     * and addScrollBar copies it to new bars.
     */
    @Override
    public int getId() {
        return viewId;
    }

    @Override
    public void setId(int id) {
        viewId = id;
    }

    public void setListener(CustomScrollBarListener listener) {
        this.listener = listener;
    }

    public void setOnValueChangeListener(OnProgressChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setRGBres(int res) {
        scrollBars.get(1).setRGBres(res);
    }

    public void setValueByIndex(int id) {
        setValueByIndex((float)id);
    }

    /**
     * Sets the first bar's progress, marks it as a custom value that is no longer on its first
     * draw, then invalidates it so it redraws with the new value.
     */
    public void setValueByIndex(float id) {
        scrollBars.get(1).setProgressValue(id);
        scrollBars.get(1).setCustomValue(true);
        scrollBars.get(1).setFirstDraw(false);
        scrollBars.get(1).invalidate();
    }

    public void setValueListener(CustomScrollBarValueListener valueListener) {
        this.valueListener = valueListener;
    }
}
