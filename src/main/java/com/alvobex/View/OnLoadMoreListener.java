package com.alvobex.View;

/**
 * Told when the user asks for older content, e.g. by pulling a RefreshableView down at the top.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
