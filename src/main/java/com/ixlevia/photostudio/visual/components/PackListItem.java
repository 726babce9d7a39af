/*
 * Contract for a list entry that exposes a pack and its options and receives download, progress
 * and uninstall state updates.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.photostudio.data.BasePackage;

public interface PackListItem {
    int getOptions();

    BasePackage getPack();

    boolean isDownloading();

    void invalidate();

    void setDownloadingState(boolean state);

    void setProgress(int progress);

    void setUninstallingState(boolean state);
}
