// Stand-in for the quick adapter library com.chad.library.adapter.base (not served here): only the
// members this app calls, over the RecyclerView stand-in.
package com.chad.library.adapter.base

import android.content.Context
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

fun interface OnItemClickListener {
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) : RecyclerView.Adapter<VH>() {
    var data: MutableList<T> = data ?: ArrayList()
        private set
    val context: Context get() = recyclerView!!.context
    private var onItemClickListener: OnItemClickListener? = null

    protected abstract fun layoutOf(viewType: Int): Int
    protected abstract fun convert(holder: VH, item: T)

    override fun getItemCount() = data.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutOf(viewType), parent, false)) as VH
        onItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { listener.onItemClick(this, it, holder.bindingAdapterPosition) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, data[position])

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /** Child clicks only reach an item-child click listener, which this app never sets. */
    fun addChildClickViewIds(vararg viewIds: Int) {}

    fun setList(list: Collection<T>?) {
        data = ArrayList(list ?: emptyList())
        notifyDataSetChanged()
    }

    fun addData(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun addData(items: Collection<T>) {
        data.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * An out-of-range position throws here; the library's removeAt returns without change when the
     * position is past the end.
     */
    fun removeAt(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }
}

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(data) {
    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) = layouts.put(type, layoutResId)
    /**
     * An unregistered type gives layout 0 here, which the inflater cannot use; the library throws
     * an IllegalArgumentException asking for addItemType first.
     */
    override fun layoutOf(viewType: Int) = layouts.get(viewType)
    override fun getItemViewType(position: Int) = data[position].itemType
}

abstract class BaseProviderMultiAdapter<T>(data: MutableList<T>? = null) : BaseQuickAdapter<T, BaseViewHolder>(data) {
    private val providers = SparseArray<BaseItemProvider<T>>()

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    fun addItemProvider(provider: BaseItemProvider<T>) {
        provider.adapter = this
        providers.put(provider.itemViewType, provider)
    }

    override fun getItemViewType(position: Int) = getItemType(data, position)
    override fun layoutOf(viewType: Int) = providers[viewType].layoutId
    override fun convert(holder: BaseViewHolder, item: T) =
        providers[getItemViewType(holder.bindingAdapterPosition)].convert(holder, item)
}
