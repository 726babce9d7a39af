/*
 * Shows a horizontal list of filters from FilterIndex and reports taps to a FilterListener taken
 * from the context. newInstance writes the chosen id to both the arguments and the shared static
 * field, and onViewCreated selects that id and scrolls to it. A tap on the selected filter calls
 * onCurrentFilterClicked; a tap on another stores it under CURRENT_FILTER, selects it and calls
 * onFilterSelected.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.adapters.PiPFiltersAdapter;

import app.editor.FilterIndex;

import decoration.SpacingItemDecoration;

import listeners.AdapterItemClickListener;

/**
 * Horizontal filter picker. The selected id comes from the arguments, with a static field as fallback.
 */
public class FilterChooserFragment extends Fragment implements AdapterItemClickListener {
    public static final String TAG = FilterChooserFragment.class.getSimpleName();

    private static final String ARG_FILTER_ID = "filter_id";

    /**
     * Static, so every instance shares it. Used only when an instance has no arguments.
     */
    private static int filterId;

    public interface FilterListener {
        void onFilterSelected(int id);
        void onCurrentFilterClicked();
    }

    @BindView(R.id.filters_list) RecyclerView filterList;
    @BindView(R.id.mock_list) RecyclerView mockList;

    private PiPFiltersAdapter adapter;
    private FilterListener listener;

    private Unbinder unbinder;

    public static FilterChooserFragment newInstance(int filterId) {
        var fragment = new FilterChooserFragment();
        // The arguments carry the choice per instance and survive recreation.
        Bundle args = new Bundle();
        args.putInt(ARG_FILTER_ID, filterId);
        fragment.setArguments(args);
        // Any later instance with no arguments, or whose arguments lack the key, picks up the id
        // most recently passed here.
        FilterChooserFragment.filterId = filterId;
        return fragment;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position, int id) {
        // Only clicks from this fragment's own filter adapter are handled.
        if (adapter == this.adapter) {
            if (this.adapter.getSelectedId() == id) {
                listener.onCurrentFilterClicked();
            } else {
                App.getPreferences().putInt("CURRENT_FILTER", id);
                this.adapter.setSelectedId(id);
                listener.onFilterSelected(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filters, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling unbinder here means onDestroy finds it null once onDestroyView has run, so
        // unbind is not called a second time.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int marginSize = getResources().getDimensionPixelSize(R.dimen.list_item_space);
        int smallMarginSize = getResources().getDimensionPixelSize(R.dimen.list_item_space_less);

        adapter = new PiPFiltersAdapter(getContext());
        adapter.setListener(this);
        adapter.setItems(FilterIndex.getInstance().getFilters());
        Bundle args = getArguments();
        // Example: arguments holding 4 select 4 whatever the static field holds; arguments without
        // the key, or no arguments, use the static field.
        adapter.setSelectedId(args != null ? args.getInt(ARG_FILTER_ID, filterId) : filterId);

        filterList.addItemDecoration(new SpacingItemDecoration(false, marginSize, smallMarginSize));
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(adapter);

        // indexOfId gives -1 when the selected id is not among the filters, and the list is then
        // left at its start.
        int pos = adapter.indexOfId(adapter.getSelectedId());
        if (pos != -1) {
            filterList.scrollToPosition(pos);
        }

        // The listener is set only when the hosting context implements FilterListener.
        if (getContext() instanceof FilterListener) {
            listener = (FilterListener) getContext();
        }
    }
}
