// Stand-in for the IM SDK com.xinbida.wukongim (not served here), with its server replaced
// in-process: the logged-in user and the conversations come from conversations.json, and a sent
// message is stored in its channel.
package com.xinbida.wukongim

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.entity.WKMsg
import com.xinbida.wukongim.msgmodel.WKMessageContent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WKIM private constructor() {
    /** The logged-in user: messages sent here come from this uid. */
    val uid: String
    val msgManager = MsgManager()

    init {
        val data = JSON.parseObject(WKIM::class.java.getResource("/conversations.json")!!.readText())
        uid = data.getString("uid")
        for (channel in data.getJSONArray("channels").map { it as JSONObject }) {
            val channelType = channel.getByte("channelType")
            msgManager.channels.add(WKChannel(channel.getString("channelID"), channelType).apply {
                channelName = channel.getString("channelName")
            })
            for (msg in channel.getJSONArray("messages").map { it as JSONObject }) {
                val content = WKMessageContent().apply {
                    type = msg.getIntValue("type")
                    this.content = msg.getString("content")
                }
                msgManager.store(WKMsg(content, msg.getString("fromUID"), channel.getString("channelID"), channelType,
                    msg.getString("createdAt")))
            }
        }
    }

    class MsgManager internal constructor() {
        /** The conversations of the logged-in user. */
        val channels = mutableListOf<WKChannel>()
        private val messages = HashMap<String, MutableList<WKMsg>>()

        fun sendMessage(content: WKMessageContent, channelID: String, channelType: Byte) = store(
            WKMsg(content, getInstance().uid, channelID, channelType,
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())))

        /** The messages of one conversation, oldest first. */
        fun getMessages(channelID: String, channelType: Byte): List<WKMsg> =
            messages["$channelType/$channelID"].orEmpty()

        internal fun store(msg: WKMsg) {
            messages.getOrPut("${msg.channelType}/${msg.channelID}") { mutableListOf() }.add(msg)
        }
    }

    companion object {
        private val instance = WKIM()

        fun getInstance() = instance
    }
}
