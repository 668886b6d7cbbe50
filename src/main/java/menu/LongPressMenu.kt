/*
 * Builds the favorite long-press menu and shows it at the given coordinates through
 * PopupMenuHelper.
 */
package menu

import android.content.Context
import android.view.View
import com.chat.base.entity.PopupMenuItem
import com.chat.favorite.R
import utils.PopupMenuHelper

/** The long-press menu of a favorite: edit, delete and forward, each given the pressed view. */
class LongPressMenu(
    private val context: Context,
    private val edit: (View?) -> Unit,
    private val delete: (View?) -> Unit,
    private val forward: (View?) -> Unit
) {
    /**
     * Each item calls its action with the pressed view; the items appear in the order edit,
     * delete, forward.
     */
    fun show(view: View, x: Int, y: Int) = PopupMenuHelper.getInstance().show(view, listOf(
        PopupMenuItem(context.getString(R.string.edit), 0) { edit(view) },
        PopupMenuItem(context.getString(R.string.delete), 0) { delete(view) },
        PopupMenuItem(context.getString(R.string.forward), R.drawable.ic_forward) { forward(view) }
    ), x, y)
}
