/*
 * Keeps an expandable widget's expanded flag and expanded-component id hint, and carries both
 * across a save and restore cycle in a Bundle under the keys "expanded" and
 * "expandedComponentIdHint". The widget passed in must also be a View, because the constructor
 * casts it. On restore, if the widget comes back expanded, the parent is told that its dependent
 * views changed, but only when that parent is a CoordinatorLayout.
 */
package app.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableWidgetHelper {

    private boolean expanded = false;
    private int expandedComponentIdHint = 0;
    private final View view;

    public ExpandableWidgetHelper(ExpandableWidget widget) {
        this.view = (View) widget;
    }

    private void notifyCoordinatorLayout() {
        ViewParent vp = this.view.getParent();
        if (vp instanceof CoordinatorLayout) {
            ((CoordinatorLayout) vp).dispatchDependentViewsChanged(this.view);
        }
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            notifyCoordinatorLayout();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    public void setExpandedComponentIdHint(int id) {
        this.expandedComponentIdHint = id;
    }
}
