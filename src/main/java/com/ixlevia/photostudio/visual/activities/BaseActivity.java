/*
 * Base activity that sets the theme and creates the pack manager and progress dialog in onCreate,
 * and shows or tears down ads as it resumes and pauses. Between onStart and onStop it is
 * subscribed to EventBus, and it routes PackEvent types to overridable download hooks. Extra state
 * is kept in the library bundle store, keyed by the class's simple name, rather than in the system
 * bundle. Billing is started lazily through the startBillingManager hook, which is empty here, so
 * billingManager stays null unless a subclass assigns it.
 */
package com.ixlevia.photostudio.visual.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.utils.ThemeManager;
import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.FullScreenProgressDialog;
import com.ixlevia.photostudio.visual.components.PackListItem;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;

import purchasedialog.BasePackManager;

import app.core.Lib;

import callbacks.PackActionHost;

import billing.BillingProvider;

import events.DownloadCompleteEvent;
import events.PackEvent;
import events.PackIdEvent;

import titles.DownloadConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements ToolSelectionListener, BasePackManager.DownloadListener, PackActionHost, BillingProvider {
    /**
     * Static, so onFirstLaunch runs once per process, for whichever BaseActivity subclass is
     * created first, not once per class.
     */
    private static boolean firstLaunch = true;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Replaced in both onCreate and onResume, so a fresh manager is made each time the activity
     * comes back to the foreground.
     */
    protected BasePackManager componentManager;
    protected FullScreenProgressDialog progressDialog;
    /**
     * Null until a subclass's startBillingManager assigns it; every use in this class checks for
     * null first.
     */
    protected BillingManager billingManager;
    protected int requestCode = -1;

    public BaseActivity() {
        System.currentTimeMillis();
    }

    /**
     * The default null makes saveStateWithKey skip the store, so nothing is saved unless a
     * subclass overrides this.
     */
    protected Bundle createSaveState() { return null; }

    protected void saveActivityState(Bundle saveTo) { saveStateWithKey(getClass().getSimpleName(), saveTo); }
    /**
     * State is kept in Lib.getBundleStore() under the key, not in the system Bundle; subclasses
     * with the same simple name share one slot.
     */
    protected void saveStateWithKey(String key, Bundle saveTo) {
        // A null bundle is ignored rather than clearing the slot, so a bundle saved earlier under
        // the same key stays in place.
        if (saveTo != null) {
            Lib.getBundleStore().putBundle(key, saveTo);
        }
    }
    public FullScreenProgressDialog getProgressDialog() { return progressDialog; }
    /**
     * Builds the event name from pos, so pos "Editor" is tracked as "Activity_Editor" with the
     * pair event/open. This happens only while the messenger flag LOG_OPEN_SAVE is true.
     */
    protected void logOpenEvent(String pos) {
        if (Lib.getMessenger().getBoolean("LOG_OPEN_SAVE")) {
            Lib.trackEventWithParams("Activity_" + pos, new String[]{"event", "open"});
        }
    }
    protected void logSaveEvent(String pos) {
        if (Lib.getMessenger().getBoolean("LOG_OPEN_SAVE")) {
            Lib.trackEventWithParams("Activity_" + pos, new String[]{"event", "save"});
        }
    }
    /**
     * The event is ignored. progressDialog is created in onCreate, so this relies on onCreate
     * having run.
     */
    protected void dismissDownloadDialog(PackEvent event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onDownloadCancelled(PackListItem callback) {
    }
    public void onItemInstalled(PackListItem callback) {
    }
    public void onItemUpdated(PackListItem callback) {
    }
    public void onProgress2(int progress) {
    }
    @Override
    public void onToolDeselected(PackListItem callback) {
        // Only packs that are neither downloading nor installed get highlighted; the pack dialog
        // may be absent.
        if (!callback.isDownloading() && !callback.getPack().isInstalled()) {
            BaseDialogFragment fragment = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag("PackContentDialog");
            if (fragment != null) {
                fragment.setHighlighted(true);
            }
        }
    }
    @Override
    public void onToolSelected(PackListItem callback) {
    }
    public void openAddOnsTab(int position) {
        openAddOnsTabForResult(position, position, false);
    }
    /**
     * With openAlternative the tab extra is fixed at 1700 and position moves to tab_alternative;
     * otherwise position is the tab itself. openAddOnsTab also passes position as the request
     * code, so position 2 returns to onActivityResult with requestCode 2.
     */
    public void openAddOnsTabForResult(int position, int requestCode, boolean openAlternative) {
        final Intent intent = new Intent(this, AddOnsSwipeyTabsActivity.class);
        if (openAlternative) {
            intent.putExtra("tab", 1700);
            intent.putExtra("tab_alternative", position);
        } else {
            intent.putExtra("tab", position);
        }
        // Subclasses can return false from shouldDismissOnDownload to keep the content dialog open
        // after a download.
        intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", shouldDismissOnDownload());
        startActivityForResult(intent, requestCode);
    }
    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }
    protected void restoreActivityState(Bundle restoreFrom) {
        restoreStateWithKey(getClass().getSimpleName(), restoreFrom);
    }
    /**
     * The stored bundle is merged into restoreFrom and then removed, so it is consumed once. A
     * null restoreFrom, as on a fresh launch, leaves the stored bundle for a later restore.
     */
    protected void restoreStateWithKey(String key, Bundle restoreFrom) {
        if (restoreFrom != null) {
            Bundle savedState = Lib.getBundleStore().getBundle(key);
            if (savedState != null) {
                restoreFrom.putAll(savedState);
                Lib.getBundleStore().removeBundle(key);
            }
        }
    }
    protected boolean shouldDismissOnDownload() { return true; }
    protected void startBillingManager() { }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base handling runs first; the result reaches billing only when a manager exists and
        // reports ready.
        if (billingManager != null && billingManager.isReady()) {
            billingManager.handleActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyCurrentTheme(this);
        componentManager = BasePackManager.create(this);
        progressDialog = new FullScreenProgressDialog(this);

        if (firstLaunch) {
            firstLaunch = false;
            onFirstLaunch();
        }
        // Merging here puts stored entries into savedInstanceState before the billing flag is read
        // and before subclasses read it after super.onCreate.
        restoreActivityState(savedInstanceState);

        // The flag is written in onSaveInstanceState whenever billing had been started, so
        // recreation, for example on rotation, starts billing again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("FORCE_START_BILLING_MANAGER")) {
            startBillingManager();
        }
    }
    protected void onFirstLaunch() { }
    @Override
    protected void onDestroy() {
        // An exception from dismissing is swallowed so that super.onDestroy and billing disposal
        // still run.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
        }
        super.onDestroy();
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onDownloadEvent(PackEvent event) {
        // Code 1 means started, 2 progressed, 3 failed, and 4 closes the progress dialog; other
        // codes are dropped. The method is final, so subclasses react through the hooks, which run
        // on the main thread.
        switch (event.getType()) {
            case 1:
                onDownloadStarted(event);
                break;
            case 2:
                onDownloadProgressed(event);
                break;
            case 3:
                onDownloadFailed(event);
                break;
            case 4:
                dismissDownloadDialog(event);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEventFinished(PackIdEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEventFinished(DownloadCompleteEvent event) {
        // Touches the title constant and does nothing else.
        String title = DownloadConstants.TITLE;
    }

    protected void onDownloadStarted(PackEvent event) {
    }

    protected void onDownloadProgressed(PackEvent event) {
    }

    protected void onDownloadFailed(PackEvent event) {
    }

    @Override
    protected void onPause() {
        // Ads are paused, the banner removed and the request cleared before the framework pause.
        AdsManager.onPauseAds(this);
        AdsManager.removeBanner(this);
        AdsManager.clearAdRequest(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        componentManager = BasePackManager.create(this);
        AdsManager.onResumeAds(this);
        AdsManager.showAds(this);
        // Purchases are queried only in non-free builds, and only when billing exists and is
        // ready.
        if (!Lib.isFreeVersion() && billingManager != null && billingManager.isReady()) {
            billingManager.queryPurchases();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FORCE_START_BILLING_MANAGER", billingManager != null);
        // The bundle from createSaveState goes to the bundle store, not to outState.
        saveActivityState(createSaveState());
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterEventBus in onStop, so events arrive only while the activity is
        // started.
        registerEventBus();
    }
    @Override
    protected void onStop() {
        unregisterEventBus();
        super.onStop();
    }
    @Override
    public BillingManager getBillingManager() {
        // This is lazy start. In this class startBillingManager does nothing, so the result is
        // null unless a subclass overrides it.
        if (billingManager == null) {
            startBillingManager();
        }
        return billingManager;
    }
    protected void showOperationTitle(@StringRes int resId) {
        final TextView operationTitle = findViewById(R.id.operation_title);
        // Layouts without an operation_title view skip the title entirely.
        if (operationTitle == null) {
            return;
        }
        // The messenger flag SHOW_OPERATION_TITLE decides whether the title is shown with resId or
        // hidden with GONE.
        if (Lib.getMessenger().getBoolean("SHOW_OPERATION_TITLE")) {
            operationTitle.setVisibility(View.VISIBLE);
            operationTitle.setText(resId);
        } else {
            operationTitle.setVisibility(View.GONE);
        }
    }
    protected void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


}
