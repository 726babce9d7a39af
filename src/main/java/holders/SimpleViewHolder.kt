package holders

import android.view.View
import app.ui.imagelist.AdLoadResult

/**
 * A row with no data of its own to show: only a click on the whole row matters.
 */
class SimpleViewHolder<T>(itemView: View) : AdLoadResult<T>(itemView) {
    override fun setClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }
}
