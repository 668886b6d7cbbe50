/*
 * Defines the request passed through the chat_show_choose_chat endpoint to ChooseChatActivity, and
 * the callback it answers with.
 */
package com.chat.base.endpoint.entity

import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.msgmodel.WKMessageContent

/** Gets the chats picked in the chooser. */
fun interface ChooseChatListener {
    fun onResult(list: List<WKChannel>?)
}

/** What the chooser asks for: where to report, and the contents it shows for confirmation. */
class ChooseChatParams(val listener: ChooseChatListener, val contents: List<WKMessageContent>) {
    /**
     * Wraps a single content in a one-item list.
     */
    constructor(listener: ChooseChatListener, content: WKMessageContent) : this(listener, listOf(content))
}
