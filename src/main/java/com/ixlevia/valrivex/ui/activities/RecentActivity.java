/*
 * Shows recent photos in a three-column grid and opens a tapped one in the editor. onCreate builds
 * the adapter with cells sized from the screen width and attaches it to the grid. It then
 * subscribes the adapter to RecentPhotosViewModel's media list before asking the view model to
 * load. A tap puts the item's URI into the shared PhotoHolder and then starts EditActivity.
 */
package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.data.MediaStoreData;
import com.ixlevia.valrivex.ui.adapters.ImagePreviewAdapter;
import com.ixlevia.valrivex.viewmodel.RecentPhotosViewModel;

import listeners.AdapterItemClickListener;

/**
 * The photos made with the app, newest first, in a grid. A tap opens the photo in the editor.
 */
public class RecentActivity extends AppCompatActivity implements AdapterItemClickListener {
    private static final int COLUMNS = 3;

    private ImagePreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        // Each cell gets a third of the screen width in pixels, so a 1080-pixel screen gives 360,
        // with any integer-division remainder dropped.
        int itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new ImagePreviewAdapter(this, Glide.with(this).asDrawable(), itemSize);
        RecyclerView list = findViewById(R.id.recent_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.setAdapter(adapter);

        RecentPhotosViewModel viewModel = new ViewModelProvider(this).get(RecentPhotosViewModel.class);
        // The observer is registered before the load starts, so the list the load produces reaches
        // the adapter.
        viewModel.getMediaItems().observe(this, adapter::submitList);
        viewModel.loadRecentPhotos();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position, int id) {
        // The field is used rather than the adapter parameter, and a position with no item is
        // ignored.
        MediaStoreData item = this.adapter.getItem(position);
        if (item != null) {
            // The photo is handed over through the PhotoHolder singleton rather than the intent.
            PhotoHolder.getInstance().setSource(null, item.uri.toString());
            startActivity(new Intent(this, EditActivity.class));
        }
    }
}
