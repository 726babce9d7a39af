/*
 * Removes an installed content pack on a background thread. A music pack is reset through
 * MusicPackRepository and any other pack through the data cache. A ContentItemManager is then told
 * to drop the pack and its items and to report the change, and finally the pack's directory is
 * deleted. The optional DownloadListener receives onStart first, then a single onProgress(100) and
 * onFinish carrying the success flag. setCallback must be called before start for the given
 * manager to be used.
 */
package com.ixlevia.photostudio.utils;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.MusicPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callbacks.DownloadListener;
import app.core.Lib;

public class ContentDeleteTask implements Runnable {

    private List<BasePackage> packages;
    private DownloadListener progressListener;
    private ContentItemManager callback;

    public ContentDeleteTask(BasePackage pack) {
        this(pack, null);
    }

    public ContentDeleteTask(BasePackage pack, DownloadListener listener) {
        this.progressListener = listener;
        // The list only ever holds the single pack passed in, although run is written to loop over
        // several.
        packages = new ArrayList<>();
        packages.add(pack);
    }

    public void setCallback(ContentItemManager callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (progressListener != null) {
            progressListener.onStart();
        }

        // Without a manager supplied through setCallback, a fresh ContentItemManager handles the
        // removal notifications.
        if (callback == null) {
            callback = new ContentItemManager();
        }

        boolean failed = false;
        for (BasePackage pack : packages) {
            // Each pack is handled in its own try, so an exception only marks the run as failed
            // and does not stop the remaining packs.
            try {
                if (pack instanceof MusicPackage) {
                    MusicPackRepository.INSTANCE.resetPack((MusicPackage) pack);
                } else {
                    Lib.getDataCache().resetPack(pack);
                }

                // The pack's state is reset and the manager is notified before its files are
                // deleted.
                callback.removePackage(pack.getPackId());
                callback.releaseItems(pack);
                callback.onItemChanged(pack);

                String path = Lib.getDataCache().getPackDir(pack);
                File dir = new File(path);
                FileIOTools.deleteRecursive(dir);
            } catch (Exception e) {
                failed = true;
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                    System.out.println("::::Error: " + e);
                }
            }
        }

        // Always reports 100; success is reported only if no pack failed. The listener is then
        // dropped so it fires once.
        if (progressListener != null) {
            progressListener.onProgress(100);
            progressListener.onFinish(!failed);
            progressListener = null;
        }

    }
}
