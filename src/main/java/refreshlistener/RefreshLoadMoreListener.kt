/*
 * PullRefreshLayout reports a refresh or load more here and passes itself so the handler can
 * finish.
 */
package refreshlistener

import refresh.PullRefreshLayout

interface RefreshLoadMoreListener {
    fun onRefresh(refreshLayout: PullRefreshLayout)
    fun onLoadMore(refreshLayout: PullRefreshLayout)
}
