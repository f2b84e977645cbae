/*
 * Shows another user's profile page and posts, with menu actions to add, chat with, delete or
 * block that user. onCreate picks the user from the intent or saved state and asks for the profile
 * with request type 23. Every request passes its type as a string, and the reply comes back as a
 * broadcast with that action, so it reaches handleResult only if registerActionReceiver lists it.
 * The type-23 reply builds the MessageAdapter; pull-down then refreshes messages through
 * onRefresh, and LoadMoreScrollListener appends older ones. The shared loadingMore flag keeps one
 * older-page request in flight.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.View.PullToRefreshView;
import com.alvobex.View.RefreshListener;
import com.alvobex.database.DataStore;
import com.alvobex.message.adapter.MessageAdapter;
import com.alvobex.model.SNSMessageList;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.network.ContentApi;
import com.alvobex.network.ItemRequests;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;

public class TBUserHomePageActivity extends TBBaseActivity implements RefreshListener {

    /**
     * Starts as the user taken from the intent or saved state, and is replaced by the full profile
     * from the type-23 reply.
     */
    UserInfo friend;

    MessageAdapter adapter;
    /**
     * 1 when opened with "Intent with friend" and 0 when opened with "TBPush_friend"; it is saved
     * with the state and otherwise read only by the add-friend action.
     */
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbuser_home_page);
        setupToolbar(R.drawable.btn_back);

        // "Intent with friend" wins over "TBPush_friend" when both are present.
        if(getIntent().hasExtra("Intent with friend")){
            source = 1;
            friend = (UserInfo) getIntent().getSerializableExtra("Intent with friend");
        }
        else if(getIntent().hasExtra("TBPush_friend")){
            source = 0;
            friend = (UserInfo) getIntent().getSerializableExtra("TBPush_friend");
            // After this, a later read of getIntent() no longer finds the push extra.
            getIntent().removeExtra("TBPush_friend");
        }
        // Saved state is read only when neither extra supplied a user. friend must come from one
        // of these three sources before the profile request below.
        if(friend == null && savedInstanceState != null){
            source = savedInstanceState.getInt("source");
            friend = (UserInfo) savedInstanceState.getSerializable("TBPush_friend");
        }
        // The reply arrives as type 23 and creates the adapter; adapter is null until then.
        UserApi.loadProfile(friend.getUserId(), "23");
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefleshView);
        pullToRefreshView.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        // The toast stays until a reply handler calls dismissLoadingToast.
        showLoadingToast(R.string.loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current friend goes to the login screen under TBPush_friend, the same key onCreate
        // reads.
        ensureLoggedIn("TBPush_friend", friend);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the fallback read in onCreate.
        outState.putInt("source", source);
        outState.putSerializable("TBPush_friend", friend);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tbuser_home_page, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

        // Items are taken by position, so positions 0, 1 and 2 of menu_tbuser_home_page must stay
        // doing, add and delete.
        MenuItem doing = menu.getItem(0);
        MenuItem add = menu.getItem(1);
        MenuItem delete = menu.getItem(2);

        DataStore.getInstance(this);
        UserInfo friendinfo = DataStore.getFriend(friend.getUserId());
        // Add shows when the stored record is missing or lacks isFriend; otherwise doing and
        // delete show instead.
        if (friend != null && friendinfo != null && friendinfo.isFriend) {
            add.setVisible(false);
            doing.setVisible(true);
            delete.setVisible(true);
        }else{
            add.setVisible(true);
            doing.setVisible(false);
            delete.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_add_friend:
                android.support.v4.app.c.a(this, "\u597d\u53cbHomePage\u754c\u9762", "\u6dfb\u52a0\u597d\u53cb");
                // From a push (source 0) with no friendship yet, the add goes out as type 154;
                // every other case goes out as type 153. One case below handles both replies.
                if(source == 0 && !friend.isFriend){
                    ContentApi.postItem(friend.getUserId(), "154");
                }else{
                    ContentApi.fetchDetail(friend.getUserId(), "153");
                }
                showLoadingToast(R.string.loading);
                break;
            case R.id.action_chat:
                android.support.v4.app.c.a(this, "\u597d\u53cbHomePage\u754c\u9762", "\u542f\u52a8\u804a\u5929");
                Intent intent = new Intent(this, PersonalChatActivity.class);
                intent.putExtra("TBPush_chat_priveroom", friend.getUserId());
                this.startActivity(intent);
                break;
            case R.id.action_delete_friend:
                android.support.v4.app.c.a(this, "\u597d\u53cbHomePage\u754c\u9762", "\u5220\u9664\u597d\u53cb");
                ContentApi.deleteItem(friend.getUserId(), "158");
                break;
            case R.id.action_block_friend:
                android.support.v4.app.c.a(this, "\u597d\u53cbHomePage\u754c\u9762", "\u963b\u6b62\u597d\u53cb");
                ContentApi.saveItem(friend.getUserId(), "42");
                break;
            case android.R.id.home:
                finish();
                break;
            // Settings is consumed here and never reaches super.
            case R.id.action_settings:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void handleResult(int requestType, ApiResponse result) {

        // Any network status other than 200, for any request type, ends the pull-down, hides the
        // loading toast and clears loadingMore, so scrolling can ask for older items again.
        if (result.networkStatus != 200) {

            pullToRefreshView.onRefreshComplete();
            dismissLoadingToast();
            loadingMore = false;
            showErrorToast(result.networkStatus);
            return;
        }

        switch (requestType) {
            // The adapter is created only here, so the other cases that use it depend on the
            // profile reply having arrived first.
            case 23: {
                if (result instanceof UserInfo) {
                    friend = (UserInfo) result;
                    adapter = new MessageAdapter(this, 2, friend);
                    listView.setAdapter(adapter);
                    DataStore.getInstance(this);
                    DataStore.updateFriendInfo(friend);
                    getSupportActionBar().setTitle(friend.fullName);

                    // Called after the adapter exists, because requestMessages reads its count.
                    requestMessages();
                }
            }
            break;

            case 33:
            case 52:
                if (result instanceof SNSMessageList) {
                    adapter.loadNewerItems((SNSMessageList) result);
                    refreshMessages((SNSMessageList) result);
                }
                break;

            case 53: {
                if (result instanceof SNSMessageList) {

                    loadingMore = false;
                    SNSMessageList list = (SNSMessageList) result;

                    // An empty list leaves the adapter untouched.
                    if (list.messages.size() != 0) {
                        adapter.loadOlderItems(list);
                    }
                }
                dismissLoadingToast();
            }
            break;

            case 35:
                showToast(getString(R.string.delete_msg_success), Toast.LENGTH_LONG);
                // The deleted id comes back as a decimal string in itemId. After the removal, the
                // newer-items request runs again.
                if (result.itemId != null) {

                    adapter.removeItem(Long.parseLong(result.itemId));
                    adapter.refresh();
                }
                requestMessages();
                break;

            case 36: {

                // Views are counted only when the server status is 200 and an adapter exists.
                if (result.statusCode == 200 && adapter != null) {

                    long postId = Long.valueOf(result.itemId);
                    adapter.incrementViews(postId);
                }

                break;
            }

            case 40:
                // Triggers a full recent-items fetch, which is answered as type 51.
                ItemRequests.fetchRecentItems(friend.getUserId(), "51");
                break;

            case 42:
                // A block (type 42) with status 200 closes the page.
                if (result.statusCode == 200) {
                    finish();
                }
                break;

            case 51: {
                if (result instanceof SNSMessageList) {
                    refreshMessages((SNSMessageList) result);
                }
                break;
            }

            case 124:
                if (result.statusCode == 200) {
                    adapter.incrementLikes(Long.valueOf(result.itemId));
                }
                break;

            case 154:
            case 153:
                dismissLoadingToast();
                showToast(result.errorMessage, Toast.LENGTH_LONG);
                // && binds tighter than ||, so the friend is stored for status 2000 on either
                // type, or for status 200 on type 154 only. For example, type 153 with status 200
                // shows the message but stores nothing.
                if (result.statusCode == 2000 || requestType == 154 && result.statusCode == 200) {
                    ChatConnectionPool.getInstance();
                    ChatConnectionPool.getDataArray();
                    DataStore.getInstance(this);
                    DataStore.insertFriend(friend);
                    // Invalidating the panel makes onPrepareOptionsMenu run again, so the items
                    // are rebuilt from the stored friend record.
                    getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                }
                break;

            case 158:
                // A delete-friend reply that passed the network check closes the page whatever its
                // statusCode.
                finish();
                break;

            case 160:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected final void registerActionReceiver() {

        // Kept in receiver so TBBaseActivity.onDestroy unregisters it. Each action is a request
        // type, and a type used in a request but absent here never reaches handleResult.
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("51");
        filter.addAction("52");
        filter.addAction("53");
        filter.addAction("133");
        filter.addAction("35");
        filter.addAction("160");
        filter.addAction("124");
        filter.addAction("23");
        filter.addAction("153");
        filter.addAction("154");
        filter.addAction("158");
        filter.addAction("36");
        filter.addAction("40");
        filter.addAction("42");
        registerReceiver(receiver, filter);
    }

    private PullToRefreshView pullToRefreshView = null;
    private ListView listView;

    private void refreshMessages(SNSMessageList list) {

        // Ends the pull-down and the loading toast even when there is no adapter yet.
        pullToRefreshView.onRefreshComplete();
        dismissLoadingToast();
        if (adapter != null) {
            adapter.reloadItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestMessages() {

        // With one row, recent items are fetched fresh as type 51, and that reply replaces the
        // list through reloadItems. With more rows, items past getTopId() are requested as type
        // 52.
        if (adapter.getCount() == 1) {
            ItemRequests.fetchRecentItems(friend.getUserId(), "51");
        }
        else {
            ItemRequests.loadUserItems(friend.getUserId(), adapter.getTopId(), "52");
        }
    }

    @Override
    public final void onRefresh() {
        // Before the profile reply the adapter is null, so a pull-down retries the profile request
        // instead.
        if (adapter == null) {
            UserApi.loadProfile(friend.getUserId(), "23");
            return;
        }
        requestMessages();
    }

    /**
     * Set by LoadMoreScrollListener when it asks for older items, and cleared by a type-53 list
     * reply or any failed reply. While it is true, no further older-page request goes out.
     */
    boolean loadingMore = false;

    static final class LoadMoreScrollListener
      implements AbsListView.OnScrollListener
    {
      private TBUserHomePageActivity activity;
      private boolean atBottom = false;

      LoadMoreScrollListener(TBUserHomePageActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public final void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // Acts when a scroll at the bottom settles or flings, not while a finger drags. atBottom
        // is cleared first, so each arrival at the bottom sends at most one request.
        if ((this.atBottom) && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
        {
            atBottom = false;
            // Loads older messages once the end of the list is reached
            if (!activity.loadingMore)
            {
                activity.loadingMore = true;
                ItemRequests.loadItemDetails(activity.friend.getUserId(), activity.adapter.getBottomId(), "53");
          }
        }
      }

      @Override
      public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // For example, firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 reach the
        // last row, so atBottom becomes true. An empty list never counts as the bottom.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0))
          this.atBottom = true;
        else
          this.atBottom = false;
      }
    }
}
