package com.alvobex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.Activity.GroupMemberActivity.ManageGroupMemberActivity;
import com.alvobex.Activity.GroupMemberActivity.ViewMemberActivity;
import com.alvobex.View.PullToRefreshView;
import com.alvobex.View.RefreshListener;
import com.alvobex.message.adapter.CircleListAdapter;
import com.alvobex.model.Circle;
import com.alvobex.model.SNSMessageList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;

/**
 * One circle: its header (cover, description, privacy) above its posts, or above its photo posts
 * when the photos view is chosen; a box at the bottom publishes a post to the circle. The circle
 * comes from the "circle" extra (circle list) or "TBPush_circle_main" (a notification); its
 * details are loaded again from the server first ("86").
 */
public class CircleActivity extends TBBaseActivity implements RefreshListener {

    private Circle circle;
    private CircleListAdapter adapter;
    private CircleListAdapter photosAdapter;
    private boolean showPhotos = false;
    private boolean loadingMore = false;

    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        setupToolbar(R.drawable.btn_back);

        if (getIntent().hasExtra("circle")) {
            circle = (Circle) getIntent().getSerializableExtra("circle");
        } else {
            circle = (Circle) getIntent().getSerializableExtra("TBPush_circle_main");
            getIntent().removeExtra("TBPush_circle_main");
        }
        if (circle == null) {
            finish();
            return;
        }
        if (circle.name != null) {
            getSupportActionBar().setTitle(circle.name);
        }

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefleshView);
        pullToRefreshView.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (atEnd && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    atEnd = false;
                    loadOlder();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                atEnd = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1;
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        ((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        showCircle();
        AsyncApi.loadDetail(circle.id + "", "86");
        showLoadingToast(R.string.loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (circle != null) {
            ensureLoggedIn("TBPush_circle_main", circle);
        }
    }

    /**
     * New, empty lists (header only) for the current circle.
     */
    private void showCircle() {
        adapter = new CircleListAdapter(this, circle);
        photosAdapter = new CircleListAdapter(this, circle);
        listView.setAdapter(showPhotos ? photosAdapter : adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_circle, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only admins edit the circle; the photos item switches between the two lists.
        menu.findItem(R.id.action_edit_circle).setVisible(circle.isAdmin);
        menu.findItem(R.id.action_circle_photos).setTitle(showPhotos ? R.string.circle_posts : R.string.circle_photos);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_circle_photos:
                showPhotos = !showPhotos;
                listView.setAdapter(showPhotos ? photosAdapter : adapter);
                supportInvalidateOptionsMenu();
                if (showPhotos && photosAdapter.getCount() == 1) {
                    onRefresh();
                }
                return true;
            case R.id.action_circle_members:
                // Admins manage members (member_type 0 = circle); others only view them (1 = circle).
                if (circle.isAdmin) {
                    intent = new Intent(this, ManageGroupMemberActivity.class);
                    intent.putExtra("member_type", 0);
                } else {
                    intent = new Intent(this, ViewMemberActivity.class);
                    intent.putExtra("member_type", 1);
                }
                intent.putExtra("Circle", circle);
                startActivity(intent);
                return true;
            case R.id.action_invite_friend:
                intent = new Intent(this, InviteFriendActivity.class);
                intent.putExtra("invite_type", 0);
                intent.putExtra("Circle", circle);
                startActivity(intent);
                return true;
            case R.id.action_edit_circle:
                intent = new Intent(this, EditCircleActivity.class);
                intent.putExtra("Circle", circle);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pull to refresh: the newest posts, or the newest photo posts.
     */
    @Override
    public final void onRefresh() {
        if (showPhotos) {
            AsyncApi.loadPhotos(circle.id + "", 0, "90");
        } else {
            AsyncApi.loadRecentPosts(circle.id + "", "87");
        }
    }

    /**
     * End of the photos list: the next ten photo posts older than the last one shown.
     */
    private void loadOlder() {
        if (showPhotos && !loadingMore && photosAdapter.getCount() > 1) {
            loadingMore = true;
            AsyncApi.loadPhotosCount(circle.id + "", photosAdapter.getBottomId(), "91");
        }
    }

    private void publish() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.message_empty, Toast.LENGTH_SHORT);
            return;
        }
        showLoadingToast(R.string.loading);
        AsyncApi.publishContent(circle.id + "", content, null, "95");
    }

    @Override
    protected final void handleResult(int requestCode, ApiResponse response) {
        if (response.networkStatus != 200) {
            dismissLoadingToast();
            pullToRefreshView.onRefreshComplete();
            loadingMore = false;
            showErrorToast(response.networkStatus);
            // Without fresh details the posts are still shown for the circle as passed in.
            if (requestCode == 86) {
                onRefresh();
            }
            return;
        }
        switch (requestCode) {
            case 86:
                if (response instanceof Circle) {
                    circle = (Circle) response;
                    getSupportActionBar().setTitle(circle.name);
                    showCircle();
                    supportInvalidateOptionsMenu();
                }
                onRefresh();
                break;
            case 87:
            case 90:
                dismissLoadingToast();
                pullToRefreshView.onRefreshComplete();
                if (response instanceof SNSMessageList) {
                    CircleListAdapter target = requestCode == 87 ? adapter : photosAdapter;
                    target.addNewerItems((SNSMessageList) response);
                    target.refresh();
                }
                break;
            case 91:
                loadingMore = false;
                if (response instanceof SNSMessageList) {
                    photosAdapter.appendOlderItems((SNSMessageList) response, true);
                }
                break;
            case 95:
                dismissLoadingToast();
                if (response.statusCode == 200) {
                    contentEdit.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    AsyncApi.loadRecentPosts(circle.id + "", "87");
                } else {
                    showToast(response.errorMessage, Toast.LENGTH_LONG);
                }
                break;
            case 35:
                if (response.itemId != null) {
                    adapter.removeItem(Long.parseLong(response.itemId));
                    adapter.refresh();
                    photosAdapter.removeItem(Long.parseLong(response.itemId));
                    photosAdapter.refresh();
                }
                break;
            case 124:
                if (response.statusCode == 200) {
                    adapter.incrementLikes(Long.valueOf(response.itemId));
                    photosAdapter.incrementLikes(Long.valueOf(response.itemId));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void registerActionReceiver() {
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("86");
        filter.addAction("87");
        filter.addAction("90");
        filter.addAction("91");
        filter.addAction("95");
        filter.addAction("35");
        filter.addAction("124");
        registerReceiver(receiver, filter);
    }
}
