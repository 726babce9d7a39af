/*
 * Keeps an in-memory catalogue of content packs, indexed by content type, by id and by SKU, and
 * answers lookups, filters and titles from it. Packs enter through addPack, which updates the type
 * map, the SKU-to-id map and the id-to-type map together, records purchasable SKUs and pushes the
 * pack to any subscribers of its type. Most readers copy out of these maps while holding the
 * instance lock. The sorted and recent id lists have their own locks. Subclasses supply loading,
 * saving, availability and path logic through the abstract methods, and they drive initialization
 * listeners through notifyInitializationFinished.
 */
package app.pack;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.net.Uri;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.PackTitleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.Lib;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Generic over the pack type P; the second type parameter E is not used by any member in this
 * class.
 */
public abstract class PackManager<P extends BasePackage, E> extends BaseRepository {
    /**
     * Read only by addInitListener, which uses it to decide whether a newly added listener should
     * be called at once; nothing in this class sets it.
     */
    protected final AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Outer key is the content type and inner key is the pack id. The inner LinkedHashMap keeps
     * packs in first-insertion order, which is the order that getPacksOfType, getPackIdsOfType and
     * getCategoryPackIds return. The inner maps are not concurrent, so they are read and written
     * only inside synchronized methods.
     */
    protected Map<Integer, LinkedHashMap<Integer, P>> packsByType;
    /**
     * Keyed by the pack's SKU, not its display name, so getPackByName and isActiveName expect a
     * SKU.
     */
    protected Map<String, Integer> idsByName;
    /**
     * Lets getPack jump straight to the right inner map instead of scanning every type.
     */
    protected Map<Integer, Integer> typeById;
    /**
     * SKUs of packs that were locked when added in a non-free build and whose SKU does not contain
     * "sub"; the matching SKUs go to subNames. Neither set is ever pruned here.
     */
    protected Set<String> regularNames;
    protected Set<String> subNames;
    /**
     * Pack ids treated as active by isActive, isActiveName and getActiveIds. This class only reads
     * the set and never fills it.
     */
    protected Set<Integer> activeIds;
    /**
     * Kept in descending id order by addOrderedIds and guarded by synchronizing on the list
     * itself, not on the manager.
     */
    protected final List<Integer> sortedIds;
    /**
     * Listeners waiting for initialization; each is called once and then removed by
     * notifyInitializationFinished.
     */
    protected Set<InitializationListener> initListeners;
    /**
     * One PublishSubject per content type, created lazily on the first subscription to that type.
     */
    private Map<Integer, Subject<P>> subjectsByType;
    /**
     * Most recently opened pack id first, with no duplicates; guarded by synchronizing on the list
     * itself.
     */
    protected final List<Integer> recentIds;


    /**
     * Orders larger ids first by subtracting. For example, compare(12, 30) returns 18, which is
     * positive, so 30 sorts before 12.
     */
    private final Comparator<Integer> reverseOrder = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return rhs - lhs;
        }
    };

    /**
     * The outer maps and name sets use concurrent implementations, so single lookups such as
     * getPackByName and isRegularName can run without the instance lock. The other collections
     * rely on the synchronization done in the methods that use them.
     */
    @SuppressLint("UseSparseArrays")
    public PackManager() {
        packsByType = new ConcurrentHashMap<Integer, LinkedHashMap<Integer, P>>();
        idsByName = new ConcurrentHashMap<String, Integer>();
        typeById = new ConcurrentHashMap<Integer, Integer>();
        regularNames = new CopyOnWriteArraySet<String>();
        subNames = new CopyOnWriteArraySet<String>();
        activeIds = new HashSet<Integer>();
        sortedIds = new ArrayList<Integer>();
        recentIds = new ArrayList<Integer>();
        initListeners = new HashSet<InitializationListener>();
        subjectsByType = new HashMap<Integer, Subject<P>>();
    }

    /**
     * Hook that does nothing by default; this class never calls it.
     */
    public void onIdsChanged(Integer... ids) {
    }

    public abstract List<P> loadPacks(int type);

    public abstract void onReset();

    public abstract String[] getPackNames(Resources res);

    public abstract Uri getPackUri(int packId);

    public abstract String[] getPackItemNames(int packId);

    /**
     * By default no type has item ids, so the result is an empty array rather than null.
     */
    public int[] getItemIds(int type) {
        return new int[0];
    }

    public abstract Vector<Integer> filterIds(int[] ids, boolean isNames);

    protected void resetState() {
        // override this method if you have fields that must be explicitly reset
    }

    public abstract void onPacksAdded(List<P> packs);

    public abstract void onPacksChanged(List<P> packs);

    public abstract void savePack(P pack);

    public abstract P createPack(int id, String name, String ident);

    public abstract String getPackPreviewPath(int packId);

    public abstract boolean isLoaded();

    /**
     * Defaults to false so that only subclasses that support promotion need to override it.
     */
    public boolean isPromoted(int packId) {
        return false;
    };

    /**
     * Returns null by default, unlike getPacksOfType, which always returns a list; callers must
     * check for null unless a subclass overrides this.
     */
    public Collection<P> getPackCollection(int type) {
        return null;
    }

    public abstract boolean isPackAvailable(int packId);

    public abstract boolean isItemAvailable(int packId, int type);

    public boolean isSpecial(int packId) {
        return false;
    }

    public boolean isTrialMode() {
        return false;
    }

    /**
     * Emits a value to the subject registered for the pack's content type
     *
     * @param pack pack to emit
     */
    private void emitToSubject(P pack) {
        // A type with no subscribers yet has no subject, so packs of that type are dropped without
        // being buffered.
        final Subject<P> subject = subjectsByType.get(pack.getContentType());
        if (subject != null) {
            subject.onNext(pack);
        }
    }

    /**
     * Accepts <rootDir>/<sku>/ only if that directory is readable and the first entry it lists
     * exists and can be read. For example, root "/files" and SKU "p1" give "/files/p1/". On
     * success, the path is stored as the pack's display name and saved, so getPackDir reuses it
     * later without touching the disk. Returns null if the directory is empty, unreadable or
     * missing, or if anything throws.
     */
    private String resolvePackDir(String rootDir, P pack) {
        try {
            final String dir = rootDir + File.separator + pack.getSku() + File.separator;
            final File directory = new File(dir);
            // listFiles can return null even for an existing directory, which is why the next step
            // checks for null before looking at the length.
            if (directory.exists() && directory.canRead()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    File f = files[0];
                    if (f.exists() && f.canRead()) {
                        pack.setDisplayName(dir);
                        savePack(pack);
                        return dir;
                    }
                }
            }
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                logging.Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Synchronized because the inner LinkedHashMaps are plain maps that addPack may be changing at
     * the same time.
     */
    public synchronized P getPack(int packId) {
        P result;
        Integer packType = typeById.get(packId);
        // An id missing from typeById falls back to a scan of every type's map and returns the
        // first match. An id whose type is known but has no map for that type returns null without
        // scanning.
        if (packType == null) {
            for (int type : packsByType.keySet()) {
                Map<Integer, P> packMap = packsByType.get(type);
                if (packMap != null && packMap.containsKey(packId)) {
                    result = packMap.get(packId);
                    return result;
                }
            }
        } else {
            Map<Integer, P> packMap = packsByType.get(packType);
            if (packMap != null) {
                result = packMap.get(packId);
                return result;
            }
        }

        return null;
    }

    /**
     * Keeps the order of packIds. Ids with no pack are skipped and duplicate ids give duplicate
     * entries.
     */
    public Vector<P> getPacks(List<Integer> packIds) {
        return getSortedPacks(packIds, null);
    }

    public Vector<P> getSortedPacks(List<Integer> packIds, Comparator<P> comp) {
        Vector<P> result = new Vector<P>();

        // A null list yields an empty vector, never null.
        if (packIds == null) {
            return result;
        }

        for (int packId : packIds) {
            P p = getPack(packId);
            if (p != null) {
                result.addElement(p);
            }
        }

        if (comp != null) {
            // Collections.sort is stable, so packs that the comparator ranks equal keep the order
            // of the ids passed in.
            Collections.sort(result, comp);
        }

        return result;
    }

    /**
     * Works like getSortedPacks, but packIds must be non-null here because the array is iterated
     * directly.
     */
    public Vector<P> getSortedPacksByIds(int[] packIds, Comparator<P> comp) {
        Vector<P> result = new Vector<P>();

        for (int packId : packIds) {
            P p = getPack(packId);
            if (p != null) {
                result.addElement(p);
            }
        }

        if (comp != null) {
            Collections.sort(result, comp);
        }

        return result;

    }

    public P getPackByName(String name) {
        // An unknown SKU gives null without going through getPack; a known SKU goes through
        // getPack's type lookup.
        Integer packId = idsByName.get(name);
        if (packId != null) {
            return getPack(packId);
        }

        return null;
    }

    public String getDescription(Resources res, int packId) {
        return res.getString(getDescriptionRes(packId));
    }

    /**
     * Picks a description by the pack's content type. An id not in typeById, or a type other than
     * stickers, textures, backgrounds or fonts, falls back to the generic description string.
     */
    public int getDescriptionRes(int packId) {
        Integer packType = typeById.get(packId);
        if (packType != null) {
            int type = packType;
            if (type == ContentTypes.STICKERS) {
                return R.string.stickers_common_description;
            }
            if (type == ContentTypes.TEXTURES) {
                return R.string.textures_common_description;
            }
            if (type == ContentTypes.BACKGROUNDS) {
                return R.string.backgrounds_common_description;
            }
            if (type == ContentTypes.FONTS) {
                return R.string.fonts_common_description;
            }
        }
        return R.string.description;
    }

    /**
     * Fills an empty or null name with the built-in title and stores it on the pack in memory
     * only, since savePack is not called. An unknown id still gets a title, which for an unmapped
     * id is just the number as text.
     */
    public String getPackDescription(int packId) {
        P p = getPack(packId);
        if (p != null) {
            if (p.getName() == null || p.getName().isEmpty()) {
                p.setName(getPackTitle(packId));
            }
            return p.getName();
        } else {
            return getPackTitle(packId);
        }
    }

    /**
     * The pack's display name is reused as a cached directory path. When it is empty, the lookup
     * tries the app's internal data dir, then the external files dir, and finally the general data
     * dir. Only the first two results are saved onto the pack, so a pack that ends at the final
     * fallback repeats the search on every call. A trailing separator is always appended, so
     * "/a/b" becomes "/a/b/".
     */
    public String getPackDir(P pack) {
        String packDirName = pack.getDisplayName();
        if (packDirName == null || packDirName.isEmpty()) {
            // got here for the first time, try to search the dir
            try {
                final String packDirRootPath = FileIOTools.getInternalDataDir(Lib.getAppContext());
                packDirName = resolvePackDir(packDirRootPath, pack);
            } catch (Exception e) {
                if (DebugFlags.enabled) {
                    logging.Logger.logException(e);
                }
            }

            // Also reached when the internal-dir lookup threw, because packDirName is still empty
            // then.
            if (packDirName == null || packDirName.isEmpty()) {
                final String packDirRootPath = FileIOTools.getExternalFilesDir(Lib.getAppContext());
                packDirName = resolvePackDir(packDirRootPath, pack);
            }

            if (packDirName == null || packDirName.isEmpty()) {
                // This fallback is not specific to the pack and is not written back to it.
                packDirName = FileIOTools.getDataDirSafe(Lib.getAppContext());
            }
        }

        // The null check is needed because the final fallback may itself return null, and in that
        // case null is returned.
        if (packDirName != null && !packDirName.endsWith(File.separator)) {
            packDirName += File.separator;
        }

        return packDirName;
    }

    /**
     * Returns a snapshot copy, so later changes to the set do not show up in the vector the caller
     * holds.
     */
    public Vector<String> getRegularNames() {
        return new Vector<String>(regularNames);
    }


    public Vector<String> getSubNames() {
        return new Vector<String>(subNames);
    }

    /**
     * Returns the pack's name. An unknown id is logged with an error and gives null.
     */
    public String getPackName(int packId) {
        P pack = getPack(packId);
        if (pack == null) {
            // The id is logged before the error so that the error report carries it.
            Logger.logInt("packId", packId);
            Logger.error(new NullPointerException("Pack doesn't exists"));
        }

        return (pack != null) ? pack.getName() : null;
    }

    /**
     * For type 13 the method returns the shared sortedIds list itself rather than a filtered copy.
     * Callers then see later changes and must synchronize on it to iterate safely. For any other
     * type, it returns the type's packs that appear in sortedIds, in the type's insertion order
     * rather than sortedIds' descending order.
     */
    public List<Integer> getEnabledIds(int type) {
        if (type != 13) {
            List<Integer> enabledIds = new ArrayList<Integer>();
            // The type's packs are copied under the instance lock first, and only then is the
            // sortedIds lock taken, so the two locks are never held together here.
            List<P> packs = getPacksOfType(type);

            synchronized (sortedIds) {
                for (P pack : packs) {
                    if (sortedIds.contains(pack.getPackId())) {
                        enabledIds.add(pack.getPackId());
                    }
                }
            }
            return enabledIds;
        } else {
            return sortedIds;
        }
    }

    /**
     * "Unlocked" here means installed, not the pack's locked flag.
     */
    public boolean isUnlocked(int packId) {
        P pack = getPack(packId);
        return (pack != null && pack.isInstalled());
    }

    public boolean isVisible(int packId) {
        P pack = getPack(packId);

        return (pack != null && pack.isLocked());
    }

    /**
     * Counts a pack as locked when it is not installed, so a type with no packs returns true.
     */
    public boolean areAllLocked(int type) {
        boolean allLocked = true;

        List<P> packs = getPacksOfType(type);
        for (P pack : packs) {
            if (pack != null && pack.isInstalled()) {
                allLocked = false;
                break;
            }
        }

        return allLocked;
    }

    public boolean isRegularName(String value) {
        return regularNames.contains(value);
    }

    /**
     * Adding a pack whose id is already present replaces the stored object but keeps its original
     * position in the type's LinkedHashMap. The SKU and type indexes are overwritten by the new
     * values.
     */
    public synchronized void addPack(P pack) {
        // In the free build every added pack is forced unlocked, so its SKU never lands in the
        // regular or subscription name sets below.
        if (Lib.isFreeVersion()) {
            pack.setLocked(false);
        }
        LinkedHashMap<Integer, P> packsMap = packsByType.get(pack.getContentType());
        if (packsMap == null) {
            packsMap = new LinkedHashMap<Integer, P>();
            packsByType.put(pack.getContentType(), packsMap);
        }

        packsMap.put(pack.getPackId(), pack);
        idsByName.put(pack.getSku(), pack.getPackId());
        typeById.put(pack.getPackId(), pack.getContentType());

        if (!Lib.isFreeVersion() && pack.isLocked()) {
            // SKUs containing the substring "sub" anywhere are treated as subscription SKUs; for
            // example, both "sub_monthly" and "p_subway" go to subNames.
            if (pack.getSku().contains("sub")) {
                subNames.add(pack.getSku());
            } else {
                regularNames.add(pack.getSku());
            }
        }

        // Emitted last so that a subscriber calling getPack or getPackByName from onNext already
        // finds the pack indexed. It runs while holding the instance lock.
        emitToSubject(pack);
    }

    public boolean isSubName(String value) {
        return subNames.contains(value);
    }

    /**
     * Each pack goes through addPack separately, so subscribers get one event per pack, and a
     * failure partway through leaves the earlier packs added.
     */
    public <C extends P> void addPacks(List<C> packs) {
        for (C pack : packs) {
            addPack(pack);
        }
    }

    /**
     * A listener added after initialization is called at once, together with any others still
     * pending. A listener added before then waits for a subclass to call
     * notifyInitializationFinished.
     */
    public synchronized void addInitListener(InitializationListener listener) {
        initListeners.add(listener);
        if (initialized.get()) {
            notifyInitializationFinished();
        }
    }

    /**
     * Each listener is called and then removed, so it fires at most once. Removing through the
     * iterator avoids a ConcurrentModificationException from the HashSet. Because the method is
     * synchronized, a listener that calls back into the manager from the same thread can re-enter,
     * but another thread blocks until all listeners are done.
     */
    protected synchronized void notifyInitializationFinished() {
        Iterator<InitializationListener> iter = initListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onInitializationFinished();
            iter.remove();
        }
    }

    /**
     * Adds only ids not already present and then re-sorts the whole list descending. For example,
     * [12] plus [5, 40, 12] becomes [40, 12, 5].
     */
    public void addOrderedIds(List<Integer> ids) {
        synchronized (sortedIds) {
            for (int id : ids) {
                if (!sortedIds.contains(id)) {
                    sortedIds.add(id);
                }
            }
            Collections.sort(sortedIds, reverseOrder);
        }
    }

    /**
     * Checks only membership in activeIds, unlike getActiveIds, which also requires the pack to be
     * ready or installed.
     */
    public boolean isActive(int packId) {
        return activeIds.contains(packId);
    }

    public boolean isActiveName(String name) {
        P pack = getPackByName(name);
        return pack != null && activeIds.contains(pack.getPackId());
    }

    /**
     * Marks the pack as not installed, zeroes its progress and persists it. Null is ignored. The
     * pack stays in all indexes.
     */
    public void resetPack(P pack) {
        if (pack != null) {
            pack.setInstalled(false);
            pack.setLocked(pack.isLocked());
            pack.setProgress(0);
            savePack(pack);
        }
    }

    /**
     * Saves the pack and adds it again, so the subscribers of its content type get the new state.
     */
    public void updatePack(P pack) {
        savePack(pack);
        // Because addPack re-runs, the free-build unlock and the SKU name bookkeeping apply again
        // as well.
        addPack(pack);
    }

    /**
     * Moves the pack to the front of the recent ids that getRecentIds returns.
     */
    public void markPackOpened(int packId) {
        synchronized (recentIds) {
            // Integer.valueOf forces remove(Object), which removes by value. A plain int would
            // call remove(int) and delete by position instead. For example, with [7, 3] and id 3:
            // removal gives [7], and inserting at the front gives [3, 7].
            recentIds.remove(Integer.valueOf(packId));
            recentIds.add(0, packId);
        }
    }

    /**
     * The ids of the type's packs, in insertion order, as a new list.
     */
    public List<Integer> getCategoryPackIds(int type) {
        List<Integer> ids = new ArrayList<Integer>();
        // Copies the array from getPackIdsOfType, so the caller may change the list freely.
        for (int packId : getPackIdsOfType(type)) {
            ids.add(packId);
        }
        return ids;
    }

    /**
     * The ids of all packs that are not installed, grouped by type.
     */
    public synchronized List<Integer> getNotInstalledPackIds() {
        List<Integer> ids = new ArrayList<Integer>();
        // Reentrant: getAllPacks is also synchronized on this instance, which the current thread
        // already holds.
        for (P pack : getAllPacks()) {
            if (!pack.isInstalled()) {
                ids.add(pack.getPackId());
            }
        }
        return ids;
    }

    /**
     * True when the pack exists and names the languages of its content.
     */
    public boolean isLocalized(int packId) {
        P pack = getPack(packId);
        // An empty locale list counts as not localized, the same as a null one.
        return pack != null && pack.getStickerLocales() != null && !pack.getStickerLocales().isEmpty();
    }

    /**
     * Ads stay on until a pack sold under a SKU (regular or subscription) has been unlocked.
     */
    public boolean isAdsEnabled() {
        // Only SKUs that were locked when added are in these sets, so a build or catalogue without
        // such packs reports ads as enabled.
        for (String sku : regularNames) {
            P pack = getPackByName(sku);
            if (pack != null && !pack.isLocked()) {
                return false;
            }
        }
        for (String sku : subNames) {
            P pack = getPackByName(sku);
            if (pack != null && !pack.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * PublishSubject does not replay, so an observer only receives packs added after it
     * subscribes. Packs already present must be read with getPacksOfType. The observer runs on the
     * thread that calls addPack.
     */
    public synchronized void subscribeToType(int type, Observer<? super P> observer) {
        Subject<P> typeSubject = subjectsByType.get(type);
        if (typeSubject == null) {
            typeSubject = PublishSubject.create();
            subjectsByType.put(type, typeSubject);
        }
        typeSubject.subscribe(observer);
    }

    /**
     * For a real type, returns the recent ids that belong to that type, most recent first. For -1,
     * returns the shared recentIds list itself, which callers must synchronize on to iterate. For
     * example, recent [9, 4, 2] with type packs {2, 9} gives [9, 2].
     */
    public List<Integer> getRecentIds(int type) {
        if (type != -1) {
            List<Integer> result = new ArrayList<Integer>();
            // The type's packs are copied before the recentIds lock is taken, so the instance lock
            // and the list lock are never held together here.
            List<P> packs = getPacksOfType(type);
            synchronized (recentIds) {
                for (int recentId : recentIds) {
                    for (P pack : packs) {
                        if (recentId == pack.getPackId()) {
                            result.add(recentId);
                            break;
                        }
                    }
                }
            }
            return result;
        } else {
            return recentIds;
        }
    }

    /**
     * Groups packs by type in the ConcurrentHashMap's key order, which is unspecified, and within
     * each type by insertion order.
     */
    public synchronized List<P> getAllPacks() {
        Vector<P> result = new Vector<P>();

        for (int type : packsByType.keySet()) {
            Map<Integer, P> packMap = packsByType.get(type);
            if (packMap != null) {
                result.addAll(packMap.values());
            }
        }

        return result;
    }

    /**
     * Same order as getAllPacks, but returns ids instead of pack objects.
     */
    public synchronized List<Integer> getAllPackIds() {
        Vector<Integer> result = new Vector<Integer>();

        for (int type : packsByType.keySet()) {
            Map<Integer, P> packMap = packsByType.get(type);
            if (packMap != null) {
                result.addAll(packMap.keySet());
            }
        }

        return result;

    }

    public synchronized Vector<Integer> getActiveIds() {
        Vector<Integer> activePacks = new Vector<Integer>();

        for (int type : packsByType.keySet()) {
            Map<Integer, P> packMap = packsByType.get(type);
            if (packMap != null) {
                for (P pack : packMap.values()) {
                    // A pack listed in activeIds is left out until it is ready or installed.
                    if ((pack.isReady() || pack.isInstalled()) && activeIds.contains(pack.getPackId())) {
                        activePacks.add(pack.getPackId());
                    }
                }
            }
        }

        return activePacks;
    }

    /**
     * Returns a fresh list even for an unknown type, so callers never get null and may change the
     * list freely.
     */
    public synchronized List<P> getPacksOfType(int type) {
        List<P> result = new ArrayList<P>();

        Map<Integer, P> packsMap = packsByType.get(type);
        if (packsMap != null) {
            result.addAll(packsMap.values());
        }

        return result;
    }

    /**
     * An unknown type yields an empty array, not null.
     */
    public synchronized int[] getPackIdsOfType(int type) {
        int[] result;

        Map<Integer, P> packsMap = packsByType.get(type);
        if (packsMap != null) {
            result = new int[packsMap.size()];
            int i = 0;
            for (int key : packsMap.keySet()) {
                result[i++] = key;
            }
        } else {
            result = new int[0];
        }

        return result;
    }

    /**
     * Maps a fixed set of ids to localized titles, some built by appending a number or joining two
     * strings. Several ids share a title, such as 44 and 238. Any id not listed returns its
     * decimal text, so 9999 gives "9999".
     */
    public String getPackTitle(int packId) {
        Resources res = Lib.getAppContext().getResources();
        switch (packId) {
            case 12:
                return res.getString(R.string.stickers_pack);
            case 14:
                return res.getString(R.string.stickers_2_pack);
            case 15:
                return res.getString(R.string.textures_holidays_pack);
            case 16:
                return res.getString(R.string.fonts_pack);
            case 20:
                return res.getString(R.string.textures_christmas_pack);
            case 21:
                return res.getString(R.string.stickers_christmas_pack);
            case 22:
                return res.getString(R.string.backgrounds_collage_pack);
            case 25:
                return res.getString(R.string.stickers_romantic_pack);
            case 26:
                return res.getString(R.string.textures_romantic_pack);
            case 27:
                return res.getString(R.string.textures_flowers_pack);
            case 28:
                return res.getString(R.string.fonts_2_pack);
            case 29:
                return res.getString(R.string.textures_art_flowers_pack);
            case 30:
                return res.getString(R.string.fonts_3_pack);
            case 31:
                return res.getString(R.string.fonts_4_pack);
            case 35:
                return res.getString(R.string.fonts_cyrillic_pack);
            case 37:
                return res.getString(R.string.backgrounds_pack);
            case 40:
                return res.getString(R.string.stickers_summer_love_pack);
            case 41:
                return res.getString(R.string.backgrounds_streets_pack);
            case 43:
                return res.getString(R.string.fonts_arabic_pack);
            case 44:
            case 238:
                return res.getString(R.string.backgrounds_flags_pack);
            case 45:
                return res.getString(R.string.fonts_holidays_pack);
            case 46:
                return res.getString(R.string.backgrounds_pack_4_name);
            case 47:
                return res.getString(R.string.backgrounds_pack_5_name);
            case 49:
                return res.getString(R.string.stickers_pack_6_name);
            case 50:
                return res.getString(R.string.stickers_pack_7_name);
            case 51:
            case 84:
                return res.getString(R.string.backgrounds_pack_6_name);
            case 55:
                return res.getString(R.string.stickers_8_pack_name);
            case 57:
                return res.getString(R.string.stickers_pack_9_name);
            case 58:
                return res.getString(R.string.stickers_pack_10_name);
            case 60:
                return res.getString(R.string.textures_pack_8_name);
            case 61:
                return res.getString(R.string.textures_pack_9_name);
            case 69:
                return res.getString(R.string.stickers_pack_12_name);
            case 70:
                return res.getString(R.string.backgrounds_pack_8_name);
            case 71:
                return res.getString(R.string.stickers_13_name);
            case 73:
            case 102:
                return res.getString(R.string.backgrounds_9_name);
            case 76:
                return String.format("%s 2016", res.getString(R.string.fonts_pack));
            case 78:
                return res.getString(R.string.romantic);
            case 79:
                return res.getString(R.string.travel);
            case 80:
                return res.getString(R.string.animals);
            case 81:
                return res.getString(R.string.halloween);
            case 83:
                return res.getString(R.string.winter);
            case 86:
            case 129:
                return res.getString(R.string.frames_pack_12_name);
            case 87:
                return res.getString(R.string.pointers_pack_name);
            case 88:
                return res.getString(R.string.cdecor_6_pack_name);
            case 89:
                return res.getString(R.string.fonts_9_pack_name);
            case 90:
                return res.getString(R.string.romantic_smiles);
            case 92:
                return res.getString(R.string.cdecor_pack_7_name);
            case 93:
                return res.getString(R.string.stickers_18_pack);
            case 94:
                return res.getString(R.string.backgrounds_basketball);
            case 96:
                return res.getString(R.string.easter);
            case 99:
                return res.getString(R.string.baseball);
            case 101:
            case 106:
                return res.getString(R.string.summer);
            case 105:
                return PackTitleHelper.capitalizeFirst(res.getString(R.string.party));
            case 107:
                return res.getString(R.string.fruits);
            case 108:
                return res.getString(R.string.autumn_stickers);
            case 109:
                return res.getString(R.string.summer_backgrounds);
            case 110:
                return res.getString(R.string.plants);
            case 112:
                return res.getString(R.string.stickers_2_pack);
            case 114:
                return res.getString(R.string.gestures_stickers);
            case 115:
                return String.format("%s 2", res.getString(R.string.halloween));
            case 122:
                return res.getString(R.string.sky_backgrounds);
            case 123:
                return String.format("%s - 2", res.getString(R.string.stickers_pack_6_name));
            case 125:
                return String.format("%s - 2017", PackTitleHelper.capitalizeFirst(res.getString(R.string.winter)));
            case 126:
                return res.getString(R.string.winter_kids);
            case 131:
                return String.format("2018 %s", res.getString(R.string.stickers));
            case 132:
                return String.format("%s %s", res.getString(R.string.new_year), res.getString(R.string.decor));
            case 133:
                return res.getString(R.string.wedding_decor);
            case 157:
                return String.format("%s 2", res.getString(R.string.romantic));
            case 158:
                return String.format("%s 2018-1", res.getString(R.string.fonts_pack));
            case 160:
                return String.format("%s %s", res.getString(R.string.cdecor_6_pack_name),  res.getString(R.string.stickers));
            case 161:
                return res.getString(R.string.stickers_pack_25_name);
            case 162:
                return String.format("%s %s", PackTitleHelper.capitalizeFirst(res.getString(R.string.spring)), res.getString(R.string.decor));
            case 166:
                return res.getString(R.string.inspiration);
            case 181:
                return res.getString(R.string.trails);
            case 183:
                return res.getString(R.string.birth);
            case 184:
                return res.getString(R.string.paper_backgrounds);
            case 189:
                return res.getString(R.string.world_cup_stickers);
            case 190:
                return res.getString(R.string.football_backgrounds);
            case 191:
                return res.getString(R.string.music_decor);
            case 192:
                return res.getString(R.string.kisses_stickers);
            case 193:
                return res.getString(R.string.music_backgrounds);
            case 198:
                return String.format("%s 3", res.getString(R.string.amazing_smiles_name));
            case 200:
                return String.format("%s 11", res.getString(R.string.fonts_pack));
            case 204:
                return res.getString(R.string.music_decor_stickers);
            case 205:
                return res.getString(R.string.music_backgrounds_2);
            case 206:
                return res.getString(R.string.backgrounds_pack_4_name);
            case 207:
                return res.getString(R.string.smiles_clouds);
            case 208:
                return res.getString(R.string.textile_backgrounds);
            case 217:
                return String.format("%s %s - 2", res.getString(R.string.new_year), res.getString(R.string.decor));
            case 218:
                return res.getString(R.string.new_year_tree);
            case 219:
                return res.getString(R.string.presents);
            case 220:
                return res.getString(R.string.gingerbread);
            case 221:
                return res.getString(R.string.gems);
            case 222:
                return String.format("%s 2019", res.getString(R.string.frames_pack_12_name));
            case 229:
                return res.getString(R.string.fonts_2019);
            case 234:
                return res.getString(R.string.pirates);
            case 235:
                return res.getString(R.string.hindi_fonts);
            case 236:
                return res.getString(R.string.military_stickers);
            case 239:
                return res.getString(R.string.africa);
            case 244:
                return res.getString(R.string.arrows);
            case 245:
                return res.getString(R.string.amazing_smiles_name);
            case 246:
                return res.getString(R.string.funny_stickers);
            case 247:
                return String.format("%s - 2", res.getString(R.string.amazing_smiles_name));
            case 248:
                return res.getString(R.string.funny_animals);
            case 249:
                return res.getString(R.string.flowers);
            case 250:
                return res.getString(R.string.stickers_romantic_pack);
            case 251:
                return String.format("%s - 1", res.getString(R.string.halloween));
            case 252:
                return String.format("%s - 2", res.getString(R.string.halloween));
            case 253:
                return String.format("%s - 3", res.getString(R.string.halloween));
            case 254:
                return res.getString(R.string.presents);
            case 255:
                return res.getString(R.string.snowflakes);
            case 256:
                return res.getString(R.string.inspiration);
            case 257:
                return String.format("%s 2", res.getString(R.string.sweets));
            case 258:
                return String.format("%s 1", res.getString(R.string.sweets));
            case 259:
                return res.getString(R.string.frames);
            case 260:
                return String.format("%s - 2", res.getString(R.string.funny_stickers));
            case 261:
                return res.getString(R.string.frames_pack_12_name);
            case 262:
                return res.getString(R.string.christmas_tree);
            case 263:
                return res.getString(R.string.hats_masks);
            case 264:
                return res.getString(R.string.mustache);
            case 265:
                return res.getString(R.string.transport);
            case 267:
                return String.format("%s - 2", res.getString(R.string.summer_backgrounds));
            case 270:
                return String.format("%s - 14", res.getString(R.string.fonts_pack));
            case 281:
                return String.format("%s - 15", res.getString(R.string.fonts_pack));
            case 282:
                return res.getString(R.string.dark_colors);
            case 290:
                return res.getString(R.string.scotch_tape);
            case 291:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.brushes));
            case 299:
                return String.format("%s 2020 - 1", res.getString(R.string.stickers));
            case 300:
                return String.format("%s 2020 - 2", res.getString(R.string.stickers));
            case 305:
                return String.format("%s - %s", res.getString(R.string.backgrounds_pack), res.getString(R.string.new_year));
            case 307:
                return String.format("%s - 2020", res.getString(R.string.mousy));
            case 308:
                return String.format("%s - %s", res.getString(R.string.backgrounds_pack), res.getString(R.string.unicorn));
            case 312:
                return String.format("%s - 2020", res.getString(R.string.romantic_smiles));
            case 315:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.mustache));
            case 316:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.beard));
            case 317:
                return String.format("%s - 2", res.getString(R.string.hats_masks));
            case 318:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.hairs));
            case 319:
                return String.format("%s - %s", res.getString(R.string.stay_home), res.getString(R.string.stickers));
            case 320:
                return String.format("%s - 1", res.getString(R.string.color_paper));
            case 321:
                return String.format("%s - 2", res.getString(R.string.color_paper));
            case 322:
                return String.format("%s - 3", res.getString(R.string.color_paper));
            case 324:
                return res.getString(R.string.graffiti);
            case 326:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.shadows));
            case 327:
                return String.format("%s - %s", res.getString(R.string.backgrounds_pack), res.getString(R.string.spring));
            case 330:
                return String.format("%s - 16", res.getString(R.string.fonts_pack));
            case 331:
                return String.format("%s - %s", res.getString(R.string.backgrounds_pack), res.getString(R.string.metal));
            case 332:
                return String.format("%s - %s", res.getString(R.string.backgrounds_pack), res.getString(R.string.nature));
            case 347:
                return res.getString(R.string.ornaments);
            case 349:
                return res.getString(R.string.glass_styles);
            case 350:
                return res.getString(R.string.happy_captions);
            case 351:
                return res.getString(R.string.clips);
            case 352:
                return res.getString(R.string.paper_and_clips);
            case 353:
                return String.format("%s 3", res.getString(R.string.romantic));
            case 354:
                return res.getString(R.string.social_networks);
            case 356:
                return res.getString(R.string.gender_paty);
            case 358:
                return String.format("%s - 2", res.getString(R.string.fonts_arabic_pack));
            case 359:
                return res.getString(R.string.decor);
            case 364:
                return res.getString(R.string.for_food);
            case 365:
                return String.format("%s 2020", res.getString(R.string.halloween));
            case 367:
                return res.getString(R.string.coffee_lovers);
            case 368:
                return String.format("One-Line %s", res.getString(R.string.holidays));
            case 369:
                return String.format("One-Line %s", res.getString(R.string.romantic));
            case 370:
                return String.format("One-Line %s", res.getString(R.string.special_moments));
            case 371:
                return String.format("One-Line %s", res.getString(R.string.nature));
            case 378:
                return String.format("%s - 2021 - 1", PackTitleHelper.capitalizeFirst(res.getString(R.string.stickers)));
            case 379:
                return String.format("%s - 2021 - 2", PackTitleHelper.capitalizeFirst(res.getString(R.string.stickers)));
            case 380:
                return String.format("%s 2020", res.getString(R.string.frames_pack_12_name));
            case 381:
                return String.format("%s 2021", res.getString(R.string.stickers_romantic_pack));
            case 383:
                return String.format("%s - %s", res.getString(R.string.st_valentines_day), res.getString(R.string.stickers));
            case 387:
                return res.getString(R.string.camouflage);
            case 388:
                return res.getString(R.string.military);
            case 390:
                return String.format("%s - %s", res.getString(R.string.stickers), res.getString(R.string.money));
            case 392:
                return res.getString(R.string.dove);
            case -100:
                return res.getString(R.string.favorites);
            case -101:
                return res.getString(R.string.my_stickers);
            case -99:
                return res.getString(R.string.default_tab_text);
            default:
                return String.valueOf(packId);
        }
    }

    /**
     * Lists every content type except DEFAULT, NONE and FONTS, in the order ContentTypes.getAll
     * returns them.
     */
    public List<Integer> getTypeIds() {
        List<Integer> types = new ArrayList<Integer>();
        for (int rawType : ContentTypes.getAll()) {
            if (rawType != ContentTypes.DEFAULT && rawType != ContentTypes.NONE && rawType != ContentTypes.FONTS) {
                types.add(rawType);
            }
        }
        return types;
    }

    /**
     * Selects by installed state, not by the locked flag; getSortedLockedPacks uses the same test
     * reversed.
     */
    public List<P> getUnlockedPacks(int type) {
        List<P> unlockedPacks = new ArrayList<P>();

        List<P> packs = getPacksOfType(type);
        for (P pack : packs) {
            if (pack != null && pack.isInstalled()) {
                unlockedPacks.add(pack);
            }
        }

        return unlockedPacks;
    }

    public List<P> getLockedPacks(int type) {
        return getSortedLockedPacks(type, null);
    }

    /**
     * Keeps the type's insertion order unless a comparator is given. The sort is stable, so packs
     * that compare equal stay in insertion order.
     */
    public List<P> getSortedLockedPacks(int type, Comparator<P> comparator) {
        List<P> lockedPacks = new ArrayList<P>();

        List<P> packs = getPacksOfType(type);
        for (P pack : packs) {
            if (pack != null && !pack.isInstalled()) {
                lockedPacks.add(pack);
            }
        }

        if (comparator != null) {
            Collections.sort(lockedPacks, comparator);
        }

        return lockedPacks;
    }

    /**
     * Callback that notifyInitializationFinished invokes once per registered listener.
     */
    public interface InitializationListener {
        void onInitializationFinished();
    }
}
