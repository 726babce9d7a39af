/*
 * Handles clicks on add-on pack list items and runs the uninstall flow for them. Clicks open a
 * PackInfoDialog, start a purchase, or hand a pack to PackDownloads; uninstall asks for
 * confirmation and then runs ContentDeleteTask with this object as its DownloadListener. Its
 * onStart, onProgress and onFinish update the remembered pack view through uiHandler and notify
 * the registered change listeners. packView ties these steps together: showPackDialog and
 * confirmUninstall set it, and each later callback acts on whatever item it holds at that moment.
 * Error dialogs appear only while the activity is alive and no other DialogFactory dialog is
 * showing.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import addons.DialogFactory;

import app.pack.PackDownloads;

import app.core.Lib;

import billing.BillingProvider;

import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.ContentDeleteTask;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.CustomAddOnElementView;
import com.ixlevia.photostudio.visual.components.PackListItem;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.ui.components.PackInfoDialog;

import purchasedialog.BasePackManager;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class PackManager extends BasePackManager implements callbacks.DownloadListener {

    /**
     * Time of the last click that was let through by showPackDialog, in milliseconds.
     */
    private long lastClickTime;

    public PackManager(Context context) {
        super(context);
    }

    private void updateInstallProgress(final int progress) {
        PackListItem view = getPackView();
        if (view == null) return;

        view.setProgress(progress);
    }

    private void startUninstall() {
        PackListItem view = getPackView();
        if (view == null) return;

        view.setUninstallingState(true);
        view.setProgress(0);
    }

    /**
     * Runs on uiHandler after onFinish, once the pack's installed flag has been updated, so the
     * view redraws with the new state.
     */
    private void finishUninstall() {
        PackListItem view = getPackView();
        if (view == null) return;

        view.setUninstallingState(false);
        view.invalidate();

        PackInfoDialog dlg = findPackDialog();
        // Only the dialog opened for this same item has its buttons refreshed.
        if (dlg != null && dlg.getCallback() == view) {
            dlg.updateButtons();
        }
    }

    /**
     * Null when no activity reference is set or its activity is gone; callers then return without
     * acting.
     */
    private Activity getActivity() {
        Activity act = null;
        if (activityRef != null) {
            act = activityRef.get();
        }
        return act;
    }

    private PackListItem getPackView() {
        return packView;
    }

    private PackInfoDialog findPackDialog() {
        Activity act = getActivity();
        if (act == null) return null;

        // Uses the same tag that showPackDialog looks for.
        FragmentManager fm = ((AppCompatActivity) act).getSupportFragmentManager();
        return (PackInfoDialog) fm.findFragmentByTag("PackContentDialog");
    }

    public static void init(Context context) {
        if (instance == null) {
            new PackManager(context);
        }
    }

    /**
     * errorCode is passed to setMessage as a message resource, as onInstallError supplies one.
     */
    private static void showDownloadError(int errorCode, Activity act) {
        DialogFactory.builder()
                .setTitle(R.string.add_ons_download_error)
                .setMessage(errorCode)
                .setPositiveButton(R.string.ok)
                .build()
                .show(act);
    }

    public void sendSupportEmail(Activity act, String additionalInfo) {
        String subject = "LOGS " + act.getResources().getString(R.string.support_request) + " v.1.4.7.2";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String deviceInfo = "OS: " + Build.VERSION.RELEASE + " Device: " + Build.BRAND + " " + Build.MODEL + "\n\n";

        // Subject and body are passed through Uri.encode so spaces, newlines and ampersands cannot
        // break the mailto query; the body ends with the OS release, brand and model.
        intent.setData(Uri.parse("mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(additionalInfo + " " + deviceInfo) + "&to=support@app.example"));
        act.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * The task reports start, progress and finish to listener, which confirmUninstall sets to this
     * manager.
     */
    public void uninstallPack(BasePackage value, callbacks.DownloadListener listener) {
        ContentDeleteTask task = new ContentDeleteTask(value, listener);
        task.setCallback(new PackDeleter());
        task.start();
    }

    @Override
    public void onFinish(boolean result) {
        PackListItem view = getPackView();
        if (view == null) return;

        BasePackage pack = view.getPack();
        // Pending is cleared whatever the result, ending the state that onStart set.
        pack.setPending(false);

        // Only a successful delete changes the pack's state, clears its progress cache and records
        // an event with its name and id.
        if (result) {
            pack.setInstalled(false);
            pack.setProgress(0);
            CustomAddOnElementView.removeProgressCache(pack.getPackId());
            Hashtable<String, String> params = new Hashtable<>();
            params.put("packName", pack.getName());
            params.put("packId", String.valueOf(pack.getPackId()));
            Lib.trackEvent("Uninstalled pack", params);
        }

        // View changes are posted to uiHandler rather than done on the thread that delivered this
        // callback.
        uiHandler.post(this::finishUninstall);

        // Listeners are told on failure as well as success; cleared weak references are skipped.
        for (WeakReference<BasePackManager.PackChangeListener> ref : listeners) {
            if (ref != null && ref.get() != null) {
                ref.get().onPackUninstalled(view);
            }
        }
    }

    @Override
    public void onUninstallClick(PackListItem itemView) {
        confirmUninstall(itemView);
    }

    @Override
    public boolean deletePackData(PackListItem itemView) {
        // Returns false only when the item has no pack; otherwise the pack is passed to
        // PackDownloads.download.
        if (itemView.getPack() == null) return false;

        PackDownloads.getInstance().download(itemView.getPack());
        return true;
    }

    @Override
    public void onPackClick(PackListItem itemView) {
        // A pack that is not installed opens its details, except with options 2, where its data is
        // handed to PackDownloads instead.
        if (!itemView.getPack().isInstalled()) {
            // With options 2 the pack is passed to PackDownloads instead of opening its details.
            if (itemView.getOptions() == 2) {
                deletePackData(itemView);
            } else {
                openPackDetails(itemView);
            }
            return;
        }

        if (itemView.getPack().isInstalled()) {
            // A locked pack opens nothing; with options 3 it opens details like an unlocked one.
            if (itemView.getPack().isLocked() && itemView.getOptions() != 3) {
                final String sku = itemView.getPack().getSku();
                // A purchase starts only when the USE_GOOLE_IAP flag is set, the SKU passes
                // isRegularName and the activity provides a BillingManager; otherwise the click
                // does nothing.
                if (Lib.getMessenger().getBoolean("USE_GOOLE_IAP") &&
                        Lib.getDataCache().isRegularName(sku) && (getActivity() instanceof BillingProvider)) {
                    final BillingManager manager = ((BillingProvider) getActivity()).getBillingManager();
                    if (manager != null) {
                        // The purchase waits for billing setup to finish; a failed setup is
                        // ignored.
                        manager.setSetupListener(new BillingManager.SetupListener() {
                            @Override
                            public void onSetupFinished() {
                                manager.purchase(sku);
                            }

                            @Override
                            public void onSetupFailed() {

                            }
                        });
                    }
                }
            } else {
                openPackDetails(itemView);
            }
        }
    }

    @Override
    public BaseDialogFragment showPackDialog(PackListItem itemView, int dialogOptions, boolean isModal,
                                             boolean hideParentDialogs, boolean showGetBtn, AddListener addListener) {

        Activity act = getActivity();
        if (act == null) return null;

        if (act instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) act).getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag("PackContentDialog");
            // If a pack dialog with that tag is already added, hideParentDialogs is forced to
            // false for the new one.
            if (f != null && f.isAdded()) {
                hideParentDialogs = false;
            }
        }

        // packView is set before the repeat check, so a rejected click still changes the item the
        // later callbacks act on.
        packView = itemView;

        // Ignore repeated clicks within half a second
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return null;
        }
        // Clicks at 1000, 1300 and 1600 ms show dialogs for the first and third only, because a
        // rejected click does not move this time.
        lastClickTime = System.currentTimeMillis();

        return PackInfoDialog.newInstance(itemView, addListener, dialogOptions, isModal, hideParentDialogs)
                .showDialog(act);
    }

    @Override
    public void onDownloadError(final String errorCode, final int packId, final int bytesReceived, final String url) {
        final Activity act = getActivity();
        if (act == null ||
                act.isFinishing()) return;

        // At most one error dialog at a time; a later error is dropped while one is showing.
        if (!DialogFactory.isShowing()) {
            String message;
            // With no network, the message blames the connection; otherwise it adds the support
            // text, and either way it ends with the error code in brackets.
            if (!SystemUtils.isNetworkAvailable(act)) {
                message = context.getString(R.string.connection_error) + "(" + errorCode + ")";
            } else {
                message = context.getString(R.string.error_pack_download) + "(" + errorCode + ")\n" + context.getString(R.string.error_support_message);
            }

            DialogFactory.builder()
                    .setTitle(R.string.error_pack_download)
                    .setMessageText(message)
                    .setPositiveButton(R.string.common_support)
                    .setNegativeButton(R.string.close)
                    .build()
                    .setOnClickListener(new DialogFactory.DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The support email carries the error code, pack id, bytes received
                            // and server URL from this error.
                            String info = errorCode + "\n";
                            info += "Pack id: " + packId + " Received bytes: " + bytesReceived + " Server: " + url;
                            sendSupportEmail(act, info);
                        }
                    })
                    .show(act);
        }
    }

    @Override
    public void onInstallError(final int infoRes) {
        final Activity act = getActivity();
        if (act == null ||
                act.isFinishing()) return;

        if (!DialogFactory.isShowing()) {
            // The dialog is shown through runOnUiThread, so this callback may come from any
            // thread.
            act.runOnUiThread(() -> showDownloadError(infoRes, act));
        }
    }

    @Override
    public void confirmUninstall(PackListItem itemView) {
        final Activity act = getActivity();
        if (act == null ||
                act.isFinishing()) return;

        packView = itemView;
        // Captured because this inside the anonymous listener would refer to the listener itself.
        final PackManager manager = this;

        DialogFactory.builder()
                .setTitleText(itemView.getPack().getName())
                .setMessage(R.string.uninstall_pack_message)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .build()
                .setOnClickListener(new DialogFactory.DialogClickListener() {
                    @Override
                    public void onNegativeClick() {
                        // do nothing
                    }

                    @Override
                    public void onPositiveClick() {
                        // The item is read from packView when the button is pressed, not from
                        // itemView.
                        PackListItem view = getPackView();
                        if (view == null) return;

                        uninstallPack(view.getPack(), manager);
                    }
                })
                .show(act);
    }

    @Override
    public void onStart() {
        PackListItem view = getPackView();
        if (view == null) return;

        // Marked pending here, while the matching view change is posted to uiHandler.
        view.getPack().setPending(true);
        uiHandler.post(this::startUninstall);
    }

    /**
     * Progress values are handed to the view on uiHandler; nothing happens if no pack view is set.
     */
    @Override
    public void onProgress(final int percent) {
        uiHandler.post(() -> updateInstallProgress(percent));
    }
}
