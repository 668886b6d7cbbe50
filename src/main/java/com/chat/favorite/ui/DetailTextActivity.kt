/*
 * Shows the text of the favorite currently selected in FavoriteManager and lets the user copy or
 * forward it from a popup menu on the text view. initView reads the "content" string from the
 * selected favorite's payload and renders it with tappable links. initListener builds the two menu
 * entries and attaches them to that same text view. Both actions read the text back from
 * contentTv, so they act on what initView placed there.
 */
package com.chat.favorite.ui

import textutil.TextLinkHelper
import android.content.ClipData
import android.content.ClipboardManager
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.chat.base.base.WKBaseActivity
import com.chat.base.endpoint.entity.ChooseChatListener
import com.chat.base.endpoint.entity.ChooseChatParams
import com.chat.base.entity.PopupMenuItem
import com.google.android.material.snackbar.Snackbar
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.msgmodel.WKTextContent
import endpoint.ChatEndpoints
import utils.ListUtils
import utils.PopupMenuHelper
import utils.ToastHelper
import com.chat.favorite.R.drawable as DrawableRes
import com.chat.favorite.FavoriteManager
import com.chat.favorite.R.string as StringRes
import binding.DetailTextBinding

class DetailTextActivity : WKBaseActivity<DetailTextBinding>() {

    override fun initListener() {

        // 弹窗菜单点击事件
        val list: MutableList<PopupMenuItem> = ArrayList()
        list.add(
            PopupMenuItem(getString(StringRes.favorite_copy), DrawableRes.ic_copy, object : PopupMenuItem.IClick {
                override fun onClick() {
                    // Copies the displayed text as plain text, not the raw payload; "Label" is
                    // only the clip's description, and the toast confirms the copy.
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", wkVBinding.contentTv.text.toString())
                    clipboard.setPrimaryClip(clip)
                    ToastHelper.getInstance().show(getString(StringRes.copied))
                }
            })
        )

        // 转发
        list.add(
            PopupMenuItem(getString(StringRes.forward), DrawableRes.ic_forward, object : PopupMenuItem.IClick {
                override fun onClick() {
                    // One WKTextContent is built per tap and used twice: as the preview handed to
                    // the chooser, and as the message sent to every chosen channel.
                    val wkTextContent = WKTextContent(
                        wkVBinding.contentTv.text.toString()
                    )
                    // Opens the chat chooser through the "chat_show_choose_chat" endpoint, and the
                    // callback receives the channels the user picked.
                    ChatEndpoints.getInstance().invoke(
                        "chat_show_choose_chat",
                        ChooseChatParams(
                            ChooseChatListener (
                                fun(list: List<WKChannel>?) {
                                    // A null or empty selection sends nothing and shows no
                                    // snackbar.
                                    if (ListUtils.isNotEmpty(list)) {
                                        wkTextContent.let {
                                            list?.forEach {
                                                // The same content object is sent once per channel,
                                                // using that channel's ID and type.
                                                WKIM.getInstance().msgManager.sendMessage(
                                                    wkTextContent, it.channelID,
                                                    it.channelType
                                                )
                                            }
                                        }

                                        // The snackbar is anchored to the root of the content view
                                        // and lasts 1000 ms, with an empty-label action that does
                                        // nothing.
                                        val v :View= findViewById(android.R.id.content)
                                        Snackbar.make(v.getRootView(), getString(StringRes.forwarded), 1000)
                                            .setAction("") { onSnackbarAction(it) }
                                            .show()
                                    }
                                }
                            ),
                            wkTextContent
                        )
                    )
                }
                // 提示条的操作按钮无需处理
                private fun onSnackbarAction(view: View?) {
                }
            })
        )
        PopupMenuHelper.getInstance().attach(wkVBinding.contentTv, list)

    }

    override fun initPresenter() {
        // Only over-scroll dragging is enabled; refresh and load-more are both off, so pulling on
        // the text never starts a load.
        wkVBinding.refreshLayout.setEnableOverScrollDrag(true)
        wkVBinding.refreshLayout.setEnableLoadMore(false)
        wkVBinding.refreshLayout.setEnableRefresh(false)
    }

    override fun initView() {
        val data: MutableMap<String, Any>? =
            FavoriteManager.getInstance().getSelected().payload
        // The payload's "content" value is cast to String; the list screen stores the tapped
        // favorite as selected before it starts this activity.
        val content: String = data?.get("content") as String
        TextLinkHelper.setLinkText(this, wkVBinding.contentTv, content, 0.6f)
        // LinkMovementMethod is what lets the link spans set by TextLinkHelper respond to taps.
        wkVBinding.contentTv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getViewBinding(): DetailTextBinding {
        return DetailTextBinding.inflate(layoutInflater)
    }

    override fun setTitle(titleTv: TextView) {
        titleTv.setText(StringRes.detail_title)
    }

}
