/*
 * Binds favorite entries to a multi-type list, picking a layout by numeric type and filling in an
 * author header plus a text body with bold clickable links, an image, a video cover or a note
 * preview. convert does the per-row work. Long presses go through bindLongClick to a
 * LongPressMenu. That menu's edit and forward actions call the host's listeners, and its delete
 * action calls FavoriteRemover and drops the row when the result code is 200. The clickable flag
 * is read during binding, so it only affects rows bound after it changes. Note previews come from
 * the payload's "extra" entry via the companion parser.
 */
package com.chat.favorite.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import image.ImageLoader

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.ResourceUrls
import com.chat.base.ui.components.AvatarView
import com.chat.base.ui.components.CheckBox
import com.chat.base.ui.components.FilterImageView
import com.chat.base.ui.components.LinkSpan
import com.chat.base.ui.components.NormalClickableContent
import com.chat.favorite.R
import com.chat.favorite.entity.FavoriteEntity
import com.chat.note.R as NoteR
import com.chat.note.entity.NoteSnapshot
import com.chat.note.ui.NoteEditActivity
import com.chat.video.PlayVideoActivity
import com.google.gson.Gson
import com.xinbida.wukongim.msgmodel.WKVideoContent

import utils.TimeUtils
import utils.UrlUtils
import utils.ToastHelper
import utils.DensityUtils

import java.io.File
import java.util.Date

import favoritemvp.FavoriteRemover

import menu.LongPressMenu

/**
 * The list passed in is appended to the adapter's data in init, after the item types are
 * registered.
 */
class FavoriteAdapter(list: List<FavoriteEntity>) :
    BaseMultiItemQuickAdapter<FavoriteEntity, BaseViewHolder>() {
    /**
     * Called from the long-press menu with the row's index in data; when null, the forward action
     * does nothing.
     */
    private var forwardListener: ForwardListener? = null
    /**
     * Called the same way as forwardListener, for the menu's edit action.
     */
    private var editListener: EditListener? = null
    /**
     * Read in convert. When false, text, image and note rows get their long-press listener
     * cleared, and note rows also lose their tap.
     */
    private var clickable = true
    /**
     * Does not rebind anything itself, so views already on screen keep their old listeners until
     * they are bound again.
     */
    fun setClickEnabled(enabled: Boolean) {
        clickable = enabled
    }

    /**
     * Each item type value is mapped to its layout; an entity's type picks which layout convert
     * receives.
     */
    init {
        addItemType(0, R.layout.favorite_item_default)
        addItemType(1, R.layout.favorite_item_text)
        addItemType(2, R.layout.favorite_item_image)
        addItemType(5, R.layout.favorite_item_video)
        addItemType(17, R.layout.favorite_item_note)
        addData(list)
    }

    fun setForwardListener(forwardListener: ForwardListener?) {
        this.forwardListener = forwardListener
    }

    fun setEditListener(listener: EditListener?) {
        editListener = listener
    }

    /**
     * Fills one recycled row. Views are reused between items of the same type, so each visibility
     * and listener that a branch may change is set again on every bind.
     */
    override fun convert(holder: BaseViewHolder, item: FavoriteEntity) {
        // Types 1 (text), 2 (image) and 5 (video) share the author header and the "content" payload
        if (item.type == 1 || item.type == 2 || item.type == 5) {
            holder.setText(R.id.favorite_name, item.author_name)
            holder.setText(
                R.id.favorite_time,
                TimeUtils.getInstance().getFriendlyTimeDesc(
                    Date(TimeUtils.getInstance().getTime(item.created_at))
                )
            )
            // Size and avatar are set on every bind so a recycled avatar view shows this item's
            // author.
            val avatarView = holder.getView<AvatarView>(R.id.chat_item_content_select_iv)
            avatarView.setSize(20f)
            avatarView.showAvatar(item.author_uid, 1.toByte(), item.author_avatar)
            // A missing payload or "content" key gives empty text; when present, the value is cast
            // to String.
            val content = if (item.payload?.containsKey("content") == true) {
                item.payload?.get("content") as String
            } else ""
            when (item.type) {
                1 -> {
                    val textView = holder.getView<TextView>(R.id.content_text)
                    val contentSpan = SpannableString(content)
                    textView.setMovementMethod(LinkMovementMethod.getInstance())
                    // Every occurrence of each URL is spanned. For "see a.com and a.com" with URL
                    // "a.com", indexOf finds 4, spans 4..9 and moves to 9, then finds 14 and spans
                    // 14..19; the search from 19 returns -1, which ends the loop.
                    val urlList = UrlUtils.getUrl(content)
                    if (urlList.size > 0 && !TextUtils.isEmpty(content)) {
                        for (url in urlList) {
                            // Restarts at 0 for each URL, so every URL is searched across the
                            // whole text.
                            var urlDex = 0
                            while (urlDex >= 0) {
                                urlDex = content.indexOf(url, urlDex)
                                if (urlDex >= 0) {
                                    contentSpan.setSpan(
                                        StyleSpan(Typeface.BOLD), urlDex,
                                        urlDex + url.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // The clickable span opens the in-app web view with the
                                    // matched URL; the link colour comes from colorAccent.
                                    contentSpan.setSpan(
                                        LinkSpan(
                                            true,
                                            ContextCompat.getColor(context, R.color.colorAccent),
                                            NormalClickableContent(
                                                NormalClickableContent.NormalClickableTypes.Other,
                                                ""
                                            ), object : LinkSpan.OnSpanClickListener {
                                                override fun onClick(view: View) {
                                                    // Intent 没有FLAG_ACTIVITY_NEW_TASK
                                                    val intent = Intent(context, WKWebViewActivity::class.java)
                                                    intent.putExtra("url", url)
                                                    context.startActivity(intent)
                                                }
                                            }), urlDex, urlDex + url.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // Moves the search past this match so the same occurrence is
                                    // not found again.
                                    urlDex += url.length
                                }
                            }
                        }
                    }
                    // LinkMovementMethod, set above, is what lets taps on the spans reach
                    // LinkSpan.
                    textView.setText(contentSpan)
                    if (clickable) {
                        // The key, not the position, is captured, so the menu still finds the
                        // right row after other rows move.
                        bindLongClick(
                            holder.getView(R.id.content_text),
                            item.unique_key!!
                        )
                    } else {
                        holder.getView<View>(R.id.content_text).setOnLongClickListener(null)
                    }
                }

                2 -> {
                    if (clickable) {
                        bindLongClick(
                            holder.getView(R.id.ll_item_layout),
                            item.unique_key!!
                        )
                    } else {
                        holder.getView<View>(R.id.ll_item_layout).setOnLongClickListener(null)
                    }
                    // The content value is treated as the image's resource path and turned into a
                    // display URL.
                    ImageLoader.getInstance().display(
                        context,
                        ResourceUrls.getShowUrl(content),
                        holder.getView<ImageView>(R.id.favorite_video_image_iv)
                    )
                }

                5 -> {
                    // Unlike text and image rows, this long press is bound whatever the clickable
                    // flag says.
                    bindLongClick(
                        holder.getView(R.id.ll_item_layout),
                        item.unique_key!!
                    )
                    // The payload map is serialised and parsed again so its fields land on a
                    // WKVideoContent instance.
                    val videoContent = JSON.parseObject(
                        JSON.toJSONString(item.payload),
                        WKVideoContent::class.java
                    )
                    val videoImg = holder.getView<ImageView>(R.id.favorite_video_image_iv)
                    bindVideo(videoContent, videoImg)
                }
            }
        } else if (item.type == 17) {
            // A null snapshot leaves the whole note layout unfilled apart from the selection box
            // below.
            val parse = parseSnapshot(item)
            if (parse != null) {
                holder.setText(R.id.favorite_name, item.author_name)
                holder.setText(
                    R.id.favorite_time,
                    TimeUtils.getInstance().getFriendlyTimeDesc(
                        Date(TimeUtils.getInstance().getTime(item.created_at))
                    )
                )
                val avatarView = holder.getView<AvatarView>(R.id.chat_item_content_select_iv)
                avatarView.setSize(20f)
                avatarView.showAvatar(item.author_uid, 1.toByte(), item.author_avatar)
                val img = holder.getView<FilterImageView>(NoteR.id.image_iv)
                img.setAllCorners(DensityUtils.dp2px(4f))
                img.setStrokeWidth(0f)
                // Object replacement characters and newlines are stripped from title and summary,
                // and an empty title falls back to the empty_content string.
                val title = parse.title.replace("\uFFFC", "").replace("\n", "")
                if (title.isEmpty()) {
                    holder.setText(
                        NoteR.id.content_note_title_tv,
                        context.getString(NoteR.string.empty_content)
                    )
                } else {
                    holder.setText(NoteR.id.content_note_title_tv, title)
                }
                holder.setText(
                    NoteR.id.content_note_content_tv,
                    parse.summary.replace("\uFFFC", "").replace("\n", "")
                )
                // The summary is shown again on every bind, because the text-only branch may have
                // hidden it on a recycled view.
                holder.setGone(NoteR.id.content_note_content_tv, false)
                holder.setText(
                    NoteR.id.content_note_time_tv,
                    TimeUtils.getInstance().getFriendlyTimeDesc(
                        Date(TimeUtils.getInstance().getTime(item.created_at))
                    )
                )

                // Snapshot types: 1 is text only; 2 and 3 show one image, with 3 also showing the
                // voice icon; 4 is the image set. Any other value leaves the visibilities from the
                // row's previous bind.
                when (parse.type) {
                    2 -> {
                        ImageLoader.getInstance().display(
                            context,
                            ResourceUrls.getShowUrl(parse.resource),
                            img
                        )
                        holder.setGone(NoteR.id.content_note_included_layout, true)
                        holder.setGone(NoteR.id.content_note_media_layout, false)
                        holder.setGone(NoteR.id.voiceIV, true)
                        holder.setGone(NoteR.id.content_note_l2, false)
                    }

                    1 -> {
                        holder.setGone(NoteR.id.content_note_included_layout, true)
                        holder.setGone(NoteR.id.content_note_media_layout, true)
                        holder.setGone(NoteR.id.content_note_l2, false)
                        // Hides the summary view when empty; every bind shows it again above.
                        if (parse.summary.isEmpty()) {
                            holder.setGone(NoteR.id.content_note_content_tv, true)
                        }
                    }

                    3 -> {
                        ImageLoader.getInstance().display(
                            context,
                            ResourceUrls.getShowUrl(parse.resource),
                            img
                        )
                        holder.setGone(NoteR.id.content_note_included_layout, true)
                        holder.setGone(NoteR.id.content_note_media_layout, false)
                        holder.setGone(NoteR.id.voiceIV, false)
                        holder.setGone(NoteR.id.content_note_l2, false)
                    }

                    // With no title, up to three thumbnails fill the included layout. With a
                    // title, the first image is used as the single media cover.
                    4 -> {
                        if (title.isEmpty()) {
                            holder.setGone(NoteR.id.content_note_included_layout, false)
                            holder.setGone(NoteR.id.content_note_l2, true)
                            val imgArr = JSON.parseArray(
                                parse.resource
                            )
                            val ids = arrayOf(R.id.img1, R.id.img2, R.id.img3)
                            if (imgArr != null) {
                                // For an array of two images, img1 and img2 are loaded and shown
                                // and img3 is hidden. A slot whose "url" is null keeps its old
                                // visibility, and a null array leaves all three slots untouched.
                                for (i in 0..2) {
                                    if (i < imgArr.size) {
                                        val imgUrl = (imgArr[i] as JSONObject).getString("url")
                                        if (imgUrl != null) {
                                            ImageLoader.getInstance().display(
                                                context,
                                                ResourceUrls.getShowUrl(imgUrl),
                                                holder.getView<ImageView>(ids[i])
                                            )
                                            holder.setVisible(ids[i], true)
                                        }
                                    } else {
                                        holder.setVisible(ids[i], false)
                                    }
                                }
                            }
                        } else {
                            // firstOrNull gives null for an empty array, and non-object entries
                            // fail the is-check, so nothing is loaded in either case.
                            val imgObj = JSON.parseArray(parse.resource)?.firstOrNull()
                            if (imgObj is JSONObject) {
                                val imgUrl =
                                    if (imgObj.containsKey("url")) imgObj.getString("url") else null
                                if (imgUrl != null) {
                                    ImageLoader.getInstance().display(
                                        context,
                                        ResourceUrls.getShowUrl(imgUrl),
                                        img
                                    )
                                }
                            }
                            holder.setGone(NoteR.id.content_note_included_layout, true)
                            holder.setGone(NoteR.id.content_note_media_layout, false)
                            holder.setGone(NoteR.id.voiceIV, true)
                            holder.setGone(NoteR.id.content_note_l2, false)
                        }
                    }
                }
                if (clickable) {
                    bindLongClick(
                        holder.getView(R.id.ll_item_layout),
                        item.unique_key!!
                    )
                    // A tap opens the note editor for this snapshot; the handler is only attached
                    // when clickable is true.
                    holder.getView<LinearLayout>(R.id.ll_item_layout).setOnClickListener { v: View? ->
                        openNoteEditor(
                            parse,
                            this, item, v
                        )
                    }
                } else {
                    holder.getView<LinearLayout>(R.id.ll_item_layout).setOnLongClickListener(null)
                    holder.getView<LinearLayout>(R.id.ll_item_layout).setOnClickListener(null)
                }
            }
        }
        // Every type but 0 has a selection box. It is shown only when isSelectable is set, and it
        // always starts unchecked on bind. isChecked is written by the listener but never read
        // back here.
        if (item.type != 0) {
            // The box is hidden unless isSelectable is set.
            holder.setGone(R.id.select_iv, !item.isSelectable)
            holder.getView<CheckBox>(R.id.select_iv).setChecked(false)
            holder.getView<CheckBox>(R.id.select_iv)
                .setOnCheckedChangeListener { box: CheckBox?, isChecked: Boolean ->
                    setItemChecked(
                        item,
                        box,
                        isChecked
                    )
                }
        }
    }

    /**
     * Also called from outside convert. It loads the cover, picks the playback source and wires
     * the cover tap. A local path is used only if it is non-empty and the file exists; otherwise
     * the remote URL goes through ResourceUrls.getShowUrl.
     */
    fun bindVideo(videoContent: WKVideoContent, coverIv: ImageView) {
        val coverUrl = resolveCoverUrl(videoContent)
        ImageLoader.getInstance().display(context, coverUrl, coverIv)
        val finalVideoUrl: String
        if (!TextUtils.isEmpty(videoContent.localPath)) {
            if (!File(videoContent.localPath).exists()) {
                finalVideoUrl = ResourceUrls.getShowUrl(videoContent.url)
            } else {
                finalVideoUrl = videoContent.localPath
            }
        } else {
            finalVideoUrl = ResourceUrls.getShowUrl(videoContent.url)
        }
        // The listener captures the resolved video and cover values, so a later tap uses what was
        // chosen at bind time.
        coverIv.setOnClickListener { v: View? ->
            openVideo(
                finalVideoUrl,
                this, coverIv, coverUrl, v
            )
        }
    }

    /**
     * A snapshot with an empty version is opened by its note number alone. Otherwise the whole
     * snapshot goes as Gson JSON together with the favorite's key.
     */
    private fun openNoteEditor(
        snapshot: NoteSnapshot,
        adapter: FavoriteAdapter,
        item: FavoriteEntity,
        v: View?
    ) {
        if (snapshot.version.isEmpty()) {
            val intent = Intent(adapter.context, NoteEditActivity::class.java)
            intent.putExtra("wkNote", snapshot.note_no)
            adapter.context.startActivity(intent)
        } else {
            val intent = Intent(adapter.context, NoteEditActivity::class.java)
            intent.putExtra("favoriteItem", Gson().toJson(snapshot))
            intent.putExtra("favoriteKey", item.unique_key)
            adapter.context.startActivity(intent)
        }
    }

    /**
     * Only the entity's flag changes; the box argument is not used, and convert resets the box to
     * unchecked on the next bind.
     */
    private fun setItemChecked(item: FavoriteEntity, box: CheckBox?, isChecked: Boolean) {
        item.isChecked = isChecked
    }

    /**
     * Order of preference: an existing local cover file, then the remote cover display URL, then
     * an empty string when neither is set.
     */
    private fun resolveCoverUrl(videoContent: WKVideoContent): String {
        if (!TextUtils.isEmpty(videoContent.coverLocalPath)) {
            val coverFile = File(videoContent.coverLocalPath)
            if (coverFile.exists()) {
                return coverFile.absolutePath
            }
        }
        if (!TextUtils.isEmpty(videoContent.cover)) {
            return ResourceUrls.getShowUrl(videoContent.cover)
        }
        return ""
    }

    /** The row's position is looked up by key at the press, as rows move after a removal. */
    private fun bindLongClick(view: View, key: String) {
        // indexOfFirst returns -1 when the key is no longer in data, and that -1 is passed on as
        // the position.
        view.setOnLongClickListener { v: View? ->
            showItemMenu(
                view, this,
                data.indexOfFirst { it.unique_key == key }, key, v
            )
        }
    }

    /**
     * Shows the menu at the centre of the pressed view. The position is fixed at press time and
     * handed to each of the three actions. Returning true consumes the long press.
     */
    private fun showItemMenu(
        view: View,
        adapter: FavoriteAdapter,
        position: Int,
        key: String,
        anchor: View?
    ): Boolean {
        // The offsets are half the view's size, in the view's own pixel coordinates.
        val pX = view.width / 2
        val pY = view.height / 2
        LongPressMenu(adapter.context,
            { v: View? -> callEdit(adapter, position, v) },
            { v: View? -> requestDelete(key, adapter, position, v) },
            { v: View? -> callForward(adapter, position, v) }).show(view, pX, pY)
        return true
    }

    private fun callForward(adapter: FavoriteAdapter, position: Int, v: View?) {
        if (adapter.forwardListener != null) {
            adapter.forwardListener!!.onForward(position)
        }
    }

    private fun callEdit(adapter: FavoriteAdapter, position: Int, v: View?) {
        if (adapter.editListener != null) {
            adapter.editListener!!.onEdit(position)
        }
    }

    /**
     * Sends the single key as a one-element list; the callback's code and message go to
     * onDeleteResult.
     */
    private fun requestDelete(key: String, adapter: FavoriteAdapter, position: Int, v: View?) {
        FavoriteRemover().delete(listOf(key)) { code: Int, msg: String ->
            this.onDeleteResult(
                adapter,
                position,
                code,
                msg
            )
        }
    }

    /**
     * Code 200 removes the row at the position captured when the menu opened. Any other code shows
     * the returned message as a toast.
     */
    private fun onDeleteResult(adapter: FavoriteAdapter, position: Int, code: Int, msg: String) {
        if (code == 200) adapter.removeAt(position)
        else ToastHelper.getInstance().show(msg)
    }

    /**
     * Both branches start PlayVideoActivity with a shared-element transition named "coverIv" from
     * the cover view. A URL starting with "http" or "HTTP" also gets a fade pending transition.
     * The adapter's context must be an Activity for the casts to succeed.
     */
    private fun openVideo(
        finalVideoUrl: String,
        adapter: FavoriteAdapter,
        videoImg: ImageView,
        finalCoverUrl: String,
        v: View?
    ) {
        if (!finalVideoUrl.startsWith("http") && !finalVideoUrl.startsWith("HTTP")) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                (adapter.context as Activity),
                Pair<View, String>(videoImg, "coverIv")
            )
            val intent = Intent(adapter.context, PlayVideoActivity::class.java)
            intent.putExtra("url", finalVideoUrl)
            intent.putExtra("coverImg", finalCoverUrl)
            adapter.context.startActivity(intent, options.toBundle())
        } else {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                (adapter.context as Activity),
                Pair<View, String>(videoImg, "coverIv")
            )
            val intent = Intent(adapter.context, PlayVideoActivity::class.java)
            intent.putExtra("url", finalVideoUrl)
            intent.putExtra("coverImg", finalCoverUrl)
            val activity = adapter.context as Activity
            adapter.context.startActivity(intent, options.toBundle())
            activity.overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out
            )
        }
    }

    /**
     * The position is the row's index in the adapter's data, looked up when the menu was opened.
     */
    fun interface ForwardListener {
        fun onForward(position: Int)
    }

    fun interface EditListener {
        fun onEdit(position: Int)
    }

    /**
     * Also used by convert through its unqualified call to parseSnapshot.
     */
    companion object NoteSnapshotParser {
        /**
         * A String extra is decoded by Gson. A JSONObject extra is copied field by field, with
         * each missing string field set to "". Any other value, or no payload, returns null.
         */
        fun parseSnapshot(item: FavoriteEntity): NoteSnapshot? {
            val extra = item.payload?.get("extra")
            var snapshot: NoteSnapshot? = null
            if (extra is String) {
                // 兼容以通用字符串传的情况
                snapshot = Gson().fromJson(extra, NoteSnapshot::class.java)
            } else if (extra is JSONObject) {
                val json = extra
                snapshot = NoteSnapshot()
                snapshot.summary =
                    if (json.containsKey("summary")) json.getString("summary") else ""
                snapshot.resource = if (json.containsKey("resource")) json.getString("resource") else ""
                snapshot.title = if (json.containsKey("title")) json.getString("title") else ""
                // Only set when present, so a missing "type" keeps NoteSnapshot's default value.
                if (json.containsKey("type")) snapshot.type = json.getIntValue("type")
                snapshot.version =
                    if (json.containsKey("version")) json.getString("version") else ""
                snapshot.note_no =
                    if (json.containsKey("note_no")) json.getString("note_no") else ""
                snapshot.resource_type =
                    if (json.containsKey("resource_type")) json.getString("resource_type") else ""
            }
            return snapshot
        }
    }
}
