/*
 * Drives the favorites list against a server holding seven favorites, f1 to f7, served five to a
 * page. It covers how rows show text, notes, images, voice and video, and paging by pull gestures.
 * It also covers long-press delete, edit and forward, multi-select forward and delete, and the
 * editor round trip for new and existing notes. Tests change server.favorites directly to reach
 * empty, missing and reordered cases.
 */
package com.chat.favorite

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chat.favorite.ui.FavoriteListActivity
import com.chat.note.ui.NoteEditActivity
import com.xinbida.wukongim.WKIM
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FavoriteListTest : AppTest() {
    @Test
    fun listShowsPageOneRowsWithAuthorsAndContent() {
        val list = openList()
        val rows = rows(list)
        // The first visible text in each row is its author.
        assertEquals(listOf("Lee", "Ann", "Lee", "Me", "Me"), rows.map { texts(it)[0] })
        val text = rows[0].findViewById<TextView>(R.id.content_text).text as Spanned
        assertEquals("Read https://example.com/a then https://example.com/a again", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        // Each address occurrence starts bold: 5 comes right after "Read ", and 32 is 5 plus the
        // address's 21 characters plus 6 for " then ".
        assertEquals(listOf(5, 32), bold.map { text.getSpanStart(it) }.sorted())
        // Row 3 is a note stored by key and shows its title and summary.
        assertTrue(texts(rows[3]).containsAll(listOf("Old note", "Kept by key")))
        // Row 1's thumbnail loads from the server.
        await { rows[1].findViewById<ImageView>(R.id.favorite_video_image_iv).drawable != null }
    }

    @Test
    fun emptyAccountShowsTheEmptyRow() {
        // Clearing the server before the list opens makes the first page empty.
        server.favorites.clear()
        val list = openList()
        // An empty account shows one row holding only the empty message.
        assertEquals(listOf(listOf(list.getString(R.string.favorite_empty))), rows(list).map { texts(it) })
    }

    @Test
    fun noteWithATitleAndNoImagesBindsAndAReusedRowShowsTheNextSummary() {
        fun note(key: String, extra: String) =
            JSON.parseObject("""{"type":17,"unique_key":"$key","created_at":"2026-12-02 10:00:00","payload":{"extra":$extra}}""")
        // Both notes go in at index 0, so f8 ends up first and f9 second.
        server.favorites.add(0, note("f9", """{"title":"Pics","summary":"Two","type":4,"resource":"[]","version":"1"}"""))
        server.favorites.add(0, note("f8", """{"title":"Bare","type":1,"version":"1"}"""))
        val row = rows(openList())[0]
        // Reusing row 0 for position 1 must replace f8's title, and its missing summary, with
        // f9's.
        rebind(row, 1)
        // single() also fails if either view shows more or fewer than one text.
        assertEquals(listOf("Pics", "Two"), listOf(R.id.content_note_title_tv, R.id.content_note_content_tv).map { texts(row.findViewById(it)).single() })
    }

    /**
     * Down at y 300, then move and release at 300 + by; a negative by pulls up.
     */
    private fun pull(layout: View, by: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        .forEach { layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, if (it == MotionEvent.ACTION_DOWN) 300f else 300f + by, 0)) }

    @Test
    fun pullUpLoadsNextPagesUntilOneIsEmptyAndPullDownReloads() {
        val list = openList()
        val layout = list.findViewById<View>(R.id.refreshLayout)
        val column = list.findViewById<ScrollView>(R.id.recyclerView)
        // Scrolling to the end lets the layout treat an upward pull as load more.
        column.scrollTo(0, 100000)
        pull(layout, -400f)
        // Page two adds the last two favorites, giving 5 + 2 rows.
        await { rows(list).size == 7 }
        val grid = rows(list)[6]
        // Row 6 has two images, so the third cell is INVISIBLE and still keeps its space.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), listOf(R.id.img1, R.id.img2, R.id.img3).map { grid.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, rows(list)[5].findViewById<View>(R.id.voiceIV).visibility)
        column.scrollTo(0, 100000)
        pull(layout, -400f)
        // Page three is empty; the layout springs back and marks that there is no more data.
        await { column.translationY == 0f }
        pull(layout, -400f)
        // With no more data, this pull neither loads nor leaves the child moved.
        assertEquals(0f, column.translationY)
        server.favorites.removeAt(0)
        column.scrollTo(0, 0)
        pull(layout, 400f)
        // A downward pull at the top reloads page one, which now starts with what used to be the
        // second row.
        await { rows(list).size == 5 && texts(rows(list)[0])[0] == "Ann" }
    }

    @Test
    fun longPressDeleteDropsTheRowOrToastsTheServerError() {
        val list = openList()
        // Deletes row 1, which is f2, through the row's long-press menu.
        longPress(rows(list)[1].findViewById(R.id.ll_item_layout), "Delete")
        await { rows(list).size == 4 }
        // Only f2 left the server's list, and the order of the rest is kept.
        assertEquals(listOf("f1", "f3", "f4", "f5", "f6", "f7"), server.favorites.map { (it as JSONObject).getString("unique_key") })
        longPress(rows(list)[3].findViewById(R.id.ll_item_layout), "Edit")
        // After the delete, row 3 is the note whose snapshot holds "Trip".
        assertTrue(nextStarted().getStringExtra("favoriteItem")!!.contains("Trip"))
        // f1 is gone from the server but still shown, so deleting it must fail.
        server.favorites.removeAt(0)
        longPress(rows(list)[0].findViewById(R.id.content_text), "Delete")
        // The server's error text becomes the toast, and the row stays.
        await { ShadowToast.getTextOfLatestToast() == "favorite not found" }
        assertEquals(4, rows(list).size)
    }

    @Test
    fun longPressEditOpensNotesByKeyOrSnapshotAndOtherFavoritesAsNotes() {
        val rows = rows(openList())
        longPress(rows[4].findViewById(R.id.ll_item_layout), "Edit")
        // A note with a snapshot opens with its JSON under "favoriteItem".
        assertTrue(nextStarted().getStringExtra("favoriteItem")!!.contains("\"title\":\"Trip\""))
        longPress(rows[0].findViewById(R.id.content_text), "Edit")
        // A favorite that is not a note is passed to the editor by its key under "favoriteKey".
        assertEquals("f1", nextStarted().getStringExtra("favoriteKey"))
        longPress(rows[3].findViewById(R.id.ll_item_layout), "Edit")
        val editor = open(NoteEditActivity::class.java)
        // A keyed note has no snapshot, so the editor fetches it and fills in the title.
        await { editor.findViewById<EditText>(R.id.note_title_et).text.toString() == "Old note" }
    }

    /**
     * The messages in the chat that the forward test picks.
     */
    private fun sent() = WKIM.getInstance().msgManager.getMessages("u2", 1)

    @Test
    fun forwardSendsTheCheckedRowsAfterTheChooserAndBackLeavesMultiSelect() {
        val list = openList()
        // Choosing Forward from the menu enters multi-select and shows a check box on every row.
        longPress(rows(list)[0].findViewById(R.id.content_text), "Forward")
        val boxes = rows(list).map { it.findViewById<View>(R.id.select_iv) }
        assertTrue(boxes.all { it.visibility == View.VISIBLE })
        listOf(0, 3, 4).forEach { boxes[it].performClick() }
        list.findViewById<View>(R.id.forwardBtn).performClick()
        val before = sent().size
        // The chooser sums up the checked rows one per line: the text row's text, then "[Note]"
        // for each note.
        assertEquals("Read https://example.com/a then https://example.com/a again\n[Note]\n[Note]", choose("Lee"))
        await { sent().size == before + 3 }
        val contents = sent().drop(before).map { it.baseContentMsgModel.content!! }
        // Three messages arrive, and their types, sorted, are 1, 17 and 17.
        assertEquals(listOf(1, 17, 17), sent().drop(before).map { it.type }.sorted())
        // The note messages carry the notes themselves, one from a snapshot and one from the key
        // lookup.
        assertTrue(contents.any { "Trip" in it } && contents.any { "Old note" in it })
        list.findViewById<View>(R.id.back_iv).performClick()
        // After forwarding, back closes the list screen, so the send also ended multi-select.
        assertTrue(list.isFinishing)
        longPress(rows(list)[0].findViewById(R.id.content_text), "Forward")
        // While in multi-select, back only leaves that mode and hides every check box.
        list.onBackPressed()
        assertTrue(rows(list).all { it.findViewById<View>(R.id.select_iv).visibility == View.GONE })
    }

    @Test
    fun multiSelectDeleteDeletesTheCheckedRowsAndReloads() {
        val list = openList()
        longPress(rows(list)[0].findViewById(R.id.content_text), "Forward")
        listOf(0, 1).forEach { rows(list)[it].findViewById<View>(R.id.select_iv).performClick() }
        list.findViewById<View>(R.id.deleteBtn).performClick()
        // After the two checked rows are deleted and the list reloads, row 0 is the video row.
        await { rows(list).size == 5 && rows(list)[0].findViewById<View>(R.id.favorite_video_image_iv) != null }
        // 7 − 2 favorites remain on the server.
        assertEquals(5, server.favorites.size)
    }

    @Test
    fun newNoteFromTheTitleBarIsInTheListOnReturn() {
        // The controller is kept so the list can be paused and resumed later.
        val controller = Robolectric.buildActivity(FavoriteListActivity::class.java).setup()
        val list = controller.get()
        list.findViewById<View>(R.id.right_iv).performClick()
        val editor = open(NoteEditActivity::class.java)
        // A new note starts with an empty title.
        assertEquals("", editor.findViewById<EditText>(R.id.note_title_et).text.toString())
        editor.findViewById<EditText>(R.id.note_title_et).setText("Groceries")
        editor.findViewById<View>(R.id.save_btn).performClick()
        await { editor.isFinishing }
        // The list reloads on resume, so the saved note shows at the top.
        controller.pause().resume()
        await { rows(list).isNotEmpty() && texts(rows(list)[0]).contains("Groceries") }
    }

    @Test
    fun tapOnANoteRowOpensItInTheEditor() {
        rows(openList())[4].performClick()
        val editor = open(NoteEditActivity::class.java)
        // A tap on a snapshot note opens it in the editor with its content.
        assertEquals("Cover photo", editor.findViewById<EditText>(R.id.note_content_et).text.toString())
    }
}
