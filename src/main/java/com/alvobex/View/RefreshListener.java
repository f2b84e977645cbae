package com.alvobex.View;

/**
 * Told when the user asks for fresh content, e.g. by pulling a PullToRefreshView down.
 */
public interface RefreshListener {
    void onRefresh();
}
