/*
 * Wraps the pack that the shared data cache returns for an id, plus an int of options, as a list
 * item whose download and uninstall state is never tracked: the state setters and invalidate do
 * nothing, and isDownloading always returns false.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.photostudio.data.BasePackage;

import app.core.Lib;

public class DefaultPackListItem implements PackListItem {
    private BasePackage<?> pack;
    private int options = 0;

    public DefaultPackListItem(int packId) {
        this(packId, 0);
    }

    @Override
    public int getOptions() {
        return options;
    }

    @Override
    public BasePackage getPack() {
        return pack;
    }

    public DefaultPackListItem(int packId, int options) {
        // The pack is looked up once, here, so later changes in the cache do not reach this item.
        this.pack = Lib.getDataCache().getPack(packId);
        this.options = options;
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void setDownloadingState(boolean downloading) {
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setUninstallingState(boolean uninstalling) {
    }
}
