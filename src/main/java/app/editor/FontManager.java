/*
 * Keeps the registry of fonts the text editor can use: built-in asset and system fonts, fonts from
 * downloaded packs, and fonts the user imports by path or Uri. reset must run first. It registers
 * the defaults, records each font pack's inclusive id range, loads installed packs from their data
 * directories, subscribes to pack updates and finally opens the font storage that the import and
 * disable calls use. Lookups go through fontsById, while defaultFonts and customFonts keep list
 * order for their categories.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;

import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.FontItem;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.EmptyObserver;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.PhotoPathResolver;
import com.ixlevia.photostudio.utils.TextCookieManager;

import storage.FontStorage;

import app.core.Lib;
import app.pack.ContentTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class FontManager extends AbstractPhotoList {
    /**
     * Maps a pack id to an inclusive {startId, endId} span of font ids. loadPack and unloadPack
     * throw without an entry, and getCategoryOf maps ids back through these spans.
     */
    private final Map<Integer, int[]> packRanges = new ConcurrentHashMap<>();
    private final Map<Integer, FontItem> fontsById = new ConcurrentHashMap<>();
    private final Vector<FontItem> defaultFonts = new Vector<>();
    private final Vector<FontItem> customFonts = new Vector<>();
    /**
     * Ids of imported fonts that failed canRenderCyrillic. The flag is also saved in the
     * CUSTOM_FONT_PATH preferences under the key id + "ru", so initFontStore can rebuild this set.
     */
    private final HashSet<Integer> noRussianFontIds = new HashSet<>();
    /**
     * Imported ids start at 100000000, above every default id, and isEnabled and disable use that
     * threshold to tell imported fonts apart.
     */
    private int nextCustomId = 100000000;
    /**
     * Null until initFontStore runs at the end of reset. findByPath and disable use it without a
     * check.
     */
    private FontStorage fontStorage;

    /**
     * Returns the imported font with an equal Uri, else registers a new one under nextCustomId and
     * saves it. The id only advances after the FontItem is built, because nextCustomId++ is
     * evaluated in the put call. If a step throws, the result is null when construction failed,
     * and otherwise it is the font as registered so far.
     */
    @Override
    public FontItem findByUri(Uri fileUri) {
        for (FontItem font : customFonts) {
            if (font.getUri() != null && font.getUri().equals(fileUri)) {
                return font;
            }
        }
        FontItem font = null;
        try {
            font = new FontItem(nextCustomId, customCategoryId, PhotoPathResolver.getDisplayName(fileUri), fileUri);
            fontsById.put(nextCustomId++, font);
            customFonts.add(font);
            fontStorage.saveFont(font);
        } catch (Exception ignored) {
        }
        return font;
    }

    /**
     * Reuses an imported font with the same path. Otherwise it stores the path in preferences
     * keyed by the new id, renders a test glyph to flag fonts without Cyrillic, and then creates,
     * registers and saves the font. The id is incremented only after these writes, so they share
     * the font's id.
     */
    @Override
    public FontItem findByPath(String filePath) {
        for (FontItem font : customFonts) {
            if (font.getFilePath() != null && font.getFilePath().equals(filePath)) {
                return font;
            }
        }
        SharedPreferences prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_FONT_PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(String.valueOf(nextCustomId), filePath);
        if (!canRenderCyrillic(filePath)) {
            noRussianFontIds.add(nextCustomId);
            editor.putBoolean(nextCustomId + "ru", false);
        }
        editor.apply();
        FontItem font = new FontItem(filePath, nextCustomId, customCategoryId, false);
        customFonts.add(font);
        fontsById.put(font.getId(), font);
        nextCustomId++;
        fontStorage.saveFont(font);
        return font;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public int getDefaultCount() {
        return -6;
    }

    /**
     * Leaves an existing entry in place, so the first font registered under an id wins.
     * resetDefaultFonts uses put directly and overwrites instead.
     */
    private void addFont(FontItem font) {
        int fontId = font.getId();
        if (!fontsById.containsKey(fontId)) {
            fontsById.put(fontId, font);
        }
    }

    /**
     * Throws AssertionError unless storePackRange ran for this pack. The pack's sku names the
     * directory the files are read from.
     */
    @Override
    public void loadPack(int categoryId) {
        int[] range = packRanges.get(categoryId);
        if (range == null) {
            throw new AssertionError("Please add fonts parameters for pack: " + categoryId);
        }
        BasePackage pack = Lib.getDataCache().getPack(categoryId);
        loadPackFonts(range[0], range[1], categoryId, pack.getSku());
    }

    /**
     * Pairs ids startId..endId, in order, with the files that File.list returns, sorted by name.
     * For example, the range 500..502 takes the first three files. Any exception ends
     * loading quietly and keeps the fonts already added.
     */
    private void loadPackFonts(int startId, int endId, int kind, String sku) {
        try {
            String dataDir = FileIOTools.getDataDir(Lib.getAppContext());
            String packDir = FileIOTools.createDirectoryForPack(dataDir, sku);
            String[] fontFiles = new File(packDir).list();
            // File.list has no defined order, so sorting by name is what keeps each id on the same
            // file between runs.
            Arrays.sort(fontFiles);
            int index = 0;
            for (int id = startId; id <= endId; id++) {
                addFont(new FontItem(packDir + fontFiles[index++], id, kind, false));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks the argument up as a font id in fontsById, not as a key of packRanges.
     */
    @Override
    public boolean contains(int packId) {
        return fontsById.containsKey(packId);
    }

    @Override
    public boolean hasFavorites() {
        for (FontItem font : fontsById.values()) {
            if (font.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects favorite fonts whose ids are not in the given list, in the map's iteration order.
     */
    @Override
    public Vector<FontItem> getPhotos(List<Integer> favoriteIds) {
        Vector<FontItem> filteredFonts = new Vector<>();
        for (FontItem font : fontsById.values()) {
            if (font.isFavorite() && !favoriteIds.contains(font.getId())) {
                filteredFonts.add(font);
            }
        }
        return filteredFonts;
    }

    @Override
    public FontItem getPhoto(int fontId) {
        return fontsById.get(fontId);
    }

    /**
     * Searches only the default fonts and returns the matching font's id, not a position. An
     * unmatched path gives 10, which is the id of fonts/JustOldFashion.ttf.
     */
    @Override
    public int indexOf(String fontPath) {
        for (FontItem font : defaultFonts) {
            if (font.getFilePath().equals(fontPath)) {
                return font.getId();
            }
        }
        return 10;
    }

    /**
     * A stored pack range yields every id in its span, loaded or not, so pack 500..502 gives [500,
     * 501, 502]. The default category follows createDefaultFonts order. Custom ids are reversed so
     * the newest comes first: imports 100000000 then 100000001 give [100000001, 100000000]. Any
     * other category gives an empty vector.
     */
    @Override
    public Vector<Integer> getIds(int categoryId) {
        Vector<Integer> ids = new Vector<>();
        int id;
        int[] range = packRanges.get(categoryId);
        if (range != null) {
            for (id = range[0]; id <= range[1]; ++id) {
                ids.add(id);
            }
        } else if (categoryId == defaultCategoryId) {
            for (FontItem font : defaultFonts) {
                ids.add(font.getId());
            }
        } else if (categoryId == customCategoryId) {
            for (FontItem font : customFonts) {
                if (font.getKind() == categoryId) {
                    ids.add(font.getId());
                }
            }
            Collections.reverse(ids);
        }
        return ids;
    }

    @Override
    public Vector<FontItem> getPhotosByCategory(int categoryId) {
        return getFilteredPhotos(categoryId, Collections.<Integer>emptyList());
    }

    /**
     * The default category returns the whole default list and ignores filterIds. Other categories
     * scan all registered fonts by kind, skip the listed ids and come out in hash map order, not
     * sorted by id.
     */
    @Override
    public Vector<FontItem> getFilteredPhotos(int categoryId, List<Integer> filterIds) {
        Vector<FontItem> fonts = new Vector<>();
        if (categoryId == defaultCategoryId) {
            fonts.addAll(defaultFonts);
        } else {
            for (FontItem font : fontsById.values()) {
                if (font.getKind() == categoryId && !filterIds.contains(font.getId())) {
                    fonts.add(font);
                }
            }
        }
        return fonts;
    }

    /**
     * Returns the first pack whose inclusive range holds the id. Ids in no range, such as defaults
     * and imported fonts, give 0.
     */
    @Override
    public int getCategoryOf(int fontId) {
        for (Map.Entry<Integer, int[]> entry : packRanges.entrySet()) {
            int[] range = entry.getValue();
            if (fontId >= range[0] && fontId <= range[1]) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Returns a new list: the ids flagged as lacking Cyrillic, followed by a fixed list of further
     * ids.
     */
    @Override
    public List<Integer> getCategories() {
        List<Integer> noCyrillicIds = new ArrayList<>(noRussianFontIds);
        Integer[] packIds = new Integer[]{321, 290, 279, 275, 257, 242, 237, 230, 207, 184, 167, 46, 43, 42, 41, 39, 38, 31, 21, 20};
        noCyrillicIds.addAll(Arrays.asList(packIds));
        return noCyrillicIds;
    }

    @Override
    public int size() {
        return fontsById.size();
    }

    /**
     * The order matters. Ranges must be stored before reloadInstalledPacks calls loadPack, which
     * throws without them. Defaults go in first, so later addFont calls cannot replace them.
     * fontStorage is created last.
     */
    @Override
    public void reset() {
        resetDefaultFonts();
        List<BasePackage> fontPacks = Lib.getDataCache().getPacksOfType(ContentTypes.FONTS);
        storePackRanges(fontPacks);
        reloadInstalledPacks(fontPacks);
        subscribeToPackUpdates();
        initFontStore();
    }

    private void reloadInstalledPacks(List<BasePackage> fontPacks) {
        for (BasePackage pack : fontPacks) {
            if (packRanges.containsKey(pack.getPackId()) && pack.isInstalled()) {
                loadPack(pack.getPackId());
            }
        }
    }

    private void storePackRanges(List<BasePackage> fontPacks) {
        for (BasePackage pack : fontPacks) {
            storePackRange(pack);
        }
    }

    private void storePackRange(BasePackage pack) {
        int id = pack.getPackId();
        packRanges.put(id, new int[]{pack.getStartId(), pack.getEndId()});
    }

    private void subscribeToPackUpdates() {
        EmptyObserver<BasePackage> observer = new EmptyObserver<BasePackage>() {
            @Override
            public void onNext(BasePackage pack) {
                // Read before storePackRange records the update, so an installed pack is loaded
                // only the first time its range is seen. A pack whose range was already known is
                // just reordered.
                boolean containsRange = packRanges.containsKey(pack.getPackId());
                storePackRange(pack);
                if (pack.isInstalled()) {
                    if (!containsRange) {
                        loadPack(pack.getPackId());
                    }
                    updatePackOrder(pack);
                }
            }
        };

        Lib.getDataCache().subscribeToType(ContentTypes.FONTS, observer);
    }

    // The first five fonts of a pack get order 0, the rest get the pack id
    private void updatePackOrder(BasePackage pack) {
        int packId = pack.getPackId();
        // Only ids with a registered font use up the counter. For pack 500..507, fonts 500 to 504
        // get order 0 and 505 to 507 get the pack id. If 501 were missing, 505 would also get 0.
        int counter = 4;
        int startId = pack.getStartId();
        int endId = pack.getEndId();
        for (int i = startId; i <= endId; ++i) {
            FontItem font = getPhoto(i);
            if (font != null) {
                font.setOrder(counter-- >= 0 ? 0 : packId);
            }
        }
    }

    /**
     * File fonts take ids 10 to 17 and then 1 to 6, and system typefaces take 7 to 9 and -1 to -6,
     * all with kind 0. List order, not id order, is the default category's order.
     */
    private List<FontItem> createDefaultFonts() {
        List<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem("fonts/JustOldFashion.ttf", 10, 0, true));
        fonts.add(new FontItem("fonts/azoft-sans.ttf", 11, 0, true));
        fonts.add(new FontItem("fonts/Comfortaa-Regular.ttf", 12, 0, true));
        fonts.add(new FontItem("fonts/DISCO___.ttf", 13, 0, true));
        fonts.add(new FontItem("fonts/goodfoot.ttf", 14, 0, true));
        fonts.add(new FontItem("fonts/Gota.otf", 15, 0, true));
        fonts.add(new FontItem("fonts/ss.ttf", 16, 0, true));
        fonts.add(new FontItem("fonts/Redressed.ttf", 17, 0, true));
        fonts.add(new FontItem("fonts/Montserrat-Medium.ttf", 1, 0, true));
        fonts.add(new FontItem("fonts/MontserratAlternates-Italic.ttf", 2, 0, true));
        fonts.add(new FontItem("fonts/OpenSans-SemiBoldItalic.ttf", 3, 0, true));
        fonts.add(new FontItem("fonts/Oswald-Regular.ttf", 4, 0, true));
        fonts.add(new FontItem("fonts/Roboto-Regular.ttf", 5, 0, true));
        fonts.add(new FontItem("fonts/SourceSansPro-Italic.ttf", 6, 0, true));
        fonts.add(new FontItem("sans-serif", Typeface.BOLD, 7, 0));
        fonts.add(new FontItem("monospace", Typeface.NORMAL, 8, 0));
        fonts.add(new FontItem("serif", Typeface.BOLD, 9, 0));
        fonts.add(new FontItem("sans-serif", Typeface.NORMAL, -1, 0));
        fonts.add(new FontItem("sans-serif", Typeface.ITALIC, -2, 0));
        fonts.add(new FontItem("sans-serif", Typeface.BOLD_ITALIC, -3, 0));
        fonts.add(new FontItem("serif", Typeface.NORMAL, -4, 0));
        fonts.add(new FontItem("serif", Typeface.ITALIC, -5, 0));
        fonts.add(new FontItem("serif", Typeface.BOLD_ITALIC, -6, 0));
        return fonts;
    }

    private void resetDefaultFonts() {
        defaultFonts.clear();
        defaultFonts.addAll(createDefaultFonts());
        for (FontItem font : defaultFonts) {
            fontsById.put(font.getId(), font);
        }
    }

    @Override
    public boolean isEnabled(int id) {
        return id >= 100000000;
    }

    /**
     * Clears text cookies tied to the span and then removes its fonts. The range stays stored, so
     * loadPack can bring them back. An exception stops the removal quietly.
     */
    @Override
    public void unloadPack(int packId) {
        int[] range = packRanges.get(packId);
        if (range == null) {
            throw new AssertionError("Please add fonts parameters for pack: " + packId);
        }
        try {
            int startId = range[0];
            int endId = range[1];
            TextCookieManager.getInstance().removeCookiesByIdRange(startId, endId);
            for (int i = startId; i <= endId; i++) {
                fontsById.remove(i);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fonts of a kind above defaultCategoryId are only dropped from the map. Otherwise only
     * imported ids are handled. A favorite loses a stored record only when storage holds more than
     * one for it. A non-favorite is removed from storage, and if that succeeds, its file is
     * deleted when the path lies under a directory named after the app package, and it leaves the
     * map and customFonts.
     */
    @Override
    public void disable(int id) {
        FontItem font = fontsById.get(id);
        if (font != null) {
            if (font.getKind() > defaultCategoryId) {
                fontsById.remove(id);
            } else {
                if (id >= 100000000) {
                    if (font.isFavorite()) {
                        if (fontStorage.countRecords(font) > 1) {
                            fontStorage.removeFont(font);
                        }
                    } else {
                        if (fontStorage.removeFont(font)) {
                            if (font.getFilePath() != null && font.getFilePath().contains(File.separator + Lib.getAppContext().getPackageName() + File.separator)) {
                                FileIOTools.removeFile(Lib.getAppContext(), font.getFilePath());
                            }
                            fontsById.remove(id);
                            customFonts.remove(font);
                        }
                    }
                }
            }
        }
    }

    // Draws a Cyrillic letter with the font and checks whether anything was rendered
    private boolean canRenderCyrillic(String fontPath) {
        Bitmap initial = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Copied before drawing, so it stays a blank baseline to compare the drawn bitmap against.
        Bitmap current = initial.copy(Bitmap.Config.ARGB_8888, false);
        Canvas canvas = new Canvas(initial);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14);
        textPaint.setTypeface(Typeface.createFromFile(fontPath));
        Rect bounds = new Rect();
        String aliens = "Й";
        textPaint.getTextBounds(aliens, 0, aliens.length(), bounds);
        int x = (initial.getWidth() - bounds.width()) / 2;
        int y = (initial.getHeight() + bounds.height()) / 2;
        canvas.drawText(aliens, x, y, textPaint);
        // Any drawn pixel makes the bitmaps differ. If nothing was drawn they stay equal and the
        // result is false.
        boolean hasDifferences = !current.sameAs(initial);
        current.recycle();
        initial.recycle();
        return hasDifferences;
    }

    private FontItem findLastFontOfPack(List<FontItem> importedFonts, int packId) {
        ListIterator<FontItem> iterator = importedFonts.listIterator(importedFonts.size());
        while (iterator.hasPrevious()) {
            FontItem font = iterator.previous();
            if (font.getKind() == packId) {
                return font;
            }
        }
        return null;
    }

    /**
     * This storage reports customCategoryId for every font. nextCustomId becomes the last imported
     * custom id plus one, so 100000004 gives 100000005, or 100_000_000 when there are none. The
     * preference flag defaults to true, so only fonts saved with an explicit false join
     * noRussianFontIds.
     */
    private void initFontStore() {
        fontStorage = new FontStorage(Lib.getAppContext()) {
            @Override
            public int getCategoryId(int fontId) {
                return customCategoryId;
            }
        };
        List<FontItem> importedFonts = fontStorage.loadFonts();
        FontItem lastImportedFont = findLastFontOfPack(importedFonts, customCategoryId);
        nextCustomId = lastImportedFont != null ? lastImportedFont.getId() + 1 : 100_000_000;
        SharedPreferences prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_FONT_PATH", Context.MODE_PRIVATE);
        for (FontItem importedFont : importedFonts) {
            customFonts.add(importedFont);
            addFont(importedFont);
            if (!prefs.getBoolean(importedFont.getId() + "ru", true)) {
                noRussianFontIds.add(importedFont.getId());
            }
        }
    }
}
