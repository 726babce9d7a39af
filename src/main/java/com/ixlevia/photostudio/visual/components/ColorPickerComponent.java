/*
 * Builds a hidden container inside the given parent group and places a ColorPaletteView2 detail
 * palette in it, and creates a ColorPickerLayout2 that is given the same container and this object
 * as its tab listener. Color picks pass both ways between the palette view and a PaletteScrollbar
 * placed in a bottom bar: scrollbar picks update the palette view, and palette view picks update
 * the scrollbar. showPalette saves the visibility of the categories background and opens the
 * palette view. applyPaletteColor writes the chosen color back to the layout, and both it and
 * closePalette hide the palette view and restore the saved visibility.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.Lib;

import callbacks.ColorActionListener;
import callbacks.ColorViewEventListener;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.ColorPalette;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.adapters.ColorCategoryAdapter;

public class ColorPickerComponent implements PaletteScrollbar.OnColorSelectedListener, ColorPaletteView2.OnColorChangedListener, ColorPickerLayout2.TabChangeListener, ItemLongClickListener {
    protected Activity activity;
    protected ColorPickerLayout2 colorPalette;
    protected RelativeLayout container;
    protected ViewGroup parentGroup;
    protected ScrollView scrollView;
    protected ColorActionListener colorActionListener;
    protected ColorPaletteView2 paletteView;
    protected PaletteScrollbar scrollbar;
    protected View categoriesBackground;
    /**
     * Visibility of the categories background, captured when the palette opens and restored on
     * apply or close.
     */
    protected int visibilityBefore;
    protected BottomBar bottomBar;
    protected boolean fullMode = false;
    protected boolean compactMode = false;
    /**
     * Set true by showPalette; openPalette clears it right after showing, so applyPaletteColor can
     * tell the two entry points apart.
     */
    protected boolean paletteOpened;

    public ColorPickerComponent(Activity activity, ViewGroup.LayoutParams lp, ColorActionListener colorActionListener,
                                ViewGroup parentGroup, boolean fullMode) {
        this(activity, lp, colorActionListener, parentGroup, new int[0], fullMode, false);
    }

    /**
     * customColorsOnTop and compactMode are passed on to ColorPickerLayout2; the shorter
     * constructor supplies an empty array and compact mode off.
     */
    public ColorPickerComponent(Activity activity, ViewGroup.LayoutParams lp, ColorActionListener colorActionListener, ViewGroup parentGroup,
                                int[] customColorsOnTop, boolean fullMode, boolean compactMode) {
        this.activity = activity;
        this.colorActionListener = colorActionListener;
        this.parentGroup = parentGroup;
        this.fullMode = fullMode;
        this.compactMode = compactMode;
        setupViews(lp, customColorsOnTop);
    }

    private void setupViews(ViewGroup.LayoutParams lp, int[] customColorsOnTop) {
        // May be null when the parent has no such view; every later use checks for that.
        categoriesBackground = parentGroup.findViewById(R.id.background_categories);

        container = new RelativeLayout(activity);
        container.setId(R.id.color_component);
        container.setLayoutParams(lp);
        container.setGravity(Gravity.BOTTOM);
        container.setVisibility(View.GONE);
        // In landscape, when the background is set to be transparent, the parent's own background
        // is cleared.
        if (Lib.isLandscapeScreen() && SystemUtils.hasTransparentBackground()) {
            parentGroup.setBackgroundColor(Color.TRANSPARENT);
        }

        parentGroup.addView(container);

        FrameLayout transparentOverlay = new FrameLayout(activity);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        transparentOverlay.setLayoutParams(frameLayoutParams);

        if (categoriesBackground == null || categoriesBackground.getVisibility() == View.VISIBLE) {
            transparentOverlay.setBackgroundColor(activity.getResources().getColor(R.color.color_picker_background_color));
            transparentOverlay.getBackground().setAlpha(77);
        }

        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Lib.isTablet()) {
            scrollViewLayoutParams = new RelativeLayout.LayoutParams(lp.width, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(scrollViewLayoutParams);

        // The layout receives this as its tab listener, along with the container; its first
        // selected color is read from the messenger under the SHAPES_COLOR key.
        colorPalette = new ColorPickerLayout2(activity, lp.height, lp.width, this, container, customColorsOnTop, compactMode);
        colorPalette.setSelectedColor(Lib.getMessenger().getInt("SHAPES_COLOR"));
        colorPalette.setOnColorActionListener(colorActionListener);
        colorPalette.setVisibility(View.INVISIBLE);

        // Starts GONE; only showPalette makes it visible.
        paletteView = new ColorPaletteView2(activity, this, fullMode);
        paletteView.setId(R.id.paletteView);
        paletteView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams paletteLayoutParams = new RelativeLayout.LayoutParams(lp.width, lp.height);

        // In landscape the palette view is narrowed by the layout's main container width less one
        // color padding and pinned to the right. ALIGN_PARENT_END exists only from API 17, so
        // ALIGN_PARENT_RIGHT is added in every case for older versions. In portrait the view sits
        // at the parent's bottom.
        if (Lib.isLandscapeScreen()) {
            paletteLayoutParams.width = (int) (paletteLayoutParams.width
                    - (colorPalette.getMainContainerWidth() - activity.getResources().getDimensionPixelSize(R.dimen.color_padding)));
            if (AndroidVersionChecks.isJellyBeanMr1OrHigher()) {
                paletteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }

            paletteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else
            paletteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        paletteView.setLayoutParams(paletteLayoutParams);

        if (paletteView != null) {
            container.addView(paletteView);
        }
    }


    /**
     * Scrollbar callback: passes its color to the palette view.
     */
    @Override
    public void onColorSelected(int color) {
        paletteView.updateSelectedColor(color, true);
    }

    /**
     * Palette view callback: keeps the scrollbar in step with the picked color.
     */
    @Override
    public void onColorPicked(int color) {
        if (scrollbar != null) scrollbar.setSelectedColor(color);
    }

    /**
     * A tab change shows the bottom bar's list only in mode 2 and swaps its adapter to match the
     * mode; both steps are skipped while the bottomBar field is null.
     */
    @Override
    public void onTabSelected(int mode) {
        updateBottomBarVisibility(mode);
        if (bottomBar != null) {
            bottomBar.setRecyclerAdapter(mode, this);
        }
    }

    /**
     * Transparent is ignored; otherwise focus is cleared before the color is set, and the color's
     * closest hue is used as the axis color.
     */
    public void addColor(int color) {
        if (color == Color.TRANSPARENT) return;

        colorPalette.setFocusedElement(-1);
        colorPalette.setColor(color, ColorPalette.findClosestHue(color));
    }

    /**
     * A null bar means the call came from a fresh open: the bar is looked up in the parent and
     * also gets an apply button. The bar's views are removed first, so it holds a single
     * scrollbar.
     */
    protected void setupScrollbar(BottomBar bottomBar, int focusedColor) {
        boolean fromCreate = bottomBar == null;
        if (fromCreate)
            bottomBar = parentGroup.findViewById(R.id.configuration_component_layout);
        if (bottomBar != null) {
            bottomBar.removeAllViews();
            scrollbar = bottomBar.addPaletteScrollbar();
            scrollbar.setSelectedColor(focusedColor);
            scrollbar.setListener(this);

            if (fromCreate)
                bottomBar.addApplyButton();
        }
    }

    public ColorPickerLayout2 getColorPickerLayout() {
        return colorPalette;
    }

    /**
     * Hides the palette view without applying the color, passing false where applyPaletteColor
     * passes true.
     */
    public void closePalette() {
        if (paletteView != null) {
            paletteView.hidePalette(false);
        }
        if (categoriesBackground != null) {
            categoriesBackground.setVisibility(visibilityBefore);
        }
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public boolean isPaletteVisible() {
        return paletteView != null && paletteView.getVisibility() == View.VISIBLE;
    }


    public void openPalette() {
        openPalette(null);
    }

    /**
     * Reads the layout's current color and opens the palette on it with its closest hue; clearing
     * paletteOpened afterwards makes a later apply call setColor instead of updateFavoriteColor.
     */
    public void openPalette(final BottomBar bottomBar) {
        int color = colorPalette.getSelectedColor();
        showPalette(bottomBar, color, ColorPalette.findClosestHue(color));
        paletteOpened = false;
    }

    /**
     * Takes the palette view's color and the scrollbar's axis color, so setupScrollbar must
     * already have created the scrollbar.
     */
    public void applyPaletteColor() {
        if (paletteView != null) {
            if (paletteOpened)
                colorPalette.updateFavoriteColor(paletteView.getSelectedColor(), scrollbar.getSelectedColor());
            else
                colorPalette.setColor(paletteView.getSelectedColor(), scrollbar.getSelectedColor());


            paletteView.hidePalette(true);
        }

        if (categoriesBackground != null) {
            categoriesBackground.setVisibility(visibilityBefore);
        }
    }

    public void showPalette(int color, int axisColor) {
        showPalette(null, color, axisColor);
    }

    /**
     * Shows the palette view.
     *
     * @param bottomBar bottom panel view
     * @param color paint color
     * @param axisColor axis color (for palette scrollbar)
     */
    public void showPalette(BottomBar bottomBar, int color, final int axisColor) {
        // Saved here so that apply and close can put the categories background back as it was.
        if (categoriesBackground != null) {
            visibilityBefore = categoriesBackground.getVisibility();
        }

        if (paletteView != null) {
            paletteOpened = true;
            paletteView.setVisibility(View.VISIBLE);
            // The palette view is shown first and then asked to select the color; the new
            // scrollbar also receives the axis color.
            paletteView.postSelectColor(color, axisColor, true);
            setupScrollbar(bottomBar, axisColor);
        }
    }

    public void refresh() {
        colorPalette.invalidate();
    }

    /**
     * Expects a ColorCategoryAdapter, since the adapter is cast to it; marks the pressed category,
     * scrolls the picker to it and consumes the long click.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.Adapter adapter, View view, int index, long itemId) {
        ((ColorCategoryAdapter) adapter).setSelectedPosition(index);
        setColorPickerScroll(index);
        return true;
    }

    public void setBackgroundColor(int color) {
        colorPalette.setBackgroundColor(color);
    }

    public void reset() {
        colorPalette.clearSelection();
    }

    public void setColorPickerScroll(int index) {
        this.colorPalette.setColorPickerScroll(index);
    }

    /**
     * Any open palette view is hidden first without applying, then the container and the layout
     * switch between VISIBLE and GONE together.
     */
    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (paletteView != null) paletteView.hidePalette(false);
        container.setVisibility(visibility);
        colorPalette.setVisibility(visibility);
    }

    public void setColorViewEventListener(ColorViewEventListener colorViewEventListener) {
        colorPalette.setColorViewEventListener(colorViewEventListener);
    }

    public void setPaletteViewListener(ColorPaletteView2.PaletteViewListener listener) {
        if (paletteView != null) {
            paletteView.setPaletteViewListener(listener);
        }
    }

    private void updateBottomBarVisibility(int mode) {
        if (bottomBar == null) {
            return;
        }

        if (mode == 2) {
            bottomBar.showRecyclerView();
        } else {
            bottomBar.hideRecyclerView();
        }
    }
}
