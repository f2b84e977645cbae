/*
 * Shows one of two message lists in a MessageAdapter, chosen by listType from the fragment
 * arguments: listType 0 is the home timeline and other values are the current user's own items.
 * Each trigger sends a request tagged with a code string: the first load (setupContent),
 * pull-to-refresh (loadData), and reaching the bottom (onScrollEnd). The same codes are registered
 * as broadcast actions in initViews and handled by number in onNetworkResult, which updates the
 * adapter. The home list is saved to the database through BuzzUpdateTask on pause and on state
 * save.
 */
package com.alvobex.Fragments.list;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvobex.message.adapter.MessageAdapter;
import com.alvobex.model.SNSMessageList;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.HomeBuzzApi;
import com.alvobex.network.ItemRequests;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public final class BuzzListFragment extends BaseListFragment {
    /**
     * 0 selects the home timeline and its codes 31/33/34. Any other value selects the user's
     * items, codes 51/52/53 and 23, though case 51 only accepts 1.
     */
    private int listType;
    private MessageAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView and initListViews so the adapter is built for the right list
        // type. A missing argument means 0, the home timeline.
        listType = getArguments().getInt("BuzzListFragment Bundle", 0);

        super.onCreateView(inflater, container, savedInstanceState);
        initListViews();
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The spinner is hidden on resume only when rows are already present. An empty list keeps
        // it until a 31, 51, 33 or 52 result hides it.
        if (adapter.getCount() != 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (listType == 0) {
            // A snapshot of the adapter data is written off the main thread on the pool executor.
            // Only the home list is persisted.
            new BuzzUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adapter
                    .getData());
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listType == 0) {
            new BuzzUpdateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adapter
                    .getData());
        }
    }

    @Override
    protected final void initListViews() {
        super.initListViews();

        // Adapter
        adapter = new MessageAdapter(activity, listType);
        listView.setAdapter(adapter);
    }

    @Override
    protected final void loadData() {
        if (listType == 0) {
            // Fetches items newer than the adapter's top id. For the user list, the profile (code
            // 23) is also reloaded, so the header counts stay current.
            HomeBuzzApi.loadNewer(adapter.getTopId(), "33");
        } else {
            UserApi.loadCurrentProfile("23");
            ItemRequests.loadUserItems(TBApplication.getCurrentUser().getUserId(), adapter.getTopId(),
                    "52");
        }
    }

    @Override
    protected final void setupContent() {
        if (listType == 0) {
            // Full first load, with no id bound, unlike loadData and onScrollEnd.
            ApiClient.loadTimeline("31");
        } else {
            ItemRequests.fetchRecentItems(TBApplication.getCurrentUser().getUserId(), "51");
        }
    }

    @Override
    protected final void onScrollEnd() {
        if (listType == 0) {
            // Pages backwards from the adapter's bottom id. The result arrives as 34 or 53 and is
            // appended by loadOlderItems.
            HomeBuzzApi.loadOlder(adapter.getBottomId(), "34");
        } else {
            ItemRequests.loadItemDetails(TBApplication.getCurrentUser().getUserId(),
                    adapter.getBottomId(), "53");
        }
    }

    @Override
    protected final void onNetworkResult(int networkCode, ApiResponse r) {
        // Any non-200 result only stops the pull animation. The adapter is untouched, and the
        // progress bar stays visible.
        if (r.statusCode != 200) {
            refreshView.onRefreshComplete();
            return;
        } else {
            switch (networkCode) {
                case 31:
                    progressBar.setVisibility(View.GONE);
                    if (r instanceof SNSMessageList) {
                        // The adapter is trimmed only for the home list when both the adapter and
                        // the response are non-empty. For example, 40 shown rows and 20 new ones
                        // lead to trimItems and then reloadItems, while an empty response skips
                        // the trim.
                        if (listType == 0 && adapter != null && adapter.getCount() != 0
                                && ((SNSMessageList) r).messages.size() > 0) {
                            adapter.trimItems();
                        }
                        appendBuzzes((SNSMessageList) r);
                    }
                    break;
                case 51:
                    progressBar.setVisibility(View.GONE);
                    // Guards against a 51 result reaching a list whose type is neither 0 nor 1.
                    if (listType == 1) {
                        appendBuzzes((SNSMessageList) r);
                    }
                    break;
                case 33:
                case 52:
                    progressBar.setVisibility(View.GONE);
                    refreshView.onRefreshComplete();
                    if (r instanceof SNSMessageList) {
                        // Newer items are merged at the top, and refresh redraws the list.
                        adapter.loadNewerItems((SNSMessageList) r);
                        adapter.refresh();
                    }
                    break;
                case 34:
                case 53:
                    if (r instanceof SNSMessageList) {
                        SNSMessageList nml = (SNSMessageList) r;
                        // An empty older page leaves the adapter untouched and also skips
                        // onRefreshComplete.
                        if (nml.messages.size() == 0) {
                            break;
                        }

                        adapter.loadOlderItems(nml);
                        refreshView.onRefreshComplete();
                    }
                    break;
                case 23:
                    // "23" also carries other users' profiles (TBUserHomePageActivity)
                    if (r instanceof UserInfo && ((UserInfo) r).getUserId().equals(
                            TBApplication.getCurrentUser().getUserId())) {
                        // the profile header shows the current user's fresh counts
                        TBApplication.setCurrentUser((UserInfo) r);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 35: // delete message
                    // The toast is shown even when itemId is null and nothing is removed.
                    showToast(getString(R.string.delete_msg_success), Toast.LENGTH_LONG);
                    if (r.itemId != null) {
                        // itemId holds the deleted message id as a decimal string.
                        adapter.removeItem(Long.parseLong(r.itemId));
                        adapter.refresh();
                    }
                    break;
                case 40:
                    if (r.statusCode == 200) {
                        // For code 40 the message id arrives in errorMessage, not in itemId.
                        adapter.decrementViews(Long.valueOf(r.errorMessage));
                    }
                    break;
                case 36:
                    if (r.statusCode == 200) {
                        adapter.incrementViews(Long.valueOf(r.itemId));
                    }
                    break;
                case 121:
                case 122:
                    // 121 and 122 both rerun the full first load.
                    setupContent();
                    break;

                case 160:
                    adapter.notifyDataSetChanged();
                    break;
                case 124:
                    if (r.statusCode == 200) {
                        // The like count of the message whose id is in itemId goes up by one.
                        adapter.incrementLikes(Long.valueOf(r.itemId));
                    }
            }
        }
    }

    @Override
    protected final void initViews() {
        // The actions registered here decide which codes onNetworkResult can receive, so listType
        // must already be set when this runs. Codes from 124 on are shared by both list types.
        receiver = new TBReceiver(this);

        IntentFilter filter = new IntentFilter();
        if (listType == 0) {
            filter.addAction("31");
            filter.addAction("33");
            filter.addAction("34");
        } else {
            filter.addAction("51");
            filter.addAction("52");
            filter.addAction("53");
            filter.addAction("23");
        }
        filter.addAction("124");
        filter.addAction("121");
        filter.addAction("122");
        filter.addAction("133");
        filter.addAction("35");
        filter.addAction("160");
        filter.addAction("36");
        filter.addAction("40");

        activity.registerReceiver(receiver, filter);
    }

    @Override
    public final void onRefresh() {
        // A pull only fetches newer items and never reloads the whole list.
        loadData();
    }

    private void appendBuzzes(SNSMessageList messageList) {
        // Despite the name, this calls reloadItems, the path taken by the full-load results 31 and
        // 51.
        adapter.reloadItems(messageList);
    }
}
