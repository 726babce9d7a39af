/*
 * Shows a horizontal, single-row grid of background photos from BackgroundPhotoStore, with a null
 * entry inserted ahead of them, and reports picks, retake requests and dismissal to a
 * BackgroundListener. newInstance stores the preselected PhotoPath in the arguments, and
 * onCreateView reads it back to mark that photo and scroll to it. Item clicks go through
 * onItemClick, which debounces them before calling onBackgroundChosen; adapter actions go through
 * onItemAction. The adapter is only created in onCreateView, so clearSelection and
 * setSelectedPhoto rely on the view having been created first.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.adapters.BackgroundPhotoAdapter;

import recycler.ClickableAdapter;

import storage.BackgroundPhotoStore;

public class BackgroundsFragment extends Fragment implements ClickableAdapter.OnItemClickListener, ClickableAdapter.OnItemActionListener {

    @BindView(R.id.recycler) RecyclerView uiRecycler;

    private BackgroundPhotoAdapter adapter;
    private BackgroundListener listener;
    /**
     * Time of the last reported click, from System.currentTimeMillis; the starting value of 0 lets
     * the first click through.
     */
    private long lastClickTime = 0;

    public interface BackgroundListener {
        void onBackgroundChosen(PhotoPath photo);

        boolean onDismiss();

        void onRetakeRequested();
    }

    /**
     * Arguments are attached only when a photo is given, so getArguments stays null otherwise; the
     * listener is kept in the field alone, not in the arguments.
     */
    public static BackgroundsFragment newInstance(BackgroundListener listener, PhotoPath photo) {
        var fragment = new BackgroundsFragment();
        var args = new Bundle();
        if (photo != null) {
            args.putParcelable("key.selected.pp", photo);
            fragment.setArguments(args);
        }
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onItemClick(ClickableAdapter adapter, int position) {
        var photoPath = this.adapter.getItem(position);
        // The highlight moves to the clicked item before the debounce check, so it changes even
        // for a click that is not reported.
        this.adapter.setSelectedIndex(position);

        // ignore clicks that follow within 500 ms
        long cur = System.currentTimeMillis();
        // Example: an accepted click at 1000 ms and a second at 1300 ms give 300 < 500, so the
        // second is dropped without touching lastClickTime; a click at 1600 ms is 600 after 1000
        // and is reported.
        if (cur - lastClickTime < 500) {
            return;
        }

        lastClickTime = cur;

        if (listener != null) {
            listener.onBackgroundChosen(photoPath);
        }
    }

    /**
     * Asks the listener first: onDismiss returning true means it handled the dismissal, and only
     * otherwise, or with no listener, does the fragment remove itself.
     */
    public void dismissSelf() {
        // the listener may handle the dismissal itself
        boolean canDismiss = (listener == null) || !listener.onDismiss();
        if (canDismiss) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void clearSelection() {
        // -1 leaves no item selected.
        adapter.setSelectedIndex(-1);
    }

    public void setListener(BackgroundListener listener) {
        this.listener = listener;
    }

    public void setSelectedPhoto(PhotoPath photoPath) {
        if (photoPath == null) {
            return;
        }

        adapter.replacePhoto(photoPath);
    }

    @Override
    public void onItemAction(ClickableAdapter adapter, int actionId, int itemId) {
        if (1 == actionId) {
            if (listener != null) {
                listener.onRetakeRequested();
            }
        }

        if (2 == actionId) {
            dismissSelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = inflater.inflate(R.layout.fragment_blur_background, container, false);
        ButterKnife.bind(this, view);

        var repo = new BackgroundPhotoStore();
        var photos = repo.getPhotos();
        // Index 0 holds null, so each store photo sits one position later in the adapter than in
        // the store's own list.
        photos.add(0, null);
        adapter = new BackgroundPhotoAdapter(photos);

        int selectedIndex = 0;

        var args = getArguments();
        if (args != null) {
            if (args.containsKey("key.selected.pp")) {
                var photo = (PhotoPath) args.getParcelable("key.selected.pp");
                // indexOf matches by equals and gives -1 when the photo is not in the list.
                selectedIndex = photos.indexOf(photo);
                adapter.replacePhoto(photo);
            }
        }

        // One span with horizontal orientation makes a single scrolling row.
        uiRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        uiRecycler.setAdapter(adapter);

        // Scrolls to the start when the adapter reports its first item selected, otherwise to the
        // index found from the arguments.
        if (adapter.isFirstPhotoSelected()) {
            uiRecycler.scrollToPosition(0);
        } else {
            uiRecycler.scrollToPosition(selectedIndex);
        }

        // The click and action listeners are attached only after the initial selection and scroll
        // are set.
        adapter.setOnItemClickListener(this);
        adapter.setOnItemActionListener(this);

        return view;
    }
}
