package com.alvobex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.chatroom.ChatRoom;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.chatroom.PrivateChatRoom;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ChatApi;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.util.NamedCount;
import com.alvobex.util.TimeFormatter;
import com.alvobex.alvobex.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Room list where the first invitedCount cursor rows are invited rooms and the rest joined rooms.
 * Section headers are drawn inside rows.
 */
public final class ChatRoomListAdapter extends CursorAdapter {
    private Context context = null;
    private ArrayList<NamedCount> namedCounts;
    private int invitedCount;
    private int roomCount;

    @Override
    public final Object getItem(int position) {
        return getRoomAt(position);
    }

    public ChatRoomListAdapter(Context context, Cursor cursor,
            int defaultLoadCount) {
        super(context, cursor, 0);
        this.context = context;
        this.namedCounts = new ArrayList<NamedCount>();
    }

    public final int getInvitedCount() {
        return invitedCount;
    }

    @Override
    public final void bindView(View contentView, Context context2, Cursor cursor) {
        if (contentView != null && cursor != null) {
            final ChatRoomViewHolder holder = (ChatRoomViewHolder) contentView
                    .getTag(R.id.ll_msg_title);
            final ChatRoom room = createRoom(cursor);
            LinearLayout dividerLayout = holder.dividerLayout;
            // Reset first because a recycled row may still show a header or invite icons from its
            // previous position.
            dividerLayout.setVisibility(View.GONE);
            holder.confirmIcon.setVisibility(View.GONE);
            holder.blockIcon.setVisibility(View.GONE);
            // The first row carries the top header. It is the invited section if any invited rooms
            // exist, otherwise the chat room section.
            if (cursor.isFirst()) {
                TextView dividerTxt = (TextView) dividerLayout
                        .findViewById(R.id.tv_group_name);
                TextView dividernumTxt = (TextView) dividerLayout
                        .findViewById(R.id.tv_group_num);
                dividerLayout.setVisibility(View.VISIBLE);
                if (invitedCount == 0) {
                    dividerTxt.setText(context.getText(R.string.chat_room)
                            + ": ");
                    dividernumTxt.setText("" + roomCount);
                } else {
                    dividerTxt.setText(context
                            .getText(R.string.chat_room_invited) + ": ");
                    dividernumTxt.setText("" + invitedCount);
                }
            }
            // Row index invitedCount is the first joined room and gets the second header. For
            // example, with invitedCount 2, rows 0 and 1 are invited and the header repeats on row
            // 2.
            if (invitedCount != 0 && cursor.getPosition() == invitedCount) {
                dividerLayout.setVisibility(View.VISIBLE);
                TextView dividerTxt = (TextView) dividerLayout
                        .findViewById(R.id.tv_group_name);
                TextView dividernumTxt = (TextView) dividerLayout
                        .findViewById(R.id.tv_group_num);
                dividerTxt.setText(context.getText(R.string.chat_room) + ": ");
                dividernumTxt.setText("" + roomCount);
            }

            holder.titleText.setText(room.title);
            // A row with a null channel_id shows only its title. It skips snippet, time, unread
            // count, avatar and hiding the spinner.
            if (cursor.getString(cursor.getColumnIndex("channel_id")) == null) {
                return;
            }
            // Invited rooms come first and can be accepted or refused
            if (invitedCount != 0 && cursor.getPosition() < invitedCount) {
                holder.confirmIcon.setVisibility(View.VISIBLE);
                holder.blockIcon.setVisibility(View.VISIBLE);
                holder.confirmIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatApi.enterRoom(room, "173");
                        holder.loadingBar.setVisibility(View.VISIBLE);
                    }
                });
                holder.blockIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatApi.refuseInvitation(room, "245");
                        holder.loadingBar.setVisibility(View.VISIBLE);
                    }
                });
            }
            holder.snippetText.setText(room.snippet);
            holder.updateTimeText
                    .setText((room.lastActive > 0) ? TimeFormatter
                            .formatMessageTime(room.lastActive) : "");

            holder.unreadButton.setTextColor(Color.WHITE);
            // Unread counts come from namedCounts matched by channel id, and are 0 when no entry
            // matches.
            int waitingMessageCount = this.getUnreadCount(room.channelId);
            if (waitingMessageCount == 0) {
                holder.unreadButton.setVisibility(View.GONE);
            } else {
                holder.unreadButton.setTextColor(Color.WHITE);
                holder.unreadButton.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the label, so 150 shows as "99+".
                if (waitingMessageCount > 99) {
                    holder.unreadButton.setText("99+");
                } else {
                    holder.unreadButton.setText("" + waitingMessageCount);
                }
            }

            // Type 2 uses the room's icon path. Type 1 uses the friend's avatar, and any other
            // type uses the default image.
            if (room.getRoomType() == 2) {
                String photo = ApiUrls.IMAGE_BASE_URL
                        + room.iconPath;
                Picasso.with(context2).load(photo).placeholder(R.drawable.ic_room_default)
                        .into(holder.avatar);
            } else if (room.getRoomType() == 1) {

                UserInfo user = DataStore.getInstance(context2).getFriend(
                        room.channelId);
                // A private room whose friend is no longer stored is deleted from the database
                // during binding. The row still shows the default avatar.
                if (user == null) {
                    ChatRoomDao.getInstance(context2).deleteRoom(
                            room.channelId);
                    Picasso.with(context2).load(R.drawable.ic_friend_default)
                            .into(holder.avatar);
                } else {
                    String photo = ImageUtils.getSmallImageUrl(user.personalUrl);

                    Picasso.with(context2).load(photo).placeholder(R.drawable.ic_friend_default)
                            .into(holder.avatar);
                }
            } else {
                holder.avatar.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_friend_default));
                Logger2.warn("TBChatRoomListAdapter", "invaild channel id");
            }
            // Hides the spinner that confirm or refuse turned on, once the row is bound again.
            holder.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the adapter's cursor on this position.
     */
    public final ChatRoom getRoomAt(int position) {
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return createRoom(cursor);
    }

    @Override
    public final View newView(Context context2, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the XML root's layout params are not applied to the inflated row.
        View listView = inflater.inflate(R.layout.listitem_chatroom, null);
        ChatRoomViewHolder holder = new ChatRoomViewHolder(this);
        holder.snippetText = (TextView) listView
                .findViewById(R.id.tv_room_lastmsg);
        holder.updateTimeText = (TextView) listView
                .findViewById(R.id.tv_room_update_time);
        holder.titleText = (TextView) listView
                .findViewById(R.id.tv_room_title);
        holder.avatar = (ImageView) listView
                .findViewById(R.id.iv_avatar);
        holder.dividerLayout = (LinearLayout) listView
                .findViewById(R.id.rooms_divider);
        holder.confirmIcon = (ImageView) listView
                .findViewById(R.id.iv_comfirm);
        holder.blockIcon = (ImageView) listView
                .findViewById(R.id.iv_block);
        holder.unreadButton = (Button) listView
                .findViewById(R.id.btn_unread);
        holder.loadingBar = (ProgressBar) listView.findViewById(R.id.pb_loading);
        // This tag key must match the one bindView reads.
        listView.setTag(R.id.ll_msg_title, holder);
        return listView;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Both counts are refreshed before the swap so the headers in bindView use current
        // numbers. This runs even for a null cursor.
        invitedCount = ChatRoomDao.getInstance(context)
                .countZeroTypeRooms();
        roomCount = ChatRoomDao.getInstance(context)
                .countOtherTypeRooms();
        super.changeCursor(cursor);
    }

    private static ChatRoom createRoom(Cursor cursor) {
        ChatRoom room;
        // room_type 1 is private, and 0 and 2 are group rooms. Unknown types get an empty
        // PrivateChatRoom that is not read from the cursor.
        switch (cursor.getInt(cursor.getColumnIndex("room_type"))) {
        case 1:
            room = new PrivateChatRoom(cursor);
            break;
        case 0:
        case 2:
            room = new GroupRoom(cursor);
            break;
        default:
            room = new PrivateChatRoom();
        }
        return room;
    }

    public final void clearNamedCounts() {
        // A new list replaces the old one instead of clearing it in place.
        this.namedCounts = new ArrayList<NamedCount>();
        this.notifyDataSetChanged();
    }

    public final void updateNamedCounts(ArrayList<NamedCount> unreadCounts) {
        // Old entries equal to an incoming one are removed before all incoming entries are
        // appended.
        this.namedCounts.removeAll(unreadCounts);
        this.namedCounts.addAll(unreadCounts);
        this.notifyDataSetChanged();
    }

    private int getUnreadCount(String channelId) {
        if (this.namedCounts != null) {
            Iterator<NamedCount> namedCountIter = this.namedCounts.iterator();
            NamedCount namedCount;
            while (namedCountIter.hasNext()) {
                namedCount = namedCountIter.next();
                // The first entry whose label matches wins.
                if (namedCount.label.equals(channelId)) {
                    return namedCount.count;
                }
            }
        }
        return 0;
    }
}
