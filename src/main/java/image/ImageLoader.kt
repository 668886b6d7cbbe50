/*
 * Loads images on one thread per call and sets them on the main thread through a main-looper
 * Handler.
 */
package image

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL

/** Loads a local file or an HTTP image off the main thread into an ImageView. */
class ImageLoader private constructor() {
    private val main = Handler(Looper.getMainLooper())

    fun display(context: Context, url: String, imageView: ImageView) {
        // Clearing first means that an empty URL or a failed load leaves the view blank.
        imageView.setImageDrawable(null)
        if (url.isEmpty()) return
        Thread {
            val bitmap = try {
                // The scheme check ignores case; anything else is treated as a file path.
                if (url.startsWith("http", true)) URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                else BitmapFactory.decodeFile(url)
            } catch (e: Exception) {
                null
            }
            main.post { imageView.setImageBitmap(bitmap) }
        }.start()
    }

    companion object {
        private val instance = ImageLoader()

        fun getInstance() = instance
    }
}
