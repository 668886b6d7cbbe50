/*
 * Shares favorite actions across screens through one instance. It keeps a selected favorite for
 * the detail screens, converts favorites into chat message contents for forwarding, and turns a
 * favorite into a note snapshot for NoteEditActivity. Conversion reads the server payload map by
 * key, so its content, width, height and cover entries drive the result.
 */
package com.chat.favorite

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.chat.favorite.entity.FavoriteEntity
import com.chat.note.entity.NoteSnapshot
import com.chat.note.ui.NoteEditActivity
import com.google.gson.Gson
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.msgmodel.WKImageContent
import com.xinbida.wukongim.msgmodel.WKMessageContent
import com.xinbida.wukongim.msgmodel.WKTextContent
import com.xinbida.wukongim.msgmodel.WKVideoContent

class FavoriteManager private constructor() {
    /** The favorite a detail screen shows. */
    private var selected = FavoriteEntity()

    fun setSelected(item: FavoriteEntity) {
        selected = item
    }

    fun getSelected() = selected

    /** Sends each text, image and video favorite to each channel. */
    fun forwardFavorites(items: List<FavoriteEntity>, channels: List<WKChannel>, activity: Activity) {
        for (item in items) {
            // Favorites with no payload, or with a type other than 1, 2 or 5, are skipped. Each
            // kept item goes to every channel, so 2 items and 3 channels give 6 sends.
            val content = toContent(item) ?: continue
            channels.forEach { WKIM.getInstance().msgManager.sendMessage(content, it.channelID, it.channelType) }
        }
    }

    private fun toContent(item: FavoriteEntity): WKMessageContent? {
        val payload = item.payload ?: return null
        // A missing or non-string content becomes an empty string.
        val content = payload["content"] as? String ?: ""
        return when (item.type) {
            1 -> WKTextContent(content)
            2 -> WKImageContent(content).apply {
                url = content
                width = payload["width"] as? Int ?: 0
                height = payload["height"] as? Int ?: 0
            }
            // Video goes through a JSON round trip, so payload keys fill the WKVideoContent fields
            // of the same name.
            5 -> JSON.parseObject(JSON.toJSONString(payload), WKVideoContent::class.java)
            else -> null
        }
    }

    /** Opens a text, image or video favorite in the note editor, as a note made from it. */
    fun editFavorite(item: FavoriteEntity, activity: Activity) {
        val content = item.payload?.get("content") as? String ?: ""
        val snapshot = NoteSnapshot().apply {
            // Text keeps the snapshot's default type 1; any other favorite type leaves the
            // snapshot at its defaults.
            when (item.type) {
                1 -> summary = content
                2 -> {
                    type = 2
                    resource = content
                }
                5 -> {
                    type = 3
                    resource = item.payload?.get("cover") as? String ?: ""
                }
            }
        }
        activity.startActivity(Intent(activity, NoteEditActivity::class.java)
            .putExtra("favoriteItem", Gson().toJson(snapshot))
            .putExtra("favoriteKey", item.unique_key))
    }

    companion object {
        private val instance = FavoriteManager()

        fun getInstance() = instance
    }
}
