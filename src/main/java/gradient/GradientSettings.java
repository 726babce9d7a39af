package gradient;

/**
 * The colours of a gradient, first to last, with optional stop positions (0..1, one per colour;
 * null spreads them evenly).
 */
public interface GradientSettings {
    int[] getColors();

    float[] getPositions();

    /** The first colour. */
    default int getStart() {
        return getColors()[0];
    }

    /** The last colour. */
    default int getEnd() {
        return getColors()[getColors().length - 1];
    }
}
