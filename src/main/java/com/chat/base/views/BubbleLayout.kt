/*
 * Paints a message bubble with a background coloured by side and its own radius per corner;
 * WKChatBaseProvider.getBubbleType yields the type constants it takes.
 */
package com.chat.base.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.favorite.R
import utils.DensityUtils

/** A message bubble: its colour tells the side, its corners where it stands in a run of messages. */
class BubbleLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** type is one of the companion's bubble types; every content type gets the same shape here. */
    fun applyBubble(type: Int, from: WKChatIteMsgFromType, contentType: Int) {
        // Corners are 12dp normally and 4dp where the bubble joins a neighbour in the same run.
        val round = DensityUtils.dp2px(12f).toFloat()
        val joined = DensityUtils.dp2px(4f).toFloat()
        // On the sender's side, a corner next to another bubble of the same run is tight.
        val top = if (type == MIDDLE || type == LAST) joined else round
        val bottom = if (type == FIRST || type == MIDDLE) joined else round
        val send = from == WKChatIteMsgFromType.SEND
        val (topLeft, topRight, bottomRight, bottomLeft) =
            if (send) listOf(round, top, bottom, round) else listOf(top, round, round, bottom)
        background = GradientDrawable().apply {
            // cornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
            // bottom-right, bottom-left.
            cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            setColor(context.getColor(if (send) R.color.bubble_send else R.color.bubble_received))
        }
    }

    companion object {
        const val SINGLE = 0
        const val FIRST = 1
        const val MIDDLE = 2
        const val LAST = 3
    }
}
