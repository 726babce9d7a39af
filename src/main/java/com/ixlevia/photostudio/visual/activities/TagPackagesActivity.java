package com.ixlevia.photostudio.visual.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.FontListHolder;
import com.ixlevia.photostudio.visual.adapters.AddOnsAdapter;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.PackListItem;

import app.core.Lib;
import app.pack.ContentTypes;
import app.texture.FontItem;
import purchasedialog.BasePackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The packs that carry one tag (extra "TAG", the tag's name), limited to one content type when a
 * FROM_* extra is set. Pack cards open the pack dialog; download and delete go to the pack
 * controller.
 */
public class TagPackagesActivity extends BaseActivity implements View.OnClickListener {
    private BasePackManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_packages);
        downloadManager = BasePackManager.create(this);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String tagName = extras.getString("TAG");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(tagName);
        }

        int contentType = -1;
        if (extras.getBoolean("FROM_STICKERS")) {
            contentType = ContentTypes.STICKERS;
        } else if (extras.getBoolean("FROM_SMART_EFFECTS")) {
            contentType = ContentTypes.SMART_EFFECTS;
        } else if (extras.getBoolean("FROM_EFFECTS")) {
            contentType = ContentTypes.EFFECTS;
        } else if (extras.getBoolean("FROM_FRAMES")) {
            contentType = ContentTypes.FRAMES;
        } else if (extras.getBoolean("FROM_PIP_EFFECTS")) {
            contentType = ContentTypes.PIP_EFFECTS;
        }

        List<BasePackage> packs = new ArrayList<>();
        for (FontItem tag : FontListHolder.getInstance().getTags()) {
            if (tag.getName() != null && tag.getName().equals(tagName)) {
                for (int packId : tag.getPackIds()) {
                    BasePackage pack = Lib.getDataCache().getPack(packId);
                    if (pack != null && (contentType == -1 || pack.getContentType() == contentType)) {
                        packs.add(pack);
                    }
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AddOnsAdapter adapter = new AddOnsAdapter(this, packs, this);
        adapter.disableAds();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof AddOnsListElement) {
            downloadManager.onPackClick((AddOnsListElement) v);
        }
    }

    @Override
    public void onToolSelected(PackListItem callback) {
        downloadManager.onToolSelected(callback);
    }

    @Override
    public void onToolDeselected(PackListItem callback) {
        super.onToolDeselected(callback);
        downloadManager.onToolDeselected(callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
