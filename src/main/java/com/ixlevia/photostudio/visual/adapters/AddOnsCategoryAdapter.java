/*
 * Builds an expandable list of add-on categories on the advrecyclerview expandable adapter. Each
 * group is a section with a title header and exactly one child row, which is a nested
 * RecyclerView. bindSection gives that nested list a grid or horizontal layout manager and a new
 * AddOnsAdapter over the section's packs, adding an ad when the section allows it. Sections are
 * added and removed by copying the list, editing it and dispatching a DiffUtil result, while
 * updateSectionItems changes items without any notification. Download progress reaches the nested
 * list as an int[] child payload, which onBindChildViewHolder forwards to AddOnsAdapter as a Pair
 * payload.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.ListDiffCallback;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;

import app.core.Lib;
import app.header.GridSpaceDecoration;
import app.header.LinearSpaceDecoration;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddOnsCategoryAdapter extends AbstractExpandableItemAdapter<AddOnsCategoryAdapter.TextViewHolder, AddOnsCategoryAdapter.ListViewHolder> {
    private Context context;
    /**
     * Sections in display order; a group position indexes straight into this list.
     */
    private List<CategoryItem> sections;
    private Object adData;
    private RecyclerView.ItemDecoration linearDecoration;
    private RecyclerView.ItemDecoration gridDecoration;
    /**
     * Reused result buffer of findPositions. Each call clears and refills the same instance, so
     * callers must read it before the next call.
     */
    private List<Pair<Integer, Integer>> positionsById;
    private int columns;
    /**
     * Source of stable group ids. It is incremented per inserted section and never reset, so ids
     * stay distinct even after removals.
     */
    private int nextSectionId;

    public AddOnsCategoryAdapter(Context context) {
        this.context = context;
        sections = new ArrayList<>();
        positionsById = new ArrayList<>();
        // Stable ids come from getGroupId, which returns each section's id.
        setHasStableIds(true);
        columns = context.getResources().getInteger(R.integer.add_ons_screen_columns);
        int space = context.getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
        // One decoration instance of each kind is shared by all nested lists.
        linearDecoration = new LinearSpaceDecoration(space, 0);
        gridDecoration = new GridSpaceDecoration(space);
    }

    public void insertSection(int position, List<BasePackage> items, int categoryId, boolean isGridMode, boolean isExpanded, boolean isAdEnabled) {
        // The copy is taken before the edit so DiffUtil can compare before and after;
        // ListDiffCallback decides which entries are the same.
        final ArrayList<CategoryItem> oldList = new ArrayList<>(sections);

        CategoryItem categoryItem = new CategoryItem(nextSectionId++, items, categoryId, isGridMode, isExpanded);
        categoryItem.setAdEnabled(isAdEnabled);
        sections.add(position, categoryItem);

        DiffUtil.calculateDiff(new ListDiffCallback<>(oldList, sections)).dispatchUpdatesTo(this);
    }

    public void addSection(List<BasePackage> items, int categoryId, boolean isGridMode, boolean isExpanded, boolean isAdEnabled) {
        insertSection(sections.size(), items, categoryId, isGridMode, isExpanded, isAdEnabled);
    }

    public boolean hasSection(int categoryId) {
        for (CategoryItem item : sections) {
            // The first section whose categoryId matches wins.
            if (item.categoryId == categoryId) {
                return true;
            }
        }

        return false;
    }

    private RecyclerView.LayoutManager createGridLayoutManager(Context context, int columns) {
        // Both scroll directions are disabled, so the nested grid never scrolls by itself and
        // scrolling stays with the outer list.
        return new GridLayoutManager(context, columns) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    private RecyclerView.LayoutManager createLinearLayoutManager(Context context) {
        // Horizontal list with vertical scrolling turned off, so vertical scrolling stays with the
        // outer list.
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    public CategoryItem findSection(int categoryId) {
        for (CategoryItem item : sections) {
            if (item.categoryId == categoryId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns one (row, index) pair per section containing packId, where index is the position in
     * that section's items and only the first match per section counts. The row value counts one
     * per section header plus one per expanded section's child, giving the flat position of the
     * child row when expanded or of the header when collapsed. Example: an expanded section A
     * followed by a collapsed section B gives A row 1 and B row 2.
     */
    public List<Pair<Integer, Integer>> findPositions(int packId) {
        positionsById.clear();
        int sectionIndex = 0;

        for (CategoryItem item : sections) {
            if (item.isExpanded()) {
                ++sectionIndex;
            }
            int itemIndex = 0;
            for (BasePackage basePackage : item.items) {
                if (basePackage.getPackId() == packId) {
                    positionsById.add(Pair.create(sectionIndex, itemIndex));
                    break;
                }
                itemIndex++;
            }

            ++sectionIndex;
        }
        return positionsById;
    }

    @Override
    public long getChildId(int sectionIndex, int dataIndex) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public void bindSection(ListViewHolder holder, int section, int dataIndex, int packType) {
        // Child holders are reused between sections, so every bind rebuilds the layout manager,
        // decoration and adapter for the section now shown.
        final CategoryItem item = sections.get(section);

        // Each bind adds one decoration, so removing index 0 drops the one left by a previous
        // section before the new one is added.
        if (holder.recyclerView.getItemDecorationCount() > 0) {
            holder.recyclerView.removeItemDecorationAt(0);
        }

        final RecyclerView.LayoutManager manager;
        if (item.gridMode) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) createGridLayoutManager(context, columns);
            manager = gridLayoutManager;
            holder.recyclerView.setLayoutManager(manager);
            holder.recyclerView.addItemDecoration(gridDecoration);

            // Ad items span all columns
            if (!Lib.isLandscapeScreen()) {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position >= 0) {
                            RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                            if (adapter != null && adapter.getItemViewType(position) == 2) {
                                return columns;
                            }
                        }
                        return 1;
                    }
                });
            }
        } else {
            manager = createLinearLayoutManager(context);
            holder.recyclerView.setLayoutManager(manager);
            holder.recyclerView.addItemDecoration(linearDecoration);
        }

        // The context must implement ToolSelectionListener, or this cast throws
        // ClassCastException. A fresh AddOnsAdapter is made on each bind, so the nested list
        // starts over every time.
        final RecyclerView.Adapter adapter = new AddOnsAdapter(context, item.items, (ToolSelectionListener) context);
        // insertAd runs before setAdapter, while the adapter is still detached, and uses whatever
        // adData was set before this bind.
        if (item.adEnabled) {
            ((AddOnsAdapter)adapter).insertAd(adData);
        }
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBindGroupViewHolder(TextViewHolder holder, int position, int viewType) {
        final CategoryItem item = sections.get(position);
        // categoryId goes to TextView.setText(int), so it must be a string resource id.
        holder.title.setText(item.categoryId);

        int expandState = holder.getExpandStateFlags();
        // The flags are read only when the high bit is set. Bit value 4 then gives the expanded
        // state, which is saved on the section for findPositions and shown as an up or down arrow.
        if ((expandState & 0x80000000) != 0) {
            boolean isExpanded = (expandState & 4) != 0;
            item.setExpanded(isExpanded);
            holder.icon.setImageResource(isExpanded ? R.drawable.change_button_up_selector : R.drawable.change_button_down_selector);
        }
    }

    @Override
    public ListViewHolder onCreateChildViewHolder(ViewGroup parent, int sectionIndex) {
        // The item_list layout's root must be a RecyclerView, because ListViewHolder casts the row
        // to one.
        View row = View.inflate(context, R.layout.item_list, null);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ListViewHolder(row);
    }

    @Override
    public void onBindChildViewHolder(final ListViewHolder holder, final int section, final int dataIndex, int viewType, List<Object> payloads) {
        // An int[] payload holds {nested position, pack id, progress} and is forwarded to the
        // nested adapter as Pair(pack id, progress). Other payload types are ignored, and a
        // non-empty payload list never triggers a full rebind.
        if (!payloads.isEmpty()) {
            for (Object curPayload : payloads) {
                if (curPayload.getClass().isAssignableFrom(int[].class)) {
                    int[] ids = (int[]) curPayload;
                    int position = ids[0];
                    RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemChanged(position, Pair.create(ids[1], ids[2]));
                    }
                }
            }
        } else {
            // Only an empty payload list rebuilds the whole section.
            bindSection(holder, section, dataIndex, viewType);
        }
    }

    @Override
    public void onBindChildViewHolder(ListViewHolder holder, int section, int dataIndex, int viewType) {
        bindSection(holder, section, dataIndex, viewType);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public TextViewHolder onCreateGroupViewHolder(ViewGroup parent, int dataIndex) {
        View row = View.inflate(context, R.layout.item_text_left_icon_right, null);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TextViewHolder(row);
    }

    @Override
    public long getGroupId(int position) {
        return sections.get(position).id;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(TextViewHolder holder, int position, int touchX, int touchY, boolean isExpanded) {
        // Any touch on a header toggles its section.
        return true;
    }

    @Override
    public int getChildCount(int section) {
        return 1;
    }

    /**
     * Removes every section with the given categoryId, not only the first, then dispatches the
     * diff.
     */
    public void removeSection(int sectionId) {
        final ArrayList<CategoryItem> oldList = new ArrayList<>(sections);

        Iterator<CategoryItem> iterator = sections.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().categoryId == sectionId) {
                iterator.remove();
            }
        }
        DiffUtil.calculateDiff(new ListDiffCallback<>(oldList, sections)).dispatchUpdatesTo(this);
    }

    /**
     * Only later binds use the new data; sections already bound keep the ad they were given until
     * they are bound again.
     */
    public void setAdData(Object ad) {
        adData = ad;
    }

    /**
     * Same as updateSectionItems with the section's ad turned off.
     */
    public void setSectionItems(List<BasePackage> items, int categoryId) {
        updateSectionItems(items, categoryId, false);
    }

    /**
     * Replaces the section's list and ad flag without notifying the adapter, so the change appears
     * only when the section's child row is next bound. Unknown categoryIds are ignored.
     */
    public void updateSectionItems(List<BasePackage> items, int categoryId, boolean isAdEnabled) {
        CategoryItem item = findSection(categoryId);
        if (item != null) {
            item.items = items;
            item.setAdEnabled(isAdEnabled);
        }
    }

    public boolean hasAdData() {
        return adData != null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getItemCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof ListViewHolder) {
                        ((ListViewHolder) holder).recyclerView.setAdapter(null);
                    }
                }
            }
        }
    }

    /**
     * The whole child row is the nested RecyclerView.
     */
    public static class ListViewHolder extends AbstractExpandableItemViewHolder {
        public RecyclerView recyclerView;

        ListViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
        }
    }

    static class TextViewHolder extends AbstractExpandableItemViewHolder {
        TextView title;
        ImageView icon;

        TextViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_view);
            icon = itemView.findViewById(R.id.image_view);
        }
    }

    /**
     * One section: stable id, pack list, title string resource id, layout mode, and expand and ad
     * flags.
     */
    static class CategoryItem {
        int id;
        List<BasePackage> items;
        int categoryId;
        boolean gridMode;
        boolean expanded;
        boolean adEnabled;

        CategoryItem(int id, List<BasePackage> items, int categoryId, boolean gridMode, boolean expanded) {
            this.id = id;
            this.items = items;
            this.categoryId = categoryId;
            this.gridMode = gridMode;
            this.expanded = expanded;
        }

        boolean isExpanded() {
            return expanded;
        }

        public void setAdEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
        }

        void setExpanded(boolean isExpanded) {
            this.expanded = isExpanded;
        }

        /**
         * Equality and hashCode use only categoryId, gridMode and items. Expanding, collapsing or
         * toggling the ad flag therefore does not make a section differ, and two sections with the
         * same content compare equal whatever their ids.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CategoryItem item = (CategoryItem) o;

            if (categoryId != item.categoryId) return false;
            if (gridMode != item.gridMode) return false;
            return items.equals(item.items);
        }

        @Override
        public int hashCode() {
            int result = items.hashCode();
            result = 31 * result + categoryId;
            result = 31 * result + (gridMode ? 1 : 0);
            return result;
        }
    }
}
