/*
 * Shows the packs inside one bundle, named by the "bundle" extra, and offers a button to buy that
 * bundle. onCreate sets up the toolbar and reads callingClass. It creates a billing manager whose
 * listener returns to the camera or editor screen after a successful purchase. It then looks up
 * the bundle in PackRegistry. If the bundle is found, the list is filled, the title is set, and
 * the buy button is hidden when every pack is already owned; if not, an error toast appears.
 * buyClick uses the bundle stored by onCreate.
 */
package com.ixlevia.valrivex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import billing.BillingProvider;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.adapters.BundleDetailAdapter;

import app.core.Lib;

import app.editor.BillingHelper;
import app.editor.PackRegistry;

import model.EffectPack;

import java.util.List;

public class BundleDetailActivity extends AppCompatActivity implements BillingProvider {
    @BindView(R.id.bundlesList)
    RecyclerView bundlesList;
    @BindView(R.id.toolbarBundle)
    Toolbar uiToolbar;
    @BindView(R.id.btnBuy)
    Button btnBuy;

    private EffectPack bundle;
    private BillingManager billingManager;
    /**
     * Computed only once in onCreate. It stays false when no bundle was found.
     */
    private boolean allBundlesOwned = false;
    private int callingClass;

    private void launchActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Starts a purchase of the bundle's SKU. The purchase listener registered in onCreate handles
     * the result.
     */
    @OnClick(R.id.btnBuy)
    public void buyClick(View view) {
        billingManager.purchase(bundle.getSku());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle_detail);
        ButterKnife.bind(this);

        // create support action bar
        setSupportActionBar(uiToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // A missing or 0 extra leaves callingClass at 0, which means no navigation after a
        // purchase.
        if (getIntent() != null && getIntent().getIntExtra("callingClass", 0) != 0) {
            callingClass = getIntent().getIntExtra("callingClass", 0);
        }

        billingManager = BillingHelper.createBillingManager(this);

        billingManager.addListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchasesChanged(List<String> skus, boolean billingStatus) {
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

        // The "bundle" extra is expected to be present. An empty name skips the lookup, leaves
        // bundle null, and leads to the error toast below.
        if (getIntent() != null && !getIntent().getStringExtra("bundle").isEmpty()) {
            PackRegistry packRegistry = PackRegistry.getInstance();
            bundle = packRegistry.findPackByName(getIntent().getStringExtra("bundle"));
        }

        if (bundle != null) {
            final BundleDetailAdapter adapter = new BundleDetailAdapter(this, bundle);
            bundlesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            bundlesList.setAdapter(adapter);

            if (actionBar != null) {
                actionBar.setTitle(bundle.getName());
            }
        } else {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        }

        // Starts by assuming all packs are owned and clears the flag for any pack whose id the
        // data cache reports visible. Example: with three packs and one visible, the flag ends
        // false and the button stays. A bundle with no packs keeps the flag true, so the button is
        // hidden.
        if (bundle != null) {
            allBundlesOwned = true;
            for (BasePackage item : bundle.getPacks()) {
                if (Lib.getDataCache().isVisible(item.getPackId())) {
                    allBundlesOwned = false;
                }
            }

            if (allBundlesOwned) {
                btnBuy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate never reached the manager's creation.
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only defers to the superclass; no state is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }
}
