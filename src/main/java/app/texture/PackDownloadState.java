/*
 * Wraps a package for a list view and tracks one piece of state, whether it is currently
 * downloading. Progress updates, uninstall state and invalidation are accepted but have no effect,
 * and options are always zero.
 */
package app.texture;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.visual.components.PackListItem;

public class PackDownloadState implements PackListItem {
    private BasePackage pack;
    /**
     * Starts as false and changes only through setDownloadingState.
     */
    private boolean downloading;

    public PackDownloadState(BasePackage pack) {
        this.pack = pack;
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public BasePackage getPack() {
        return pack;
    }

    /**
     * Progress values are discarded, so isDownloading is the only state this object reports.
     */
    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setDownloadingState(boolean downloadingNow) {
        downloading = downloadingNow;
    }

    @Override
    public void setUninstallingState(boolean uninstallingNow) {
    }

    @Override
    public int getOptions() {
        return 0;
    }

    @Override
    public void invalidate() {
    }
}
