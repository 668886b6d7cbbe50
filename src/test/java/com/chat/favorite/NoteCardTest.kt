/*
 * Checks note cards in the chat screen. It covers how received and sent notes are laid out, which
 * image area each note type shows, how empty or sparse content renders, and how a reused card is
 * rebound. Notes are sent as NoteMessageContent with a JSON body into channel "g1", and the chat
 * screen is then opened on that channel so its message rows can be read. A last test calls
 * NoteChatProvider.getBubbleType directly for each pattern of neighbours.
 */
package com.chat.favorite

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import chat.note.provider.NoteChatProvider
import chat.note.provider.NoteMessageContent
import com.chat.base.ui.ChatActivity
import com.chat.base.views.BubbleLayout
import com.chat.note.ui.NoteEditActivity
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKMsg
import com.xinbida.wukongim.msgmodel.WKMessageContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class NoteCardTest : AppTest() {
    /**
     * Sends into channel "g1", the one openChat shows; the content may be any string, even an
     * empty one or null.
     */
    private fun send(content: String?) =
        WKIM.getInstance().msgManager.sendMessage(NoteMessageContent().apply { this.content = content }, "g1", 2)

    /**
     * Builds the chat screen from an explicit intent for channel "g1" and returns its message
     * rows.
     */
    private fun openChat() = rows(open(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        .putExtra("channelId", "g1").putExtra("channelType", 2.toByte())), R.id.chat_recycler)

    private fun visibility(card: View, vararg ids: Int) = ids.map { card.findViewById<View>(it).visibility }

    @Test
    fun chatShowsNoteCardsByTheirSideAndATapOpensTheEditor() {
        // The title's first character is not shown on the card but is kept in the editor.
        send("{\"title\":\"\uFFFCMine\",\"summary\":\"Slides\",\"type\":3,\"resource\":\"file/photo.png\",\"version\":\"1\"}")
        val cards = openChat()
        // Row 0 is an earlier note from another sender; the last row is the one just sent.
        val received = cards[0]
        val sent = cards.last()
        // A received card shows its title, summary and time as its visible texts.
        assertEquals(listOf("Plan", "Monday", "2026-12-01 09:30"), texts(received))
        assertEquals("Mine", sent.findViewById<TextView>(R.id.tv_title).text)
        // Received titles are black and sent titles are white.
        assertEquals(listOf(RuntimeEnvironment.getApplication().getColor(R.color.black), RuntimeEnvironment.getApplication().getColor(R.color.white)),
            listOf(received, sent).map { it.findViewById<TextView>(R.id.tv_title).currentTextColor })
        // Horizontal gravity puts received cards on the left and sent cards on the right.
        assertEquals(listOf(Gravity.LEFT, Gravity.RIGHT), listOf(received, sent).map { it.findViewById<LinearLayout>(R.id.content_container).gravity and Gravity.HORIZONTAL_GRAVITY_MASK })
        // The received note shows no image area of either kind.
        assertEquals(listOf(View.GONE, View.GONE), visibility(received, R.id.rich_media_image_layout, R.id.no_image_layout))
        // A type 3 note with a resource shows the cover and the play icon.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), visibility(sent, R.id.rich_media_image_layout, R.id.anr_cover_play, R.id.no_image_layout))
        longPress(sent.findViewById(R.id.content_layout), "Forward")
        // In the chooser, a note is summed up as "[Note]".
        assertEquals("[Note]", choose("Lee"))
        assertEquals(17, WKIM.getInstance().msgManager.getMessages("u2", 1).last().type)
        // Tapping the card opens the editor on the same note.
        sent.findViewById<View>(R.id.content_layout).performClick()
        val editor = open(NoteEditActivity::class.java)
        assertEquals("\uFFFCMine", editor.findViewById<EditText>(R.id.note_title_et).text.toString())
    }

    @Test
    fun cardShowsTheCoverTheImageGridOrNothingForEmptyContent() {
        send("{\"title\":\"\",\"summary\":\"Trip\",\"type\":2,\"resource\":\"file/photo.png\",\"version\":\"1\"}")
        send("{\"title\":\"Album\",\"type\":4,\"resource\":\"[{\\\"url\\\":\\\"file/photo.png\\\"},{\\\"url\\\":\\\"file/photo.png\\\"}]\",\"version\":\"1\"}")
        send("")
        send("{\"title\":\"Bare\",\"type\":1,\"version\":\"1\"}")
        val all = openChat()
        val cards = all.takeLast(4)
        // An empty title reads "Untitled".
        assertEquals("Untitled", cards[0].findViewById<TextView>(R.id.tv_title).text)
        // A type 2 note with one resource shows a cover but no play icon.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), visibility(cards[0], R.id.rich_media_image_layout, R.id.anr_cover_play, R.id.no_image_layout))
        // A type 4 note listing two images shows the grid, with the first two cells visible and
        // the last two INVISIBLE.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            visibility(cards[1], R.id.rich_media_image_layout, R.id.no_image_layout, R.id.m_image_1, R.id.m_image_2, R.id.m_image_3, R.id.m_image_4))
        // Empty content hides the card's first child.
        assertEquals(View.GONE, (cards[2] as android.view.ViewGroup).getChildAt(0).visibility)
        // The last card, rebound to the position of the first of the four, must show that note's
        // title and summary.
        rebind(cards[3], all.size - 4)
        assertEquals(listOf("Untitled", "Trip"), texts(cards[3]).take(2))
    }

    @Test
    fun bubbleTypeFollowsTheSendersOfTheNeighbours() {
        // Plain messages in channel "g1" with only a sender set; their content does not matter
        // here.
        fun msg(from: String) = WKMsg(WKMessageContent(), from, "g1", 2, "")
        val me = msg("u1")
        val provider = NoteChatProvider()
        // A neighbour from another sender, or no neighbour, gives SINGLE; the same sender only
        // after gives FIRST, on both sides MIDDLE, and only before LAST.
        assertEquals(listOf(BubbleLayout.SINGLE, BubbleLayout.FIRST, BubbleLayout.MIDDLE, BubbleLayout.LAST),
            listOf(null to msg("u2"), null to me, me to me, me to null).map { (before, after) -> provider.getBubbleType(before, me, after) })
    }
}
