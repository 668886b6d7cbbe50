/*
 * Lets the user pick chats for a pending send. The request arrives through the static params, and
 * the list rows follow the order of msgManager.channels. The send button turns the checked rows
 * into channels, asks for confirmation and hands the channels to the request's listener.
 */
package com.chat.base.ui

import android.app.AlertDialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import binding.LayoutBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.endpoint.entity.ChooseChatParams
import com.chat.favorite.R
import com.xinbida.wukongim.WKIM

/**
 * The chooser behind the endpoint chat_show_choose_chat: the user checks chats, confirms what will
 * be sent, and the listener of params gets the chats.
 */
class ChooseChatActivity : WKBaseActivity<LayoutBinding>() {
    private val channels = WKIM.getInstance().msgManager.channels

    override fun getViewBinding() = LayoutBinding(layoutInflater.inflate(R.layout.choose_chat, null))

    override fun setTitle(titleTv: TextView) = titleTv.setText(R.string.choose_chat)

    override fun initView() {
        // params must be set before this screen starts, or this throws.
        val request = ChooseChatActivity.params!!
        val list = findViewById<ListView>(R.id.chat_list)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, channels.map { it.channelName })
        findViewById<View>(R.id.send_btn).setOnClickListener {
            // A row's index equals its channel's index, because the adapter was built from
            // channels in the same order.
            val chosen = channels.filterIndexed { index, _ -> list.isItemChecked(index) }
            // With nothing checked the button does nothing; Cancel closes the dialog and keeps the
            // screen open.
            if (chosen.isNotEmpty()) AlertDialog.Builder(this)
                .setTitle(getString(R.string.send_to, chosen.joinToString { it.channelName }))
                .setMessage(request.contents.joinToString("\n") { it.getDisplayContent() })
                .setPositiveButton(R.string.send) { _, _ ->
                    request.listener.onResult(chosen)
                    finish()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    companion object {
        /** Set by the endpoint before it starts this screen. */
        var params: ChooseChatParams? = null
    }
}
