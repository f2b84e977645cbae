/*
 * Provides a list screen skeleton: onCreateView inflates fragment_list, initListViews wires the
 * progress bar, the pull-to-refresh view and the list view, and then setupContent runs. A pull
 * gesture reaches onRefresh, which forwards to loadData, while refresh() reruns setupContent.
 * Subclasses supply both of these and onScrollEnd. The scroll listener keeps a flag that is true
 * only while the last item of a non-empty list is visible, and it fires onScrollEnd when the
 * scroll state then changes to anything other than a touch scroll.
 */
package com.alvobex.Fragments.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alvobex.Fragments.TBBaseFragment;
import com.alvobex.View.PullToRefreshView;
import com.alvobex.View.RefreshListener;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public abstract class BaseListFragment extends TBBaseFragment implements RefreshListener {

    protected PullToRefreshView refreshView = null;
    protected ListView listView = null;
    protected ProgressBar progressBar = null;
    protected View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment returns this view to be attached. rootView
        // must be set before initListViews, since that method finds every child through it.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        this.initListViews();

        this.setupContent();

        return rootView;
    }

    protected void initListViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        rootView.findViewById(R.id.tv_listfragment_notice);

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefleshView);
        // Pull gestures on this view come back to onRefresh below, which calls loadData.
        refreshView.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // true while the last item of a non-empty list is on screen
            private boolean atEnd = false;

            @Override
            public final void onScrollStateChanged(AbsListView view,
                                                   int scrollState) {
                // This fires on idle or fling after the end was reached. The flag is cleared
                // first, so one arrival at the end gives one onScrollEnd call until onScroll sets
                // the flag again.
                if (atEnd&&scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    atEnd = false;
                    onScrollEnd();
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem,
                                       int visibleItemCount, int totalItemCount) {
                // Example: first item 7, 5 visible and 12 in total gives 7 + 5 = 12, which equals
                // the total, so atEnd becomes true.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount&&totalItemCount>0) {
                	atEnd = true;
                } else {
                    atEnd = false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This reruns setupContent and does not call loadData; a pull gesture takes the loadData path
     * instead.
     */
    public final void refresh() {
        this.setupContent();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    protected abstract void setupContent();

    protected abstract void loadData();

    @Override
    protected abstract void onNetworkResult(int responseId, ApiResponse response);

    @Override
    protected abstract void initViews();

    protected abstract void onScrollEnd();
}
