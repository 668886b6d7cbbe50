/*
 * Renders chat messages of content type 17 as note cards and opens the note editor when one is
 * tapped. The layout is inflated once per view in createContentView; bindContent and bindNoteCard
 * then fill it from the same message. bindNoteCard sets the bubble shape, then the sent or
 * received styling, then decodes the note snapshot JSON with NoteMessageContent and Gson, and
 * picks a cover, play-overlay, image-grid or text-only layout from the snapshot type. Both tap
 * handlers start NoteEditActivity with the message under the "wkmsg" extra, using the provider's
 * shared context. Any exception while binding the card hides the whole item view.
 */
package chat.note.provider

import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import image.ImageLoader
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.config.ResourceUrls
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.ui.components.FilterImageView
import com.chat.base.views.BubbleLayout
import com.chat.note.entity.NoteSnapshot
import com.chat.note.ui.NoteEditActivity
import com.google.gson.Gson
import com.xinbida.wukongim.msgmodel.WKMessageContent
import entity.UiChatMsgItemEntity
import utils.DensityUtils
import note.R

class NoteChatProvider : WKChatBaseProvider() {
    override fun convert(holder: BaseViewHolder, item: UiChatMsgItemEntity, payloads: List<Any>) {
        Log.d("Master", "NoteChatProvider convert!!!")
    }
    /**
     * The same value 17 is passed to applyBubble in bindBubble and bindNoteCard, so the bubble
     * style matches the content type.
     */
    override fun getContentType(): Int =17
    /**
     * attachToRoot is false, so the inflated card is returned unattached and parentView only
     * supplies its layout params.
     */
    override fun createContentView(parentView: ViewGroup, from: WKChatIteMsgFromType): View = LayoutInflater.from(context).inflate(R.layout.item_chat_note_card,parentView,false)
    /**
     * content_layout is looked up before super.bindContent runs, and the message is bound to it
     * afterwards.
     */
    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity:UiChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val contentLayout = parentView.findViewById<BubbleLayout>(R.id.content_layout)
        super.bindContent(position, parentView, uiChatMsgItemEntity, from)
        bindMsgView(contentLayout,uiChatMsgItemEntity.wkMsg)
        contentLayout.setOnClickListener {
            openNoteEditor(uiChatMsgItemEntity, it)
        }
    }

    override fun bindBubble(parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {
        super.bindBubble(parentView, uiChatMsgItemEntity, from)
        val contentLayoutBubble = parentView.findViewById<BubbleLayout>(R.id.content_layout)
        // The bubble type depends on the previous and next messages as well as this one, so the
        // same card can take a different shape depending on its neighbours.
        contentLayoutBubble.applyBubble(getBubbleType(uiChatMsgItemEntity.previousMsg,uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg),from,17)
    }

    /**
     * Puts the whole message under the "wkmsg" extra and starts the editor from the provider's
     * context.
     */
    private fun openNoteEditorFromCard(model: UiChatMsgItemEntity, view: View) {
        val intent = Intent(context, NoteEditActivity::class.java)
        intent.putExtra("wkmsg", model.wkMsg)
        context.startActivity(intent)
    }
    /**
     * Used by bindContent's click listener and behaves the same as openNoteEditorFromCard.
     */
    private fun openNoteEditor(model: UiChatMsgItemEntity, view: View) {
        val intent = Intent(context, NoteEditActivity::class.java)
        intent.putExtra("wkmsg", model.wkMsg)
        context.startActivity(intent)
    }
    /**
     * Every lookup, parse and cast sits inside one try, so a missing view, unreadable JSON or a
     * wrong entry type logs the error and hides parentView instead of crashing the list.
     */
    override fun bindNoteCard(position: Int, parentView: View, uiChatMsgItemEntity: UiChatMsgItemEntity, from: WKChatIteMsgFromType) {
        try {
            val tvForward = parentView.findViewById<TextView>(R.id.tv_forward)
            val contentContainer = parentView.findViewById<LinearLayout>(R.id.content_container)
            val contentLayoutBubble = parentView.findViewById<BubbleLayout>(R.id.content_layout)
            val tvTitle = parentView.findViewById<TextView>(R.id.tv_title)
            val tvSummary = parentView.findViewById<TextView>(R.id.tv_summary)
            val mRichImageLayout = parentView.findViewById<FrameLayout>(R.id.rich_media_image_layout)
            val mRichImageConverImg = parentView.findViewById<FilterImageView>(R.id.anr_cover_img)
            val mRichImageConverPlayImg = parentView.findViewById<ImageView>(R.id.anr_cover_play)
            val tvCreateTime = parentView.findViewById<TextView>(R.id.tv_create_time)
            val image1: FilterImageView = parentView.findViewById(R.id.m_image_1)
            val image2: FilterImageView = parentView.findViewById(R.id.m_image_2)
            val image3: FilterImageView = parentView.findViewById(R.id.m_image_3)
            val image4: FilterImageView = parentView.findViewById(R.id.m_image_4)
            val mImages: Array<FilterImageView> = arrayOf(image1, image2, image3, image4)
            val noImageLayout: View = parentView.findViewById(R.id.no_image_layout)
            // Corners (2dp) and stroke are reset on every bind, so a recycled view never keeps
            // styling from an earlier message.
            mRichImageConverImg.setAllCorners(DensityUtils.dp2px(2F))
            mRichImageConverImg.setStrokeWidth(0F)
            for  (index in mImages.indices) {
                val image = mImages[index]
                image.setAllCorners(DensityUtils.dp2px(2F))
                image.setStrokeWidth(0F)
            }
            contentLayoutBubble.applyBubble(
                getBubbleType(uiChatMsgItemEntity.previousMsg, uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg),
                from,
                17
            )

            // Sent cards align to the end with white title and 80ffffff summary text. Received
            // cards align to the start with black title and 60000000 summary text.
            if (from == WKChatIteMsgFromType.SEND) {
                //右侧
                tvForward.visibility = View.GONE
                contentContainer.gravity = Gravity.END
                tvTitle.setBackgroundResource(R.drawable.shape_send_user_info1)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
                tvSummary.setBackgroundResource(R.drawable.shape_send_user_info1)
                tvSummary.setTextColor(ContextCompat.getColor(context, R.color.color80ffffff))
            } else {
                //左侧
                tvForward.visibility = View.GONE
                contentContainer.gravity = Gravity.START
                tvTitle.setBackgroundResource(R.drawable.shape_send_user_info)
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                tvSummary.setBackgroundResource(R.drawable.shape_send_user_info)
                tvSummary.setTextColor(ContextCompat.getColor(context, R.color.color60000000))
            }

            // 获取笔记数据
            val noteMessageContent: WKMessageContent = NoteMessageContent()
            // assignment copies the message's base content into NoteMessageContent, whose content
            // string holds the snapshot JSON.
            noteMessageContent.assignment(uiChatMsgItemEntity.wkMsg.baseContentMsgModel)
            // Gson returns null for null JSON text, so a missing content string leads to the null
            // check below rather than an exception.
            val snapshot = Gson().fromJson(noteMessageContent.content, NoteSnapshot::class.java)
            // Without a snapshot the card has nothing to show, so the whole item is hidden.
            if (snapshot == null || noteMessageContent.content == null) {
                parentView.visibility = View.GONE
                return
            }
            // A recycled view may have been hidden by an earlier bind, so visibility must be
            // restored here.
            parentView.visibility = View.VISIBLE
            tvTitle.text = if (snapshot.title.replace("\ufffc", "").isNotEmpty()) snapshot.title.replace("\ufffc", "") else context.getString(R.string.note_untitled)
            tvSummary.text = snapshot.summary
            tvSummary.visibility = View.VISIBLE
            // createdAt is shown as stored, with no formatting.
            tvCreateTime.text = uiChatMsgItemEntity.wkMsg.createdAt

            // 根据类型显示不同布局
            when (snapshot.type) {
                2 -> { // 封面图
                    // resource is converted with ResourceUrls.getShowUrl before loading.
                    ImageLoader.getInstance().display(context, ResourceUrls.getShowUrl(snapshot.resource), mRichImageConverImg)
                    mRichImageLayout.visibility = View.VISIBLE
                    // The play overlay is hidden for a plain cover and shown only for type 3.
                    mRichImageConverPlayImg.visibility = View.GONE
                    noImageLayout.visibility = View.GONE
                }
                3 -> { // 封面图和播放按钮
                    ImageLoader.getInstance().display(context, ResourceUrls.getShowUrl(snapshot.resource), mRichImageConverImg)
                    mRichImageLayout.visibility = View.VISIBLE
                    mRichImageConverPlayImg.visibility = View.VISIBLE
                    noImageLayout.visibility = View.GONE
                }
                4 -> { // 最多四张图片
                    mRichImageLayout.visibility = View.GONE
                    // resource is read as a JSON array of objects carrying a "url" field. If it
                    // parses to null, the loop is skipped and the four image views keep their
                    // previous state.
                    val mJsonArray = JSON.parseArray(snapshot.resource)
                    if (mJsonArray != null) {
                        // Always visits four slots. For example, with two entries, slots 0 and 1
                        // load their URLs and become VISIBLE, while slots 2 and 3 turn INVISIBLE
                        // so the grid keeps its size.
                        for (index in 0 until 4) {
                            if (index < mJsonArray.size) {
                                // A non-object entry throws here. The outer catch handles it and
                                // hides the card, as for unreadable content.
                                val obj = mJsonArray.get(index) as JSONObject
                                val url = obj.getString("url")
                                // An entry without "url" is skipped, and its slot keeps whatever
                                // visibility it had before.
                                if (url != null) {
                                    ImageLoader.getInstance().display(context, ResourceUrls.getShowUrl(url), mImages[index])
                                    mImages[index].visibility = View.VISIBLE
                                }
                            } else {
                                mImages[index].visibility = View.INVISIBLE
                            }
                        }
                    }
                    mRichImageLayout.visibility = View.GONE
                    mRichImageConverPlayImg.visibility = View.GONE
                    // noImageLayout is made visible only in this branch. Every other type hides
                    // it.
                    noImageLayout.visibility = View.VISIBLE
                }
                else -> { // 隐藏图片区域
                    // For other types no image area shows, and the summary is also hidden when it
                    // is empty, leaving only the title and time.
                    noImageLayout.visibility = View.GONE
                    mRichImageLayout.visibility = View.GONE
                    if (snapshot.summary.isEmpty()) {
                        tvSummary.visibility = View.GONE
                    }
                }
            }

            // 设置点击事件
            bindMsgView(contentLayoutBubble, uiChatMsgItemEntity.wkMsg)
            // This replaces the listener set in bindContent, so the tap goes through
            // openNoteEditorFromCard.
            contentLayoutBubble.setOnClickListener {
                openNoteEditorFromCard(uiChatMsgItemEntity, it)
            }
        } catch (e: Exception) {
            // The error is logged under the "Master" tag, and the card is hidden as it is for
            // empty content.
            Log.e("Master", "error : ${e.message}")
            parentView.visibility = View.GONE
        }
    }
}
