/*
 * Defines the note message, type 17, which ChatActivity's adapter routes apart from other
 * messages.
 */
package chat.note.provider

import com.xinbida.wukongim.msgmodel.WKMessageContent

/** A note message: content holds the note's snapshot as JSON. */
class NoteMessageContent : WKMessageContent() {
    init {
        type = 17
    }

    override fun getDisplayContent() = "[Note]"
}
