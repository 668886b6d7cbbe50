/*
 * Wraps inflated layouts as ViewBinding objects for the WKBaseActivity screens. LayoutBinding only
 * holds the root, so its screen calls findViewById itself. The other two look up every view once,
 * when they are built, and expose the views as properties; their companion inflate builds them
 * from the matching layout.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chat.base.ui.components.LoadingView
import com.chat.favorite.R
import refresh.PullRefreshLayout

/** A layout whose screen looks its views up itself. */
class LayoutBinding(override val root: View) : ViewBinding

/**
 * Each id below must exist in favorite_list, because the lookups run at construction and the
 * properties are non-null.
 */
class FavoriteListBinding private constructor(override val root: View) : ViewBinding {
    val refreshLayout: PullRefreshLayout = root.findViewById(R.id.refreshLayout)
    val loadingView: LoadingView = root.findViewById(R.id.loadingView)
    val bottomView: View = root.findViewById(R.id.bottomView)
    val forwardBtn: Button = root.findViewById(R.id.forwardBtn)
    val deleteBtn: Button = root.findViewById(R.id.deleteBtn)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater) = FavoriteListBinding(inflater.inflate(R.layout.favorite_list, null))
    }
}

class DetailTextBinding private constructor(override val root: View) : ViewBinding {
    val contentTv: TextView = root.findViewById(R.id.contentTv)
    val refreshLayout: PullRefreshLayout = root.findViewById(R.id.refreshLayout)

    companion object {
        fun inflate(inflater: LayoutInflater) = DetailTextBinding(inflater.inflate(R.layout.detail_text, null))
    }
}
