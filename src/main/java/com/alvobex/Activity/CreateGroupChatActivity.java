/*
 * Lets the user pick friends from the locally stored friend list, filtered live by search text,
 * then name a group and ask the server to create a room for it. onCreate fills FriendSelectAdapter
 * with every friend, and each search-text change reloads it through loadFriends. The Done menu
 * item opens a title dialog that calls ChatApi.createRoom with action "174". Replies come back
 * through the receiver into handleResult: a successful 174 looks up the room, invites the stored
 * selectedFriends with action "234", opens GroupChatActivity and finishes. The dialog stores
 * groupTitle and selectedFriends in fields so handleResult can read them when the reply arrives,
 * and isCreating blocks a second create until that reply.
 */
package com.alvobex.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.adapter.FriendSelectAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.Photo;
import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public class CreateGroupChatActivity extends TBBaseActivity implements SearchView.OnQueryTextListener{
    /**
     * Also copied into className in onCreate.
     */
    private static String logTag = "CreateGroupChatActivity";
    String groupTitle;
   
    private ListView friendListView;
    FriendSelectAdapter adapter;
    private Dialog dialog;
    
    /**
     * Set when Done is pressed in the dialog or from a 10086 activity result, and read later by
     * handleResult to invite these users once the room exists.
     */
    ArrayList<UserInfo> selectedFriends = null;
    /**
     * True from the moment a create request is sent until a 174 reply clears it, so further Done
     * taps send nothing.
     */
    boolean isCreating = false;
    
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        className = logTag;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        
        setupToolbar(R.drawable.btn_back);
        setToolbarTitle(R.string.new_group);
 
        friendListView = (ListView) findViewById(R.id.listView);
        // An empty filter loads every friend and creates the adapter on this first call.
        loadFriends("");
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent title dialog is held here, so that is the one dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.close();
        getMenuInflater().inflate(R.menu.menu_create_gropu_chat, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is only set when the menu has action_search; the friend list still loads
        // without it.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.tb_input_hint));
            searchView.setQueryHint(getString(R.string.friend_local_search));
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                adapter.getSelectedFriends();
                // With nothing selected, a toast is shown and no dialog opens.
                if (adapter.getSelectedFriends().size() > 0) {
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_enter_simple_string);
                    dialog.setTitle(getString(R.string.new_group));
    
                    Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
                    Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    final EditText newGroupTitleText = (EditText) dialog
                            .findViewById(R.id.et_string);
    
                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection is read again at click time and kept in the field for
                            // the later invite.
                            selectedFriends = adapter.getSelectedFriends();
                            if (selectedFriends == null || selectedFriends.size() == 0) {
                                Toast.makeText(CreateGroupChatActivity.this, R.string.no_friend_to_create_group, Toast.LENGTH_LONG).show();
                            } else {
                                groupTitle = newGroupTitleText.getText().toString();
                                if (TextUtils.isEmpty(groupTitle)) {
                                    Toast.makeText(CreateGroupChatActivity.this, R.string.no_title_to_create_group, Toast.LENGTH_LONG).show();
                                } else if (!isCreating) {
                                    // block duplicate create requests while one is running
                                    isCreating = true;
                                    // Prepare group
                                    showLoadingToast(R.string.loading);
                                    // No photo is sent; the server reply comes back to
                                    // handleResult as action 174.
                                    ChatApi.createRoom(groupTitle, null, "174");
                                }
                            }
                        }
                    });
    
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Each Done press replaces this reference with a new dialog, so onDestroy
                    // dismisses only the latest one.
                    this.dialog = dialog;
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.no_friend_to_create_group, Toast.LENGTH_LONG).show();
                }
                break;
                
                
            case android.R.id.home:
                finish();
                break;
                
        }
           
        // Both handled cases still fall through to the base class.
        return super.onOptionsItemSelected(item);
    }
    
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(
       int requestCode,  // 包含了启动它的requestCode。
       int resultCode,  // 是结果代码。它要么是RESULT_OK要么是RESULT_CANCELED（当用户按后退键时隐式地返回）。
       Intent data) {
        // Any result other than RESULT_OK, including backing out, closes this screen.
        if (RESULT_OK != resultCode) {
            finish();
            return;
        }
    
        switch (requestCode) {
            case 10086:
                Bundle b = data.getExtras();
                // Unchecked cast of the "result" extra; a null or empty list closes the screen.
                selectedFriends = (ArrayList<UserInfo>)b.getSerializable("result");
                if (selectedFriends == null || selectedFriends.size() == 0) {
                    finish();
                }
                break;
                
            default:
                Logger2.log(logTag, "get unknown activity requestCode: " + requestCode);
                break;
        }
    }
    
    @Override
    protected final void handleResult(final int action, final ApiResponse response) {
        switch (action) {
        case 174:
            dismissLoadingToast();
            // Only status 200 counts as success; any other status goes to the error branch.
            if (response.statusCode == 200) {
                ChatRoomDao.getInstance(this);
                // getInstance is called before the static query, as with DataStore in loadFriends;
                // the room is looked up by the string carried in errorMessage, with type 2.
                GroupRoom groupRoom = (GroupRoom)ChatRoomDao.queryRoom(response.errorMessage, 2);
                
                // The invite reply returns as action 234 and is handled below.
                ChatApi.inviteUsers(selectedFriends, groupRoom.roomId, "234");
                showToast(R.string.create_group_title, Toast.LENGTH_LONG);
                Intent newIntent = new Intent(this, GroupChatActivity.class);
                newIntent.putExtra("TBPush_chat_custroom", groupRoom.channelId);
                startActivity(newIntent);
                isCreating = false;
            } else {
                // On failure the flag is cleared so the user can press Done again, and the return
                // keeps the screen open.
                showErrorToast(response.statusCode);
                isCreating = false;
                return;
            }

            finish();
            break;
            
        case 234:
            // A failed invite only shows an error; the screen closes either way.
            if (response.statusCode != 200) {
                showErrorToast(response.statusCode);
            }

            finish();
            break;
            
        case 161:
            // On success the response is a Photo, and the room is created with its photo; the
            // reply then follows the same 174 path.
            if (response.statusCode == 200) {
                Photo photo = (Photo) response;
                ChatApi.createRoom(groupTitle, photo.photo, "174");
            }
            break;
        }
    }
    
    @Override
    protected final void registerActionReceiver() {
        // These three action strings match the cases that handleResult switches on.
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("174");
        filter.addAction("161");
        filter.addAction("234");
        registerReceiver(receiver, filter);
    }
    
    private void loadFriends(String filter) {
        UserList list = new UserList();
        Cursor friends;
        // A null or empty filter lists all friends; otherwise only matches from searchFriends.
        if (filter == null || filter.length() == 0) {
            DataStore.getInstance(this);
            friends = DataStore.getAllFriends();
        } else {
            DataStore.getInstance(this);
            friends = DataStore.searchFriends(filter);
        }
        // Builds one UserInfo per cursor row, then closes the cursor once the loop ends.
        for (friends.moveToFirst(); !friends.isAfterLast(); friends
                .moveToNext()) {
            UserInfo s = new UserInfo(friends);
            list.users.add(s);
        }
        friends.close();
        // The first call creates and attaches the adapter; later calls pass the new list to the
        // same adapter.
        if (adapter == null) {
            adapter = new FriendSelectAdapter(list.users, this);
            friendListView.setAdapter(adapter);
        } else {
            adapter.setFriends(list.users);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already runs on every text change, so submit adds nothing; returning false
        // leaves the default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change queries again; clearing the box passes "", which restores the full list.
        loadFriends(newText);
        return false;
    }
   
}
