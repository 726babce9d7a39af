/*
 * Holds one highlight's container, target, guard and marker-view ids, its mode, and shown and
 * pinned flags. dismiss clears shown and stores that value under preferenceKey in the private
 * "highlights" preference file. Equality and hashing use the container, guard and target ids and
 * both flags, but not mode, preferenceKey or the marker-view id.
 */
package app.highlight;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Lib;

public class Highlight {

    private static final String HIGHLIGHT_PREFERENCES_NAME = "highlights";

    /**
     * Created once, when the class is first loaded, from the context that Lib.getAppContext
     * returns.
     */
    public static final SharedPreferences preferences = Lib.getAppContext().getSharedPreferences(HIGHLIGHT_PREFERENCES_NAME, Context.MODE_PRIVATE);

    private int containerId;
    private int targetId;
    private int mode;
    private int guardId;

    private boolean shown;
    protected boolean pinned;

    private String preferenceKey;

    private int highlightViewId;

    public int getHighlightViewId() {
        return highlightViewId;
    }

    int getContainerId() {
        return containerId;
    }

    int getTargetId() {
        return targetId;
    }

    public int getMode() {
        return mode;
    }

    int getGuardId() {
        return guardId;
    }

    public boolean isShown() {
        return shown;
    }

    public void setHighlightViewId(int highlightViewId) {
        this.highlightViewId = highlightViewId;
    }

    boolean isPinned() {
        return pinned;
    }

    void dismiss() {
        // Only a shown highlight writes, so repeated calls store the preference at most once;
        // apply commits the edit asynchronously.
        if (shown) {
            shown = false;
            preferences.edit().putBoolean(preferenceKey, shown).apply();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Highlight.class != o.getClass()) return false;

        Highlight highlight = (Highlight) o;

        if (containerId != highlight.containerId) return false;
        if (guardId != highlight.guardId) return false;
        if (targetId != highlight.targetId) return false;
        if (pinned != highlight.pinned) return false;
        // Because shown takes part, a dismissed highlight no longer equals a copy that is still
        // shown.
        return shown == highlight.shown;
    }

    @Override
    public int hashCode() {
        int result = containerId;
        result = 31 * result + guardId;
        result = 31 * result + targetId;
        // hashCode mixes exactly the fields equals compares, so equal highlights hash alike.
        result = 31 * result + (pinned ? 1 : 0);
        result = 31 * result + (shown ? 1 : 0);
        return result;
    }
}
