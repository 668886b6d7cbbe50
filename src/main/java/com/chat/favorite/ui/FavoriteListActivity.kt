/*
 * Lists the user's favorites page by page and supports opening, editing, multi-select forwarding
 * and deleting them. FavoritePresenter loads pages and reports back through onDataLoaded or
 * showError, which share pageIndex with the refresh listener, reload and onResume. entities
 * accumulates the loaded items while the adapter holds what is shown. Forward on a row enters
 * multi-select by marking entities selectable, and the bottom bar's buttons then act on the
 * checked items. Forwarding splits items into versionless notes, versioned note snapshots and
 * other favorites, and each group is sent through its own route once the chat chooser returns.
 */
package com.chat.favorite.ui

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import chat.note.provider.NoteMessageContent
import com.alibaba.fastjson.JSON
import com.chat.base.base.WKBaseActivity
import com.chat.base.endpoint.entity.ChooseChatListener
import com.chat.base.endpoint.entity.ChooseChatParams
import com.chat.favorite.entity.FavoriteEntity
import com.chat.note.entity.NoteSnapshot
import com.chat.note.ui.NoteEditActivity
import com.google.gson.Gson
import com.xinbida.wukongim.entity.WKChannel
import com.xinbida.wukongim.msgmodel.WKImageContent
import com.xinbida.wukongim.msgmodel.WKMessageContent
import com.xinbida.wukongim.msgmodel.WKTextContent
import com.xinbida.wukongim.msgmodel.WKVideoContent
import endpoint.ChatEndpoints
import refresh.PullRefreshLayout
import theme.ThemeColors
import utils.ListUtils
import utils.ToastHelper
import refreshlistener.RefreshLoadMoreListener
import noteroute.NoteRouter
import com.chat.favorite.R.id as AdapterRes
import com.chat.favorite.R.drawable as DrawableRes
import com.chat.favorite.FavoriteManager
import com.chat.favorite.R.string as StringRes
import binding.FavoriteListBinding
import favoritemvp.FavoritePresenter
import favoritemvp.FavoriteRemover
import favoritemvp.FavoriteView

class FavoriteListActivity : WKBaseActivity<FavoriteListBinding>(), FavoriteView {
    /**
     * Accumulates every item loaded since the last reset to page 1; multi-select, edit and the
     * bottom-bar buttons read from this list rather than from the adapter.
     */
    private var entities: MutableList<FavoriteEntity> = ArrayList()
    /**
     * Starts at 1. onLoadMore raises it before each request, showError lowers it after a failed
     * one, and reload and onResume set it back to 1.
     */
    private var pageIndex = 1
    private lateinit var presenter: FavoritePresenter
    private lateinit var adapter: FavoriteAdapter
    /**
     * True while the multi-select bottom bar is shown; handleBack, the forward button, reload and
     * onResume all set it back to false.
     */
    private var editMode: Boolean = false // 进入多选模式
    private var checkedMode: Boolean =false


    override fun getViewBinding(): FavoriteListBinding {
        return FavoriteListBinding.inflate(layoutInflater)
    }

    override fun showError(msg: String) {
        // A failed page is asked for again on the next pull.
        if (pageIndex > 1) pageIndex--
        wkVBinding.refreshLayout.finishRefresh()
        wkVBinding.refreshLayout.finishLoadMore()
        ToastHelper.getInstance().show(msg)
    }

    /**
     * Builds two things from the same items: three groups that are forwarded after a channel is
     * chosen, and a list of message contents handed to the chooser.
     */
    fun forwardEntities(entities: List<FavoriteEntity>) {
        // 无版本的旧笔记
        val oldNoteList = mutableListOf<String>()
        // 包含笔记的收藏项快照
        val noteSnapshots = mutableListOf<NoteSnapshot>()
        // 笔记以外的收藏项
        val favEntityList  = mutableListOf<FavoriteEntity>()

        for (item in entities) {
            // Type 17 is a note; a note whose snapshot cannot be parsed joins no group and is not
            // forwarded.
            if (item.type == 17) {
                // 解析笔记快照
                val noteSnapshot = FavoriteAdapter.parseSnapshot(item)
                if (noteSnapshot != null) {
                    // 版本为空，则转发旧笔记
                    if (noteSnapshot.version.isEmpty()) {
                        // Versionless notes are forwarded by unique_key, which must be non-null
                        // here.
                        oldNoteList.add(item.unique_key!!)
                    } else {
                        noteSnapshots.add(noteSnapshot)
                    }
                }
            } else {
                favEntityList.add(item)
            }
        }

        // 确认信息
        val messageList = mutableListOf<WKMessageContent>().apply {
            // This list is given to the chooser together with the listener, while sending to the
            // picked channels happens in the listener below. Types other than 1, 2, 5 and 17 add
            // nothing.
            for (item in entities) {
                when(item.type){
                    // Text
                    1 -> {
                        val content: String
                        val data: MutableMap<String, Any>? = item.payload
                        // A text favorite without a "content" key is left out of the list.
                        if (data?.containsKey("content") == true){
                            content= data.get("content") as String
                            add(WKTextContent(content))
                        }

                    }
                    // Image
                    2 -> {
                        val data: MutableMap<String, Any>? = item.payload
                        // Missing image fields fall back to an empty URL and a width and height of
                        // 0; a width or height that is present must already be an Int.
                        val imageUrl = if (data?.containsKey("content") == true) {
                            data["content"] as String
                        } else {
                            ""
                        }
                        val width = if (data?.containsKey("width") == true) {
                            data["width"] as Int
                        } else {
                            0
                        }
                        val height = if (data?.containsKey("height") == true) {
                            data["height"] as Int
                        } else {
                            0
                        }
                        add(WKImageContent(imageUrl).apply {
                            url = imageUrl
                            this.width = width
                            this.height = height
                        })
                    }
                    // Video
                    5 -> {
                        val payload = item.payload
                        try {
                            // Round-trips the payload map through fastjson to map its keys onto
                            // WKVideoContent; on failure the error is logged and that video is
                            // skipped.
                            val videoContent = JSON.parseObject(JSON.toJSONString(payload), WKVideoContent::class.java)
                            add(videoContent)
                        } catch (e: Exception) {
                            Log.e("Master", "WKVideoContent 序列化失敗！")
                        }
                    }
                    // Note
                    17 -> {
                        val noteSnapshot = FavoriteAdapter.parseSnapshot(item)
                        if (noteSnapshot != null) {
                            // The snapshot is serialized with Gson and carried as the note
                            // message's content string.
                            val json = Gson().toJson(noteSnapshot)
                            add(
                                NoteMessageContent().apply {
                                    this.content = json
                                }
                            )
                        }
                    }
                }
            }
        }

        ChatEndpoints.getInstance().invoke(
            "chat_show_choose_chat",
            ChooseChatParams(
                ChooseChatListener(
                    fun(list: List<WKChannel>?) {
                        // A null or empty selection forwards nothing.
                        if (list != null) {

                            // The three groups are forwarded in turn, first versionless notes,
                            // then versioned snapshots, then all other favorites, each to every
                            // picked channel.
                            if (list.isNotEmpty()) {
                                // 转发笔记
                                // 转发不含版本的笔记
                                NoteRouter.getInstance().forwardOldNotes(oldNoteList, list, this@FavoriteListActivity)
                                // 转发带版本的笔记
                                NoteRouter.getInstance().forwardSnapshots(noteSnapshots, list, this@FavoriteListActivity)

                                // 转发收藏项
                                FavoriteManager.getInstance().forwardFavorites(favEntityList, list, this@FavoriteListActivity)
                            }
                        }
                    }
                ),
                messageList
            ))

    }

    /**
     * Appends the page to entities, then updates the adapter. On page 1 the adapter list is
     * replaced, and an empty result adds a single default FavoriteEntity row. On later pages an
     * empty result marks the end of data, and a non-empty one is appended with load-more finished.
     */
    override fun onDataLoaded(list: MutableList<FavoriteEntity>?) {
        if (list != null) {
            entities.addAll(list)
        }
        wkVBinding.refreshLayout.finishRefresh()
        if (pageIndex == 1) {
            val favoriteEntity = FavoriteEntity()
            adapter.setList(list)
            if (ListUtils.isEmpty(list)) {
                adapter.addData(favoriteEntity)
            }
        } else {
            if (ListUtils.isEmpty(list)) {
                wkVBinding.refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                wkVBinding.refreshLayout.finishLoadMore()
                adapter.addData(list!!)
            }
        }
    }

    /**
     * Routes the adapter's back callback to the same handling used by the system back button.
     */
    override fun backListener(position: Int) {
        handleBack()
    }

    /**
     * 处理返回操作
     */
    private fun handleBack() {
        // In multi-select, back leaves the mode and clears isSelectable instead of closing the screen.
        if (editMode) {
            // 退出编辑模式
            for (entity in entities) {
                entity.isSelectable = false
            }

            // Rebinding to entities redraws the rows without their selection controls.
            adapter.setList(entities)

            wkVBinding.bottomView.visibility = View.GONE
            editMode = false
        } else {
            // 直接返回上一个界面
            finish()
        }
    }

    /**
     * 重新加载数据
     */
    private fun reload() {
        // Restarts paging at page 1, hides the bottom bar and leaves multi-select, then empties
        // entities so page-1 results start it afresh.
        pageIndex = 1
        presenter.loadPage(pageIndex)
        wkVBinding.bottomView.visibility = View.GONE
        editMode = false // 退出多选模式

        // 清空收藏列表
        entities.clear()
        // 重置所有的选中状态
        for (entity in entities) {
            entity.isSelectable = false
        }

    }

    override fun initListener() {
        wkVBinding.loadingView.setColor(ThemeColors.primary)
        // Pulling up requests the next page, and pulling down reloads from page 1.
        wkVBinding.refreshLayout.setOnRefreshLoadMoreListener(
            object : RefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: PullRefreshLayout) {
                    pageIndex++
                    presenter.loadPage(pageIndex)
                }

                override fun onRefresh(refreshLayout: PullRefreshLayout) {
                    reload()
                }
            })
        // Marks each row's forward_btn and edit_btn as child views that report clicks to the
        // adapter.
        adapter.addChildClickViewIds(AdapterRes.forward_btn)
        adapter.addChildClickViewIds(AdapterRes.edit_btn)

        adapter.setOnItemClickListener{  adapter, view, position ->

            // 保存当前的收藏信息
            FavoriteManager.getInstance().setSelected(adapter.data[position] as FavoriteEntity)


            // Type 1 opens the text detail and type 2 the image detail; taps on other types open
            // nothing.
            when (FavoriteManager.getInstance().getSelected().type) {
                1 ->  {
                    startActivity(Intent(this,DetailTextActivity::class.java))
                }
                2 ->  {
                    startActivity(Intent(this,DetailImgActivity::class.java))
                }
            }
        }

        adapter.setForwardListener(object: FavoriteAdapter.ForwardListener {

             override fun onForward(position: Int) {
                 // Enters multi-select. Every item gets isSelectable and loses isChecked, so the
                 // selection starts empty. Rows deleted by long press leave entities first.
                 entities.retainAll(adapter.data)
                 for (element in entities) {
                     element.isSelectable = true
                     element.isChecked = false // 所有都没选中
                 }

                 adapter.setList(entities)

                 // The bottom bar carries the forward and delete buttons that act on checked
                 // items.
                 wkVBinding.bottomView.visibility = View.VISIBLE

                 editMode = true

             }
        })

        adapter.setEditListener(
            object: FavoriteAdapter.EditListener {
                override fun onEdit(position: Int) {
                    // A versionless note opens by unique_key, and a versioned one opens its
                    // snapshot. A note that cannot be parsed does nothing. Rows deleted by long
                    // press leave entities first, so that position indexes the same item.
                    entities.retainAll(adapter.data)
                    // Notes go through NoteRouter, and every other type goes to
                    // FavoriteManager.editFavorite.
                    if (entities[position].type ==  17) {
                        val snapshot: NoteSnapshot? = FavoriteAdapter.parseSnapshot(entities.get(position))
                        if(snapshot!=null) {
                            if (snapshot.version.isEmpty()) {
                                val uniqueKey: String? = entities.get(position).unique_key
                                // A versionless note needs a non-null unique_key to open.
                                NoteRouter.getInstance().openOldNote(uniqueKey!!, this@FavoriteListActivity)
                            } else {
                                // 新版本笔记快照，进入快照详情
                                NoteRouter.getInstance().openSnapshot(
                                    snapshot,
                                    this@FavoriteListActivity
                                )
                            }
                        }
                    }else{
                        FavoriteManager.getInstance().editFavorite(entities.get(position),this@FavoriteListActivity)
                    }
                }
            }
        )

        // 转发监听
        wkVBinding.forwardBtn.setOnClickListener {
            checkedMode = false

            val items: MutableList<FavoriteEntity> = mutableListOf<FavoriteEntity>()
            // Only items with isChecked true are forwarded. With none checked, the chooser
            // still opens with nothing to send.
            for (item in entities) {
                if (item.isChecked) {
                    items.add(item)
                }
            }
            // The bottar is hidden and editMode cleared right after the chooser is requested,
            // without waiting for its result.
            forwardEntities(items)


            wkVBinding.bottomView.visibility = View.GONE
            editMode = false // 退出多选模式
        }

        // 删除监听
        wkVBinding.deleteBtn.setOnClickListener {
            // Collects the unique_key of each checked item. With nothing checked no request is
            // made; code 200 reloads from page 1, and any other code shows the returned message.
            val uniqueKeys = mutableListOf<String>()
            for (item in entities ){
                if (item.isChecked) {
                    uniqueKeys.add(item.unique_key.toString())
                 }
            }
            if (uniqueKeys.size > 0)
                FavoriteRemover().delete(uniqueKeys.toList(),
                    fun(code: Int, msg: String) {
                        if(code==200){
                            reload()
                        }else{
                            ToastHelper.getInstance().show(msg)
                        }
                })
        }
    }

    override fun initPresenter() {
        // The presenter takes this activity as its FavoriteView, so its results come back through
        // onDataLoaded and showError.
        presenter = FavoritePresenter(this)
    }
    override fun hideLoading() {}


    override fun getRightIvResourceId(rightIv: ImageView): Int {
        // This icon sits on the title bar's right side, and rightLayoutClick opens note creation
        // from it.
        return DrawableRes.ic_add_note
    }
    override fun initView() {
        // The adapter starts empty and is filled by onDataLoaded.
        adapter = FavoriteAdapter(ArrayList())
        initAdapter(wkVBinding.recyclerView,adapter)
    }

    override fun setTitle(titleTv: TextView) {
        titleTv.setText(StringRes.favorite_title)
    }

    override fun onBackPressed() {
        // In multi-select, back leaves the mode instead of closing the screen.
        handleBack()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground reloads from page 1 and leaves multi-select, so edits and
        // deletions made elsewhere appear in the list.
        pageIndex = 1
        wkVBinding.bottomView.visibility = View.GONE
        editMode = false
        entities.clear()
        presenter.loadPage(pageIndex)
    }
    override fun rightLayoutClick() {
        super.rightLayoutClick()
        // 打开笔记创建页面
        Log.d("Master", "打开笔记编辑页面！")
        val intent = Intent(this, NoteEditActivity::class.java)
        startActivity(intent)
    }
}
