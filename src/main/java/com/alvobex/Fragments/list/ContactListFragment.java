/*
 * Lists contacts from a DataStore cursor through FriendsAdapter. Typing in the search box swaps
 * the cursor for searchFriends results, and the menu starts the group, add-friend, reject and
 * block screens. Network results for codes 150 and 151 set the friend and invite counts and
 * re-read the cursor from the store. 154, 155 and 158 trigger reloads, and a failed 154 or 158
 * with errCode 1104 also deletes the friend locally. loadData, also used by setupContent, requests
 * code 151 first and then 150.
 */
package com.alvobex.Fragments.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.c;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alvobex.Activity.AddFriendActivity;
import com.alvobex.Activity.CreateGroupChatActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageRejectOrBlockActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.adapter.FriendsAdapter;
import com.alvobex.database.DataStore;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

public final class ContactListFragment extends BaseListFragment implements
        SearchView.OnQueryTextListener {
    private SearchView searchView;

    /**
     * Package-private so ContactItemClickListener can read the invite count and the user at a
     * position.
     */
    FriendsAdapter friendAdapter;

    @Override
    public final void onStart() {
        super.onStart();
        ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_social_contact);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        Cursor cs = DataStore.getInstance(activity).getAllFriends();
        friendAdapter = new FriendsAdapter(activity, cs, 0);
        listView.setAdapter(friendAdapter);
        // Locally stored friends show at once. The spinner stays only when the store has none.
        if (friendAdapter.getCount() > 0)
            progressBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new ContactItemClickListener(this));

        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear any configuration menus that have already been created
        menu.clear();
        inflater.inflate(R.menu.menu_friend, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();

            // Assumes the action view contains R.id.search_src_text. Otherwise et is null and the
            // next line throws.
            EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(getResources().getColor(R.color.tb_input_hint));

            searchView.setQueryHint(getString(R.string.friend_local_search));

            searchView.setOnQueryTextListener(this);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_new_group:
                c.a(activity, "消息列表界面点击", "创建群聊");
                intent = new Intent(activity, CreateGroupChatActivity.class);
                startActivity(intent);
                break;
            case R.id.action_add_friend:
                c.a(activity, "消息列表界面点击",
                        "添加联系人");
                startActivityForResult(new Intent(activity, AddFriendActivity.class), 13);
                break;
            case R.id.action_reject_list:
                c.a(activity, "消息列表界面点击",
                        "已谢绝");
                intent = new Intent(activity, ManageRejectOrBlockActivity.class);
                // The same screen serves both lists. reject_type 0 is the reject list, and the
                // block list case below uses 2.
                intent.putExtra("reject_type", 0);
                startActivity(intent);
                break;
            case R.id.action_block_list:
                c.a(activity, "消息列表界面点击",
                        "黑名单");
                intent = new Intent(activity, ManageRejectOrBlockActivity.class);
                intent.putExtra("reject_type", 2);
                startActivity(intent);
                break;
        }
        // Returns true for every item, unknown ids included, so the selection is always treated as
        // handled.
        return true;
    }

    @Override
    protected final void onNetworkResult(int networkCode, ApiResponse r) {
        // This runs before the status check, so any result carrying an itemId, failed ones
        // included, moves the highlight.
        if (r.itemId != null) {
            friendAdapter.setHighlightUserId(r.itemId);
        }
        // Failures go to the error toast except a 154 or 158 with errCode 1104. For example,
        // status 400 with errCode 1104 on code 154 falls through to the switch, and the same
        // status on code 150 shows the error.
        if (r.statusCode != 200
                && !((networkCode == 158 || networkCode == 154) && 1104 == r.errCode)) {
            showErrorToast(r.statusCode);
            refreshView.onRefreshComplete();
        } else {
            switch (networkCode) {
                case 150:
                    progressBar.setVisibility(View.GONE);
                    refreshView.onRefreshComplete();
                    if (r instanceof UserList) {
                        UserList ul = (UserList) r;
                        Logger2.debug(logTag, ul.toString());
                        // Only the size of ul is used. The rows themselves are re-read from
                        // DataStore.
                        friendAdapter.setFriendCount(ul.users.size());
                        friendAdapter.changeCursor(DataStore.getInstance(activity).getAllFriends());
                    }

                    break;
                case 151:
                    refreshView.onRefreshComplete();
                    if (r instanceof UserList) {
                        UserList ul = (UserList) r;
                        // The store is updated before the cursor is re-queried, so the new
                        // invitations appear in the list.
                        DataStore.getInstance(activity).replaceNonFriends(ul);
                        friendAdapter.setInviteCount(ul.users.size());
                        friendAdapter.changeCursor(DataStore.getInstance(activity).getAllFriends());
                    }
                    break;
                case 155:
                    // After an invitation is rejected, the invite list is requested again.
                    ContentApi.loadAllParsed("151");
                    showToastRes(R.string.has_move_to_reject_list, Toast.LENGTH_LONG);
                    break;
                case 158:
                case 154:
                    showToast(r.errorMessage, Toast.LENGTH_LONG);
                    // Only the 1104 failure admitted above reaches this branch. It deletes the
                    // friend from the store, lowers the invite count by one and re-reads the
                    // cursor, and loadData then runs in every case.
                    if (200 != r.statusCode
                            && 1104 == r.errCode) {
                        DataStore.getInstance(activity).deleteFriend(r.itemId);
                        int inviteCount = friendAdapter.getInviteCount();
                        friendAdapter.setInviteCount(inviteCount - 1);
                        friendAdapter.changeCursor(DataStore.getInstance(activity).getAllFriends());
                    }
                    loadData();
                    break;
            }
        }
    }

    @Override
    protected final void initViews() {
        receiver = new TBReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("150"); // Friends list
        filter.addAction("151"); // Invited friends list
        filter.addAction("154");
        filter.addAction("155"); // Reject invitation
        filter.addAction("158");
        filter.addAction("42");
        filter.addAction("43");

        activity.registerReceiver(receiver, filter);
    }

    @Override
    protected final void loadData() {
        // The invite list (151) is requested before the friend list (150).
        ContentApi.loadAllParsed("151");
        ContentApi.loadAll("150");
    }

    @Override
    protected final void setupContent() {
        loadData();
    }

    @Override
    protected final void onScrollEnd() {
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // An empty query restores the full friend list. changeCursor closes the cursor it
        // replaces.
        if (newText.length() == 0) {
            friendAdapter.changeCursor(DataStore.getInstance(activity).getAllFriends());
            return true;
        }

        friendAdapter.changeCursor(DataStore.getInstance(activity).searchFriends(newText));
        return false;
    }
}
