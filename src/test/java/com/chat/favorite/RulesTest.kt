/*
 * Checks two rules directly: how FavoriteAdapter.parseSnapshot reads a favorite's payload extra,
 * and how TimeUtils parses times and words them.
 */
package com.chat.favorite

import com.alibaba.fastjson.JSONObject
import com.chat.favorite.entity.FavoriteEntity
import com.chat.favorite.ui.FavoriteAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.TimeUtils
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * The payload has "extra" only when one is given, so null means the key is absent.
     */
    private fun note(extra: Any?) = FavoriteEntity().apply { payload = mutableMapOf<String, Any>().also { if (extra != null) it["extra"] = extra } }

    @Test
    fun parseSnapshotReadsAStringOrAJsonObjectExtraOnly() {
        assertEquals(4, FavoriteAdapter.parseSnapshot(note("{\"title\":\"A\",\"type\":4}"))!!.type)
        val fromObject = FavoriteAdapter.parseSnapshot(note(JSONObject(mapOf<String, Any>("title" to "B", "type" to 2))))!!
        // A JSONObject extra is read too, and a missing version is read as empty.
        assertEquals(listOf("B", 2, ""), listOf(fromObject.title, fromObject.type, fromObject.version))
        // Any other extra type, or no extra at all, gives null.
        assertNull(FavoriteAdapter.parseSnapshot(note(42)))
        assertNull(FavoriteAdapter.parseSnapshot(note(null)))
    }

    @Test
    fun timesAreReadAndToldRelativeToNow() {
        val time = TimeUtils.getInstance()
        // Unreadable text gives 0 rather than throwing.
        assertEquals(0L, time.getTime("yesterday"))
        val now = System.currentTimeMillis()
        // 10 s, 5 min and just over 3 h ago; minutes and hours round down.
        assertEquals(listOf("just now", "5 min ago", "3 h ago"),
            listOf(10_000L, 300_000L, 10_900_000L).map { time.getFriendlyTimeDesc(Date(now - it)) })
        // A time more than a day old is worded as its own day.
        assertEquals("2026-12-01", time.getFriendlyTimeDesc(Date(time.getTime("2026-12-01 10:00:00"))))
    }
}
