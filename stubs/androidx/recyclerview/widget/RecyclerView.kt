// Stand-in for androidx.recyclerview (not served here): a scrolling column that builds one row per
// item each time its adapter reports a change. No recycling and no layout managers.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

class RecyclerView(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    var adapter: Adapter<*>? = null
        set(value) {
            field = value
            value?.recyclerView = this
            refresh()
        }

    init {
        addView(rows)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun refresh() {
        rows.removeAllViews()
        // Unlike the library's RecyclerView, which binds rows at its next layout pass, this builds
        // every row at once, on the calling thread, whenever the adapter is set or changed.
        val adapter = adapter as Adapter<ViewHolder>? ?: return
        for (position in 0 until adapter.getItemCount()) {
            val holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(position))
            holder.bindingAdapterPosition = position
            adapter.onBindViewHolder(holder, position)
            rows.addView(holder.itemView)
        }
    }

    abstract class Adapter<VH : ViewHolder> {
        internal var recyclerView: RecyclerView? = null
        abstract fun getItemCount(): Int
        open fun getItemViewType(position: Int) = 0
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        fun notifyDataSetChanged() {
            recyclerView?.refresh()
        }
    }

    open class ViewHolder(val itemView: View) {
        var bindingAdapterPosition = -1
            internal set
    }
}
