/*
 * Supplies the tab count and builds each tab's TextView for ClipartSwipeyTabs.
 */
package com.ixlevia.photostudio.visual.components;

import android.widget.TextView;

public interface SwipeyTabProvider {

    TextView createTabView(int position, ClipartSwipeyTabs parent);

    int getCount();
}
