/*
 * Keeps one process-wide registry of textures keyed by integer id, drawn from three sources: items
 * of an ItemCatalog, files of installed content packs that own inclusive id ranges, and user-added
 * custom textures saved in SharedPreferences. init() has to run first: it seeds catalog entries,
 * records pack ranges and loads installed packs, restores saved custom textures, then subscribes
 * to pack updates so that packs arriving later are registered too. The textures table holds every
 * registered item, while customTextures is a second map that the save, lookup-by-URI and sorting
 * methods scan. Lookups turn an id into a path, resource URI, PhotoPath or decoded Bitmap, trying
 * the pack directory first and then the item's own source. Static helpers classify ids by range
 * and show remove dialogs, whose confirmations call deleteCustomTexture or
 * removeAllCustomTextures.
 */
package com.ixlevia.photostudio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import cache.TexThumbnailCache;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.algorithm.NDKBridge;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import app.config.ConfigPreferences;
import app.core.Lib;
import model.MiniatureModel;
import model.PreviewMiniature;
import app.pack.ContentTypes;
import app.pack.KeyStreamCipher;
import app.pack.PackDescriptor;
import app.texture.StoreItem;
import app.texture.TextureItem;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TextureManager {
    /**
     * Invoked after a confirmed removal so the caller can refresh whatever shows the textures.
     */
    public static interface TextureRemoveCallback {
        public void onRemove();
    }

    /**
     * Preferences file with one entry per custom texture, keyed by the decimal id; the value is a
     * set of path and name strings, or a plain path string, and loadCustomTextures accepts both.
     */
    private static final String PREFERENCES_NAME = "CUSTOM_TEXTURE_PATH";
    private static final String REMOTE_DIR = "users_remote_textures";
    private static final String LAST_USED_PREFIX = "LAST_USED:";
    private static final String HAS_CUSTOM_TEXTURES_KEY = "HAS_CUSTOM_TEXTURES";
    /**
     * Inclusive id range for custom textures; deleteCustomTexture and findIdByUri act only inside
     * it, and saveCustomTexture wraps nextCustomId back to the start when it reaches the end.
     */
    private static final int TEXTURE_RANGE_START = 100001000;
    private static final int TEXTURE_RANGE_END = 100001099;
    /**
     * isCustomTexture also counts these two ids as custom, but the range check in
     * deleteCustomTexture does not include them.
     */
    private static final int MAGE_TEXTURE_OLD_ID = 100001999;
    private static final int MAGE_TEXTURE_ID = 100002000;

    private static final TextureManager INSTANCE = new TextureManager();
    /**
     * Orderings used by getSortedTextures: ascending id, or most recently used first.
     */
    private static final Comparator<StoreItem> idComparator = (s1, s2) -> compareById(s1, s2);
    private static final Comparator<StoreItem> lastUsedComparator = (s1, s2) -> compareByLastUsed(s1, s2);
    /**
     * Catalog of built-in items; it stays null until ensureSource or setSource runs, and
     * getCustomIds, getResourceUri, addPackTextures and decodeBitmap use it without calling
     * ensureSource.
     */
    private ItemCatalog source;
    /**
     * Next id that saveCustomTexture hands out; loadCustomTextures moves it past the restored ids.
     */
    private int nextCustomId = TEXTURE_RANGE_START;


    /**
     * Pack id mapped to its inclusive (start, end) id pair; it is filled by init, by getPackRange
     * on demand and by the pack update observer.
     */
    private final Hashtable<Integer, Pair<Integer, Integer>> packRanges = new Hashtable<Integer, Pair<Integer, Integer>>();
    /**
     * Every registered texture by id; getTexture reads this table and load/unload add and remove
     * entries.
     */
    private final Hashtable<Integer, TextureItem> textures = new Hashtable<Integer, TextureItem>();
    /**
     * Custom textures plus the catalog items seeded by init; only the first item cached under an
     * id is kept.
     */
    private final Hashtable<Integer, TextureItem> customTextures = new Hashtable<Integer, TextureItem>();

    /**
     * Protected so that the only instance is INSTANCE, apart from subclasses.
     */
    protected TextureManager() {

    }

    /**
     * Each call returns a fresh editor, and its changes are written only when apply is called.
     */
    private SharedPreferences.Editor getPrefsEditor() {
        return Lib.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * @return TextureManager instance
     */
    public static TextureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached range, or fetches the pack from the data cache and records its range on
     * first use; returns null when the pack is unknown.
     */
    private Pair<Integer, Integer> getPackRange(int packId) {
        Pair<Integer, Integer> packRange = packRanges.get(packId);
        if (packRange == null) {
            BasePackage pack = Lib.getDataCache().getPack(packId);
            if (pack != null) {
                putPackRange(pack);
                packRange = packRanges.get(packId);
            }
        }
        return packRange;
    }

    /**
     * Finds a pack texture's file name by offsetting the id from its pack's start id: with a range
     * starting at 500, id 503 picks names[3]. It reads packRanges directly, so the range must
     * already be recorded; otherwise, or when the index is outside the name array, it returns
     * null.
     */
    private String getTextureName(int id) {
        String fileName = null;
        TextureItem texture = getTexture(id);
        if (texture != null) {
            BasePackage pack = Lib.getDataCache().getPack(texture.getKind());
            if (pack != null) {
                Pair<Integer, Integer> packRange = packRanges.get(pack.getPackId());
                if (packRange != null) {
                    int relativeId = id - packRange.first;
                    String[] names = Lib.getDataCache().getPackItemNames(pack.getPackId());
                    if (names != null && relativeId >= 0 && relativeId < names.length) {
                        fileName = names[relativeId];
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Walks every id of the inclusive range and collects only those registered, so gaps are
     * skipped.
     */
    private Vector<StoreItem> getTexturesInRange(Pair<Integer, Integer> pack) {
        Vector<StoreItem> items = new Vector<StoreItem>();
        for (int i = pack.first; i <= pack.second; i++) {
            if (textures.containsKey(i)) {
                items.add(textures.get(i));
            }
        }

        return items;
    }

    @SuppressWarnings("unchecked")
    private void loadCustomTextures() {
        try {
            SharedPreferences preferences = Lib.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            Map<String, ?> prefEntries = preferences.getAll();

            for (Map.Entry<String, ?> e : prefEntries.entrySet()) {
                // Keys must be decimal ids; a non-numeric key throws and ends the whole loop
                // through the catch below.
                int id = Integer.parseInt(e.getKey());
                TextureItem item = new TextureItem(id, 0);

                Object pref = prefEntries.get(String.valueOf(id));
                if (pref instanceof Set<?>) {
                    // The code does not rely on the set's order: whichever of the two strings
                    // parses as an absolute URI becomes the name, and the other becomes the path.
                    Iterator<String> iter = ((Set<String>) pref).iterator();
                    String name = iter.next();
                    String path = iter.next();
                    if (name != null && Uri.parse(name).isAbsolute()) {
                        // absolute uri first
                        item.setName(name);
                        item.setPath(path);
                    } else if (path != null && Uri.parse(path).isAbsolute()) {
                        // absolute uri second
                        item.setPath(name);
                        item.setName(path);
                    } else {
                        // Neither string is an absolute URI: the first non-empty one becomes the
                        // path and no name is set.
                        if (!TextUtils.isEmpty(name)) {
                            // plain path first
                            item.setPath(name);
                        } else {
                            // plain path second
                            item.setPath(path);
                        }
                    }
                } else {
                    // Single-string form: the value is used as the path.
                    item.setPath((String) pref);
                }

                PhotoPath photoPath = item.getPhotoPath();
                // Files in the remote directory are rebuilt with PhotoPath.create from the path
                // string alone before the validity check.
                if (photoPath.getPath() != null && photoPath.getPath().contains(REMOTE_DIR)) {
                    photoPath = PhotoPath.create(photoPath.getPath());
                }

                // Worked trace of the counter: starting at 100001000, restoring id 100001003 sets
                // it to 100001003, then to 100001004; a later id 100001001 is not greater, so it
                // only rises to 100001005.
                if (Photo.isValidImage(photoPath, Lib.getAppContext().getContentResolver())) {
                    cacheTexture(item);
                    putTexture(item);

                    if (id > nextCustomId)
                        nextCustomId = id;

                    ++nextCustomId;
                } else {
                    // An unreadable image has its thumbnail evicted and its preference entry
                    // deleted, which also lowers the custom texture counter.
                    unregisterTexture(item);
                    deleteCustomTexture(id);
                }
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG)
                e.printStackTrace();

            Logger.error(e);
        }
    }

    /**
     * Only packs of type BACKGROUNDS whose range is already recorded are checked; ids of TEXTURES
     * packs do not match here.
     */
    public static boolean isPackTexture(int id) {
        for (int packId : Lib.getDataCache().getPackIdsOfType(ContentTypes.BACKGROUNDS)) {
            final Pair<Integer, Integer> packRange = INSTANCE.packRanges.get(packId);
            if (packRange != null && id >= packRange.first && id <= packRange.second)
                return true;
        }

        return false;
    }

    /**
     * Creates the default catalog if none is set, then asks whether it reports the id as
     * downloaded.
     */
    public static boolean isSourceTexture(int id) {
        getInstance().ensureSource();
        return getInstance().source.isItemDownloaded(id);
    }

    /**
     * The custom check comes first and needs no catalog; the pack check comes last.
     */
    public static boolean isAnyTexture(int id) {
        return isCustomTexture(id) || isSourceTexture(id) || isPackTexture(id);
    }

    /**
     * True for the custom range, the two extra ids above, and the whole remote range.
     */
    public static boolean isCustomTexture(int id) {
        return (id >= TEXTURE_RANGE_START && id <= TEXTURE_RANGE_END) ||
                id == MAGE_TEXTURE_OLD_ID || id == MAGE_TEXTURE_ID || isRemoteRange(id);
    }

    /**
     * Here "built in" means the catalog reports the id as purchased.
     */
    public static boolean isBuiltInTexture(int id) {
        getInstance().ensureSource();
        return getInstance().source.isItemPurchased(id);
    }

    /**
     * Built-in and gradient ids count as available. For the rest, a custom id needs a readable
     * image (an unreadable one is deleted as a side effect), a pack id needs its pack available,
     * and an unregistered id is unavailable. A custom gradient id with no stored gradient is
     * unavailable in every case.
     */
    public static boolean isAvailable(int id) {
        boolean res = true;

        if (!isBuiltInTexture(id) && !GradientManager.isGradientId(id)) {
            TextureItem texture = getInstance().getTexture(id);
            if (texture != null) {
                if (isCustomTexture(id)) {
                    res = Photo.isValidImage(texture.getPhotoPath(), Lib.getAppContext().getContentResolver());
                    if (!res) {
                        getInstance().deleteCustomTexture(id);
                    }
                } else {
                    res = Lib.getDataCache().isPackAvailable(texture.getKind());
                }
            } else {
                res = false;
            }
        }

        if (GradientManager.isCustomGradientId(id) && GradientManager.getInstance().getGradient(id) == null) {
            res = false;
        }

        return res;
    }

    /**
     * Confirming deletes the texture, then runs the callback, then shows a toast; declining only
     * closes the dialog.
     */
    public static void showRemoveDialog(Context context, final int id, final TextureRemoveCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.remove_texture_confirmation).setCancelable(true)
            .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TextureManager.getInstance().deleteCustomTexture(id);
                    callback.onRemove();
                    Toast.makeText(Lib.getAppContext(), R.string.removed_item, Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }).setNegativeButton(context.getResources().getString(R.string.no), (dialog, which) -> cancelDialog2(dialog, which));
        AlertDialog customDialog = builder.create();
        customDialog.show();
    }

    private static void cancelDialog2(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Same flow as showRemoveDialog, but confirming removes every saved custom texture.
     */
    public static void showRemoveAllDialog(Context context, final TextureRemoveCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.remove_all_textures_confirmation).setCancelable(true)
            .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TextureManager.getInstance().removeAllCustomTextures();
                    callback.onRemove();
                    Toast.makeText(Lib.getAppContext(), R.string.removed_items_all, Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }).setNegativeButton(context.getResources().getString(R.string.no), (dialog, which) -> cancelDialog(dialog, which));
        AlertDialog customDialog = builder.create();
        customDialog.show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Returns false, so the click is not reported as handled to the popup menu.
     */
    private static boolean onTextureMenuItemClick(Context context, TextureRemoveCallback callback, int id, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.remove_all) {
            showRemoveAllDialog(context, callback);
        } else if (menuItem.getItemId() == R.id.delete) {
            showRemoveDialog(context, id, callback);
        }

        return false;
    }

    @SuppressLint("NewApi")
    public static void showTextureMenu(Context context, View view, final int id, final TextureRemoveCallback callback) {
        PopupMenu popupMenu = new PopupMenu(context.getApplicationContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.textures, popupMenu.getMenu());
        MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.delete);
        boolean isVisible = isCustomRange(id) && getInstance().getTexture(id) != null;
        deleteItem.setVisible(isVisible);

        popupMenu.setOnMenuItemClickListener(menuItem -> onTextureMenuItemClick(context, callback, id, menuItem));
        popupMenu.show();
    }

    /**
     * Ascending id order, done by subtraction.
     */
    private static int compareById(StoreItem ts1, StoreItem ts2) {
        return ts1.getId() - ts2.getId();
    }

    /**
     * Larger stored timestamps sort first. When neither id has one (both 0), the higher id comes
     * first: ids 5 and 9 sort as 9, 5.
     */
    private static int compareByLastUsed(StoreItem ts1, StoreItem ts2) {
        Long lu1 = Lib.getMessenger().getLong(LAST_USED_PREFIX + ts1.getId());
        Long lu2 = Lib.getMessenger().getLong(LAST_USED_PREFIX + ts2.getId());

        if (lu1 == 0 && lu2 == 0)
            return ts2.getId() - ts1.getId();

        return lu2.compareTo(lu1);
    }

    /**
     * With the check enabled the error is thrown; otherwise it is logged together with the current
     * number of recorded ranges.
     */
    private void reportMissingPack(int id, boolean checkEnabled) {
        AssertionError exception = new AssertionError("Please add texture parameters for pack: " + id);

        if (checkEnabled) {
            throw exception;
        }

        Logger.logInt("map size", packRanges.size());
        Logger.error(exception);
    }

    /**
     * Removes every saved entry from both maps, evicts its thumbnail, deletes its file if it lies
     * in the remote directory, and batches all preference removals into a single apply. The
     * counter is reset to 0 afterwards.
     */
    private void removeAllCustomTextures() {
        SharedPreferences.Editor editor = getPrefsEditor();

        SharedPreferences tmpPrefs = Lib.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        @SuppressWarnings("unchecked")
        Map<String, Set<String>> prefs = (Map<String, Set<String>>) tmpPrefs.getAll();

        for (Map.Entry<String, Set<String>> e : prefs.entrySet()) {
            int id = Integer.parseInt(e.getKey());
            removeCachedTexture(id);
            TextureItem item = removeTexture(id);
            unregisterTexture(item);

            editor.remove(String.valueOf(id));

            if (item != null && item.getPath() != null && item.getPath().contains(REMOTE_DIR)) {
                FileIOTools.removeFile(Lib.getAppContext(), item.getPath());
            }
        }
        editor.apply();
        Lib.getMessenger().putInt(HAS_CUSTOM_TEXTURES_KEY, 0);
    }

    /**
     * Evicts any cached thumbnail for the id, using a PreviewMiniature when no item is registered
     * under it yet.
     */
    private void updateTextureStorage(int id) {
        TextureItem item = getTexture(id);
        MiniatureModel miniature = item != null ? item.getTexture() : new PreviewMiniature(id);
        TexThumbnailCache.obtain().evictBitmap(miniature);
    }

    /**
     * Registers file-named items for a pack whose range is known, each with the path "/sku/file".
     * Visible packs pair the descriptor's ids with its file names by index. Hidden packs number
     * their files from the range start: with start 500 and files a, b, you get 500 "/sku/a" and
     * 501 "/sku/b".
     */
    private void loadPackTextures(int packId) {
        Pair<Integer, Integer> packRange = getPackRange(packId);
        if (packRange == null) {
            return;
        }

        BasePackage pack = Lib.getDataCache().getPack(packId);
        final String packPath = "/" + pack.getSku() + "/";
        String fileNames[] = ((PackDescriptor) pack.getLoader()).fileNames;
        // Without file names nothing is registered; the pack state is logged to help diagnosis.
        if (fileNames == null) {
            Logger.logPair("sku", pack.getSku());
            Logger.logBoolean("installed", pack.isInstalled());
            Logger.logInt("files", FileIOTools.checkFolderPackExists(pack.getSku()));
            Logger.error(new Exception("Package names are null"));
            return;
        }
        if (pack.isVisible()) {
            int ids[] = ((PackDescriptor) pack.getLoader()).fileIds;
            if (ids == null) {
                // With no ids yet, the data cache is asked to update the pack and nothing is
                // registered on this call.
                Lib.getDataCache().updatePack(pack);
            } else {
                // Index i pairs ids[i] with fileNames[i], so fileNames needs at least as many
                // entries as ids.
                for (int i = 0, size = ids.length; i < size; i++) {
                    int id = ids[i];
                    String fileName = packPath + fileNames[i];
                    TextureItem item = new TextureItem(id, fileName, packId);
                    putTexture(item);
                }
            }
        } else {
            int localId = packRange.first;
            for (String fileName : fileNames) {
                String fullName = packPath + fileName;
                TextureItem item = new TextureItem(localId++, fullName, packId);
                putTexture(item);
            }
        }
    }

    /**
     * Null-safe, so it can take the result of removeTexture for an id that was never registered.
     */
    private void unregisterTexture(TextureItem item) {
        if (item != null) {
            TexThumbnailCache.obtain().evictBitmap(item.getTexture());
        }
    }

    /**
     * Keeps the first item cached under an id; later items with the same id do not replace it.
     */
    private void cacheTexture(TextureItem texture) {
        if (!customTextures.containsKey(texture.getId())) {
            customTextures.put(texture.getId(), texture);
        }
    }

    /**
     * Overwrites any earlier range for the pack with its current start and end ids.
     */
    private void putPackRange(BasePackage pack) {
        packRanges.put(pack.getPackId(), Pair.create(pack.getStartId(), pack.getEndId()));
    }

    private void removeCachedTexture(int id) {
        customTextures.remove(id);
    }

    /**
     * Like loadPackTextures, but the items get no file names; each is flagged with whether the
     * catalog reports the pack as downloaded. Any exception is swallowed, and whatever was
     * registered before it stays.
     */
    private void addPackTextures(int first, int last, int packId) {
        try {
            boolean isPurchased = source.isItemDownloaded(packId);

            final BasePackage pack = Lib.getDataCache().getPack(packId);
            if (pack.isVisible()) {
                int ids[] = ((PackDescriptor) pack.getLoader()).fileIds;
                if (ids == null) {
                    Lib.getDataCache().updatePack(pack);
                } else {
                    for (int id : ids) {
                        TextureItem item = new TextureItem(id, packId, isPurchased);
                        putTexture(item);
                    }
                }
            } else {
                for (int i = first; i <= last; i++) {
                    TextureItem item = new TextureItem(i, packId, isPurchased);
                    putTexture(item);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Removes one saved entry and writes the change at once.
     */
    private void removePrefEntry(int id) {
        getPrefsEditor().remove(String.valueOf(id)).apply();
    }

    /**
     * Creates the default catalog only when none has been set, so a catalog passed to setSource is
     * kept.
     */
    private void ensureSource() {
        if (source == null) {
            source = new TextureResourceProvider();
        }
    }

    /**
     * Marks the last usage of a texture, used for sorting.
     */
    public static void markLastUsed(int id) {
       // The id must be registered. The stamp is stored under the same prefix that
       // compareByLastUsed reads.
       TextureItem item = getInstance().getTexture(id);
       item.touch();
       long stamp = item.getLastUsed();

       Lib.getMessenger().putString(LAST_USED_PREFIX + id, String.valueOf(stamp));
    }

    /**
     * When the resolver gives no path, this reuses the PhotoPath of a custom texture saved under
     * the same URI, or else copies the image into the texture directory and pairs that copy's path
     * with the URI.
     */
    public static PhotoPath getPhotoPath(Context context, Uri imageUri) {
        PhotoPath photoPath = PhotoPathResolver.getPhotoPath(context, imageUri);
        if (photoPath.getPath() == null || photoPath.getPath().isEmpty()) {
            int id = getInstance().findIdByUri(imageUri);
            if (id == -1) {
                String path = PhotoPathResolver.copyToTextureDir(context, imageUri);
                photoPath = PhotoPath.create(path, imageUri.toString());
            } else {
                photoPath = getInstance().getPhotoPathById(id);
            }
        }
        return photoPath;
    }

    private void subscribePackUpdates() {
        // Each emission refreshes the pack's range, but the pack is loaded only when its range was
        // not recorded before and it is installed, so a pack is loaded once.
        EmptyObserver<BasePackage> observer = new EmptyObserver<BasePackage>() {
            @Override
            public void onNext(BasePackage pack) {
                boolean isInitialized = packRanges.containsKey(pack.getPackId());
                putPackRange(pack);
                if (!isInitialized && pack.isInstalled())
                    loadPack(pack.getPackId());
            }
        };
        Lib.getDataCache().subscribeToType(ContentTypes.TEXTURES, observer);
        Lib.getDataCache().subscribeToType(ContentTypes.BACKGROUNDS, observer);
    }

    /**
     * Available ids come back unchanged. An unavailable id of a known texture kind falls back to
     * the catalog's first id, and anything else becomes 0. isAvailable has already set up the
     * catalog by the time getCustomIds reads it.
     */
    public static int getValidTextureId(int id) {
        if (!TextureManager.isAvailable(id)) {
            if (isCustomTexture(id) || isSourceTexture(id) || isPackTexture(id)) {
                id = getCustomIds()[0];
            } else {
                id = 0;
            }
        }

        return id;
    }

    /**
     * Returns null for non-custom ids and for custom ids that are not registered.
     */
    public static PhotoPath getCustomPhotoPath(int id) {
        if (isCustomTexture(id)) {
            TextureItem item = getInstance().getTexture(id);
            if (item != null)
                return item.getPhotoPath();
        }

        return null;
    }

    public static int[] getCustomIds() {
        return INSTANCE.source.getItemIds();
    }

    /**
     * Maps the id to a resource id through the catalog and builds an android.resource URI from it.
     */
    public String getResourceUri(int id) {
        int resId = source.getItemId(id);
        return "android.resource://" + Lib.getAppContext().getPackageName() + "/" + resId;
    }

    /**
     * Returns a cipher only when pack decryption is enabled and the id belongs to a pack with a
     * non-empty sku; the key bytes come from NDKBridge for that sku. Otherwise it returns null.
     */
    public KeyStreamCipher getTextureKey(int id) {
        KeyStreamCipher res = null;

        if (id != -1 && DebugFlags.DECRYPT_PACKS) {
            String sku = getSku(id);
            if (sku != null && !sku.equals("")) {
                res = new KeyStreamCipher(new NDKBridge().getKey(sku).getBytes());
            }
        }

        return res;
    }

    /**
     * An item's kind holds its pack id, and catalog items are created with 0; custom ids never
     * resolve to a pack.
     */
    public BasePackage getPackForTexture(int id) {
        if (!isCustomTexture(id)) {
            TextureItem ti = getTexture(id);
            if (ti != null && ti.getKind() > 0) {
                return Lib.getDataCache().getPack(ti.getKind());
            }
        }

        return null;
    }

    /**
     * Returns the first pack whose range holds the id; if none does, it returns 0 for a registered
     * id and -1 for an unknown one.
     */
    public int findPackId(int id) {
        int packId = 0;
        for (int v : packRanges.keySet()) {
            Pair<Integer, Integer> packRange = packRanges.get(v);
            if (packRange != null && id >= packRange.first && id <= packRange.second) {
                packId = v;
                break;
            }
        }

        if (packId > 0) {
            return packId;
        } else {
            return getTexture(id) == null ? -1 : 0;
        }
    }

    /**
     * Null for custom ids, unregistered ids, and items whose pack is unknown.
     */
    public String getSku(int id) {
        String sku = null;
        if (!isCustomTexture(id)) {
            TextureItem ti = getTexture(id);
            if (ti != null) {
                BasePackage pack = Lib.getDataCache().getPack(ti.getKind());
                if (pack != null) {
                    sku = pack.getSku();
                }
            }
        }

        return sku;
    }

    /**
     * Decodes a texture into bitmap full sized
     */
    public Bitmap getBitmap(int id) {
        return decodeBitmap(id, 0, 0);
    }

    /**
     * Decodes a texture into bitmap according to reqWidth and reqHeight parameters
     * @param id resource assigned for a particular texture
     *
     * @return decoded bitmap
     */
    public Bitmap decodeBitmap(int id, int reqWidth, int reqHeight) {
        BasePackage pack = getPackForTexture(id);
        String fileName = getTextureName(id);
        if (pack != null && fileName != null) {
            try {
                String packPath = Lib.getDataCache().getPackDir(pack);
                String path = packPath + fileName;
                BitmapFactory.Options opts = BitmapUtils.createDecodeOptionsForFile(path, reqWidth, reqHeight);
                return Photo.decodeWithProgress(path, null, opts, getTextureKey(id));
            } catch (Exception e) {
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
                return null;
            }
        } else {
            TextureItem item = getTexture(id);
            if (item != null) {
                if (!item.hasSource()) {
                    String textureFormat = source.getItemName(Lib.getAppContext());
                    String name = String.format(Locale.ENGLISH, textureFormat, id);
                    // With null type and package, getIdentifier needs the fully qualified name, so
                    // the catalog's format must produce one.
                    int resId = Lib.getAppContext().getResources()
                            .getIdentifier(name, null, null);
                    BitmapFactory.Options opts = BitmapUtils.createDecodeOptionsForResource(resId, reqWidth, reqHeight);
                    return BitmapFactory.decodeResource(Lib.getAppContext().getResources(), resId, opts);
                } else {
                    String textureName = item.getName();
                    // Files in the remote directory are opened by path alone, without the name.
                    if (item.getPath() != null && item.getPath().contains(REMOTE_DIR)) {
                        textureName = null;
                    }
                    InputStream is = FileIOTools.openStream(Lib.getAppContext(), item.getPath(), textureName);
                    if (is != null) {
                        try {
                            BitmapFactory.Options opts = BitmapUtils.createDecodeOptionsForAsset(item.getPath(), textureName, reqWidth, reqHeight);
                            return BitmapFactory.decodeStream(is, null, opts);
                        } finally {
                            FileIOTools.close(is);
                        }
                    }
                }
            }
        }
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    public TextureItem getTexture(int id) {
        return textures.get(id);
    }

    /**
     * Gets the whole path to a texture.
     * It could be either texture from a pack or user's texture.
     * @param id resource assigned for a particular texture
     *
     * @return path to a particular texture
     */
    public String getTexturePath(int id) {
        String path = null;
        BasePackage pack = getPackForTexture(id);
        String fileName = getTextureName(id);
        if (pack != null && fileName != null) {
            String packPath = Lib.getDataCache().getPackDir(pack);
            path = packPath + fileName;
        } else {
            TextureItem item = getTexture(id);
            if (item != null) {
                if (!item.hasSource()) {
                    ensureSource();
                    String textureFormat = source.getItemName(Lib.getAppContext());
                    String name = String.format(Locale.ENGLISH, textureFormat, Integer.toString(id));

                    int resId = Lib.getAppContext().getResources().getIdentifier(name, null, null);
                    if (resId != 0) {
                        path = "android.resource://" + Lib.getAppContext().getPackageName() + "/" + resId;
                    }
                } else {
                    path = item.getPath();
                }
            }
        }

        return path;
    }

    /**
     * Checks in order: pack, catalog, custom. A purchased catalog item yields a PhotoPath with
     * only a resource URI and no file path.
     */
    public PhotoPath getPhotoPathById(int id) {
        if (isPackTexture(id)) {
            String path = getTexturePath(id);
            if (path != null)
                return PhotoPath.create(path);
        } else if (isSourceTexture(id)) {
            if (isBuiltInTexture(id)) {
                return PhotoPath.create(null, getResourceUri(id));
            }
            String path = getTexturePath(id);
            if (path != null)
                return PhotoPath.create(path);
        } else if (isCustomTexture(id)) {
            TextureItem item = getTexture(id);
            if (item != null)
                return item.getPhotoPath();
        }

        return null;
    }

    /**
     * Returns an empty vector when the pack's range is unknown.
     */
    public Vector<StoreItem> getTexturesForPack(int pack) {
        Pair<Integer, Integer> packRange = packRanges.get(pack);
        if (packRange != null)
            return getTexturesInRange(packRange);

        return new Vector<StoreItem>();
    }

    /**
     * Seeds catalog ids 0 through getItemCount inclusive with kind 0, copies them into the main
     * table, records the range of every TEXTURES and BACKGROUNDS pack and loads the installed
     * ones, restores custom textures, and finally subscribes to pack updates.
     */
    public void init() {
        ensureSource();
        for (int i = 0; i <= source.getItemCount(); i++) {
            TextureItem item = new TextureItem(i, 0, source.isItemDownloaded(i));
            cacheTexture(item);
        }
        // This copy runs before loadCustomTextures, which adds restored items to both maps itself.
        textures.putAll(customTextures);
        List<BasePackage> userPacks = Lib.getDataCache().getPacksOfType(ContentTypes.TEXTURES);
        userPacks.addAll(Lib.getDataCache().getPacksOfType(ContentTypes.BACKGROUNDS));

        for (BasePackage p : userPacks) {
            putPackRange(p);
            if (p.isInstalled())
                loadPack(p.getPackId());
        }

        loadCustomTextures();
        subscribePackUpdates();
    }

    /**
     * True only for pack textures whose sku and file name both resolve.
     */
    public boolean hasTextureName(int id) {
        return getSku(id) != null && getTextureName(id) != null;
    }

    /**
     * Returns the id of the custom texture with this path, registering it if it is new.
     *
     * @see #findIdByUri
     */
    public int findIdByPath(PhotoPath path) {
        return saveCustomTexture(path.getPath(), path.getUri());
    }

    /**
     * Removes the id from the main table only and returns the removed item, or null.
     */
    protected TextureItem removeTexture(int id) {
        return textures.remove(id);
    }

    /**
     * Returns the id of a cached texture whose non-empty path or name matches. Otherwise it saves
     * both strings under nextCustomId, raises the counter, evicts any old thumbnail for that id,
     * registers the new item and advances the id.
     */
    public int saveCustomTexture(String path, String name) {
        for (TextureItem item : customTextures.values()) {
            String texPath = item.getPath();
            String texName = item.getName();
            if ((!TextUtils.isEmpty(texPath) && texPath.equals(path)) || (!TextUtils.isEmpty(texName) && texName.equals(name))) {
                return item.getId();
            }
        }

        // At the end value the counter wraps to the start, so the end id is never assigned, and
        // the saved entry under the reused key is replaced.
        if (nextCustomId >= TEXTURE_RANGE_END) {
            nextCustomId = TEXTURE_RANGE_START;
        }

        Set<String> tmp = new LinkedHashSet<String>();
        tmp.add(path);
        tmp.add(name);
        final SharedPreferences.Editor editor = getPrefsEditor();
        editor.putStringSet(String.valueOf(nextCustomId), tmp);
        editor.apply();

        ConfigPreferences messenger = Lib.getMessenger();
        // The count is capped at 99: a stored 99 stays 99.
        int customTextureCount = Math.min(messenger.getInt(HAS_CUSTOM_TEXTURES_KEY) + 1, 99);
        messenger.putInt(HAS_CUSTOM_TEXTURES_KEY, customTextureCount);
        updateTextureStorage(nextCustomId);

        TextureItem item = new TextureItem(nextCustomId, path);
        item.setName(name);
        cacheTexture(item);
        putTexture(item);

        nextCustomId++;

        return item.getId();
    }

    protected void putTexture(TextureItem item) {
        textures.put(item.getId(), item);
    }

    /**
     * Only ids inside the custom range are removed from the maps, the preferences and, for the
     * remote directory, from disk. The counter is decremented for any id but never goes below 0.
     */
    public void deleteCustomTexture(int id) {
        if (id >= TEXTURE_RANGE_START && id <= TEXTURE_RANGE_END) {
            removeCachedTexture(id);
            removePrefEntry(id);

            TextureItem item = removeTexture(id);
            unregisterTexture(item);

            if (item != null && item.getPath() != null && item.getPath().contains(REMOTE_DIR)) {
                FileIOTools.removeFile(Lib.getAppContext(), item.getPath());
            }
        }

        ConfigPreferences messenger = Lib.getMessenger();
        int customTextureCount = messenger.getInt(HAS_CUSTOM_TEXTURES_KEY);
        if (customTextureCount > 0) {
            customTextureCount--;
            messenger.putInt(HAS_CUSTOM_TEXTURES_KEY, customTextureCount);
        }
    }

    /**
     * Loads textures from a particular pack
     * @param packType particular pack type
     */
    public void loadPack(int packType) {
        // If the data cache reports the item available, file-named textures are loaded; otherwise
        // bare ids are registered across the known range, and an unknown range is reported.
        if (Lib.getDataCache().isItemAvailable(packType, 7)) {
            loadPackTextures(packType);
        } else {
            Pair<Integer, Integer> packRange = getPackRange(packType);
            if (packRange != null) {
                int first = packRange.first;
                int last = packRange.second;

                addPackTextures(first, last, packType);
            } else {
                reportMissingPack(packType, Lib.isThemeCheckEnabled());
            }
        }
    }

    /**
     * Removes textures from a particular pack
     * @param packType particular pack type
     */
    public void unloadPack(int packType) {
        // Also removes text cookies over the same id range, then drops each id from the main
        // table; customTextures is left as it is.
        Pair<Integer, Integer> packRange = packRanges.get(packType);
        if (packRange != null) {
            int from = packRange.first;
            int to = packRange.second;
            TextCookieManager.getInstance().removeCookiesByFontRange(from, to);
            for (int i = from; i <= to; i++) {
                removeTexture(i);
            }
        } else {
            reportMissingPack(packType, Lib.isThemeCheckEnabled());
        }
    }

    /**
     * Replaces the catalog; a later ensureSource keeps it.
     */
    public void setSource(ItemCatalog catalog) {
        source = catalog;
    }

    /**
     * Matches the URI string against the stored name of custom-range items only; returns -1 when
     * none matches.
     */
    public int findIdByUri(Uri imageUri) {
        for (TextureItem item : customTextures.values()) {
            if (item != null) {
                int id = item.getId();
                if (id >= TEXTURE_RANGE_START && id <= TEXTURE_RANGE_END) {
                    if (imageUri.toString().equals(item.getName())) {
                        return id;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Scans customTextures, which hold catalog seeds and custom items. With same true it keeps
     * plain items that are not big, lie below the custom range and are not pack ids; with same
     * false it keeps the others. Catalog id 12 lands in the first list and id 100001003 in the
     * second.
     */
    public Vector<StoreItem> getSortedTextures(boolean same, boolean customSort) {
        Vector<StoreItem> items = new Vector<StoreItem>();
        for (TextureItem item : customTextures.values()) {
            int id = item.getId();
            boolean isCustom = item.isBig() || id >= TEXTURE_RANGE_START || isPackTexture(id);
            if (same) {
                if (!isCustom)
                    items.addElement(item);
            } else {
                if (isCustom)
                    items.addElement(item);
            }
        }
        if (customSort)
            Collections.sort(items, lastUsedComparator);
        else
            Collections.sort(items, idComparator);

        return items;
    }

    /**
     * Sets up the default catalog if needed and returns its name format, the one decodeBitmap and
     * getTexturePath fill with an id.
     */
    public String getTextureNameFormat(Context context) {
        ensureSource();
        return source.getItemName(context);
    }

    /**
     * Only the plain custom range, without the two extra ids or the remote range that
     * isCustomTexture also accepts.
     */
    public static boolean isCustomRange(int id) {
        return id >= TEXTURE_RANGE_START && id <= TEXTURE_RANGE_END;
    }

    /**
     * Inclusive bounds, so both 200000000 and 299999999 count.
     */
    public static boolean isRemoteRange(int id) {
        return id >= 200000000 && id <= 299999999;
    }

    /**
     * Every id below the custom range start, negative ids included.
     */
    public static boolean isLegacyRange(int id) {
        return id < TEXTURE_RANGE_START;
    }
}
