package transition;

import android.view.View;

import androidx.core.util.Pair;

/**
 * A view with the transition name it shares with the next screen, as the scene transition takes
 * it.
 */
public class InsetView extends Pair<View, String> {
    public InsetView(View view, String transitionName) {
        super(view, transitionName);
    }

    public static InsetView create(View view, String transitionName) {
        return new InsetView(view, transitionName);
    }
}
