/*
 * Loads a note snapshot into the title and content fields and saves the edited snapshot back
 * through ApiClient. The snapshot read on open is kept, so the fields this screen does not edit,
 * such as type and resource, go back unchanged.
 */
package com.chat.note.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import binding.LayoutBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.net.ApiClient
import com.chat.favorite.R
import com.chat.note.entity.NoteSnapshot
import com.google.gson.Gson
import com.xinbida.wukongim.entity.WKMsg
import utils.ToastHelper

/**
 * Edits a note: a new one, or one from "favoriteItem" (snapshot JSON, with "favoriteKey"), "wkmsg"
 * (a note message) or "wkNote" (a key, loaded from the server). Saving sends it to the server.
 */
class NoteEditActivity : WKBaseActivity<LayoutBinding>() {
    /**
     * Replaced by each successful show; it starts as a blank note.
     */
    private var snapshot = NoteSnapshot()
    private lateinit var titleEt: EditText
    private lateinit var contentEt: EditText

    override fun getViewBinding() = LayoutBinding(layoutInflater.inflate(R.layout.note_edit, null))

    override fun setTitle(titleTv: TextView) = titleTv.setText(R.string.note_title)

    override fun initView() {
        titleEt = findViewById(R.id.note_title_et)
        contentEt = findViewById(R.id.note_content_et)
        // Sources are applied in this order. When several are given, the later one overwrites the
        // earlier, and the server answer arrives last.
        intent.getStringExtra("favoriteItem")?.let { show(it) }
        (intent.getSerializableExtra("wkmsg") as WKMsg?)?.let { show(it.baseContentMsgModel.content) }
        intent.getStringExtra("wkNote")?.let { key ->
            ApiClient.request("note?key=$key") { code, body -> if (code == 200) show(body) else ToastHelper.getInstance().show(body) }
        }
    }

    private fun show(json: String?) {
        // A null or empty JSON makes Gson return null, which keeps the current snapshot.
        snapshot = Gson().fromJson(json, NoteSnapshot::class.java) ?: return
        titleEt.setText(snapshot.title)
        contentEt.setText(snapshot.summary)
    }

    override fun initListener() {
        findViewById<View>(R.id.save_btn).setOnClickListener {
            snapshot.title = titleEt.text.toString()
            snapshot.summary = contentEt.text.toString()
            // Example: "" becomes "1" and "3" becomes "4"; a non-numeric version also restarts at
            // "1".
            snapshot.version = ((snapshot.version.toIntOrNull() ?: 0) + 1).toString()
            val key = intent.getStringExtra("favoriteKey") ?: intent.getStringExtra("wkNote")
            ApiClient.request("note", Gson().toJson(mapOf("key" to key, "snapshot" to snapshot))) { code, body ->
                if (code == 200) finish() else ToastHelper.getInstance().show(body)
            }
        }
    }
}
