package app.editor;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.visual.activities.BaseActivity;
import com.ixlevia.photostudio.visual.components.ActivityLauncher;

import app.core.Lib;
import app.texture.PackDownloadState;
import purchasedialog.BasePackManager;

/**
 * Lets an item of a pack be used only when its pack is installed and unlocked; otherwise the
 * pack's dialog is shown so the user can get it, and the listener is not called.
 */
public class DefaultMiniatureProvider extends ActivityLauncher {
    @Override
    public void launch(BaseActivity activity, int packId, int itemId, OnCompleteListener listener) {
        BasePackage pack = Lib.getDataCache().getPack(packId);
        if (pack == null) return;

        if (pack.isInstalled() && !pack.isLocked()) {
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            BasePackManager.create(activity).openPackDetails(new PackDownloadState(pack));
        }
    }
}
