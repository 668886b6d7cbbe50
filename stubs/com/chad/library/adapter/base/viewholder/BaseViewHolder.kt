// Stand-in for the quick adapter library (not served here).
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looks the view up on every call, where the library caches found views by id.
     */
    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)

    fun setText(viewId: Int, value: CharSequence?) = apply { getView<TextView>(viewId).text = value }

    fun setGone(viewId: Int, isGone: Boolean) =
        apply { getView<View>(viewId).visibility = if (isGone) View.GONE else View.VISIBLE }

    fun setVisible(viewId: Int, isVisible: Boolean) =
        apply { getView<View>(viewId).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE }
}
