/*
 * Checks the detail screens opened from list rows on the first page: row 0 is the text below, row
 * 1 an image and row 2 a video. It covers text links that open the web screen, copy and forward
 * from a long press, and an image that loads from the server. For video, the player gets the local
 * file when one exists and the server's file otherwise.
 */
package com.chat.favorite

import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.alibaba.fastjson.JSONObject
import com.chat.base.act.WKWebViewActivity
import com.chat.favorite.ui.DetailImgActivity
import com.chat.favorite.ui.DetailTextActivity
import com.chat.video.PlayVideoActivity
import com.xinbida.wukongim.WKIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class DetailTest : AppTest() {
    /**
     * Row 0's text; its address appears twice, so it holds two link spans.
     */
    private val text = "Read https://example.com/a then https://example.com/a again"

    private fun openTextDetail(): TextView {
        rows(openList())[0].performClick()
        return open(DetailTextActivity::class.java).findViewById(R.id.contentTv)
    }

    /**
     * Taps the second clickable span, the one over the repeated address.
     */
    private fun tapLink(view: TextView) = (view.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[1].onClick(view) }

    @Test
    fun textDetailShowsLinksThatOpenTheWebScreen() {
        val content = openTextDetail()
        assertEquals(text, content.text.toString())
        tapLink(content)
        val web = open(WKWebViewActivity::class.java)
        // The web screen's first content view must be a WebView that loaded the tapped address.
        assertEquals("https://example.com/a", shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        // The list row's text links too; the tap starts the web screen with the address as "url".
        tapLink(rows(openList())[0].findViewById(R.id.content_text))
        assertEquals("https://example.com/a", nextStarted().getStringExtra("url"))
    }

    @Test
    fun textDetailLongPressCopiesOrForwardsTheText() {
        val content = openTextDetail()
        longPress(content, "Copy")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        longPress(content, "Forward")
        // Two chats are chosen, and the confirm dialog shows the text being forwarded.
        assertEquals(text, choose("Team", "Lee"))
        // Each chosen channel, found by id and type, must end with a message holding the text.
        for ((id, type) in listOf("g1" to 2, "u2" to 1)) assertEquals(text, WKIM.getInstance().msgManager.getMessages(id, type.toByte()).last().baseContentMsgModel.content)
        // A "Forwarded" notice must be visible somewhere on the detail screen.
        assertTrue(texts(content.rootView).contains("Forwarded"))
    }

    @Test
    fun imageRowOpensTheImageDetail() {
        rows(openList())[1].performClick()
        val image = open(DetailImgActivity::class.java).findViewById<ImageView>(R.id.detail_iv)
        // The image arrives from the server, so the test waits for the drawable.
        await { image.drawable != null }
    }

    @Test
    fun videoCoverPlaysTheLocalFileWhenItExistsElseTheServerUrl() {
        // Row 2 is a video, and a tap on its cover starts playback.
        rows(openList())[2].findViewById<View>(R.id.favorite_video_image_iv).performClick()
        val player = open(PlayVideoActivity::class.java)
        val video = (player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as VideoView
        // With no local file yet, the player gets the server's file path joined to its base URL.
        assertEquals(server.url + "file/clip.mp4", shadowOf(video).videoPath)
        // A temp file now exists, and the favorite's stored local path is set to it before the
        // list loads again.
        val local = File.createTempFile("clip", ".mp4")
        (server.favorites[2] as JSONObject).getJSONObject("payload")["localPath"] = local.path
        rows(openList())[2].findViewById<View>(R.id.favorite_video_image_iv).performClick()
        // This time the player intent's "url" is the local file.
        assertEquals(local.path, nextStarted().getStringExtra("url"))
    }
}
