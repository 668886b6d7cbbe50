// Stand-in for androidx.core (not served here): the one call the app makes, over the platform.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = context.getColor(id)
}
