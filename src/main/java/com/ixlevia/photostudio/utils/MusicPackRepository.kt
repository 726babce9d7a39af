/*
 * Keeps the registry of music packs, merging packs from the remote categories config with the
 * install state held in MusicPackageCache. The first onPacksAdded call starts initialization,
 * which loads the config packs and then signals that initialization has finished. addPack also
 * records each id in activeIds, which isItemAvailable does not consult; it goes through
 * getPackIdsOfType instead. isPackAvailable checks the pack directory and its first item file on
 * disk, and it clears the installed flag when any check fails.
 */
package com.ixlevia.photostudio.utils

import android.content.res.Resources
import android.net.Uri
import app.core.Lib
import app.pack.PackManager
import com.ixlevia.photostudio.data.MusicPackage
import com.ixlevia.photostudio.utils.config.CategoriesConfig
import com.ixlevia.photostudio.utils.config.MusicConfigManager
import logging.Logger as LeLogger
import musicstore.MusicPackageCache
import java.io.File
import java.util.Vector

object MusicPackRepository : PackManager<MusicPackage, Any>() {

    override fun getPackNames(resources: Resources): Array<String> {
        return emptyArray()
    }

    override fun getPackItemNames(packId: Int): Array<String> {
        return emptyArray()
    }

    override fun loadPacks(packType: Int): MutableList<MusicPackage> {
        val packs = mutableListOf<MusicPackage>()

        return packs
    }

    override fun createPack(packId: Int, url: String, sku: String): MusicPackage {
        // Uses content type 14, the same value getTypes passes to getItemIds.
        return createPack(packId, url, sku, 14)
    }

    fun createPack(packId: Int, url: String, sku: String, contentType: Int): MusicPackage {
        return MusicPackage(packId, 0, url, sku).apply {
            this.contentType = contentType
        }
    }

    override fun savePack(pack: MusicPackage) {
        // Packs put in the cache here are what loadRemoteConfigPacks reads back to restore their
        // path and installed state.
        MusicPackageCache.put(pack)
    }

    override fun getPackPreviewPath(packId: Int): String {
        return ""
    }

    override fun getPackUri(packId: Int): Uri {
        // An unknown id gives Uri.EMPTY; otherwise the purchase manager's title for the pack is
        // parsed as the URI.
        return getPack(packId).let {
            if (it == null) Uri.EMPTY
            else {
                Uri.parse(Lib.getPurchaseManager().titleFor(it))
            }
        }
    }

    /**
     * Registers the packs first, then keeps a pack locked only if trial mode is on and it was
     * already locked; since isTrialMode returns false, every pack in the list ends up unlocked.
     */
    override fun onPacksChanged(newPacks: MutableList<MusicPackage>) {
        addPacks(newPacks)
        val isTrialMode = isTrialMode()
        for (p in newPacks) {
            p.isLocked = isTrialMode && p.isLocked
        }
    }

    override fun onPacksAdded(packs: MutableList<MusicPackage>) {
        addPacks(packs)

        // Only the call that flips initialized from false to true runs onInit, so later additions
        // don't reload the config.
        if (initialized.compareAndSet(false, true)) onInit()
    }

    override fun getPackTitle(id: Int): String {
        return super.getPackTitle(id)
    }

    override fun isLoaded(): Boolean {
        return false
    }

    override fun isItemAvailable(packId: Int, type: Int): Boolean {
        // True when packId is among the ids that getPackIdsOfType returns for type.
        return getPackIdsOfType(type).any { it == packId }
    }

    override fun addPack(pack: MusicPackage) {
        // Registers through the superclass and then adds the id to activeIds.
        super.addPack(pack)
        activeIds.add(pack.packId)
    }

    override fun isTrialMode(): Boolean {
        return false
    }

    override fun isPackAvailable(packId: Int): Boolean {
        if (Lib.isThemeCheckEnabled()) {
            LeLogger.debug("::::isPackAvailableToUse...")
        }

        // A missing pack is logged with its id and reported unavailable without changing any
        // install flag.
        val pack = getPack(packId)
        if (pack == null) {
            Logger.logInt("packId", packId)
            Logger.error(NullPointerException("Pack doesn't exists"))
            if (Lib.isThemeCheckEnabled()) {
                LeLogger.debug("::::Pack doesn't exists: $packId")
            }
            return false
        }

        try {
            // An empty path falls back to the app data dir plus the sku, so sku "rock" gives
            // "<dataDir>/rock".
            val packDir = if (pack.path.isNotEmpty()) pack.path else FileIOTools.getDataDirSafe(
                Lib.getAppContext()
            ) + "/" + pack.sku
            var file = File(packDir)
            if (!file.exists()) {
                Logger.logPair("pack_dir", packDir)
                throw Exception("Pack dir doesn't exists")
            }
            if (!file.canRead()) {
                throw Exception("Can't read from pack directory")
            }
            // The first item name decides which file must exist inside the directory.
            val names = getPackItemNames(packId)
            file = File(packDir, names[0])
            if (!file.exists()) {
                throw Exception("Pack file doesn't exits")
            }
            if (!file.canRead()) {
                throw Exception("Can't read pack file")
            }
        } catch (e: Exception) {
            // Every failure in the checks above ends here: diagnostics are logged, the pack is
            // marked not installed and the result is false.
            if (Lib.isThemeCheckEnabled()) {
                LeLogger.debug("::::Error: $e")
            }
            Logger.logPair("data_dir", FileIOTools.getDataDirSafe(Lib.getAppContext()))
            Logger.logInt("save_on_sdcard", Lib.getMessenger().getInt("SAVE_ON_SDCARD2"))
            Logger.logInt("packId", packId)
            Logger.logBoolean("installed", pack.isInstalled())
            Logger.error(e)
            pack.setInstalled(false)
            return false
        }

        if (Lib.isThemeCheckEnabled()) {
            LeLogger.debug("::::YES")
        }
        return true
    }

    /**
     * Flattens each category's packs in category order; a pack listed in two categories appears
     * twice.
     */
    private fun collectPacks(config: CategoriesConfig): List<MusicPackage> {
        return buildList {
            config.categories.forEach { category -> addAll(category.packs) }
        }
    }

    fun loadRemoteConfigPacks() {
        try {
            // A config that isn't a CategoriesConfig throws ClassCastException, which the catch
            // below handles like any other failure, so no packs are added.
            val config = MusicConfigManager.load(false) as CategoriesConfig

            val packs = collectPacks(config)

            // Packs already in the cache take their path and installed flag from it before
            // registration, so isPackAvailable checks the stored location.
            for (pack in packs) {
                if (MusicPackageCache.hasPackage(pack.packId)) {
                    val cachedPack = MusicPackageCache.findPackage(pack.packId)
                    if (cachedPack != null) {
                        pack.path = cachedPack.path
                        pack.isInstalled = cachedPack.isInstalled
                    }
                }
            }

            addPacks(packs)
        } catch (e: Exception) {
            Logger.error(e)
            LeLogger.error(e)
        }
    }

    override fun getTypes(): IntArray {
        // This is the same content type 14 that the three-argument createPack assigns.
        return getItemIds(14)
    }

    override fun filterIds(ids: IntArray, inCloud: Boolean): Vector<Int?> {
        return Vector<Int?>()
    }

    override fun onInit() {
        // Packs are loaded before listeners are told that initialization has finished.
        loadRemoteConfigPacks()
        notifyInitializationFinished()
    }

    override fun onReset() {}
}
