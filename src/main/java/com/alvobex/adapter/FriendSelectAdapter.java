/*
 * Backs a checkbox list of friends and keeps the user's picks in selectedFriends, which outlives
 * view recycling and setFriends calls. getView reuses each row's FriendViewHolder through the view
 * tag. It then makes the checkbox match selection membership, which is decided by equal getUserId
 * values, not object identity. Checking adds a friend once, unchecking removes the first entry
 * with the same id, and getSelectedFriends hands out a copy of the picks.
 */
package com.alvobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.R;
import com.alvobex.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public final class FriendSelectAdapter extends BaseAdapter {

	private List<UserInfo> friends;
	List<UserInfo> selectedFriends;
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound right now; the
	 * listeners read the friend from the checkbox tag instead.
	 */
	private UserInfo currentFriend = null;
	private Context context ;
	
	public FriendSelectAdapter(List<UserInfo> friends, Context context) {
		this.friends  = friends;
		this.selectedFriends = new ArrayList<UserInfo>();
		this.context = context;
	}
	
	/**
	 * Builds a new list, so callers can change the result without touching the selection; the
	 * UserInfo objects themselves are shared.
	 */
	public final ArrayList<UserInfo> getSelectedFriends(){
		ArrayList<UserInfo> choosedFriends = new ArrayList<UserInfo>();
		for (int i = 0; i < selectedFriends.size(); i++) {
			choosedFriends.add(selectedFriends.get(i));
		}
		return choosedFriends;
	}
	
	public final void setFriends(List<UserInfo> friends){
		this.friends  = friends;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return friends.size();
	}

	@Override
	public final Object getItem(int index) {
		return friends.get(index);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		FriendViewHolder friendViewHolder = null;
		if(convertView == null){
			LayoutInflater layoutInfalter = (LayoutInflater) context.
	        	getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInfalter.inflate(R.layout.listitem_choose_friends,null);
			friendViewHolder = new FriendViewHolder();
			friendViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choosefreind);
			friendViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			friendViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
			convertView.setTag(friendViewHolder);
		}else{
			friendViewHolder = (FriendViewHolder) convertView.getTag();
		}
		currentFriend = friends.get(position);
		
		/**
		 * checkbox的狀態取決於⑴是否有在selectedFriends裡⑵使用者的動作
		 */
		friendViewHolder.checkBox.setTag(currentFriend);
		// The tag set just above ties this checkbox to the row's friend, so a recycled checkbox
		// acts on whoever it now shows. The listener is attached before the setChecked call below,
		// so a change fired by that call finds the friend already present or already absent and
		// leaves selectedFriends unchanged.
		friendViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					UserInfo tmpUser = (UserInfo) buttonView.getTag();
					boolean inArray= false;
					for (int i = 0; i < selectedFriends.size(); i++) {
						if(selectedFriends.get(i).getUserId().equals(tmpUser.getUserId())){
							inArray=true;
							break;
						}
					}
					if(!inArray){
						selectedFriends.add(tmpUser);
						FriendSelectAdapter.this.notifyDataSetChanged();
					}
				}else{
					UserInfo tmpUser = (UserInfo) buttonView.getTag();
					boolean inArray= false;
					int j;
					// j is declared outside the loop so the matching index can be removed; with no
					// match nothing is removed, but the list still redraws.
					for (j = 0;j < selectedFriends.size(); j++) {
						if(selectedFriends.get(j).getUserId().equals(tmpUser.getUserId())){
							inArray=true;
							break;
						}
					}
					if(inArray){
						selectedFriends.remove(j);
					}
					FriendSelectAdapter.this.notifyDataSetChanged();
				}
			}
		});
		/* ========================
		 * 當這個使用者已經在被選中的列表裡，將checkbox點起來
		 * ========================
		 */
		boolean inArray= false;
		for (int i = 0; i < selectedFriends.size(); i++) {
			if(selectedFriends.get(i).getUserId().equals(currentFriend.getUserId())){
				inArray=true;
				break;
			}
		}
		if(inArray){
			friendViewHolder.checkBox.setChecked(true);
		}else{
			friendViewHolder.checkBox.setChecked(false);
		}
		friendViewHolder.nameView.setText(currentFriend.fullName);
		// A null or empty personalUrl loads the default drawable directly; otherwise the small
		// image URL loads with that drawable as placeholder.
		if(currentFriend.personalUrl!=null && currentFriend.personalUrl.length()>0){
			String url = ImageUtils.getSmallImageUrl(currentFriend.personalUrl);
			Picasso.with(context).load(url).placeholder(R.drawable.ic_friend_default).into(friendViewHolder.avatarView);
		} else {
			Picasso.with(context).load(R.drawable.ic_friend_default).into(friendViewHolder.avatarView);
		}
		return convertView;
	}
}
