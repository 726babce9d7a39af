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
 * Horizontal filter picker. The selected id comes from a static field, not from arguments.
 */
public class FilterChooserFragment extends Fragment implements AdapterItemClickListener {
    public static final String TAG = FilterChooserFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it. The last newInstance call decides the preselected
     * filter for all of them, including recreated ones.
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
        // Nothing is put in the arguments, so only this static value carries the choice.
        FilterChooserFragment.filterId = filterId;
        return fragment;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position, int id) {
        if (adapter == this.adapter) {
            // A tap on the selected filter reports a reselection. Preferences and the adapter are
            // left unchanged.
            if (this.adapter.getSelectedId() == id) {
                listener.onCurrentFilterClicked();
            } else {
                // Saved before the listener is told, so the choice persists even if the listener
                // fails.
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
        // The id must match an item in the filter list, or the lookup below gives -1 and no
        // position is applied.
        adapter.setSelectedId(filterId);

        filterList.addItemDecoration(new SpacingItemDecoration(false, marginSize, smallMarginSize));
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(adapter);

        int pos = adapter.indexOfId(adapter.getSelectedId());
        if (pos != -1) {
            filterList.scrollToPosition(pos);
        }

        // The listener is taken from the hosting context only. onItemClick calls it without a null
        // check.
        if (getContext() instanceof FilterListener) {
            listener = (FilterListener) getContext();
        }
    }
}
