package order;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import app.core.Lib;

/**
 * Order tables kept in the assets: tab-separated "id<TAB>value" lines.
 */
public final class OrderTables {

    private OrderTables() {
    }

    /**
     * The table of the named asset. Lines that are empty or not two numbers are skipped; a
     * missing asset gives an empty table.
     */
    public static Hashtable<Integer, Integer> forKey(String assetName) {
        Hashtable<Integer, Integer> table = new Hashtable<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Lib.getAppContext().getAssets().open(assetName)))) {
            String line;
            while ((line = br.readLine()) != null) {
                int separatorIndex = line.indexOf('\t');
                if (separatorIndex <= 0) continue;
                try {
                    table.put(Integer.parseInt(line.substring(0, separatorIndex).trim()),
                            Integer.parseInt(line.substring(separatorIndex + 1).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return table;
    }
}
