/*
 * Describes one popup menu entry: its label, icon resource and click action.
 */
package com.chat.base.entity

class PopupMenuItem(val text: String, val icon: Int, val iClick: IClick) {
    fun interface IClick {
        fun onClick()
    }
}
