package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a URL, file path or drawable resource into an ImageView with Glide.
 */
object ImageLoader {

    fun load(context: Context?, source: Any?, imageView: ImageView?, placeholder: Int = 0) {
        if (context == null || imageView == null) return
        Glide.with(context).load(source).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
