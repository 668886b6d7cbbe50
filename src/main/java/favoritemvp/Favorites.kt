/*
 * Talks to the server's favorites endpoints through ApiClient and reports to a view interface on
 * the main thread.
 */
package favoritemvp

import com.alibaba.fastjson.JSON
import com.chat.base.net.ApiClient
import com.chat.favorite.entity.FavoriteEntity

interface FavoriteView {
    fun onDataLoaded(list: MutableList<FavoriteEntity>?)
    fun showError(msg: String)
    fun hideLoading()
}

/** Loads the favorites page by page (from 1) from the server. */
class FavoritePresenter(private val view: FavoriteView) {
    /**
     * hideLoading runs for every answer, before either the data or the error.
     */
    fun loadPage(page: Int) = ApiClient.request("favorites?page=$page") { code, body ->
        view.hideLoading()
        if (code == 200) view.onDataLoaded(JSON.parseArray(body, FavoriteEntity::class.java))
        else view.showError(body)
    }
}

/** Deletes favorites on the server; the callback gets 200, or another code and the server's message. */
class FavoriteRemover {
    /**
     * The keys go as a JSON array in the body, which makes the call a POST.
     */
    fun delete(keys: List<String>, callback: (Int, String) -> Unit) =
        ApiClient.request("favorites/delete", JSON.toJSONString(keys), callback)
}
