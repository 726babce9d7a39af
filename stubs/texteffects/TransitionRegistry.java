package texteffects;

import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;

import effects.TransitionEffect;

/**
 * Stand-in for the text transitions engine's registry, which the tree does not hold: every effect
 * id gives the effect without transitions, so text overlays show plainly.
 */
public class TransitionRegistry {
    private static final TransitionRegistry INSTANCE = new TransitionRegistry();
    private final TransitionEffect none = new TransitionEffect(TransitionAlgorithm.NONE, TransitionAlgorithm.NONE);

    public static TransitionRegistry getInstance() {
        return INSTANCE;
    }

    public TransitionEffect getEffect(int id) {
        return none;
    }
}
