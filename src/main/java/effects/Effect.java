package effects;

import model.MiniatureModel;
import model.PipEffectMiniatureModel;

/**
 * One PiP effect: its id, the pack it is sold in (0 for the free effects of a pack) and its value
 * from the effect index.
 */
public class Effect {
    private final int id;
    private final int packId;
    private final int value;

    public Effect(int id, int packId, int value) {
        this.id = id;
        this.packId = packId;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }

    public int getValue() {
        return value;
    }

    public MiniatureModel getMiniature() {
        return new PipEffectMiniatureModel(id);
    }
}
