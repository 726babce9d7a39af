/*
 * Keeps the app's remembered text styles in a table keyed by id and writes them as a JSON list to
 * text_cookies.txt in the data directory. addCookies drops empty texts, replaces entries with the
 * same style and text, stamps a fresh last-used time that becomes the id, removes one oldest entry
 * when more than 49 remain, and then saves. Writes run one at a time on a single-thread executor
 * and read the table when the task runs, not when it is queued. Readers get Vector copies,
 * optionally reduced to one per style and sorted newest first. The range removals also reset
 * stored editor settings that point at uninstalled packs.
 */
package com.ixlevia.photostudio.utils;

import android.net.Uri;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.visual.components.TextPathDetails;
import com.ixlevia.posters.data.cookie.BaseTextCookie;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.core.Lib;
import logging.Logger;

public class TextCookieManager {

    /**
     * Keyed by id, which addCookie sets to the cookie's last-used time.
     */
    private final Hashtable<Long, TextCookie> cookies;
    private final String dataDirPath;
    private final Executor executor;
    private Gson gson;
    private static TextCookieManager instance;

    /**
     * Private; the single instance comes from getInstance. Registers on the font manager a
     * listener that holds this manager.
     */
    private TextCookieManager() {
        cookies = new Hashtable<>();
        executor = Executors.newSingleThreadExecutor();
        dataDirPath = FileIOTools.getDataDirSafe(Lib.getAppContext());
        Lib.getFontManager().addListener(new EmptyChangeListener(this));
    }

    private void putCookie(TextCookie tc) {
        cookies.put(tc.getId(), tc);
    }

    /**
     * Order matters: matching entries are removed before the id is set, so re-adding the same
     * style and text leaves one entry carrying the new time. Two cookies given the same last-used
     * value share a key, and put keeps the later one.
     */
    private void addCookie(TextCookie tc) {
        if (tc.getText().isEmpty()) {
            return;
        }

        removeMatchingCookies(tc);

        tc.updateLastUsed();
        tc.setId(tc.getLastUsed());

        putCookie(tc);
    }

    /**
     * Iterates over a copy because removeCookie changes the table. Saves only when the size
     * changed, so a list of unknown ids writes nothing.
     */
    private void removeCookies(ArrayList<Long> ids) {
        int size = cookies.size();
        for (TextCookie c : new ArrayList<>(cookies.values())) {
            long id = c.getId();
            if (ids.contains(id)) {
                removeCookie(id);
            }
        }

        if (size != cookies.size()) {
            saveCookiesAsync(cookies.values());
        }
    }

    /**
     * The list is sorted newest first, so its last element has the smallest last-used time. An
     * empty table is left alone.
     */
    private void removeOldestCookie() {
        Vector<TextCookie> sorted = getSortedCookies(false, false);
        if (sorted.size() > 0) {
            removeCookie(sorted.lastElement().getId());
        }
    }

    private String getCookiesFilePath() {
        return dataDirPath + File.separatorChar + "text_cookies.txt";
    }

    /**
     * The instance is created on the first call, and every later call returns the same object.
     */
    public static TextCookieManager getInstance() {
        if (instance == null) {
            instance = new TextCookieManager();
        }

        return instance;
    }

    /**
     * Keeps the first cookie of each style in the table's iteration order, which is not by time,
     * so which duplicate survives is not chosen by recency. Each cookie is compared with every
     * cookie kept so far.
     */
    private Vector<TextCookie> getUniqueCookies() {
        Vector<TextCookie> uniqueCookies = new Vector<>();
        for (TextCookie tc : cookies.values()) {
            boolean found = false;
            for (TextCookie u : uniqueCookies) {
                if (u.isSameStyle(tc)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                uniqueCookies.add(tc);
            }
        }

        return uniqueCookies;
    }

    /**
     * Newer first: lastUsed 2000 against 1000 gives a difference of 1000 and returns -1. Comparing
     * signs, rather than casting the long difference to int, avoids overflow.
     */
    private static int compareByTime(TextCookie x, TextCookie y) {
        long difference = x.getLastUsed() - y.getLastUsed();
        return difference < 0 ? 1 : difference > 0 ? -1 : 0;
    }

    /**
     * Copies the collection when the task runs and overwrites the whole file, since a FileWriter
     * without append truncates it. An IOException is logged, not thrown.
     */
    private void saveCookies(Collection<TextCookie> cookies) {
        FileWriter writer = null;
        try {
            List<TextCookie> cookielist = new ArrayList<>(cookies);
            String serialized = getGson().toJson(cookielist);

            writer = new FileWriter(getCookiesFilePath());
            writer.write(serialized);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            FileIOTools.close(writer);
        }
    }

    private void removeCookie(long id) {
        cookies.remove(id);
    }

    /**
     * Iterator.remove is used because removing through the map during iteration would throw
     * ConcurrentModificationException.
     */
    private void removeMatchingCookies(TextCookie tc) {
        Iterator<Map.Entry<Long, TextCookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, TextCookie> entry = it.next();
            TextCookie c = entry.getValue();
            if (c.isSameStyleAndText(tc)) {
                it.remove();
            }
        }
    }

    private final Comparator<TextCookie> cookieComparator = (TextCookieManager::compareByTime);

    /**
     * Tasks queue in order on one thread, so saves never overlap and the last queued save writes
     * last.
     */
    private void saveCookiesAsync(final Collection<TextCookie> cookies) {
        executor.execute(() -> saveCookies(cookies));
    }

    /**
     * Saves even when the id was not in the table.
     */
    public void deleteCookie(long id) {
        removeCookie(id);
        saveCookiesAsync(cookies.values());
    }

    /**
     * Built on first use and reused afterwards. Registers custom adapters for text path cookies,
     * the two DrawFigureBgHelper enums and Uri.
     */
    public Gson getGson() {
        if (gson == null) {
            // A TextCookie keeps its colour in its own field, which hides BaseTextCookie's; Gson
            // takes one field a name, so the hidden one (never read on a TextCookie) is left out.
            gson = new GsonBuilder().setPrettyPrinting()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getDeclaringClass() == BaseTextCookie.class && f.getName().equals("color");
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> c) {
                            return false;
                        }
                    })
                    .registerTypeAdapter(TextPathDetails.TextPathCookie.class, new TextPathDetails.TextPathDeSerializer())
                    .registerTypeAdapter(DrawFigureBgHelper.ShapeType.class, new EnumTypeAdapter<>(DrawFigureBgHelper.ShapeType.class, "stName", DrawFigureBgHelper.ShapeType.NONE))
                    .registerTypeAdapter(DrawFigureBgHelper.DrawType.class, new EnumTypeAdapter<>(DrawFigureBgHelper.DrawType.class, "dtName", DrawFigureBgHelper.DrawType.COLOR))
                    .registerTypeAdapter(Uri.class, new UriDeSerializer())
                    .create();
        }

        return gson;
    }

    public Vector<TextCookie> getCookies(boolean useLastListed) {
        Vector<TextCookie> cookieCollection = new Vector<>();
        List<Integer> lastUsed = Lib.getFontManager().getCategories();

        for (TextCookie tc : cookies.values()) {
            // With useLastListed set, cookies whose font id is in getCategories() are left out;
            // otherwise every cookie is returned.
            if (!useLastListed || !lastUsed.contains(tc.getFontId())) {
                cookieCollection.add(tc);
            }
        }

        return cookieCollection;
    }

    /**
     * With unique set, useLastListed is ignored and every style is represented.
     */
    public Vector<TextCookie> getSortedCookies(boolean unique, boolean useLastListed) {
        Vector<TextCookie> cookieCollection;
        if (unique) {
            cookieCollection = new Vector<>(getUniqueCookies());
        } else {
            cookieCollection = getCookies(useLastListed);
        }

        Collections.sort(cookieCollection, cookieComparator);
        return cookieCollection;
    }

    public boolean isEmpty() {
        return cookies.isEmpty();
    }

    /**
     * Matches by font id over an inclusive range: 100 to 120 removes a cookie with font id 105 or
     * 120, but not 121. When anything is removed, a stored TEXT_EDITOR_FONT at or above the
     * default count is reset to 0. Any exception is logged rather than thrown.
     */
    public void removeCookiesByIdRange(int id1, int id2) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            for (TextCookie c : cookies.values()) {
                long id = c.getFontId();
                if (id >= id1 && id <= id2) {
                    ids.add(c.getId());
                }
            }

            if (ids.size() > 0) {
                removeCookies(ids);

                if (Lib.getMessenger().getInt("TEXT_EDITOR_FONT") >= Lib.getFontManager().getDefaultCount()) {
                    Lib.getMessenger().putInt("TEXT_EDITOR_FONT", 0);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Matches each cookie's texture id against the inclusive range. After a removal, a stored
     * substrate or picframe texture id whose pack is known but not installed is reset, to -1 and 0
     * respectively. The substrate id is checked only when it is stored and not -1.
     */
    public void removeCookiesByFontRange(int id1, int id2) {
        // Collect the cookies to remove
        ArrayList<Long> ids = new ArrayList<>();
        for (TextCookie tc : cookies.values()) {
            int fontId = tc.getTextureId();
            if (fontId >= id1 && fontId <= id2) {
                ids.add(tc.getId());
            }
        }

        if (ids.size() > 0) {
            removeCookies(ids);

            if (Lib.getMessenger().contains("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID")) {
                int substrateTextureId = Lib.getMessenger().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
                if (substrateTextureId != -1) {
                    int substratePackId = TextureManager.getInstance().findPackId(substrateTextureId);
                    BasePackage substratePackage = Lib.getDataCache().getPack(substratePackId);
                    if (substratePackage != null && !substratePackage.isInstalled()) {
                        Lib.getMessenger().putInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", -1);
                    }
                }
            }

            int picframeTextureId = Lib.getMessenger().getInt("COLLAGE_PICFRAMES_TEXTURE_ID2");
            int picframePackId = TextureManager.getInstance().findPackId(picframeTextureId);
            BasePackage picframePackage = Lib.getDataCache().getPack(picframePackId);
            if (picframePackage != null && !picframePackage.isInstalled()) {
                Lib.getMessenger().putInt("COLLAGE_PICFRAMES_TEXTURE_ID2", 0);
            }
        }
    }

    public void addCookies(MultiTextCookie multiCookie) {
        for (TextCookie tc : multiCookie.getTextCookies()) {
            addCookie(tc);
        }

        // Only one entry is removed per call, so 49 entries plus three new distinct ones end at
        // 51.
        if (cookies.size() > 49) {
            removeOldestCookie();
        }

        // Saves even when every text was empty and nothing changed.
        saveCookiesAsync(cookies.values());
    }
}
