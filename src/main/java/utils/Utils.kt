/*
 * Stateless helpers for sizes, lists, addresses and times, plus a toast sender and a popup menu
 * builder. Each class is reached through one shared instance from getInstance. Only ToastHelper
 * keeps state, the application context, and init must set it before any show.
 */
package utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.Patterns
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.chat.base.entity.PopupMenuItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DensityUtils {
    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.625 is 26.25 +
     * 0.5, giving 26. It uses the system density, not that of a given context.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

object ListUtils {
    fun isEmpty(list: Collection<*>?) = list.isNullOrEmpty()
    fun isNotEmpty(list: Collection<*>?) = !isEmpty(list)
}

object UrlUtils {
    /** The distinct web addresses in text, in order of first appearance. */
    fun getUrl(text: String): List<String> {
        val matcher = Patterns.WEB_URL.matcher(text)
        val urls = LinkedHashSet<String>()
        // The set drops repeated addresses and keeps the order in which they were added.
        while (matcher.find()) urls.add(matcher.group())
        return urls.toList()
    }
}

class TimeUtils private constructor() {
    /** The milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when it cannot be read. */
    fun getTime(time: String?): Long = try {
        // Parsed in the device's default time zone; a null fails at !! and ends in the catch, just
        // like unreadable text.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time!!)!!.time
    } catch (e: Exception) {
        0
    }

    /** How long ago date was: under a minute, minutes, hours, else the day. */
    fun getFriendlyTimeDesc(date: Date): String {
        val ago = System.currentTimeMillis() - date.time
        return when {
            // A date in the future gives a negative difference, so it also reads as just now.
            ago < 60_000 -> "just now"
            // Integer division rounds down: 10,900,000 ms is 3 h and 300,000 ms is 5 min.
            ago < 3_600_000 -> "${ago / 60_000} min ago"
            ago < 86_400_000 -> "${ago / 3_600_000} h ago"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        }
    }

    companion object {
        private val instance = TimeUtils()

        fun getInstance() = instance
    }
}

class ToastHelper private constructor() {
    private lateinit var context: Context

    fun init(context: Context) {
        // Stores the application context so the helper holds no activity; show throws if init
        // never ran.
        this.context = context.applicationContext
    }

    fun show(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    companion object {
        private val instance = ToastHelper()

        fun getInstance() = instance
    }
}

/** A menu of items shown in a popup beside a view. */
class PopupMenuHelper private constructor() {
    /** A long press on view shows the items at its centre. */
    fun attach(view: View, items: List<PopupMenuItem>) = view.setOnLongClickListener {
        // The offsets are in pixels from the view's top left.
        show(view, items, view.width / 2, view.height / 2)
        // Returning true consumes the long press, so no click follows it.
        true
    }

    /** Shows the items with their top left at (x, y) within anchor. */
    fun show(anchor: View, items: List<PopupMenuItem>, x: Int, y: Int) {
        val menu = LinearLayout(anchor.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            elevation = 8f
        }
        // A focusable popup, created before the rows so that each row's listener can close it.
        val popup = PopupWindow(menu, WRAP_CONTENT, WRAP_CONTENT, true)
        for (item in items) menu.addView(TextView(anchor.context).apply {
            text = item.text
            // Paddings are raw pixels, not dp.
            setPadding(32, 24, 48, 24)
            compoundDrawablePadding = 16
            setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
            setOnClickListener {
                // Dismisses first, so the item's action runs after the menu is gone.
                popup.dismiss()
                item.iClick.onClick()
            }
        })
        // showAsDropDown measures from the anchor's bottom left, so subtracting the height counts
        // y from the top: for a 100 px view, y 50 gives an offset of -50, the view's middle.
        popup.showAsDropDown(anchor, x, y - anchor.height)
    }

    companion object {
        private val instance = PopupMenuHelper()

        fun getInstance() = instance
    }
}
