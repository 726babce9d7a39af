/*
 * Keeps one in-memory registry of stickers keyed by integer id, filled from three places: the
 * StickerSource's built-in stickers, sticker packs from the data cache whose ids form one
 * contiguous range per pack, and user-added custom stickers. Custom stickers are persisted as JSON
 * in the CUSTOM_DECOR_PATH shared preferences under ids in the 120000 block, or 110000 for older
 * entries. initialize must run first: it loads source stickers, registers and loads each pack,
 * subscribes to later pack updates, restores custom stickers and then recomputes the free/locked
 * split of locked packs. Pack lookups go through packRanges, which loadPackRange fills lazily, and
 * category menus read packStickerIds, an index from category id to pack ids. Static helpers reach
 * the same state through the single shared instance.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.pack.ContentTypes;
import app.pack.KeyStreamCipher;
import app.pack.PackDescriptor;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.algorithm.NDKBridge;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.posters.utils.StyleGson;
import app.core.Lib;
import app.texture.StickerItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton that manages stickers
 */
public class StickersStore implements ValueProvider {
    /**
     * Display order of category ids for getCategoryNames; compareByCategory sorts by position in
     * this list, so 4 (index 1) comes before 9 (index 2), and an id missing from the list gets
     * indexOf -1 and sorts ahead of every listed one.
     */
    private static final List<Integer> categoryOrder = Arrays.asList(Integer.MIN_VALUE, 4, 9, 17, 11, 8, 3, 2, 12, 7, 13, 5, 14, 1, 6, 10, 18, 20);
    private static final Comparator<Integer> categoryComparator = (o1, o2) -> compareByCategory(o1, o2);

    private static final StickersStore instance = new StickersStore();

    /**
     * Optional ordering for getSortedStickers; while null, the result keeps collectStickers'
     * ascending id order.
     */
    private Comparator<StickerItem> comparator;
    /**
     * Custom sticker id counter inside the 120000 block; getOrCreateSticker stores the chosen id
     * here and then moves the counter one past it.
     */
    private int nextCustomId = 120000;

    // containers
    private final Map<Integer, StickerItem> stickersById = new HashMap<>();
    /**
     * Pack id to the inclusive sticker id range of that pack; an entry is replaced whenever
     * addPackRange sees the pack again.
     */
    private final Map<Integer, StickerPackRange> packRanges = new HashMap<>();

    /**
     * Starts as an empty StickerItemSource. ensureSource builds one again only when setSource was
     * given null.
     */
    private StickerSource source = new StickerItemSource();

    /**
     * Used to retrieve user stickers by id
     */
    private final Map<Integer, StickerItem> customStickers = new LinkedHashMap<>();


    /*
     * Used to retrieve a pack id list by category id
     */
    private final Map<Integer, List<Integer>> packStickerIds = new HashMap<>();

    /**
     * Private so the eagerly created instance returned by getInstance is the only one; nothing is
     * loaded until initialize is called.
     */
    private StickersStore() {
    }

    /**
     * Order matters: source stickers go in first, packs second, custom stickers after that, and
     * updateStickerFlags runs last because it only re-flags stickers already present in
     * stickersById.
     */
    public void initialize() {
        ensureSource();

        for (StickerItem item : source.getStickers()) {
            putSticker(item);
        }

        // sticker packs
        final List<BasePackage> packs = Lib.getDataCache().getPacksOfType(ContentTypes.STICKERS);
        // Each pack is registered and indexed by category whether or not it is installed; only
        // installed packs get their stickers created.
        for (BasePackage pack : packs) {
            addPackRange(pack);
            if (pack.isInstalled()) {
                loadStickerPack(pack.getPackId());
            }
            indexPackStickers(pack);
        }

        // Later pack updates go through the same steps, so packs that arrive after initialize
        // become visible to lookups and category lists.
        Lib.getDataCache().subscribeToType(ContentTypes.STICKERS, new EmptyObserver<BasePackage>() {
            @Override
            public void onNext(BasePackage pack) {
                // Checked before addPackRange, which would otherwise make every pack look known; a
                // pack already seen only has its range and category index refreshed, its stickers
                // are not created again.
                final boolean alreadyLoaded = packRanges.containsKey(pack.getPackId());
                addPackRange(pack);
                if (!alreadyLoaded && pack.isInstalled()) {
                    loadStickerPack(pack.getPackId());
                }
                indexPackStickers(pack);
            }
        });

        // Adds lastId minus firstId for each range (a range 1000..1009 adds 9) and prints the
        // total only when debugEnabled is false.
        if (!Lib.getAppConfig().debugEnabled) {
            long stickersCount = 0;
            for (Integer key : packRanges.keySet()) {
                StickerPackRange range = packRanges.get(key);
                if (range != null) {
                    stickersCount += range.lastId - range.firstId;
                }
            }
            System.out.println("::::STICKERS: " + stickersCount);
        }

        // Custom stickers load after packs so their ids join stickersById alongside pack stickers;
        // loadCustomStickers returns early if any custom sticker is already in memory.
        loadCustomStickers();
        updateStickerFlags();
    }

    /**
     * The range path is the pack sku wrapped in slashes, e.g. sku abc gives /abc/, which
     * loadStickerPack puts in front of each file name; no file names are stored here.
     */
    private void addPackRange(BasePackage pack) {
        StickerPackRange range = new StickerPackRange("/" + pack.getSku() + "/", null, pack.getStartId(), pack.getEndId());
        packRanges.put(pack.getPackId(), range);
    }

    /**
     * Adds the pack id to the list of every category the pack declares, creating the list on first
     * use and skipping ids already present, so repeated updates of one pack leave a single entry
     * per category.
     */
    private void indexPackStickers(BasePackage<?> pack) {
        List<Integer> categoryIds = pack.getCategoryIds();
        if (!categoryIds.isEmpty()) {
            for (int categoryId : categoryIds) {
                List<Integer> ids = packStickerIds.get(categoryId);
                if (ids == null) {
                    ids = new ArrayList<>();
                    ids.add(pack.getPackId());
                    packStickerIds.put(categoryId, ids);
                } else {
                    if (!ids.contains(pack.getPackId())) {
                        ids.add(pack.getPackId());
                    }
                }
            }
        }
    }

    /**
     * Replacing the source does not reload stickersById; a null source is replaced by a new
     * StickerItemSource on the next ensureSource call.
     */
    public void setSource(StickerSource source) {
        this.source = source;
    }

    private void ensureSource() {
        if (source == null) {
            source = new StickerItemSource();
        }
    }

    /**
     * Reuses a custom sticker whose display name, path or uri matches; otherwise creates and
     * persists a new one under the id from nextCustomStickerId. The display name comes from the
     * uri when one is given, else from the path's file name.
     */
    public StickerItem getOrCreateSticker(String path, String uri) {
        String resolvedDisplayName = resolveDisplayName(path, uri);
        StickerItem item = findCustomSticker(path, uri, resolvedDisplayName);
        if (item == null) {
            // The chosen id is written to nextCustomId inside this call, and the following
            // increment leaves nextCustomId one past it.
            item = createCustomSticker(path, uri, resolvedDisplayName, nextCustomId = nextCustomStickerId());
            nextCustomId++;
        }
        return item;
    }

    /**
     * Returns the photo path for the uri; if it has no path, a matching custom sticker
     * or a copy in "users_remote_stickers" is used
     */
    public static PhotoPath resolvePhotoPath(Context context, Uri uri) {
        // Falls back only when the resolver yields no path: a custom sticker with the same uri
        // supplies its stored paths, and otherwise the content is copied into
        // users_remote_stickers, the folder whose files deleteCustomSticker later removes.
        PhotoPath path = PhotoPathResolver.getPhotoPath(context, uri);
        if (path.getPath() == null || path.getPath().isEmpty()) {
            StickerItem item = StickersStore.getInstance().findCustomSticker(null, uri.toString(), null);
            if (item != null) {
                path = PhotoPath.create(item.getFullPath(), item.getLocalPath());
            } else {
                String copiedPath = PhotoPathResolver.copyToDir(context, uri, "users_remote_stickers");
                path = PhotoPath.create(copiedPath, uri.toString());
            }
        }

        return path;
    }

    /**
     * Returns the decoding key of the pack the sticker belongs to
     * @param id sticker ID
     * @return decoding key or null
     */
    public static KeyStreamCipher getStickerKey(int id) {
        // A cipher is built only while DebugFlags.enabled is set and the sticker's pack is found
        // in the data cache; it is seeded with the bytes of the key NDKBridge returns for the pack
        // sku.
        if (DebugFlags.enabled) {
            StickersStore stickersStore = StickersStore.getInstance();
            int packId = stickersStore.findPackId(id);
            BasePackage pack = Lib.getDataCache().getPack(packId);
            if (pack != null) {
                return new KeyStreamCipher(new NDKBridge().getKey(pack.getSku()).getBytes());
            }
        }
        return null;
    }

    /**
     * Returns the decoding key of the pack the sticker belongs to
     * @param cookies {@link SvgCookies} which contain the needed ID
     * @return decoding key or null
     */
    public static KeyStreamCipher getStickerKeyForCookies(SvgCookies cookies) {
        return getStickerKey(cookies.getId());
    }

    public static StickersStore getInstance() {
        return instance;
    }

    /**
     * Scans 120000 to 120098 and returns the first id no custom sticker uses, e.g. with 120000 and
     * 120001 taken it returns 120002. When all 99 are taken it returns nextCustomId and advances
     * it, unless nextCustomId is 120099, in which case it wraps to 120000.
     */
    private int nextCustomStickerId() {
        int baseBlock = 120000;
        int nextId = baseBlock;
        while (nextId < baseBlock + 99) {
            if (!customStickers.containsKey(nextId)) {
                return nextId;
            } else {
                nextId++;
            }
        }
        return nextCustomId != baseBlock + 99 ? nextCustomId++ : baseBlock;
    }

    /**
     * A non-empty uri wins over the path: the name is asked from PhotoPathResolver for the parsed
     * uri; otherwise it is the file name FileIOTools extracts from the path.
     */
    private String resolveDisplayName(String path, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            return PhotoPathResolver.getDisplayName(Uri.parse(uri));
        }
        return FileIOTools.extractFileName(path);
    }

    /**
     * Runs only while the custom map is empty. Each preference key is a sticker id in decimal and
     * each value is either a legacy string set or a JSON StickerPrefsData; loadCustomSticker
     * queues rewrites and removals on one editor that is applied after the loop.
     */
    private void loadCustomStickers() {
        if (!customStickers.isEmpty()) {
            return;
        }
        try {
            final SharedPreferences prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE);
            Map<String, ?> stickers = prefs.getAll();
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : stickers.entrySet()) {
                // A non-numeric key throws here; the catch below then ends the loop, keeping
                // stickers already loaded and skipping the queued edits.
                int stickerId = Integer.parseInt(entry.getKey());
                loadCustomSticker(editor, stickerId, stickers.get(String.valueOf(stickerId)));
            }
            editor.apply();
        } catch (Exception e) {
            // ignore. start with no custom stickers
        }
    }

    public static boolean isStickerLocked(int id) {
        StickersStore store = StickersStore.getInstance();
        // The static checks call ensureSource first so the shared source exists before it is
        // queried.
        store.ensureSource();
        return store.source.isLocked(id);
    }

    public static boolean isStickerEnabled(int id) {
        StickersStore store = StickersStore.getInstance();
        store.ensureSource();
        return store.source.isInstalled(id);
    }

    public static boolean isStickerLoaded(int id) {
        return StickersStore.getInstance().source.isAvailable(id);
    }

    /**
     * Stickers of the source are app resources (their index is the resource id), unlike pack and
     * custom stickers, which are files.
     */
    public static boolean isResourceSticker(int id) {
        StickersStore store = StickersStore.getInstance();
        store.ensureSource();
        // Answers with source.isInstalled, the same query isStickerEnabled makes.
        return store.source.isInstalled(id);
    }

    /**
     * Ascending id order, used by getStickersById.
     */
    private static int compareById(StickerItem s1, StickerItem s2) {
        return s1.getId() - s2.getId();
    }

    private Vector<StickerItem> getSortedStickers(int[] range) {
        Vector<StickerItem> result = collectStickers(range);
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    private static int compareByCategory(Integer i1, Integer i2) {
        return Integer.compare(categoryOrder.indexOf(i1), categoryOrder.indexOf(i2));
    }

    /**
     * Newest first: for timestamps 200 and 100 the item with 200 gets -1 and sorts ahead; equal
     * timestamps compare as 0.
     */
    private static int compareByCreationTime(StickerItem item1, StickerItem item2) {
        long other = item2.getTimestamp();
        long thiz = item1.getTimestamp();
        return other < thiz ? -1 : (other == thiz ? 0 : 1);
    }

    /**
     * With isDebug true the missing pack stops execution by throwing the AssertionError; otherwise
     * the size of packRanges and the error are logged and the caller goes on.
     */
    private void reportMissingPack(int packId, boolean isDebug) {
        String message = "Please add sticker parameters for pack: " + packId;
        AssertionError error = new AssertionError(message);
        if (isDebug) {
            throw error;
        } else {
            Logger.logInt("map size", packRanges.size());
            Logger.error(error);
        }
    }

    /**
     * Inclusive id range firstId..lastId of one pack plus the folder path of its files. The
     * constructor does not set fileNames; loadStickerPack fills it from the pack descriptor while
     * loading and clears it again for visible packs.
     */
    private static class StickerPackRange {
        private String path;
        private String[] fileNames;
        private int firstId;
        private int lastId;

        StickerPackRange(String path, String[] fileNames, int first, int last) {
            this.path = path;
            this.firstId = first;
            this.lastId = last;
        }
    }

    /**
     * Only removes from stickersById; removeFavorite is called on the removed sticker, and ids
     * with no sticker are ignored.
     */
    private void removeSticker(int stickerId) {
        StickerItem sticker = stickersById.remove(stickerId);
        if (sticker != null) {
            sticker.removeFavorite();
        }
    }

    /**
     * A sticker whose id is already present replaces the earlier one.
     */
    private void putSticker(StickerItem sticker) {
        stickersById.put(sticker.getId(), sticker);
    }

    /**
     * Picks the id block a custom sticker belongs to: 110050 gives 110000, while 120005, or any id
     * outside 110000..110098, gives 120000.
     */
    private int getIdBase(int stickerId) {
        boolean isStickerInLegacyBlock = stickerId >= 110000 && stickerId < 110099;
        return isStickerInLegacyBlock ? 110000 : 120000;
    }

    /**
     * Accepts both blocks, 110000..110099 and 120000..120099, with both ends inclusive.
     */
    public static boolean isCustomPackId(int packId) {
        // current user stickers block
        boolean isStickerInCurrentBlock = packId >= 120000 && packId <= 120099;
        // legacy block of user stickers
        boolean isStickerInLegacyBlock = packId >= 110000 && packId <= 110099;
        return isStickerInLegacyBlock || isStickerInCurrentBlock;
    }

    /**
     * Rebuilds one stored custom sticker. It is kept only if its file path exists on disk or its
     * uri still resolves; otherwise its preference entry is queued for removal, so dead entries
     * are purged when the editor is applied.
     */
    private void loadCustomSticker(SharedPreferences.Editor editor, int id, Object data) {
        StickerPrefsData prefsData = parsePrefsData(data);

        StickerItem stickerItem = new StickerItem(id, getIdBase(id), prefsData.path, prefsData.uri, prefsData.displayName, prefsData.creationTime);
        String stickerPath = stickerItem.getFileName();
        String stickerUri = stickerItem.getLocalPath();
        Uri uri = TextUtils.isEmpty(stickerUri) ? null : Uri.parse(stickerUri);
        Context context = Lib.getAppContext();

        if ((!TextUtils.isEmpty(stickerPath) && new File(stickerPath).exists()) || (uri != null && PhotoPathResolver.uriExists(context, uri))) {
            // On KitKat and above a document uri is replaced by the uri PhotoPathResolver
            // resolves; the comparison is by reference, so any new Uri object counts as a change
            // and the stored JSON is rewritten with it.
            if (uri != null && AndroidVersionChecks.isKitKatOrHigher() && DocumentsContract.isDocumentUri(context, uri)) {
                Uri oldUri = uri;
                uri = PhotoPathResolver.resolveDocumentUri(context, uri);
                if (oldUri != uri) {
                    stickerUri = uri.toString();
                    stickerItem.setLocalPath(stickerUri);
                    prefsData.setUri(stickerUri);
                    editor.putString(String.valueOf(id), prefsData.toJson());
                }
            }
            // Stickers stored without a title get one from resolveDisplayName, which is also
            // written back so later loads and findCustomSticker's name match see it.
            if (TextUtils.isEmpty(stickerItem.getTitle())) {
                String displayName = resolveDisplayName(stickerPath, stickerUri);
                if (displayName != null) {
                    prefsData.setDisplayName(displayName);
                    stickerItem.setTitle(displayName);
                    editor.putString(String.valueOf(id), prefsData.toJson());
                }
            }
            // Registered in both maps: customStickers for the user list and stickersById for
            // general lookup.
            customStickers.put(stickerItem.getId(), stickerItem);
            stickersById.put(stickerItem.getId(), stickerItem);
        } else {
            editor.remove(String.valueOf(id));
        }
    }

    /**
     * Accepts both stored formats. A string set must hold at least two elements, read in the set's
     * iteration order; a missing element throws, which loadCustomStickers catches.
     */
    private StickerPrefsData parsePrefsData(Object data) {
        StickerPrefsData prefsData;
        if (data instanceof Set<?>) {
            @SuppressWarnings("unchecked") Set<String> stickerData = (Set<String>) data;
            Iterator<String> it = stickerData.iterator();
            String path = it.next();
            String uri = it.next();
            // The value that parses as an absolute uri is kept in the local path, swapping if
            // needed; when neither is absolute the non-empty one moves to the local uri and path
            // becomes empty. The locals are passed to StickerPrefsData in uri, path order, so an
            // absolute value lands in its uri field and a relative one in its path field.
            if (path != null && Uri.parse(path).isAbsolute()) {
                // do nothing, paths are in the right place
            } else if ((uri != null) && Uri.parse(uri).isAbsolute()) {
                String oldPath = path;
                path = uri;
                uri = oldPath;
            } else {
                uri = !TextUtils.isEmpty(path) ? path : uri;
                path = "";
            }
            prefsData = new StickerPrefsData(uri, path, "", 0);
        } else {
            // Any non-set value is cast to String; JSON that Gson cannot parse is kept as a bare
            // path with creation time 0 and a display name taken from that path's file name.
            String json = (String) data;
            try {
                prefsData = StyleGson.getGson().fromJson(json, StickerPrefsData.class);
            } catch (Exception e) {
                prefsData = new StickerPrefsData(json, "", resolveDisplayName(json, ""), 0);
            }
        }
        return prefsData;
    }

    /**
     * Walks range[0] to range[1] inclusive in ascending order and skips ids with no sticker, e.g.
     * {5, 7} with only 5 and 7 present gives two items.
     */
    private Vector<StickerItem> collectStickers(int[] range) {
        Vector<StickerItem> result = new Vector<>();
        for (int id = range[0]; id <= range[1]; id++) {
            if (stickersById.containsKey(id)) {
                result.add(stickersById.get(id));
            }
        }

        return result;
    }

    /**
     * Keeps stickers whose file name ends in the given text plus .svg or .png, e.g. extension _big
     * matches a_big.svg but not a_big.jpg; stickers without a file name are skipped.
     */
    private Vector<StickerItem> collectStickersByExtension(int[] range, String extension) {
        final String svg = extension + ".svg";
        final String png = extension + ".png";

        Vector<StickerItem> result = new Vector<>();
        for (int id = range[0]; id <= range[1]; id++) {
            StickerItem item = stickersById.get(id);
            if (item != null) {
                String path = item.getFileName();
                if (path != null) {
                    if (path.endsWith(svg) || path.endsWith(png)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first custom sticker, in insertion order, whose title equals displayName, file
     * name equals path, or local path equals uri; empty or null criteria never match, so all three
     * empty returns null.
     */
    private StickerItem findCustomSticker(String path, String uri, String displayName) {
        StickerItem item;
        for (Map.Entry<Integer, StickerItem> entry : customStickers.entrySet()) {
            item = entry.getValue();
            if ((!TextUtils.isEmpty(displayName) && TextUtils.equals(displayName, item.getTitle()))
                    || (!TextUtils.isEmpty(path) && TextUtils.equals(path, item.getFileName()))
                    || (!TextUtils.isEmpty(uri) && TextUtils.equals(uri, item.getLocalPath()))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The JSON is queued to preferences under the id before the sticker is added to both maps;
     * apply writes in the background while the in-memory maps change at once.
     */
    private StickerItem createCustomSticker(String path, String uri, String displayName, int id) {
        long creationTime = System.currentTimeMillis();
        StickerPrefsData prefsData = new StickerPrefsData(path, uri, displayName, creationTime);

        final SharedPreferences prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(String.valueOf(id), prefsData.toJson());
        editor.apply();
        StickerItem stickerItem = new StickerItem(id, getIdBase(id), path, uri, displayName, creationTime);

        customStickers.put(stickerItem.getId(), stickerItem);
        stickersById.put(stickerItem.getId(), stickerItem);

        return stickerItem;
    }

    /**
     * Returns a new vector, newest first, so sorting it leaves the map untouched.
     */
    public Vector<StickerItem> getCustomStickers() {
        Vector<StickerItem> res = new Vector<>(customStickers.values());
        Collections.sort(res, creationTimeComparator);

        return res;
    }

    /**
     * Covers ids 0 through source.count() inclusive, so pack and custom stickers with ids above
     * that are left out.
     */
    public Vector<StickerItem> getAllStickers() {
        ensureSource();
        return getSortedStickers(new int[]{0, source.count()});
    }

    public int getStickerCount() {
        return source.count();
    }

    /**
     * Returns the key of the first range containing the id, scanning in HashMap order; if none
     * does, 0 when the sticker exists anyway and -1 when it is unknown. Example: with range
     * 1000..1100 for pack 7, id 1050 gives 7.
     */
    public int findPackId(int stickerId) {
        int packId = 0;
        for (int key : packRanges.keySet()) {
            StickerPackRange range = loadPackRange(key);
            if (range != null && stickerId >= range.firstId && stickerId <= range.lastId) {
                packId = key;
                break;
            }
        }
        return packId > 0 ? packId : (getStickerById(stickerId) == null ? -1 : 0);
    }

    /**
     * Category ids are the kinds of the source's stickers, in the order of source.getIds, each
     * listed once; ids absent from stickersById are skipped.
     */
    public List<Integer> getCategories() {
        getInstance().ensureSource();
        List<Integer> categories = new ArrayList<>();
        for (Integer value : source.getIds()) {
            StickerItem item = getStickerById(value);
            if (item == null) {
                continue;
            }
            final int category = item.getKind();
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * The state is source.getIndex of the pack id, so stickers outside any pack pass 0 or -1.
     */
    public int getStickerState(int stickerId) {
        getInstance().ensureSource();
        int packId = findPackId(stickerId);
        return source.getIndex(packId);
    }

    /**
     * Registers an unknown pack lazily from the data cache, indexing its categories too; returns
     * null when the cache has no such pack.
     */
    private StickerPackRange loadPackRange(int packId) {
        StickerPackRange range = packRanges.get(packId);
        if (range == null) {
            final BasePackage pack = Lib.getDataCache().getPack(packId);
            if (pack != null) {
                addPackRange(pack);
                indexPackStickers(pack);
                range = packRanges.get(packId);
            }
        }

        return range;
    }

    /**
     * Creates the stickers of one pack. Visible packs take ids and file names from the
     * PackDescriptor, paired by position; if it has no ids yet, the pack is handed to updatePack
     * and no stickers are made. Other packs get a sticker for every id of the range.
     */
    public void loadStickerPack(int packId) {
        StickerPackRange range = loadPackRange(packId);
        if (range == null) {
            reportMissingPack(packId, Lib.isThemeCheckEnabled());
            return;
        }

        String path = range.path;

        BasePackage pack = Lib.getDataCache().getPack(packId);
        String[] fileNames = range.fileNames = ((PackDescriptor) pack.getLoader()).fileNames;
        if (pack.isVisible()) {
            int[] fileIds = ((PackDescriptor) pack.getLoader()).fileIds;

            if (fileIds == null) {
                Lib.getDataCache().updatePack(pack);
            } else {
                int i = 0;
                for (int fileId : fileIds) {
                    // The i-th file id is paired with the i-th file name under the pack path, so
                    // fileNames must be at least as long as fileIds.
                    StickerItem sticker = new StickerItem(fileId, path + fileNames[i], 0);
                    putSticker(sticker);
                    i++;
                }
            }
            range.fileNames = null;

        } else {
            // The first threshold ids of the range are created with 0 and the rest with the pack
            // id. threshold is 10% of lastId - firstId rounded, at least 5, or the whole length
            // when a watermark is drawn. Example: range 1000..1100 gives length 100, threshold 10,
            // so 1000..1009 get 0 and 1010..1100 get the pack id.
            int id = range.firstId;
            final int length = range.lastId - range.firstId;
            int threshold = Math.round(length * 0.1f);
            if (threshold < 5) threshold = 5;
            if (Lib.shouldDrawWatermark()) threshold = length;
            threshold = range.firstId + threshold;

            if (fileNames != null) {
                int i = 0;
                for (; id <= range.lastId; id++) {
                    // If fileNames runs out before lastId, the error is logged and loading stops,
                    // keeping the stickers already put.
                    if (i < fileNames.length) {
                        StickerItem sticker = new StickerItem(id, path + fileNames[i], id < threshold ? 0 : packId);
                        putSticker(sticker);
                    } else {
                        Logger.logInt("packId", packId);
                        Logger.error(new Exception("Bad stickers store init"));
                        return;
                    }
                    i++;
                }
            } else {
                // Without file names each sticker is created with a null path.
                for (; id <= range.lastId; id++) {
                    StickerItem sticker = new StickerItem(id, null, id < threshold ? 0 : packId);
                    putSticker(sticker);
                }
            }
        }
    }

    /**
     * Re-applies the free/locked split to installed, locked packs only, holding the instance lock.
     * The free head here is a fixed 4 ids: range 1000..1100 gives kind 0 to 1000..1003 and the
     * pack id to 1004..1100. With a watermark threshold is the length, so every id but lastId gets
     * 0.
     */
    public void updateStickerFlags() {
        synchronized (this) {
            final boolean watermark = Lib.shouldDrawWatermark();
            for (Integer key : packRanges.keySet()) {
                BasePackage pack = Lib.getDataCache().getPack(key);

                if (pack == null || !pack.isInstalled() || !pack.isLocked()) {
                    continue;
                }

                StickerPackRange range = packRanges.get(key);
                if (range == null) {
                    continue;
                }
                int length = range.lastId - range.firstId;
                int threshold = 4;
                if (watermark) threshold = length;
                threshold = range.firstId + threshold;

                int id = range.firstId;
                for (; id <= range.lastId; id++) {
                    StickerItem sticker = stickersById.get(id);
                    if (sticker != null) {
                        sticker.setKind(id < threshold ? 0 : key);
                    }
                }
            }
        }
    }

    /**
     * Removes the sticker from both maps, deletes its file only when it lives in the
     * users_remote_stickers copy folder that resolvePhotoPath fills, and drops the preference
     * entry even when no sticker with that id was in memory.
     */
    public void deleteCustomSticker(int id) {
        stickersById.remove(id);
        StickerItem stickerItem = customStickers.remove(id);
        if (stickerItem != null && stickerItem.getFullPath().contains("users_remote_stickers")) {
            FileIOTools.removeFile(Lib.getAppContext(), stickerItem.getFullPath());
        }
        final SharedPreferences prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(String.valueOf(id));
        editor.apply();
    }

    /**
     * Integer.MIN_VALUE lists every pack of type contentType. Any other id returns the pack ids
     * indexed for that category, or null when none were indexed.
     */
    @Override
    public List<Integer> getValues(int id, int contentType) {
        if (id == Integer.MIN_VALUE) {
            @SuppressWarnings("unchecked")
            List<BasePackage> packages = Lib.getDataCache().getPacksOfType(contentType);
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < packages.size(); i++) {
                ids.add(packages.get(i).getPackId());
            }
            return ids;
        } else {
            return packStickerIds.get(id);
        }
    }

    /**
     * Clears every id in the pack's range from stickersById, clearing favorites; the range itself
     * and the category index stay, so loadStickerPack can fill the ids again.
     */
    public void removeStickerPack(int packId) {
        StickerPackRange range = loadPackRange(packId);

        if (range != null) {
            int firstId = range.firstId;
            int lastId = range.lastId;
            for (int id = firstId; id <= lastId; id++) {
                removeSticker(id);
            }

        } else {
            reportMissingPack(packId, Lib.isThemeCheckEnabled());
        }
    }

    public boolean hasCustomStickers() {
        return !customStickers.isEmpty();
    }

    /**
     * Returns a new vector of every known sticker, source, pack and custom alike, sorted by
     * ascending id.
     */
    public Vector<StickerItem> getStickersById() {
        Comparator<StickerItem> comparator = (lhs, rhs) -> compareById(lhs, rhs);
        Vector<StickerItem> stickersById = new Vector<>(this.stickersById.values());
        Collections.sort(stickersById, comparator);
        return stickersById;
    }

    public StickerItem getStickerById(int stickerId) {
        return stickersById.get(stickerId);
    }

    /**
     * Unknown packs give an empty vector; known ones give their present stickers in id order.
     */
    public Vector<StickerItem> getPackStickers(int packId) {
        final StickerPackRange stickerPackRange = loadPackRange(packId);
        if (stickerPackRange == null) {
            return new Vector<>();
        }
        return collectStickers(new int[]{stickerPackRange.firstId, stickerPackRange.lastId});
    }

    public Vector<StickerItem> getPackStickersByExtension(int packId, String extension) {
        final StickerPackRange stickerPackRange = loadPackRange(packId);
        if (stickerPackRange == null) {
            return new Vector<>();
        }
        return collectStickersByExtension(new int[]{stickerPackRange.firstId, stickerPackRange.lastId}, extension);
    }

    /**
     * Installed (Integer.MIN_VALUE) is always the first entry, followed by each indexed category
     * in categoryOrder order; ids absent from categoryOrder sort ahead of listed ones. Putting
     * MIN_VALUE first fixes its place in the LinkedHashMap even if it is also an indexed key.
     */
    public Map<Integer, String> getCategoryNames(Context context) {
        final Map<Integer, String> ret = new LinkedHashMap<>();
        Integer[] keys = new Integer[packStickerIds.size()];
        packStickerIds.keySet().toArray(keys);
        Arrays.sort(keys, categoryComparator);
        ret.put(Integer.MIN_VALUE, getCategoryName(context, Integer.MIN_VALUE));
        for (int categoryId : keys) {
            ret.put(categoryId, getCategoryName(context, categoryId));
        }
        return ret;
    }

    /**
     * Maps category ids to localized titles; three titles pass through
     * PackTitleHelper.formatTitle, and ids without a case, such as 15, give an empty string.
     */
    public String getCategoryName(Context context, int categoryId) {
        boolean isInDebugMode = Lib.getAppConfig().debugEnabled;
        Resources res = context.getResources();

        switch (categoryId) {
            case Integer.MIN_VALUE:
                return res.getString(R.string.installed);
            case 1:
                return res.getString(R.string.gestures_stickers);
            case 2:
                return PackTitleHelper.formatTitle(res.getString(R.string.smiles));
            case 3:
                return res.getString(R.string.animals);
            case 4:
                return res.getString(R.string.romantic);
            case 5:
                return res.getString(R.string.holidays);
            case 6:
                return res.getString(R.string.winter);
            case 7:
                return res.getString(R.string.music);
            case 8:
                return PackTitleHelper.formatTitle(res.getString(R.string.kids));
            case 9:
                return PackTitleHelper.formatTitle(res.getString(R.string.nature));
            case 10:
                return res.getString(R.string.food_and_drinks);
            case 11:
                return res.getString(R.string.text_stickers);
            case 12:
                return res.getString(R.string.shapes);
            case 13:
                return res.getString(R.string.travel);
            case 14:
                return res.getString(R.string.winter_holidays);
            case 17:
                return res.getString(R.string.birth);
            case 18:
                return res.getString(R.string.profession);
            case 20:
                return res.getString(R.string.others);
            default:
                return "";
        }
    }

    /**
     * JSON form of one custom sticker in CUSTOM_DECOR_PATH, written and read with StyleGson's Gson
     * under the names given in SerializedName; uri and displayName can change after loading, path
     * and creationTime cannot.
     */
    private static class StickerPrefsData implements Serializable {
        private static final long serialVersionUID = -3398646846468898459L;

        @SerializedName("path")
        private final String path;
        @SerializedName("uri")
        private String uri;
        @SerializedName("displayName")
        private String displayName;
        @SerializedName("creationTime")
        private final long creationTime;

        public StickerPrefsData(String path, String uri, String displayName, long creationTime) {
            this.path = path;
            this.uri = uri;
            this.displayName = displayName;
            this.creationTime = creationTime;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String toJson() {
            return StyleGson.getGson().toJson(this);
        }
    }

    /**
     * Newest-first order used by getCustomStickers.
     */
    private static final Comparator<StickerItem> creationTimeComparator = (item1, item2) -> compareByCreationTime(item1, item2);
}
