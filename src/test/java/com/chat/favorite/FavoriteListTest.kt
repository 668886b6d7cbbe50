package com.chat.favorite

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FavoriteListTest : AppTest() {
    @Test
    fun listShowsPageOneRowsWithAuthorsAndContent() {
        val list = openList()
        val rows = rows(list)
        assertEquals(4, rows.size)
        assertEquals(listOf("Lee", "Ann", "Lee", "Me"), rows.map { texts(it)[0] })
        val text = rows[0].findViewById<TextView>(R.id.content_text).text as Spanned
        assertEquals("Read https://example.com/a then https://example.com/a again", text.toString())
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        assertEquals(listOf(5, 32), bold.map { text.getSpanStart(it) }.sorted())
        assertTrue(texts(rows[3]).containsAll(listOf("Old note", "Kept by key")))
    }

    @Test
    fun emptyAccountShowsTheEmptyRow() {
        server.favorites.clear()
        val list = openList()
        assertEquals(listOf(listOf(list.getString(R.string.favorite_empty))), rows(list).map { texts(it) })
    }
}
