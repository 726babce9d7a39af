package purchasedialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.pack.PackDownloads;

import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.PackListItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide pack actions controller (app.editor.PackManager is the one implementation, made
 * once by PackManager.init). create(activity) hands out that instance acting for the given
 * activity: its dialogs and messages show there. Download, buy and delete clicks of pack items
 * arrive here and go to the subclass's handlers.
 */
public abstract class BasePackManager {

    /** Set by the constructor, so the first PackManager made is the one create() returns. */
    protected static BasePackManager instance;

    protected final Context context;
    protected WeakReference<Activity> activityRef;
    /** The pack item the last dialog or uninstall was started for. */
    protected PackListItem packView;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected final List<WeakReference<PackChangeListener>> listeners = new CopyOnWriteArrayList<>();
    private final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<>();

    public BasePackManager(Context context) {
        this.context = context.getApplicationContext();
        instance = this;
    }

    public static BasePackManager create(Activity activity) {
        instance.activityRef = new WeakReference<>(activity);
        return instance;
    }

    public abstract void onUninstallClick(PackListItem itemView);

    public abstract boolean deletePackData(PackListItem itemView);

    public abstract void onPackClick(PackListItem itemView);

    public abstract BaseDialogFragment showPackDialog(PackListItem itemView, int dialogOptions, boolean isModal,
                                                      boolean hideParentDialogs, boolean showGetBtn, AddListener addListener);

    public abstract void onDownloadError(String errorCode, int packId, int bytesReceived, String url);

    public abstract void onInstallError(int infoRes);

    public abstract void confirmUninstall(PackListItem itemView);

    /**
     * The pack's details dialog, with the pack's own description and its recommendations.
     */
    public void openPackDetails(PackListItem itemView) {
        showPackDialog(itemView, 0, false, true, true, null);
    }

    /**
     * Hands the pack to the download queue. False when the item has no pack or its download is
     * already running, so the caller keeps its button as it was.
     */
    public boolean startDownload(PackListItem itemView) {
        if (itemView.getPack() == null || PackDownloads.getInstance().isDownloading(itemView.getPack().getPackId())) {
            return false;
        }
        PackDownloads.getInstance().download(itemView.getPack());
        return true;
    }

    public void uninstall(PackListItem itemView) {
        onUninstallClick(itemView);
    }

    /** An item's delete action. */
    public void onToolSelected(PackListItem itemView) {
        onUninstallClick(itemView);
    }

    /** An item's download or buy action. */
    public void onToolDeselected(PackListItem itemView) {
        onPackClick(itemView);
    }

    public void onAddOnClick(PackListItem itemView) {
        openPackDetails(itemView);
    }

    public void addDownloadListener(DownloadListener listener) {
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void showMessage(int messageRes) {
        Activity act = activityRef != null ? activityRef.get() : null;
        if (act == null || act.isFinishing()) return;
        act.runOnUiThread(() -> Toast.makeText(act, messageRes, Toast.LENGTH_LONG).show());
    }

    public void showDownloadError(String errorCode, int packId, int bytesReceived, String url) {
        onDownloadError(errorCode, packId, bytesReceived, url);
    }

    public interface AddListener {
        void onDialogClosed(BaseDialogFragment dialog);

        void onCheckBoxChanged(boolean checked);

        void onDownloadStarted(BaseDialogFragment dialog);
    }

    public interface DownloadListener {
        void onDownloadCancelled(PackListItem itemView);
    }

    public interface PackChangeListener {
        void onPackUninstalled(PackListItem itemView);
    }
}
