package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of tab labels that follows a pager: the provider builds one label per page,
 * the selected label is marked selected, and the strip scrolls so the current label stays in view.
 */
public class ClipartSwipeyTabs extends HorizontalScrollView {
    private final LinearLayout tabContainer;
    private int selectedPosition;

    public ClipartSwipeyTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds every label from the provider; the previous selection index is kept when it still
     * exists.
     */
    public void setAdapter(SwipeyTabProvider provider) {
        tabContainer.removeAllViews();
        for (int i = 0; i < provider.getCount(); i++) {
            tabContainer.addView(provider.createTabView(i, this));
        }
        if (selectedPosition >= tabContainer.getChildCount()) {
            selectedPosition = 0;
        }
        onPageSelected(selectedPosition);
    }

    /**
     * Scrolls between the label of the page and the next one by the page offset.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View tab = tabContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabContainer.getChildAt(position + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * positionOffset;
        }
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    public void onPageSelected(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
        onPageScrolled(position, 0f, 0);
    }
}
