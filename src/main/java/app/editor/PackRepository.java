/*
 * Manages PiP effect packs in memory. Packs arrive through onPacksAdded and onPacksChanged. The
 * first onPacksAdded that finds initialized false runs init, which adds two default packs, narrows
 * activeIds, copies installed and locked flags from the data store and signals completion. Most
 * queries take ids from the remote config or from getPackIdsOfType, resolve them with getPack and
 * filter by installed state; in these lists "locked" means not installed. filterIds puts the
 * configured ids first, in config order.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PSPackage;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

import app.core.Lib;
import app.pack.ContentTypes;
import app.pack.PackDescriptor;
import app.pack.PackManager;

import configs.RemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Pack manager for the PiP effect packs.
 */
public final class PackRepository extends PackManager<PSPackage, Object> {
    private static final List<Integer> PRIORITY_IDS;

    static {
        PRIORITY_IDS = Arrays.asList(
                62, 311, 306, 303,
                85, 128, 294, 287,
                20002, 62, 10002, 186,
                74, 82, 65, 63,
                75, 10001, 111, 120,
                67, 98, 10003, 118,
                121, 113, 116, 117
        );
    }

    /**
     * Maps the effect to its pack through EffectsRegistry's ranges. Returns true only when the
     * data cache holds that pack and it is installed.
     */
    public static boolean isPackPurchased(int effectId) {
        int packId = EffectsRegistry.getInstance().getPackIdForEffect(effectId);

        BasePackage pack = Lib.getDataCache().getPack(packId);
        return pack != null && pack.isInstalled();
    }

    /**
     * Returns the same PiP description string for every pack id.
     */
    public static String getPackDescription(Context context, int packId) {
        return context.getResources().getString(R.string.pack_pip_effects_2_description);
    }

    /**
     * Only packs of content type 2: all of them for a null or empty list, otherwise each pack of
     * ids once, in the order of ids, with pack 62 put first.
     */
    public static List<BasePackage> filterPacks(List<Integer> ids) {
        List<BasePackage> packs = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            packs.addAll(Lib.getDataCache().getPacksOfType(ContentTypes.PIP_EFFECTS));
            return packs;
        }

        for (int packId : ids) {
            BasePackage pack = Lib.getDataCache().getPack(packId);
            // contains relies on equals, so a pack listed twice in ids is added only once.
            if (pack == null || packs.contains(pack) || pack.getContentType() != ContentTypes.PIP_EFFECTS) continue;

            if (packId == 62) {
                // Inserted at the front, so ids [85, 62, 128] give [62, 85, 128].
                packs.add(0, pack);
                continue;
            }
            packs.add(pack);
        }

        return packs;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void addDefaultPacks() {
        // Adds pack 62 with effect range 1300..1319, unlocked and installed, so that
        // EffectsRegistry can register its range. Also adds bundle pack 20011 with the default
        // content type, locked while isShouldShowBundle returns true.
        List<Integer> activeIds = new ArrayList<>();
        PSPackage pip2Pack = createPackWithType(62, "seffects10", "seffects10", 2);
        pip2Pack.setStartId(1300);
        pip2Pack.setEndId(1319);
        pip2Pack.setLocked(false);
        pip2Pack.setInstalled(true);
        addPack(pip2Pack);
        activeIds.add(pip2Pack.getPackId());

        PSPackage bundlePack = createPack(20011, "", "bundle1_v2");
        bundlePack.setLocked(isShouldShowBundle());
        addPack(bundlePack);
        activeIds.add(bundlePack.getPackId());

        // The field activeIds receives every known pack id except the two defaults. The local list
        // of the same name only holds the ids to exclude.
        this.activeIds.addAll(getAllPackIds());
        this.activeIds.removeAll(activeIds);
    }

    private boolean isShouldShowBundle() {
        return true;
    }

    /**
     * The first entry of types that matches decides: id gives 1 and otherId gives -1. Pairs with
     * no match compare equal.
     */
    private static int compareWithPriority(int[] types, Integer id, Integer otherId) {
        if (id.equals(otherId)) {
            return 0;
        }
        for (int type : types) {
            if (id.equals(type)) {
                return 1;
            }
            if (otherId.equals(type)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Copies installed and locked state from each stored pack onto the pack with the same id here.
     * Stored packs that this manager does not hold are skipped.
     */
    private void syncPackFlags() {
        List<BasePackage> list = Lib.getDataStore().getAllPacks();
        for (int i = 0; i < list.size(); ++i) {
            BasePackage realPack = list.get(i);
            PSPackage fakePack = getPack(realPack.getPackId());
            if (fakePack != null) {
                boolean locked = realPack.isLocked();
                fakePack.setInstalled(realPack.isInstalled());
                fakePack.setLocked(locked);
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void onReset() {

    }

    @Override
    public Vector<PSPackage> getPacks(List<Integer> ids) {
        return getSortedPacks(ids, null);
    }

    @Override
    public Vector<PSPackage> getSortedPacks(List<Integer> ids, Comparator<PSPackage> comparator) {
        // Keeps the order of ids unless a comparator is given, in which case it sorts in place.
        Vector<PSPackage> result = new Vector<PSPackage>();
        for (int id : ids) {
            result.addElement((PSPackage) getPack(id));
        }
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    @Override
    public Vector<PSPackage> getSortedPacksByIds(int[] ids, Comparator<PSPackage> comparator) {
        Vector<PSPackage> result = new Vector<>();
        for (int id : ids) {
            result.addElement((PSPackage) getPack(id));
        }
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    @Override
    public String[] getPackNames(Resources res) {
        return new String[0];
    }

    @Override
    public int getDescriptionRes(int packId) {
        // Bundle 20011 and packs whose typeById entry is the PiP type get fixed descriptions. All
        // other packs fall back to the base class.
        if (packId == 20011) {
            return R.string.bundle_description;
        }
        Integer type = typeById.get(packId);
        if (type != null && type == ContentTypes.PIP_EFFECTS) {
            return R.string.pack_pip_effects_2_description;
        }
        return super.getDescriptionRes(packId);
    }

    @Override
    public String getPackPreviewPath(int packId) {
        // For example, a pack with SKU abc gives packages/abc.jpg. An unknown id gives a fixed
        // default preview path.
        PSPackage pack = getPack(packId);
        if (pack != null) {
            String sku = pack.getSku();
            return "packages/" + sku + ".jpg";
        }

        return "packages/ps_pro.jpg";
    }

    @Override
    public Uri getPackUri(int packId) {
        BasePackage p = getPack(packId);
        String uri = "";
        if (p != null) {
            // One specific SKU points at its bundled asset preview. Other packs parse the purchase
            // manager's title as the Uri.
            if ("valrivex2".equals(p.getSku())) {
                return Uri.parse("file:///android_asset/" + getPackPreviewPath(packId));
            }
            uri = Lib.getPurchaseManager().titleFor(p);
        }
        return Uri.parse(uri);
    }

    @Override
    public String[] getPackItemNames(int packId) {
        BasePackage pack = getPack(packId);
        if (pack == null) {
            return new String[0];
        }
        // Expects the loader to be a PackDescriptor and returns that descriptor's own fileNames
        // array.
        return ((PackDescriptor) pack.getLoader()).fileNames;
    }

    @Override
    public Vector<Integer> filterIds(int[] packIds, boolean onlyUnlocked) {
        // onlyUnlocked becomes the trial flag of shuffleIds, and getTypes supplies the priority
        // order.
        return shuffleIds(packIds, onlyUnlocked, getTypes());
    }

    @Override
    public void init() {
        super.init();
        // Defaults are added before syncPackFlags so that stored installed and locked flags
        // override the default states. For example, a stored bundle that is unlocked stays
        // unlocked. Listeners are notified last.
        addDefaultPacks();
        syncPackFlags();
        notifyInitializationFinished();
    }

    @Override
    public boolean isPackAvailable(int packId) {
        PSPackage pack = getPack(packId);
        if (pack == null) return false;

        try {
            String dirPath = getPackDir(pack);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                Logger.logPair("pack_dir", dirPath);
                throw new Exception("Pack dir doesn't exists");
            }

            if (!dir.canRead()) {
                throw new Exception("Can't read from pack directory");
            }

            // Only the first item file is checked. An empty name list fails inside the try, like
            // any other check.
            String[] itemNames = getPackItemNames(packId);
            File file = new File(dirPath, itemNames[0]);
            if (!file.exists()) {
                throw new Exception("Pack file doesn't exits");
            }

            if (!file.canRead()) {
                throw new Exception("Can't read pack file");
            }

            return true;
        } catch (Exception e) {
            // As a side effect, any failed check marks the pack not installed before the method
            // returns false.
            pack.setInstalled(false);
        }

        return false;
    }

    @Override
    public boolean isItemAvailable(int id, int type) {
        // Linear search over the pack ids of that type.
        int[] ids = getPackIdsOfType(type);
        for (int packId : ids) {
            if (packId == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean areAllLocked(int type) {
        // Returns false as soon as one pack of the type is installed. A type with no ids gives
        // true.
        int[] ids = getPackIdsOfType(type);
        for (int id : ids) {
            PSPackage pack = getPack(id);
            if (pack != null && pack.isInstalled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPacksAdded(List<PSPackage> packages) {
        addPacks(packages);
        // compareAndSet makes init run once, on the first batch only. Later batches are only
        // added.
        if (initialized.compareAndSet(false, true)) {
            init();
        }
    }

    @Override
    public void onPacksChanged(List<PSPackage> packages) {
        addPacks(packages);
        boolean isTrialVersion = isTrialMode();
        // Outside trial mode every changed pack is unlocked. In trial mode each pack keeps its own
        // locked flag.
        for (PSPackage pack: packages) {
            pack.setLocked(isTrialVersion && pack.isLocked());
        }
    }

    @Override
    public List<PSPackage> loadPacks(int type) {
        return new ArrayList<>();
    }

    @Override
    public int[] getTypes() {
        // Resolves to getItemIds(14): the remote-config ids that have a pack here, in config
        // order.
        return getEffectPackIds(20);
    }

    public int[] getEffectPackIds(int id) {
        return getItemIds(14);
    }

    /**
     * Builds ids from the remote config list. Type 14 keeps every configured id that has a pack,
     * duplicates included. Other types keep configured ids that match a pack of that type; each
     * pack matches only once because it is removed from the candidate list when matched. An empty
     * or missing config list gives an empty array.
     */
    @Override
    public int[] getItemIds(int type) {
        List<Integer> configIds = ((RemoteConfig) Lib.getConfigStore().load(false)).getIds();
        if (configIds != null && !configIds.isEmpty()) {
            List<Integer> ids = new ArrayList<>();

            if (type == 14) {
                for (int packId : configIds) {
                    PSPackage pack = getPack(packId);
                    if (pack != null) {
                        ids.add(packId);
                    }
                }
            } else {
                List<PSPackage> packages = getPacksOfType(type);
                for (int configId : configIds) {
                    Iterator<PSPackage> it = packages.iterator();
                    while (it.hasNext()) {
                        if (configId == it.next().getPackId()) {
                            ids.add(configId);
                            it.remove();
                            break;
                        }
                    }
                }
            }

            int[] result = new int[ids.size()];
            for (int i = 0, size = result.length; i < size; ++i) {
                result[i] = ids.get(i);
            }
            return result;
        }
        return new int[0];
    }

    @Override
    public List<PSPackage> getPacksOfType(int type) {
        List<PSPackage> packages = new ArrayList<>();

        int[] ids = getPackIdsOfType(type);
        for (int id : ids) {
            PSPackage pack = getPack(id);
            if (pack != null) {
                packages.add(pack);
            }
        }

        return packages;
    }

    @Override
    public List<PSPackage> getLockedPacks(int type) {
        return getSortedLockedPacks(type, null);
    }

    /**
     * Here "locked" means not installed; the locked flag itself is not read.
     */
    @Override
    public List<PSPackage> getSortedLockedPacks(int type, Comparator<PSPackage> comparator) {
        List<PSPackage> packages = new ArrayList<>();

        int[] ids = getPackIdsOfType(type);
        for (int id : ids) {
            PSPackage pack = getPack(id);
            if (pack != null && !pack.isInstalled()) {
                packages.add(pack);
            }
        }

        if (comparator != null) {
            Collections.sort(packages, comparator);
        }
        return packages;
    }

    @Override
    public List<PSPackage> getUnlockedPacks(int effectVersion) {
        List<PSPackage> packs = new ArrayList<>();
        // effectVersion is used as the content type for getPackIdsOfType, and "unlocked" means
        // installed.
        int[] ids = getPackIdsOfType(effectVersion);
        for (int id : ids) {
            PSPackage pack = getPack(id);
            if (pack != null && pack.isInstalled()) {
                packs.add(pack);
            }
        }
        return packs;
    }

    @Override
    public PSPackage createPack(int id, String sku, String cdr) {
        return createPackWithType(id, sku, cdr, ContentTypes.DEFAULT);
    }

    @Override
    public String getPackTitle(int packId) {
        Resources resources = App.getInstance().getResources();
        // Four ids get titles built here; the rest come from the base class.
        switch (packId) {
            case 10001:
                return resources.getString(R.string.easter);
            case 10002:
                return String.format("%s 2", resources.getString(R.string.pack_pip_effects_summer_fun_name));
            case 10003:
                return "Jazz";
            case 20002:
                return String.format("%s 2", resources.getString(R.string.pack_pip_effects_3_name));
            default:
                return super.getPackTitle(packId);
        }
    }

    /**
     * Creates package object with default state
     *
     * @param type content type of the pack
     */
    public PSPackage createPackWithType(int packId, String sku, String cdr, int type) {
        PSPackage newPack = new PSPackage(packId, sku, cdr, 0);
        newPack.setContentType(type);
        return newPack;
    }

    @Override
    public void savePack(PSPackage pack) {
        Lib.getDataStore().put(pack);
    }

    /**
     * Return vector of shuffled pack IDs
     *
     * @param ids          original packs ids
     * @param isTrialMode  set it <code>true</code> to skip locked packs
     * @param highPriority the priority order (the order of their obtaining from vector)
     * @return shuffled packages ids with priority order
     */
    public Vector<Integer> shuffleIds(int[] ids, boolean isTrialMode, int[] highPriority) {
        final Random generator = new Random(System.currentTimeMillis());
        Vector<Integer> packIds = new Vector<>();

        for (int packId : ids) {
            PSPackage pack = getPack(packId);
            // Skips packs that are missing, installed or ready. In trial mode, locked packs are
            // dropped too.
            if (pack == null || pack.isInstalled() || pack.isReady()) continue;
            if (!isTrialMode || !pack.isLocked()) {
                packIds.addElement(packId);
            }
        }

        // Shuffle, then a stable sort with compareWithPriority, then reverse. Ids from earlier
        // priority entries sort last and so end up first, and the shuffled rest follows them. For
        // example, candidates {5, 7, 9} with priority {9, 5} give 9, 5, 7.
        Collections.shuffle(packIds, generator);
        Collections.sort(packIds, (integer, otherInt) -> compareWithPriority(highPriority, integer, otherInt));
        Collections.reverse(packIds);

        return packIds;
    }
}
