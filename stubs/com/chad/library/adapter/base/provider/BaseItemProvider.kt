// Stand-in for the quick adapter library (not served here): one item type of a provider adapter.
package com.chad.library.adapter.base.provider

import android.content.Context
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseItemProvider<T> {
    internal var adapter: BaseProviderMultiAdapter<T>? = null
    val context: Context get() = adapter!!.context
    abstract val itemViewType: Int
    abstract val layoutId: Int

    abstract fun convert(helper: BaseViewHolder, item: T)
    /**
     * Nothing here calls this: rows are always bound in full, never with payloads.
     */
    open fun convert(helper: BaseViewHolder, item: T, payloads: List<Any>) {}
}
