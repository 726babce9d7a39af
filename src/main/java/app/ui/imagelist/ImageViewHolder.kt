/*
 * Holds one image-list row for a RecyclerView. It tints the row background with a theme color and
 * attaches itself as the touch listener of the row's image view. The listener sets the pressed
 * state and performs clicks only for views with three specific ids. It then always passes the
 * event on to the view's own touch handling.
 */
package app.ui.imagelist

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.SystemUtils

@SuppressLint("ClickableViewAccessibility")
class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnTouchListener {
    private val imageView: ImageView = view.findViewById(R.id.image_view)
    private val highlightView: View = view.findViewById(R.id.new_highlight_view_item)

    init {
        itemView.setBackgroundColor(SystemUtils.resolveThemeAttribute(view.context, R.attr.colorPrimaryLite))

        imageView.setOnTouchListener(this)
        imageView.scaleType = ImageView.ScaleType.CENTER
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only views with these ids get manual press and click handling; every other view goes
        // straight to onTouchEvent.
        if (v.id == R.id.back_button || v.id == R.id.add_on_get_more || v.id == R.id.add_texture) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.isPressed = true
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    v.isPressed = false
                }
                else -> v.isPressed = false
            }
        }
        return v.onTouchEvent(event)
    }

    fun getImageView() = imageView
}
