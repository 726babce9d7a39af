/*
 * Hands out text-style templates, each read from a "textpresets/text_templateN.hps" preset, from
 * one shuffled rotation. prepareTemplates fills the rotation with the default templates plus those
 * of every unlocked category, and records locked categories in pendingIds. nextTemplate walks the
 * rotation with currentIndex, and rebuilds everything when it reaches the end. It returns null and
 * opens an install dialog when a locked category remains at that point, or when the next
 * template's pack is not installed. unlockPack appends a newly unlocked pack's templates and
 * points currentIndex at them. getTextCookies turns the rotation's templates for one font category
 * into TextCookies sorted by priority.
 */
package com.ixlevia.photostudio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseIntArray;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.FontItem;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.TextCookie;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import app.core.Lib;
import purchasedialog.BasePackManager;
import app.texture.PackDownloadState;

public class TextMagicTemplateManager {
    /**
     * Default templates; the same Vector object is also stored in templatesByPack under key 0, so
     * clearing it empties that cached entry as well.
     */
    private final Vector<TextEditorMagicTemplate> templates = new Vector<>();
    /**
     * Order in which templates are handed out; currentIndex marks the next one to return.
     */
    private final Vector<TextEditorMagicTemplate> rotation = new Vector<>();
    /**
     * Ids of categories that are not yet unlocked, which are candidates for an install prompt.
     */
    private final Vector<Integer> pendingIds = new Vector<>();
    private Map<Integer, List<TextEditorMagicTemplate>> templatesByPack = new HashMap<>();
    /**
     * Maps a template id to a priority; getTextCookies puts higher values first and treats missing
     * ids as 0.
     */
    private Hashtable<Integer, Integer> fontPriority;
    private TextTemplateCategories templateLoader = new TextTemplateCategories();
    private int currentIndex;
    /**
     * Counts templates skipped in a row because of the ignore list; it bounds the recursion in
     * nextTemplate.
     */
    private int skippedCount;

    @SuppressLint("UseSparseArrays")
    private TextMagicTemplateManager() {}

    private static final TextMagicTemplateManager INSTANCE = new TextMagicTemplateManager();

    public static TextMagicTemplateManager getInstance() {
        return INSTANCE;
    }

    private void initDefaultTemplates() {
        templates.addAll(loadTemplates(SystemUtils.createRange(1, 29)));
        templatesByPack.put(0, templates);
        rotation.addAll(templates);
    }

    private void clearTemplates() {
        templates.clear();
        rotation.clear();
        pendingIds.clear();
    }

    /**
     * Loads a pack's templates on first use and caches them; a null result is stored but reads
     * back as null, so it is loaded again next time.
     */
    private List<TextEditorMagicTemplate> getTemplatesForPack(int packId) {
        List<TextEditorMagicTemplate> templates = templatesByPack.get(packId);
        if (templates == null)  {
            templates = templateLoader.getTemplatesForCategory(packId);
            templatesByPack.put(packId, templates);
        }
        return templates;
    }

    public static Vector<TextEditorMagicTemplate> loadTemplates(int[] ids) {
        Vector<TextEditorMagicTemplate> result = new Vector<>();
        for (int id : ids) {
            Operation operation = Lib.getResourceManager().getPresetReader("textpresets/text_template" + id + ".hps").readOperation();
            // 18 is the multi-text operation type
            if (operation.getType() == 18) {
                MultiTextCookie cookie = (MultiTextCookie) operation.getCookie();
                result.add(new TextEditorMagicTemplate.Builder().setTemplateId(id).setCookie(cookie).build());
            }
        }

        return result;
    }

    /**
     * Returns 0 when nothing is pending, and callers read 0 as "no pack to offer".
     */
    private int pickRandomPendingId() {
        if (pendingIds.size() > 0) {
            Random rnd = new Random(System.currentTimeMillis());
            int index = rnd.nextInt(pendingIds.size());
            return pendingIds.elementAt(index);
        } else {
            return 0;
        }
    }

    /**
     * Clearing before prepareTemplates matters because prepareTemplates appends to the existing
     * vectors rather than replacing them.
     */
    private void reset() {
        currentIndex = 0;
        clearTemplates();
        prepareTemplates();
    }

    public void unlockPack(int packId) {
        // The cast to Integer selects remove(Object), so the id value is removed rather than the
        // element at that index.
        pendingIds.remove((Integer) packId);
        List<TextEditorMagicTemplate> newTemplates = getTemplatesForPack(packId);
        if (newTemplates == null) {
            return;
        }
        // Shuffles the cached list in place and starts the index at the first appended template.
        // For example, with 40 templates in the rotation, currentIndex becomes 40, so the next
        // call returns one of the new templates.
        Collections.shuffle(newTemplates);
        currentIndex = rotation.size();
        rotation.addAll(newTemplates);
    }

    /**
     * True as soon as any installed font id of the pack equals the text id of one of that pack's
     * templates.
     */
    public boolean hasTemplatesOfPack(int packId) {
        Vector<Integer> installedTextures = Lib.getFontManager().getIds(packId);
        List<TextEditorMagicTemplate> templates = getTemplatesForPack(packId);
        for (int id : installedTextures) {
            for (TextEditorMagicTemplate template : templates) {
                if (template.getTextId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public TextEditorMagicTemplate nextTemplate(Activity activity, boolean ignoreList) {
        if (currentIndex >= rotation.size()) {
            currentIndex = 0;
            // reset the already used template list
            reset();

            // prepareTemplates inside reset refills pendingIds, so whenever a locked category
            // exists, each wrap of the rotation ends in an install prompt.
            int id = pickRandomPendingId();
            if (id != 0) {
                // show content dialog to install it
                showAdditionalContentDialog(activity, id);
                skippedCount = 0;
                return null;
            } else {
                // nothing to offer: start over with a fresh shuffled list
                reset();
            }
        }

        TextEditorMagicTemplate template = rotation.elementAt(currentIndex);
        int packId = Lib.getFontManager().getCategoryOf(template.getTextId());
        final BasePackage pack = Lib.getDataCache().getPack(packId);
        // Returns without advancing currentIndex, so the same template comes up again once its
        // pack is installed.
        if (pack != null && !pack.isInstalled()) {
            // pack is not installed
            // show content dialog to install it
            showAdditionalContentDialog(activity, pack.getPackId());
            skippedCount = 0;
            return null;
        }

        // The index advances before the ignore-list check, so a skipped template is used up. The
        // check allows at most 2 × rotation size skips in a row, e.g. 60 for 30 templates; after
        // that, the template is returned even though it is on the list.
        currentIndex++;

        // if the template's font is in the ignore list take another one
        if (ignoreList && Lib.getFontManager().getCategories().contains(template.getTextId())
                && skippedCount++ < 2 * rotation.size()) {
            return nextTemplate(activity, true);
        }
        skippedCount = 0;
        return template;
    }

    /**
     * For each font in the category, each rotation template with that text id contributes its
     * cookie, unless an already collected cookie has the same style. When updateFonts is false,
     * the template's own cookie object is returned with its id overwritten by the template id.
     */
    public Vector<TextCookie> getTextCookies(int textureId, boolean updateFonts) {
        Random rnd = null;
        Vector<FontItem> fonts = null;

        if (updateFonts) {
            rnd = new Random();
            fonts = Lib.getFontManager().getFilteredPhotos(textureId, Lib.getFontManager().getCategories());
        }

        Vector<TextCookie> result = new Vector<>();

        for (FontItem font : Lib.getFontManager().getPhotosByCategory(textureId)) {
            for (TextEditorMagicTemplate tmp : rotation) {
                if (tmp.getTextId() == font.getId()) {
                    TextCookie cookie = tmp.getCookie();

                    boolean isDuplicate = false;
                    for (TextCookie item : result) {
                        if (item.isSameStyle(cookie)) {
                            // skip duplicates (same text style)
                            isDuplicate = true;
                            if (DebugFlags.DEBUG) {
                                System.out.println("::::DUPLICATE: " + tmp.getTemplateId());
                            }
                            break;
                        }
                    }

                    if (!isDuplicate) {
                        // A copy is edited so the template keeps its original font; fonts is
                        // non-null here because updateFonts is true.
                        if (updateFonts && !fonts.isEmpty() && Lib.getFontManager().getCategories().contains(cookie.getFontId())) {
                            // change the font
                            cookie = new TextCookie(cookie);
                            cookie.setFontId(fonts.get(rnd.nextInt(fonts.size())).getId());
                        }
                        cookie.setId(tmp.getTemplateId());
                        result.add(cookie);
                    }
                }
            }
        }

        // Outside release mode, prints how many collected cookies use each font.
        if (!Lib.getAppConfig().releaseMode) {
            System.out.println("::::Used fonts: ");
            System.out.println("::===============");
            SparseIntArray fontUsage = new SparseIntArray();
            for (TextCookie cookie : result) {
                int fontId = cookie.getFontId();
                int idx = fontUsage.indexOfKey(fontId);
                if (idx < 0) {
                    fontUsage.put(fontId, 1);
                } else {
                    fontUsage.put(fontId, fontUsage.get(fontId) + 1);
                }
            }

            for (int i = 0; i < fontUsage.size(); i++) {
                int fontId = fontUsage.keyAt(i);
                System.out.println("::::fontId; " + fontId + " amount: " + fontUsage.get(fontId));
            }

            System.out.println("::===============");
            System.out.println("::===============");
        }

        if (fontPriority != null) {
            Collections.sort(result, new Comparator<TextCookie>() {
                public int compare(TextCookie o1, TextCookie o2) {
                    int priority1, priority2;

                    priority1 = fontPriority.containsKey((int) o1.getId()) ? fontPriority.get((int) o1.getId()) : 0;
                    priority2 = fontPriority.containsKey((int) o2.getId()) ? fontPriority.get((int) o2.getId()) : 0;

                    // Sorts by descending priority; Collections.sort is stable, so equal
                    // priorities keep the order in which they were collected.
                    return priority2 < priority1 ? -1 : priority2 == priority1 ? 0 : 1;
                }
            });
        }

        return result;
    }

    /**
     * Appends to whatever is already held, so calling it twice without clearTemplates adds
     * duplicates; the rotation is shuffled only after the priorities are loaded.
     */
    public void prepareTemplates() {
        initDefaultTemplates();
        for (int categoryId : templateLoader.getCategoryIds()) {
            if (Lib.getDataCache().isUnlocked(categoryId)) {
                List<TextEditorMagicTemplate> templates = templateLoader.getTemplatesForCategory(categoryId);
                if (templates != null) {
                    rotation.addAll(templates);
                }
            } else {
                pendingIds.addElement(categoryId);
            }
        }
        fontPriority = templateLoader.loadTextStyles();
        Collections.shuffle(rotation);
    }

    public void showAdditionalContentDialog(Activity activity, int packId) {
        // Opens the purchase dialog for the pack with the additional-content title.
        BasePackManager.create(activity).showPackDialog(new PackDownloadState(Lib.getDataCache().getPack(packId)), R.string.additional_content, false, false, true, null);
    }
}
