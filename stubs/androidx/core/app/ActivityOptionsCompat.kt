// Stand-in for androidx.core (not served here): wraps the platform's ActivityOptions.
package androidx.core.app

import android.app.Activity
import android.app.ActivityOptions
import android.os.Bundle
import android.view.View
import androidx.core.util.Pair

class ActivityOptionsCompat private constructor(private val options: ActivityOptions) {
    fun toBundle(): Bundle? = options.toBundle()

    companion object {
        // Unlike androidx, this admits no null array of shared-element pairs.
        @JvmStatic
        fun makeSceneTransitionAnimation(activity: Activity, vararg sharedElements: Pair<View, String>) =
            ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity,
                *sharedElements.map { android.util.Pair(it.first, it.second) }.toTypedArray()))
    }
}
