/*
 * Lists the users of a UserList as rows with a nickname and an avatar, reusing recycled rows
 * through a FriendViewHolder kept in the view's tag. The block and accept icons are hidden on
 * every row, and the item id is simply the position.
 */
package com.alvobex.people;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.alvobex.R;
import com.alvobex.util.ImageUtils;

public final class FriendsAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class FriendViewHolder {
		TextView nicknameView;
		ImageView avatarView;
		ImageView blockView;
		ImageView acceptView;
	}

	private Context context;
	private UserList friendList;

	public FriendsAdapter(Context context, UserList friendList) {
		this.context = context;
		this.friendList = friendList;
	}

	@Override
	public int getCount() {
		return friendList.users.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		FriendViewHolder holder = null;
		// A recycled view without a tag is not cast to a holder; a new row is inflated instead.
		if (null == convertView || null == convertView.getTag()) {
			view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.listitem_friends, null);

			holder = new FriendViewHolder();
			holder.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
			holder.avatarView = (ImageView) view.findViewById(R.id.img_avatar);
			holder.acceptView = (ImageView) view.findViewById(R.id.iv_accept);
			holder.blockView = (ImageView) view.findViewById(R.id.iv_block);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FriendViewHolder) view.getTag();
		}
		UserInfo user = (UserInfo)getItem(position);

		// A user with an empty personalUrl gets the default friend drawable; anyone else gets
		// ImageUtils.loadAvatar.
		if (TextUtils.isEmpty(user.personalUrl)) {
            holder.avatarView.setImageResource(R.drawable.ic_friend_default);
		} else {
			ImageUtils.loadAvatar(user, holder.avatarView);
		}
		holder.nicknameView.setText(user.fullName);
		// Hidden on each bind, so a recycled row can never show these icons.
		holder.blockView.setVisibility(View.GONE);
		holder.acceptView.setVisibility(View.GONE);

		return view;
	}
}
