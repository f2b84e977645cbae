/*
 * Shows the members of a group room in a grid, one cell per member with a name, an avatar and an
 * optional kick button. Cells are recycled through a MemberViewHolder kept in the view tag.
 * setShowKick shows or hides the button in every cell and redraws, and a tap on the button asks
 * ChatApi to remove the member tagged on it from the room.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ChatApi;
import com.alvobex.util.ImageUtils;
import com.alvobex.alvobex.R;

import java.util.List;

public final class GroupMemberAdapter extends BaseAdapter {
    private Context context = null;
    private List<UserInfo> members = null;
    private boolean showKick = false;
    GroupRoom room = null;

    public GroupMemberAdapter(Context context, GroupRoom room) {
        this.context = context;
        this.room = room;
        // The member list is taken from the room once, at construction; getCount and getItem read
        // it directly.
        this.members = room.getMembers();
    }

    public final void setShowKick(boolean show) {
        this.showKick = show;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.members.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.members.get(position);
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public final long getItemId(int id) {
        return 0;
    }

    @Override
    public final View getView(final int position, View grideItem, ViewGroup parent) {
        MemberViewHolder holder;
        if (grideItem == null) {
            // Casting the context to Activity for its inflater requires the constructor's context
            // to be an Activity.
            grideItem = ((Activity) this.context).getLayoutInflater().inflate(R.layout.grideitem_user, parent, false);
            holder = new MemberViewHolder(this, grideItem);
            grideItem.setTag(holder);
        }
        else {
            holder = (MemberViewHolder) grideItem.getTag();
        }
        final UserInfo user = (UserInfo) getItem(position);
        holder.nameText.setText(user.fullName);

        // A null or empty avatar URL loads the default drawable directly instead of a network
        // image.
        if (user.personalUrl == null || user.personalUrl.length() <= 0) {
            Picasso.with(context).load(R.drawable.ic_friend_default).into(holder.avatar);
        } else {
            String photo = ImageUtils.getSmallImageUrl(user.personalUrl);
            Picasso.with(context)
                    .load(photo)
                    .placeholder(R.drawable.ic_friend_default)
                    .into(holder.avatar);
        }

        if (this.showKick) {
            holder.kickButton.setVisibility(View.VISIBLE);
        } else {
            holder.kickButton.setVisibility(View.GONE);
        }
        // The button's tag is reset on every bind, so a recycled cell's click acts on the member
        // now shown, not the one the cell was first made for.
        holder.kickButton.setTag(user);
        holder.kickButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                final UserInfo member = (UserInfo) v.getTag();
                ChatApi.kickUser(member.getUserId(), room, "242");
            }
        });
        return grideItem;
    }
}
