/*
 * Builds, once per process, a ranked list of at most twenty filters from an asset file of filter
 * ids and rates. The first getInstance call constructs the singleton. Its constructor parses the
 * asset into a table, sorts the ids by rate from highest to lowest and keeps the top twenty in a
 * LinkedHashMap, so iteration follows that ranking. getFilters then hands out a fresh list in
 * ranked order, and the asset is not read again afterwards.
 */
package app.editor;

import android.content.Context;

import com.ixlevia.valrivex.core.App;

import filters.FilterInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class FilterIndex {
    /**
     * Insertion order is the ranking, which is why a LinkedHashMap is used here instead of a plain
     * hash map.
     */
    private LinkedHashMap<Integer, FilterInfo> filterMap;
    private static FilterIndex instance;

    private FilterIndex() {
        loadFilters();
    }

    public static FilterIndex getInstance() {
        if (instance == null) {
            instance = new FilterIndex();
        }
        return instance;
    }

    // Reads tab-separated "filterId<TAB>rate" lines from the assets
    private static Hashtable<Integer, Integer> readFilterTable() {
        // Skips blank lines, lines with no tab or with a tab first, and lines whose parts don't
        // parse as ints. A repeated id keeps the last rate read. A failure opening or reading the
        // asset ends parsing and returns what was collected, so a missing file yields an empty
        // table.
        Context context = App.getInstance().getBaseContext();
        Hashtable<Integer, Integer> filterTable = new Hashtable<>();
        try (InputStream is = context.getAssets().open("filters.review");
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line = br.readLine();
            while (line != null) {
                if (line.isEmpty()) {
                    line = br.readLine();
                    continue;
                }
                try {
                    int separatorIndex = line.indexOf('\t');
                    if (separatorIndex > 0) {
                        String sFilterId = line.substring(0, separatorIndex);
                        String sRate = line.substring(separatorIndex + 1);
                        int filterId = Integer.parseInt(sFilterId);
                        int rate = Integer.parseInt(sRate);
                        filterTable.put(filterId, rate);
                    }
                } catch (NumberFormatException ignored) {
                }
                line = br.readLine();
            }
        } catch (Exception ignored) {
        }
        return filterTable;
    }

    private void loadFilters() {
        filterMap = new LinkedHashMap<>();
        final Hashtable<Integer, Integer> filterTable = readFilterTable();
        if (!filterTable.isEmpty()) {
            Enumeration<Integer> keys = filterTable.keys();
            List<Integer> keyList = new ArrayList<>();
            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();
                keyList.add(key);
                filterTable.get(key);
            }
            Collections.sort(keyList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    int lrate = filterTable.get(lhs);
                    int rrate = filterTable.get(rhs);
                    // Sorts in descending order of rate. With rate 9 for A and 5 for B, compare(A,
                    // B) gives 5 - 9 = -4, so A sorts first.
                    return rrate - lrate;
                }
            });
            for (int i = 0; i < 20 && i < keyList.size(); i++) {
                int filterId = keyList.get(i);
                int rate = 0;
                // The stored rate is 0, not the parsed one, so only the insertion order carries
                // the ranking.
                filterMap.put(filterId, new FilterInfo(filterId, rate, 0));
            }
        }
    }

    public List<FilterInfo> getFilters() {
        return new ArrayList<>(filterMap.values());
    }
}
