package com.alvobex.Fragments.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.c;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.CreateGroupChatActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.adapter.ChatRoomListAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.NamedCount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Chat room list backed by a ChatRoomDao cursor. After most results it re-queries the cursor
 * instead of reading the response payload.
 */
public final class ChatListFragment extends BaseListFragment {
    ChatRoomListAdapter chatAdapter;

    @Override
    public final void onStart() {
        super.onStart();
        ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_social_chat);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // Rooms are first filled from the local database, so cached rooms show before any network
        // result. The spinner is hidden if any rooms exist.
        Cursor cs = ChatRoomDao.getInstance(activity).getRoomListByRecent();
        chatAdapter = new ChatRoomListAdapter(activity, cs, 0);
        listView.setAdapter(chatAdapter);

        listView.setOnItemClickListener(new ChatListItemClickListener(this));
        if (chatAdapter.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            // A fresh query is swapped in on every resume so room changes made while away are
            // shown. changeCursor closes the previous cursor.
            chatAdapter.changeCursor(ChatRoomDao.getInstance(activity).getRoomListByRecent());
            chatAdapter.clearNamedCounts();
            // Unread counts are requested on a background thread after a one second delay.
            new Thread(new ChatRefreshRunnable(this)).start();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear any configuration menus that have already been created
        menu.clear();
        inflater.inflate(R.menu.menu_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_group:
                c.a(activity, "消息列表界面点击", "创建群聊");
                Intent intent = new Intent(activity, CreateGroupChatActivity.class);
                startActivity(intent);
        }
        return true;
    }

    @Override
    protected final void onNetworkResult(int networkCode, ApiResponse r) {
        // A non-200 status shows the error and stops the header animation, whatever the code.
        if (r.statusCode != 200) {
            showErrorToast(r.statusCode);
            refreshView.onRefreshComplete();
        } else {
            switch (networkCode) {
                case 173:
                    // The string "default error" in data means there is no room to open. Otherwise
                    // data is the room name passed to GroupChatActivity.
                    if (!r.errorMessage.equals("default error")) {
                        Intent it = new Intent(activity, GroupChatActivity.class);
                        it.putExtra("TBPush_chat_custroom", r.errorMessage);
                        startActivity(it);
                        chatAdapter.changeCursor(ChatRoomDao.getInstance(activity).getRoomListByRecent());
                    }
                    break;
                case 195:
                    chatAdapter.changeCursor(ChatRoomDao.getInstance(activity).getRoomListByRecent());
                    break;
                case 179:
                    // 179 only triggers a reload of invited rooms, whose result arrives as 195.
                    ChatApi.loadInvitedRooms("195");
                    break;
                case 245:
                    // data names the room to delete from the local store before the cursor is
                    // re-queried.
                    ChatRoomDao.getInstance(activity).deleteRoom(r.errorMessage);
                    chatAdapter.changeCursor(ChatRoomDao.getInstance(activity).getRoomListByRecent());
                    break;
                case 194:
                    progressBar.setVisibility(View.GONE);
                    refreshView.onRefreshComplete();
                    chatAdapter.changeCursor(ChatRoomDao.getInstance(activity).getRoomListByRecent());
                    break;
                case 224:
                    // Each entry needs "user_identity" and "unread". An entry missing either is
                    // logged and skipped, and the rest are still counted.
                    JSONArray privateChatUnreadList = r.getDataArray();
                    if (privateChatUnreadList != null) {
                        ArrayList<NamedCount> nicknameList = new ArrayList<NamedCount>();
                        for (int i = 0; i < privateChatUnreadList.length(); ++i) {
                            try {
                                NamedCount nc = new NamedCount();
                                nc.label = privateChatUnreadList.getJSONObject(i).getString("user_identity");
                                nc.count = privateChatUnreadList.getJSONObject(i).getInt("unread");
                                nicknameList.add(nc);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        chatAdapter.updateNamedCounts(nicknameList);
                    }
                    break;
                case 225:
                    // Same shape as 224, but each entry is keyed by "room".
                    JSONArray groupList = r.getDataArray();
                    if (groupList != null) {
                        ArrayList<NamedCount> roomIds = new ArrayList<NamedCount>();
                        for (int i = 0; i < groupList.length(); ++i) {
                            try {
                                NamedCount nc = new NamedCount();
                                nc.label = groupList.getJSONObject(i).getString("room");
                                nc.count = groupList.getJSONObject(i).getInt("unread");
                                roomIds.add(nc);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        chatAdapter.updateNamedCounts(roomIds);
                    }
                    break;
            }
        }
    }

    @Override
    protected final void initViews() {
        receiver = new TBReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("173");
        filter.addAction("245");
        filter.addAction("179");
        filter.addAction("195");
        filter.addAction("194");
        filter.addAction("224");
        filter.addAction("225");

        activity.registerReceiver(receiver, filter);
    }

    @Override
    protected final void loadData() {
        // The four requests run independently. Each result is handled separately, in whatever
        // order it arrives.
        ChatApi.loadChatRooms("194");
        ChatApi.loadInvitedRooms("195");
        ChatApi.loadPrivateUnreadNumber("224");
        ChatApi.loadGroupUnreadNumber("225");
        if (chatAdapter != null) {
            chatAdapter.clearNamedCounts();
        }
    }

    @Override
    protected final void setupContent() {
        // The initial content is loaded the same way as a refresh.
        loadData();
    }

    @Override
    protected final void onScrollEnd() {
    }
}
