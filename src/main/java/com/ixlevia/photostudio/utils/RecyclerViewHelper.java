package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.photostudio.visual.adapters.PositionSelector;

import java.util.ArrayList;
import java.util.List;

import app.core.Lib;
import app.header.GridSpaceDecoration;
import app.header.LinearSpaceDecoration;

public final class RecyclerViewHelper {

    /**
     * Creates a GridLayoutManager with default configuration.
     *
     * @param context  The context
     * @param colCount Number of columns in the grid
     * @return Configured GridLayoutManager
     */
    public static RecyclerView.LayoutManager createGridLayoutManager(Context context, int colCount) {
        // Declared as LinearLayoutManager, which GridLayoutManager extends, so the same setSmoothScrollbarEnabled call
        // made by the linear factories applies here too.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, colCount);
        layoutManager.setSmoothScrollbarEnabled(true);
        return layoutManager;
    }

    /**
     * Creates a horizontal LinearLayoutManager with default configuration.
     *
     * @param context The context
     * @return Configured horizontal LinearLayoutManager
     */
    public static RecyclerView.LayoutManager createHorizontalLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        return layoutManager;
    }

    /**
     * Creates an adaptive LinearLayoutManager (horizontal in portrait, vertical in landscape).
     *
     * @param context The context
     * @return Configured LinearLayoutManager with adaptive orientation
     */
    public static RecyclerView.LayoutManager createAdaptiveLayoutManager(Context context) {
        // Landscape picks vertical and portrait picks horizontal. createOrientedDecoration makes
        // the same choice, so a decoration built alongside this manager matches its orientation.
        if (Lib.isLandscapeScreen()) {
            return createVerticalLayoutManager(context);
        } else {
            return createHorizontalLayoutManager(context);
        }
    }

    /**
     * Creates a vertical LinearLayoutManager with default configuration.
     *
     * @param context The context
     * @return Configured vertical LinearLayoutManager
     */
    public static RecyclerView.LayoutManager createVerticalLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        return layoutManager;
    }

    /**
     * Creates a space decoration for grid layouts.
     *
     * @param spaceSize Size of the space between items
     * @return Configured GridSpaceDecoration
     */
    public static GridSpaceDecoration createSpacingDecoration(int spaceSize) {
        return new GridSpaceDecoration(spaceSize);
    }

    /**
     * Creates an adaptive space decoration based on screen orientation.
     * Vertical orientation in landscape mode, horizontal orientation in portrait mode.
     *
     * @param spaceSize Size of the space between items
     * @return Configured LinearSpaceDecoration
     */
    public static LinearSpaceDecoration createOrientedDecoration(int spaceSize) {
        int orientation = Lib.isLandscapeScreen() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        return new LinearSpaceDecoration(spaceSize, orientation);
    }

    /**
     * Convenience method to setup a RecyclerView with GridLayoutManager and default spacing.
     *
     * @param recyclerView RecyclerView to configure
     * @param columnCount  Number of columns in the grid
     */
    public static void setupGrid(RecyclerView recyclerView, int columnCount) {
        setupGridWithDecoration(recyclerView, columnCount, Lib.getMiniaturePadding());
    }

    /**
     * Convenience method to setup a RecyclerView with GridLayoutManager, and space decoration.
     *
     * @param recyclerView RecyclerView to configure
     * @param columnCount  Number of columns in the grid
     * @param spaceSize    Size of the space between items
     */
    public static void setupGridWithDecoration(RecyclerView recyclerView, int columnCount, int spaceSize) {
        // Existing space decorations are stripped first so that calling setup again on the same
        // RecyclerView does not stack spacing. Other decoration types are kept.
        removeDecorations(recyclerView);
        recyclerView.setLayoutManager(createGridLayoutManager(recyclerView.getContext(), columnCount));
        // Unlike the linear setups, the grid adds its decoration even when spaceSize is 0 or
        // negative.
        recyclerView.addItemDecoration(createSpacingDecoration(spaceSize));
    }

    /**
     * Convenience method to setup a RecyclerView with adaptive LinearLayoutManager (horizontal in portrait, vertical in landscape).
     *
     * @param recyclerView RecyclerView to configure
     */
    public static void setupAdaptiveLayout(RecyclerView recyclerView) {
        // Zero adds no spacing decoration, but any existing space decorations are still removed.
        setupAdaptiveLayoutWithDecoration(recyclerView, 0);
    }

    /**
     * Convenience method to setup a RecyclerView with adaptive LinearLayoutManager and oriented space decoration.
     * Horizontal orientation in portrait mode, vertical orientation in landscape mode.
     *
     * @param recyclerView RecyclerView to configure
     * @param spaceSize    Size of the space between items
     */
    public static void setupAdaptiveLayoutWithDecoration(RecyclerView recyclerView, int spaceSize) {
        removeDecorations(recyclerView);
        recyclerView.setLayoutManager(createAdaptiveLayoutManager(recyclerView.getContext()));
        // A size of 0 or less leaves the list without any space decoration.
        if (spaceSize > 0) {
            recyclerView.addItemDecoration(createOrientedDecoration(spaceSize));
        }
    }

    /**
     * Convenience method to setup a RecyclerView with vertical LinearLayoutManager and default spacing.
     *
     * @param recyclerView RecyclerView to configure
     */
    public static void setupVerticalLayout(RecyclerView recyclerView) {
        setupVerticalLayoutWithDecoration(recyclerView, Lib.getMiniaturePadding());
    }

    /**
     * Convenience method to setup a RecyclerView with vertical LinearLayoutManager and space decoration.
     *
     * @param recyclerView RecyclerView to configure
     * @param spaceSize    Size of the space between items
     */
    public static void setupVerticalLayoutWithDecoration(RecyclerView recyclerView, int spaceSize) {
        removeDecorations(recyclerView);
        recyclerView.setLayoutManager(createVerticalLayoutManager(recyclerView.getContext()));
        if (spaceSize > 0) {
            recyclerView.addItemDecoration(new LinearSpaceDecoration(spaceSize, LinearLayoutManager.VERTICAL));
        }
    }

    /**
     * Removes space decorations (LinearSpaceDecoration, GridSpaceDecoration) from RecyclerView.
     *
     * @param recyclerView RecyclerView to clean
     */
    public static void removeDecorations(RecyclerView recyclerView) {
        // Matches are collected first and removed afterwards. Removing inside the index loop would
        // shift later decorations down and skip some of them.
        List<RecyclerView.ItemDecoration> decorationsToRemove = new ArrayList<>();

        int count = recyclerView.getItemDecorationCount();
        for (int i = 0; i < count; i++) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);

            // Only these two space types are removed; any other decoration stays in place.
            if (decoration instanceof LinearSpaceDecoration || decoration instanceof GridSpaceDecoration) {
                decorationsToRemove.add(decoration);
            }
        }

        for (RecyclerView.ItemDecoration decoration : decorationsToRemove) {
            recyclerView.removeItemDecoration(decoration);
        }
    }

    /**
     * Scrolls to the selected item of a {@link PositionSelector} adapter unless its position is
     * below the width of the RecyclerView divided by {@code spanCount}.
     * Waits for the first layout while the width is still 0.
     *
     * @param recyclerView The RecyclerView to scroll
     * @param spanCount    Width taken by one item
     */
    public static void fitSpanCountToWidth(final RecyclerView recyclerView, final int spanCount) {
        // Adapters that are not a PositionSelector are ignored.
        if (recyclerView.getAdapter() instanceof PositionSelector) {
            final PositionSelector adapter = (PositionSelector) recyclerView.getAdapter();
            final int position = adapter.mapPosition(adapter.getSelectedPosition());

            // A position of -1 means the selected id was not found, and nothing is done.
            if (position > -1) {
                // Before the first layout the width is still 0, so the check is deferred to a
                // global layout listener.
                if (recyclerView.getWidth() == 0) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes that still report width 0 keep the listener registered
                            // until a later pass.
                            if (recyclerView.getWidth() == 0) {
                                return;
                            }

                            // The listener is removed once a real width is seen, so the check runs
                            // only once per call.
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            final int fittedSpanCount = recyclerView.getWidth() / spanCount;
                            if (fittedSpanCount > position) {
                                return;
                            }

                            recyclerView.scrollToPosition(position);
                        }
                    });
                } else {
                    // Integer division, so spanCount must be non-zero. Width 1080 and spanCount
                    // 120 give 9, so positions 0 to 8 return early and position 9 or higher
                    // reaches scrollToPosition.
                    final int fittedSpanCount = recyclerView.getWidth() / spanCount;
                    if (fittedSpanCount > position) {
                        return;
                    }

                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }
}
