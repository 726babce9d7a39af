/*
 * Holds the view given at construction; saveState and restoreState do nothing unless a subclass
 * overrides them.
 */
package blur;

import android.os.Bundle;

public abstract class BasePresenter<T extends BaseView> {

    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle inState) {
    }
}
