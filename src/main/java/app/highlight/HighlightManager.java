/*
 * Runs a single shared instance that shows, places and handles clicks on highlight markers, using
 * four maps of highlights keyed by a class name. bindHighlight and bindPinnedHighlight show or
 * hide a given view for the first matching highlight and tag it with that highlight and the class
 * name. attachToActivity registers a global-layout listener that adds, moves or removes ImageView
 * markers inside RelativeLayout containers on every layout pass. Clicks on any tagged view reach
 * onClick, which forwards the click to the real target, refreshes list adapters, and dismisses the
 * highlight in every map.
 */
package app.highlight;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.IdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HighlightManager implements View.OnClickListener {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final HighlightManager instance = new HighlightManager();

    /**
     * attachToActivity looks this map up by an activity's simple class name; onClick passes the
     * class name from a view's tag to all four maps.
     */
    private Map<String, ArrayList<Highlight>> activityHighlights = new HashMap<>();
    private Map<String, ArrayList<Highlight>> classNameHighlights = new HashMap<>();
    /**
     * Unlike the other maps, this one holds a single highlight per class name.
     */
    private Map<String, Highlight> selectedHighlights = new HashMap<>();
    private Map<String, ArrayList<Highlight>> secondaryHighlights = new HashMap<>();

    private HighlightManager() {
    }

    public static HighlightManager getInstance() {
        return instance;
    }

    private View createHighlightView(Context context, View parent, RelativeLayout.LayoutParams param, Highlight highlight, String classname) {
        // The fresh id is stored back in the highlight so later layout passes can find, move or
        // remove this marker by it.
        int viewId = IdGenerator.getInstance().nextId();
        highlight.setHighlightViewId(viewId);
        ImageView viewHighlight = new ImageView(context);
        viewHighlight.setId(viewId);
        // These tags let onClick recover the highlight and the map key from the clicked marker.
        viewHighlight.setTag(R.id.highlight_tag, highlight);
        viewHighlight.setTag(R.id.highlight_tag_classname, classname);
        viewHighlight.setOnClickListener(this);
        viewHighlight.setImageResource(R.drawable.ic_new_category);
        viewHighlight.setLayoutParams(param);
        RelativeLayout rel = (RelativeLayout) parent;
        // Adding at the current child count puts the marker last, so it draws above its siblings.
        rel.addView(viewHighlight, rel.getChildCount());
        return viewHighlight;
    }

    private void dismissHighlight(String classname, Highlight eventHighlight) {
        // classNameHighlights
        ArrayList<Highlight> classNameHighlightList = classNameHighlights.get(classname);
        if (classNameHighlightList != null) {
            for (Highlight highlight : classNameHighlightList) {
                // equals compares ids and flags rather than identity, so an equal copy is
                // dismissed too; only the first match in each list is.
                if (highlight.equals(eventHighlight)) {
                    highlight.dismiss();
                    break;
                }
            }
        }

        // activityHighlights
        ArrayList<Highlight> highlightList = activityHighlights.get(classname);
        if (highlightList != null) {
            for (Highlight highlight : highlightList) {
                if (highlight.equals(eventHighlight)) {
                    highlight.dismiss();
                    break;
                }
            }
        }

        // selectedHighlights
        if (selectedHighlights.containsKey(classname)) {
            Highlight highlight = selectedHighlights.get(classname);
            if (highlight.equals(eventHighlight)) {
                highlight.dismiss();
            }
        }

        // secondaryHighlights
        ArrayList<Highlight> secondaryHighlightList = secondaryHighlights.get(classname);
        if (secondaryHighlightList != null) {
            for (Highlight highlight : secondaryHighlightList) {
                if (highlight.equals(eventHighlight)) {
                    highlight.dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Scans classNameHighlights in HashMap order and dismisses the first highlight with this
     * target id, whether shown or pinned. When several class names hold that id, which one is
     * affected is not fixed.
     */
    public boolean dismissByTargetId(int targetId) {
        Set<String> classnames = classNameHighlights.keySet();
        for (String classname : classnames) {
            ArrayList<Highlight> classNameHighlightList = classNameHighlights.get(classname);
            for (Highlight highlight : classNameHighlightList) {
                if (highlight.getTargetId() == targetId) {
                    highlight.dismiss();
                    return true;
                }
            }

        }
        return false;
    }

    public void bindHighlight(View targetView, String classname, int targetId, int mode) {
        ArrayList<Highlight> highlightList = classNameHighlights.get(classname);

        Highlight selectedHighlight = null;
        if (highlightList != null) {
            // only the first shown, unpinned highlight of the target is considered
            for (Highlight highlight : highlightList) {
                if (highlight.getTargetId() == targetId && highlight.isShown() && !highlight.isPinned()) {
                    // Mode 0 matches any requested mode. A highlight with mode 1 and a request for
                    // mode 2 matches nothing, and the break still ends the search, so the view is
                    // hidden even if a later entry would match.
                    if ((highlight.getMode() == 0) || (highlight.getMode() == mode)) {
                        selectedHighlight = highlight;
                    }
                    break;
                }
            }
        }

        if (selectedHighlight != null) {
            targetView.setVisibility(View.VISIBLE);
            // The listener and tags route a click on this view to onClick, which reads both tags.
            targetView.setOnClickListener(this);
            targetView.setTag(R.id.highlight_tag, selectedHighlight);
            targetView.setTag(R.id.highlight_tag_classname, classname);
        } else {
            // Only visibility changes here; earlier tags and the listener are left on the view.
            targetView.setVisibility(View.GONE);
        }
    }

    public void bindHighlight(View targetView, String classname, int targetId) {
        // With a request of 0, only highlights whose own mode is 0 can match.
        bindHighlight(targetView, classname, targetId, 0);
    }

    private void positionHighlight(View targetParent, View view, Highlight highlight, String classname) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View viewHighlight = targetParent.findViewById(highlight.getHighlightViewId());
        // A missing marker is created with the target's size but no translation; a later layout
        // pass moves it.
        if (viewHighlight == null) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
            createHighlightView(targetParent.getContext(), targetParent, param, highlight, classname);
        } else {
            int x = location[0];
            // The marker is offset to the target's screen x and raised by half its height: a
            // target at (100, 400) with height 60 puts it at (100, 370).
            int y = location[1] - view.getHeight() / 2;
            // Skips setting an unchanged translation, which would otherwise request a redraw on
            // every layout pass.
            if (viewHighlight.getTranslationX() != x || viewHighlight.getTranslationY() != y) {
                viewHighlight.setTranslationX(x);
                viewHighlight.setTranslationY(y);
            }
        }
    }

    private void updateHighlights(ArrayList<Highlight> highlightList, Activity activity, String classname) {
        for (Highlight highlight : highlightList) {
            if (!highlight.isShown()) {
                continue;
            }
            View targetParent = activity.findViewById(highlight.getContainerId());
            if (targetParent instanceof RelativeLayout) {
                View guardLayout = activity.findViewById(highlight.getGuardId());
                // A missing guard counts the same as a hidden one, so the marker is removed.
                boolean isGone = (guardLayout == null) || (guardLayout.getVisibility() != View.VISIBLE);
                if (isGone) {
                    View viewHighlight = targetParent.findViewById(highlight.getHighlightViewId());
                    // If findViewById does not return an ImageView, the children are scanned from
                    // last to first for a view with the marker id.
                    if (!(viewHighlight instanceof ImageView)) {
                        RelativeLayout layout = (RelativeLayout)targetParent;
                        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
                            View child = layout.getChildAt(i);
                            if (child != null && child.getId() == highlight.getHighlightViewId()) {
                                viewHighlight = child;
                                break;
                            }
                        }
                    }
                    if (viewHighlight != null) {
                        Highlight nHighlight = (Highlight)viewHighlight.getTag(R.id.highlight_tag);
                        // The tag check removes only this highlight's own marker. After removal
                        // the stored id is -1, which children without an id also carry, and those
                        // fail this check.
                        if (highlight.equals(nHighlight)) {
                            // Resetting the id makes the next visible pass find no marker and
                            // create a new one.
                            highlight.setHighlightViewId(-1);
                            RelativeLayout rel = (RelativeLayout)targetParent;
                            rel.removeView(viewHighlight);
                        }
                    }
                } else {
                    View view = guardLayout.findViewById(highlight.getTargetId());
                    // A selected target gets no marker, and a width of 0 means the target has not
                    // been laid out yet.
                    if (view != null && !view.isSelected() && view.getWidth() != 0) {
                        positionHighlight(targetParent, view, highlight, classname);
                    }
                }
            }
        }
    }

    /**
     * Does nothing if no highlights are listed for this activity's simple class name. The listener
     * is never removed here, so each call adds another one.
     */
    public void attachToActivity(final Activity activity) {
        final String classname = activity.getClass().getSimpleName();
        final ArrayList<Highlight> highlightList = activityHighlights.get(classname);
        if (highlightList == null) {
            return;
        }

        final HighlightManager manager = this;
        View view = activity.findViewById(android.R.id.content);
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                () -> manager.updateHighlights(highlightList, activity, classname)
        );
    }

    @Override
    public void onClick(View view) {
        Highlight highlight = (Highlight) view.getTag(R.id.highlight_tag);
        if (highlight == null) {
            return;
        }

        ViewParent parent = view.getParent();


        // Events for future mode
        if (highlight.getMode() == 0) {
            while (parent != null) {
                if (parent instanceof AdapterView) {
                    AdapterView adapterView = (AdapterView) parent;
                    View highlightedView = adapterView.findViewById(highlight.getTargetId());
                    if (highlightedView != null) {
                        int pos = adapterView.getPositionForView(highlightedView);
                        if (pos > -1) {
                            // A position of -1 means the adapter view does not hold that view, so
                            // no item click is sent; the adapter is still refreshed.
                            adapterView.performItemClick(highlightedView, pos, highlightedView.getId());
                        }
                        // The cast expects the adapter view's adapter to be a BaseAdapter.
                        BaseAdapter adapter = (BaseAdapter) adapterView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    // The highlight is dismissed even when the target view was not found in the
                    // adapter view.
                    String classname = (String) view.getTag(R.id.highlight_tag_classname);
                    dismissHighlight(classname, highlight);
                    return;
                }

                if (parent instanceof RecyclerView) {
                    String classname = (String) view.getTag(R.id.highlight_tag_classname);
                    // Here the dismissal happens before the click is forwarded, unlike the
                    // AdapterView branch.
                    dismissHighlight(classname, highlight);

                    RecyclerView recyclerView = (RecyclerView) parent;
                    View highlightedView = recyclerView.findContainingItemView(view);
                    if (highlightedView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(highlightedView);
                        if (holder != null) {
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                            }
                            boolean first = false;
                            if (holder.itemView instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) holder.itemView;
                                // Takes the item's second-to-last child: index 2 for four
                                // children. For one child the index is -1, getChildAt returns
                                // null, and the whole item is clicked instead.
                                View targetView = viewGroup.getChildAt(viewGroup.getChildCount() - 2);
                                if (targetView != null) {
                                    first = targetView.performClick();
                                }
                            }
                            // performClick returns false when the child has no click listener, so
                            // the click falls back to the item view.
                            if (!first) {
                                holder.itemView.performClick();
                            }
                        }
                    }
                    return;
                }
                parent = parent.getParent();
            }
            return;
        }

        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            // For non-zero modes the marker is removed from its parent first, then the target is
            // looked up in that same parent and clicked; the highlight keeps its old marker-view
            // id.
            viewGroup.removeView(view);
            viewGroup.findViewById(highlight.getTargetId()).performClick();
            String classname = (String) view.getTag(R.id.highlight_tag_classname);
            dismissHighlight(classname, highlight);
        }
    }

    /**
     * Like bindHighlight, but it looks for the first shown pinned highlight of the target and does
     * not filter by mode.
     */
    public void bindPinnedHighlight(View pinView, String classname, int targetId) {
        ArrayList<Highlight> highlights = classNameHighlights.get(classname);
        Highlight pinnedHighlight = null;

        if (highlights != null) {
            for (Highlight highlight : highlights) {
                if (highlight.getTargetId() == targetId && highlight.isShown() && highlight.isPinned()) {
                    pinnedHighlight = highlight;
                    break;
                }
            }
        }

        if (pinnedHighlight != null) {
            pinView.setVisibility(View.VISIBLE);
            pinView.setOnClickListener(this);
            pinView.setTag(R.id.highlight_tag, pinnedHighlight);
            pinView.setTag(R.id.highlight_tag_classname, classname);
        } else {
            pinView.setVisibility(View.GONE);
        }
    }
}
