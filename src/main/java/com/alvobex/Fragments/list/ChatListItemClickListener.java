/*
 * Opens a chat screen when a room row of ChatListFragment's list is tapped. Rows before the
 * invitation count do nothing, and room rows open a group or personal chat activity keyed by the
 * room's channel id.
 */
package com.alvobex.Fragments.list;

import android.content.Intent;
import android.support.v4.app.c;
import android.view.View;
import android.widget.AdapterView;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.chatroom.ChatRoom;

import java.util.Map;

final class ChatListItemClickListener implements AdapterView.OnItemClickListener {
    private ChatListFragment owner;

    ChatListItemClickListener(ChatListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first getInvitedCount rows are invitations. For example, with 2 invitations,
        // positions 0 and 1 are ignored and position 2 is the first room.
        if (position >= owner.chatAdapter.getInvitedCount()) {
            Intent intent;
            ChatRoom p = owner.chatAdapter.getRoomAt(position);
            // Type 2 opens a group chat and type 1 a personal chat, both keyed by channel id. Any
            // other type returns without logging or navigating.
            switch (p.getRoomType()) {
                case 2:
                    intent = new Intent(owner.activity, GroupChatActivity.class);
                    intent.putExtra("TBPush_chat_custroom", p.channelId);
                    break;
                case 1:
                    intent = new Intent(owner.activity, PersonalChatActivity.class);
                    intent.putExtra("TBPush_chat_priveroom", p.channelId);
                    break;
                default:
                    return;
            }

            // The room's title and type go into this map before the activity starts. For an
            // unknown room type, this step is skipped along with the navigation.
            Map<String, Object> map = c.a();
            map.put("name", p.title);
            map.put("type", p.getRoomType());
            c.a("消息列表界面??", "??聊天界面", map);
            owner.startActivity(intent);
        }
    }
}
