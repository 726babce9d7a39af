/*
 * Lets a presenter reach its Android view and ask it to redraw or reset.
 */
package blur;

import android.view.View;

public interface BaseView {

    View getView();

    void refreshView();

    void resetView();
}
