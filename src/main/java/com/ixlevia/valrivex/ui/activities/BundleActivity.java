/*
 * Lists the effect bundles and lets the user either open a bundle's detail screen or buy the
 * bundle directly from the list. onCreate binds the views, reads an optional "callingClass" extra,
 * and creates a billing manager with a purchase listener. It then attaches the list adapter with
 * this activity as the click listener. When purchases change with a true status, the user is sent
 * back to the camera screen (callingClass 1) or the editor (callingClass 2). The manager is
 * disposed in onDestroy and exposed through getBillingManager for BillingProvider.
 */
package com.ixlevia.valrivex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import billing.BillingProvider;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.adapters.BundlesListAdapter;

import app.editor.BillingHelper;
import app.editor.PackRegistry;

import model.EffectPack;

import listeners.BundleClickListener;

import java.util.List;

public class BundleActivity extends AppCompatActivity implements BundleClickListener, BillingProvider {
    @BindView(R.id.bundlesList)
    RecyclerView bundlesList;

    @BindView(R.id.toolbarBundle)
    Toolbar uiToolbar;

    private BillingManager billingManager;
    private int callingClass;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target that already sits in the task is
     * brought forward and the activities above it are finished. This returns the user to the
     * existing camera or editor screen rather than stacking a new copy.
     */
    private void launchActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Branches on the clicked view's id. A card click opens the detail screen, and a cart click
     * starts a purchase of the named pack's SKU. An unknown name makes findPackByName return null,
     * and then nothing happens.
     */
    @Override
    public void onBundleClick(View view, String name) {
        if (view.getId() == R.id.cardBundle) {
            Intent intent = new Intent(this, BundleDetailActivity.class);
            intent.putExtra("bundle", name);
            // Forwards the origin so the detail screen can return to the same camera or editor
            // screen after a purchase.
            intent.putExtra("callingClass", callingClass);
            startActivity(intent);
        } else if (view.getId() == R.id.btnCart) {
            PackRegistry packRegistry = PackRegistry.getInstance();
            EffectPack selectedBundle = packRegistry.findPackByName(name);

            if (selectedBundle != null) {
                billingManager.purchase(selectedBundle.getSku());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle);
        ButterKnife.bind(this);

        // create support action bar
        setSupportActionBar(uiToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.purchase_buy_bundle);
        }

        // When the extra is missing or 0, callingClass stays 0, and a successful purchase leaves
        // the user on this screen.
        if (getIntent() != null && getIntent().getIntExtra("callingClass", 0) != 0) {
            callingClass = getIntent().getIntExtra("callingClass", 0);
        }

        // The manager must exist before any cart click, because onBundleClick calls purchase on it
        // without a null check.
        billingManager = BillingHelper.createBillingManager(this);

        billingManager.addListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchasesChanged(List<String> skus, boolean billingStatus) {
                // Navigation happens only when billingStatus is true. A failure or a false status
                // keeps the user on the list.
                if (billingStatus) {
                    if (callingClass == 1) {
                        launchActivity(CameraActivity.class);
                    } else if (callingClass == 2) {
                        launchActivity(EditActivity.class);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });

        final BundlesListAdapter adapter = new BundlesListAdapter(this);
        adapter.setListener(this);

        // Tells RecyclerView that adapter content changes will not resize the list itself, so it
        // can skip a full relayout.
        bundlesList.setHasFixedSize(true);
        bundlesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bundlesList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate never got as far as creating the manager.
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Makes the toolbar's up arrow behave like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }
}
