package com.chat.favorite

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chat.base.config.ResourceUrls
import com.chat.favorite.ui.FavoriteListActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ChatServer

/** Starts the stand-in server (4 favorites a page) for each test and drives screens as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ChatServer

    @Before
    fun startServer() {
        server = ChatServer(pageSize = 4)
        ResourceUrls.baseUrl = server.url
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main thread until done holds, while server answers arrive. */
    fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun openList(): FavoriteListActivity = Robolectric.buildActivity(FavoriteListActivity::class.java).setup().get()
        .also { list -> await { rows(list).isNotEmpty() } }

    fun rows(activity: Activity): List<View> {
        val column = activity.findViewById<ViewGroup>(R.id.recyclerView).getChildAt(0) as ViewGroup
        return (0 until column.childCount).map { column.getChildAt(it) }
    }

    /** The texts of the visible TextViews in view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Long-presses view and taps the menu item with that text. */
    fun longPress(view: View, item: String) {
        view.performLongClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
