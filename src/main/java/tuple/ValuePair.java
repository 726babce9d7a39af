package tuple;

import android.util.Pair;

/**
 * An immutable pair read through its public first and second fields.
 */
public class ValuePair<F, S> extends Pair<F, S> {
    public ValuePair(F first, S second) {
        super(first, second);
    }
}
