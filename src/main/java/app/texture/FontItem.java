package app.texture;

import java.util.ArrayList;
import java.util.List;

/**
 * A store tag from the tags config (read by Gson): its id, name, the title shown for it and the
 * ids of the packs that carry it.
 */
public class FontItem {
    private int id;
    private String name;
    private String title;
    private List<Integer> packIds = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the name when the config gives no title.
     */
    public String getTitle() {
        return title != null ? title : name;
    }

    public List<Integer> getPackIds() {
        return packIds;
    }
}
