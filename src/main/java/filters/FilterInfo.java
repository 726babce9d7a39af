package filters;

import model.FilterMiniatureModel;
import model.MiniatureModel;

/**
 * One colour filter of the camera: its id, its rate in the review order and its pack (0 for the
 * built-in ones).
 */
public class FilterInfo {
    private final int id;
    private final int rate;
    private final int packId;

    public FilterInfo(int id, int rate, int packId) {
        this.id = id;
        this.rate = rate;
        this.packId = packId;
    }

    public int getId() {
        return id;
    }

    public MiniatureModel getMiniature() {
        return new FilterMiniatureModel(id);
    }
}
