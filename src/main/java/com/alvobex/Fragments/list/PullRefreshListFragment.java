/*
 * Base for pull-to-refresh list fragments: it inflates a layout holding the refresh view, a list,
 * a loading bar, a notice text and an optional header row. Subclasses supply getHeaderLayout and
 * loadData. loadData runs on every onResume and on each pull through onRefresh, and startRefresh
 * posts a PullRefreshRunnable that ends the pull animation.
 */
package com.alvobex.Fragments.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.alvobex.Fragments.TBBaseFragment;
import com.alvobex.View.PullToRefreshView;
import com.alvobex.View.RefreshListener;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public abstract class PullRefreshListFragment extends TBBaseFragment
        implements RefreshListener {
    protected PullToRefreshView refreshView = null;
    protected ListView listView;
    protected ProgressBar loadingBar;
    protected TextView noticeView;
    private View rootView;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_header_list, container, false);

        loadingBar = (ProgressBar) (rootView.findViewById(R.id.pb_loading));
        noticeView = (TextView) (rootView.findViewById(R.id.tv_listfragment_notice));

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefleshView);
        // Registers this fragment, so a pull calls the final onRefresh and so loadData.
        refreshView.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnScrollListener(new EndOfListScrollListener(this));

        int cellLayoutId = getHeaderLayout();
        if (-1 != cellLayoutId) {
            // Inflated with no parent, so the layout_ attributes of the header's root are not
            // applied. It is then added into the header TableRow.
            headerView = inflater.inflate(cellLayoutId, null);
            View headerLayout = headerView;
            TableRow header = (TableRow) rootView.findViewById(R.id.header);
            header.addView(headerLayout);
        }

        return rootView;
    }

    /**
     * Layout id of the list header, or -1 for none.
     */
    protected abstract int getHeaderLayout();

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested again on every resume, not only the first.
        loadData();
    }

    /**
     * Load refresh data.
     */
    protected abstract void loadData();

    /**
     * This will be triggered by refreshView pull up/down
     */
    @Override
    public final void onRefresh() {
        loadData();
    }

    @Override
    protected void onNetworkResult(int networkCode, ApiResponse r) {
    }

    @Override
    protected void initViews() {
    }

    protected final void startRefresh() {
        // Posting runs onRefreshComplete later on the view's thread, not inside the caller.
        refreshView.post(new PullRefreshRunnable(this));
    }
}
