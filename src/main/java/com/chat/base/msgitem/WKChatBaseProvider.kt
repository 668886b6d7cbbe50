/*
 * Gives each chat message type one shared row. The adapter picks a provider by itemViewType, and
 * convert puts that provider's content view into chat_content and runs its bind hooks on it.
 * Helpers work out where a message stands in a run of one sender's messages and attach a forward
 * menu that goes through the chooser endpoint.
 */
package com.chat.base.msgitem

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.endpoint.entity.ChooseChatListener
import com.chat.base.endpoint.entity.ChooseChatParams
import com.chat.base.entity.PopupMenuItem
import com.chat.base.views.BubbleLayout
import com.chat.favorite.R
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKMsg
import endpoint.ChatEndpoints
import entity.UiChatMsgItemEntity
import utils.PopupMenuHelper

enum class WKChatIteMsgFromType { SEND, RECEIVED }

/** One content type of the chat screen. Its content view is added once into chat_item. */
abstract class WKChatBaseProvider : BaseItemProvider<UiChatMsgItemEntity>() {
    /**
     * The adapter's getItemType must return this value for the rows this provider should draw.
     */
    override val itemViewType get() = getContentType()
    override val layoutId get() = R.layout.chat_item

    abstract fun getContentType(): Int
    abstract fun createContentView(parentView: ViewGroup, from: WKChatIteMsgFromType): View
    open fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {}
    open fun bindBubble(parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {}
    open fun bindNoteCard(position: Int, parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {}

    override fun convert(helper: BaseViewHolder, item: UiChatMsgItemEntity) {
        // A message counts as sent when its sender is the logged-in uid from WKIM.
        val from = if (item.wkMsg.fromUID == WKIM.getInstance().uid) WKChatIteMsgFromType.SEND else WKChatIteMsgFromType.RECEIVED
        val parent = helper.getView<ViewGroup>(R.id.chat_content)
        // The content view is built only on a holder's first bind; later binds reuse child 0, and
        // only the bind hooks run on it.
        if (parent.childCount == 0) parent.addView(createContentView(parent, from))
        val content = parent.getChildAt(0)
        bindContent(helper.bindingAdapterPosition, content, item, from)
        bindBubble(content, item, from)
        bindNoteCard(helper.bindingAdapterPosition, content, item, from)
    }

    /** Where msg stands in a run of messages from one sender, as a BubbleLayout bubble type. */
    fun getBubbleType(previousMsg: WKMsg?, msg: WKMsg, nextMsg: WKMsg?): Int {
        val afterSame = previousMsg?.fromUID == msg.fromUID
        val beforeSame = nextMsg?.fromUID == msg.fromUID
        // Example: previous from A, msg from A and next from B gives LAST. A null neighbour never
        // matches a sender that has a fromUID.
        return when {
            afterSame && beforeSame -> BubbleLayout.MIDDLE
            beforeSame -> BubbleLayout.FIRST
            afterSame -> BubbleLayout.LAST
            else -> BubbleLayout.SINGLE
        }
    }

    /** A long press on the message offers to forward it to chats picked in the chooser. */
    fun bindMsgView(view: View, msg: WKMsg) {
        val forward = PopupMenuItem(context.getString(R.string.forward), R.drawable.ic_forward) {
            // Nothing happens if no endpoint is registered under this name. The listener sends the
            // message's content to each picked chat, and a null list sends nothing.
            ChatEndpoints.getInstance().invoke("chat_show_choose_chat", ChooseChatParams(ChooseChatListener { list ->
                list?.forEach { WKIM.getInstance().msgManager.sendMessage(msg.baseContentMsgModel, it.channelID, it.channelType) }
            }, msg.baseContentMsgModel))
        }
        PopupMenuHelper.getInstance().attach(view, listOf(forward))
    }
}
