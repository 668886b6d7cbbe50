/*
 * Moves its one scrolling child by a third of the finger's travel while that child cannot scroll
 * further in the pull's direction. When the finger lifts past a 60 dp threshold, the child stays a
 * third of the threshold out and the listener is called. Flags from the setters and the finish
 * calls decide which pulls count, and the finish calls move the child back. Every event still
 * reaches the child through super, so normal scrolling keeps working.
 */
package refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import refreshlistener.RefreshLoadMoreListener

/**
 * Around one scrolling child: pulling down at its top refreshes, pulling up at its end loads more.
 * The child stays pulled aside until the matching finish call.
 */
class PullRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: RefreshLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var overScrollDrag = false
    /**
     * Set by finishLoadMoreWithNoMoreData and cleared only by finishRefresh; while it is set, an
     * upward pull does nothing.
     */
    private var noMoreData = false
    private var downY = 0f
    /**
     * Threshold in pixels: at density 2 it is 120 px of travel, and the held offset after release
     * is 40 px.
     */
    private val trigger = 60 * resources.displayMetrics.density

    fun setOnRefreshLoadMoreListener(listener: RefreshLoadMoreListener) {
        this.listener = listener
    }

    fun setEnableRefresh(enabled: Boolean) {
        enableRefresh = enabled
    }

    fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }

    /** Lets the child be dragged past its ends and spring back, even with refresh and load more off. */
    fun setEnableOverScrollDrag(enabled: Boolean) {
        overScrollDrag = enabled
    }

    fun finishRefresh() {
        noMoreData = false
        getChildAt(0).translationY = 0f
    }

    fun finishLoadMore() {
        getChildAt(0).translationY = 0f
    }

    /** Ends loading; pulling up loads nothing more until the next refresh. */
    fun finishLoadMoreWithNoMoreData() {
        noMoreData = true
        finishLoadMore()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A child at index 0 is required here and in the finish methods.
        val child = getChildAt(0)
        // Travel since the last ACTION_DOWN; positive means downward.
        val pulled = event.y - downY
        // A downward pull counts only when the child is at its top and cannot scroll up.
        val refresh = pulled > 0 && enableRefresh && !child.canScrollVertically(-1)
        val loadMore = pulled < 0 && enableLoadMore && !noMoreData && !child.canScrollVertically(1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            // With overScrollDrag on, the child follows the finger even mid-list, but on release
            // only a refresh or load more pull is held.
            MotionEvent.ACTION_MOVE -> if (refresh || loadMore || overScrollDrag) child.translationY = pulled / 3
            MotionEvent.ACTION_UP -> if (refresh && pulled > trigger) {
                child.translationY = trigger / 3
                listener?.onRefresh(this)
            } else if (loadMore && -pulled > trigger) {
                child.translationY = -trigger / 3
                // The listener answers later with finishLoadMore or finishLoadMoreWithNoMoreData,
                // which moves the child back to 0.
                listener?.onLoadMore(this)
            } else child.translationY = 0f
            MotionEvent.ACTION_CANCEL -> child.translationY = 0f
        }
        super.dispatchTouchEvent(event)
        // Returns true for every event, so the whole gesture keeps coming to this layout.
        return true
    }
}
