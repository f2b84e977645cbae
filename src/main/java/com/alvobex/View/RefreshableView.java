package com.alvobex.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat screens' pull-down container (id refreshable_view): pulling the message list down from
 * its top asks the OnLoadMoreListener for older messages, and the header spins until stopRefresh.
 */
public class RefreshableView extends PullToRefreshView {

    public RefreshableView(Context context) {
        super(context);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener listener) {
        setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                listener.onLoadMore();
            }
        });
    }

    public void stopRefresh() {
        onRefreshComplete();
    }
}
