// Stand-in for the IM SDK (not served here): a conversation and a message in it.
package com.xinbida.wukongim.entity

import com.xinbida.wukongim.msgmodel.WKMessageContent
import java.io.Serializable

class WKChannel(val channelID: String, val channelType: Byte) {
    var channelName = ""
}

class WKMsg(
    val baseContentMsgModel: WKMessageContent,
    val fromUID: String,
    val channelID: String,
    val channelType: Byte,
    val createdAt: String
) : Serializable {
    /** The content type: 1 text, 2 image, 5 video, 17 note. */
    val type get() = baseContentMsgModel.type
}
