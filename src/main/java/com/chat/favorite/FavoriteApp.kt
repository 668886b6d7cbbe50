/*
 * Sets up app-wide helpers and registers the chat chooser endpoint at startup.
 */
package com.chat.favorite

import android.app.Application
import android.content.Intent
import com.chat.base.endpoint.entity.ChooseChatParams
import com.chat.base.ui.ChooseChatActivity
import endpoint.ChatEndpoints
import utils.ToastHelper

class FavoriteApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ToastHelper.getInstance().init(this)
        // The param must be a ChooseChatParams, or the cast throws; ChooseChatActivity reads it in
        // initView.
        ChatEndpoints.getInstance().register("chat_show_choose_chat") { params ->
            ChooseChatActivity.params = params as ChooseChatParams
            // This flag is needed when starting an activity from the application context.
            startActivity(Intent(this, ChooseChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
