/*
 * Opens notes in NoteEditActivity and sends them as note messages to chats, all through one shared
 * instance. A note stored on the server travels as its key. forwardOldNotes first requests each
 * key from the server, sends the body of a 200 answer and shows any other body as a toast, so one
 * failed key does not stop the rest. A snapshot travels as its Gson JSON, and every send wraps
 * that JSON in a NoteMessageContent posted once to each channel.
 */
package noteroute

import android.app.Activity
import android.content.Intent
import chat.note.provider.NoteMessageContent
import com.chat.base.net.ApiClient
import com.chat.note.entity.NoteSnapshot
import com.chat.note.ui.NoteEditActivity
import com.google.gson.Gson
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import utils.ToastHelper

class NoteRouter private constructor() {
    /** Opens a note without version; the editor loads it from the server by key. */
    fun openOldNote(key: String, activity: Activity) =
        activity.startActivity(Intent(activity, NoteEditActivity::class.java).putExtra("wkNote", key))

    /**
     * Unlike openOldNote, the whole snapshot goes in the intent as JSON under "favoriteItem"
     * rather than as a key.
     */
    fun openSnapshot(snapshot: NoteSnapshot, activity: Activity) =
        activity.startActivity(Intent(activity, NoteEditActivity::class.java).putExtra("favoriteItem", Gson().toJson(snapshot)))

    /**
     * Snapshots go out in list order, and each one goes to every channel before the next starts.
     */
    fun forwardSnapshots(snapshots: List<NoteSnapshot>, channels: List<WKChannel>, activity: Activity) =
        snapshots.forEach { send(Gson().toJson(it), channels) }

    /** Fetches each old note from the server by key, then sends it. */
    fun forwardOldNotes(keys: List<String>, channels: List<WKChannel>, activity: Activity) = keys.forEach { key ->
        ApiClient.request("note?key=$key") { code, body ->
            if (code == 200) send(body, channels) else ToastHelper.getInstance().show(body)
        }
    }

    private fun send(snapshotJson: String, channels: List<WKChannel>) {
        val content = NoteMessageContent().apply { content = snapshotJson }
        // The same content object is passed for every channel.
        channels.forEach { WKIM.getInstance().msgManager.sendMessage(content, it.channelID, it.channelType) }
    }

    companion object {
        private val instance = NoteRouter()

        fun getInstance() = instance
    }
}
