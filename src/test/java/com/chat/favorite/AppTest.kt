/*
 * Base class for the screen tests. Each test gets a fresh ChatServer that serves five favorites a
 * page, and ResourceUrls.baseUrl points at it. The helpers act on screens as a user would and read
 * back what they show: they open activities from started intents, list rows, collect visible
 * texts, use long-press menus and pick chats in the chooser. Server answers arrive later, so await
 * keeps running the main looper until a condition holds.
 */
package com.chat.favorite

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.ui.ChooseChatActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import server.ChatServer

/** Starts the stand-in server (5 favorites a page) for each test and drives screens as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ChatServer

    @Before
    fun startServer() {
        server = ChatServer(pageSize = 5)
        ResourceUrls.baseUrl = server.url
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main thread until done holds, while server answers arrive. */
    fun await(done: () -> Boolean) {
        // Up to 250 rounds 20 ms apart, about 5 s, before the test fails.
        repeat(250) {
            // Runs posted main-thread work, such as request callbacks, before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * setup runs create, start and resume; the wait covers the first page's request.
     */
    fun openList(): FavoriteListActivity = Robolectric.buildActivity(FavoriteListActivity::class.java).setup().get()
        .also { list -> await { rows(list).isNotEmpty() } }

    fun rows(activity: Activity, list: Int = R.id.recyclerView): List<View> {
        // Rows are the children of the list view's first child, not of the list view itself.
        val column = activity.findViewById<ViewGroup>(list).getChildAt(0) as ViewGroup
        return (0 until column.childCount).map { column.getChildAt(it) }
    }

    /** The texts of the visible TextViews in view, in layout order. */
    fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE subtrees both count as hidden.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Binds row again, to the item at position of its list, as a list that reuses rows does. */
    @Suppress("UNCHECKED_CAST")
    fun rebind(row: View, position: Int) =
        ((row.parent.parent as RecyclerView).adapter as RecyclerView.Adapter<BaseViewHolder>).onBindViewHolder(BaseViewHolder(row).also { it.bindingAdapterPosition = position }, position)

    /** Long-presses view and taps the menu item with that text. */
    fun longPress(view: View, item: String) {
        view.performLongClick()
        // Reads the latest popup's content as a column of TextViews; first throws if no item has
        // that text.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        // Lets the item's effects run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next intent off the queue, so a second call sees a later intent.
     */
    fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * By default it uses up the next started intent.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent = nextStarted()): T = Robolectric.buildActivity(type, intent).setup().get()

    /** In the chooser that was just started: checks the chats with these names and confirms; answers what it showed. */
    fun choose(vararg names: String): String {
        val chooser = open(ChooseChatActivity::class.java)
        val list = chooser.findViewById<ListView>(R.id.chat_list)
        // Clicks each row whose item is one of names, with a view built fresh from the adapter for
        // the click.
        for (i in 0 until list.count) if (list.getItemAtPosition(i) in names) list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        chooser.findViewById<View>(R.id.send_btn).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The confirm dialog's message is returned so callers can compare it with what they
        // forwarded.
        val shown = shadowOf(dialog).message.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirms, then idles so the sends run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle()
        return shown
    }
}
