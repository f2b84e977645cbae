/*
 * Tracks in atEnd whether a ListView is scrolled to its last item. onScroll sets atEnd on each
 * scroll callback, and onScrollStateChanged clears it once the list is in any state other than
 * touch scrolling.
 */
package com.alvobex.Fragments.list;

import android.widget.AbsListView;

final class EndOfListScrollListener implements AbsListView.OnScrollListener {
    private boolean atEnd = false;

    EndOfListScrollListener(PullRefreshListFragment fragment) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (atEnd && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
            atEnd = false;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // For example, first 10 plus 5 visible equals a total of 15, so the bottom row is visible.
        // An empty list (total 0) never counts as at the end.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            // 滑动到达底部
            atEnd = true;
        } else {
            atEnd = false;
        }
    }
}
