package effects;

import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;

/**
 * A text transition: the algorithm that brings a text overlay in and the one that takes it out.
 */
public class TransitionEffect {
    private final TransitionAlgorithm inAlgorithm;
    private final TransitionAlgorithm outAlgorithm;

    public TransitionEffect(TransitionAlgorithm inAlgorithm, TransitionAlgorithm outAlgorithm) {
        this.inAlgorithm = inAlgorithm;
        this.outAlgorithm = outAlgorithm;
    }

    public TransitionAlgorithm getInAlgorithm() {
        return inAlgorithm;
    }

    public TransitionAlgorithm getOutAlgorithm() {
        return outAlgorithm;
    }
}
