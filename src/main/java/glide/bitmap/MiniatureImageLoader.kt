/*
 * Loads a miniature model into an ImageView through Glide, centred inside the view, with a
 * placeholder shown until the bitmap arrives.
 */
package glide.bitmap

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.lib.R
import model.MiniatureModel

object MiniatureImageLoader {
    @JvmStatic
    fun loadInto(model : MiniatureModel, view: ImageView) {
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Glide's memory cache is bypassed on every load while disk caching stays on, and hardware
        // bitmaps are disallowed so the result is a software bitmap.
        Glide.with(view)
            .load(model)
            .apply(RequestOptions().placeholder(R.drawable.pic_empty)
                .disallowHardwareConfig()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(view)
    }
}
