/*
 * Shows one chat. The title comes from the channel list, and each message becomes a row paired
 * with its neighbours so that providers can shape runs. The adapter holds the note provider and
 * TextProvider and picks between them by message type.
 */
package com.chat.base.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import binding.LayoutBinding
import chat.note.provider.NoteChatProvider
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chat.base.base.WKBaseActivity
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.favorite.R
import com.xinbida.wukongim.WKIM
import entity.UiChatMsgItemEntity

/** The messages of one chat, given as the extras channelId and channelType as a chat list opens it. */
class ChatActivity : WKBaseActivity<LayoutBinding>() {
    /**
     * Read from the intent on each access; the extra must be present.
     */
    private val channelId get() = intent.getStringExtra("channelId")!!
    /**
     * Defaults to 1 when the extra is missing.
     */
    private val channelType get() = intent.getByteExtra("channelType", 1)

    override fun getViewBinding() = LayoutBinding(layoutInflater.inflate(R.layout.chat, null))

    override fun setTitle(titleTv: TextView) {
        // The channel must be in msgManager.channels; first throws if none matches.
        titleTv.text = WKIM.getInstance().msgManager.channels.first { it.channelID == channelId }.channelName
    }

    override fun initView() {
        val messages = WKIM.getInstance().msgManager.getMessages(channelId, channelType)
        val adapter = ChatAdapter()
        // Example: for [a, b, c], a gets (null, b) and c gets (b, null), since getOrNull answers
        // null past either end.
        adapter.setList(messages.mapIndexed { i, msg -> UiChatMsgItemEntity(msg, messages.getOrNull(i - 1), messages.getOrNull(i + 1)) })
        initAdapter(findViewById(R.id.chat_recycler), adapter)
    }

    private class ChatAdapter : BaseProviderMultiAdapter<UiChatMsgItemEntity>() {
        init {
            addItemProvider(NoteChatProvider())
            addItemProvider(TextProvider())
        }

        /**
         * Each value must equal the getContentType of a provider added above; TextProvider answers
         * 0.
         */
        override fun getItemType(data: List<UiChatMsgItemEntity>, position: Int) = if (data[position].wkMsg.type == 17) 17 else 0
    }

    /** Any other message, as its display text on the sender's side. */
    private class TextProvider : WKChatBaseProvider() {
        override fun getContentType() = 0

        override fun createContentView(parentView: ViewGroup, from: WKChatIteMsgFromType): View = TextView(context).apply {
            setPadding(24, 16, 24, 16)
            // Padding is in pixels. The gravity puts sent messages at the end and received ones at
            // the start of the chat_content frame.
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, if (from == WKChatIteMsgFromType.SEND) Gravity.END else Gravity.START)
        }

        override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {
            (parentView as TextView).text = uiChatMsgItemEntity.wkMsg.baseContentMsgModel.getDisplayContent()
            parentView.setBackgroundResource(if (from == WKChatIteMsgFromType.SEND) R.color.bubble_send else R.color.bubble_received)
            bindMsgView(parentView, uiChatMsgItemEntity.wkMsg)
        }
    }
}
