/*
 * Builds a map from effect id to a number out of an asset, read line by line; each call rereads
 * the asset into a new SparseIntArray.
 */
package loader;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the effect index from the assets ("effects.index": "effectId<TAB>value" lines). A missing
 * asset gives an empty index.
 */
public class EffectIndexLoader {
    private final Context context;

    public EffectIndexLoader(Context context) {
        this.context = context;
    }

    public SparseIntArray load() {
        SparseIntArray index = new SparseIntArray();
        // Any failure opening or reading the asset ends the read, keeping the entries parsed so
        // far.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("effects.index")))) {
            String line;
            while ((line = br.readLine()) != null) {
                int separatorIndex = line.indexOf('\t');
                // A line with no tab, or one starting with a tab, has no id and is skipped.
                if (separatorIndex <= 0) continue;
                try {
                    // Both sides are trimmed; a non-number drops only that line, and a repeated id
                    // keeps the later value.
                    index.put(Integer.parseInt(line.substring(0, separatorIndex).trim()),
                            Integer.parseInt(line.substring(separatorIndex + 1).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return index;
    }
}
