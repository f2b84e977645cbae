/*
 * Binds a user list in which the first inviteCount cursor rows are pending invites and the rest
 * are friends. setInviteCount and setFriendCount must match the cursor, because bindView uses them
 * to place the group headers and to choose which rows get block and accept buttons. Clicking
 * either button tags the row's loading bar with that user id, shows the bar and calls ContentApi.
 * The bar then stays shown for that user across rebinds until setHighlightUserId names that user.
 */
package com.alvobex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.ImageUtils;

public final class FriendsAdapter extends CursorAdapter {
	private Context context = null;
	private int inviteCount = 0;
	private int friendCount = 0;
	/**
	 * A row whose user id equals this value always hides its loading bar.
	 */
	private String highlightUserId = null;

	public FriendsAdapter(Context context, Cursor c, int flags) {
		// Passes 0 as the flags, so the adapter neither requeries nor watches the cursor for
		// content changes.
		super(context, c, 0);
		this.context = context;
	}

	public void setInviteCount(int count) {
		inviteCount = count;
	}

	public void setFriendCount(int count) {
		friendCount = count;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	/**
	 * Sets the user whose row hides its loading bar and refreshes the list.
	 */
	public void setHighlightUserId(String userId) {
		highlightUserId = userId;
		// Rebinds every visible row so the new highlight takes effect at once.
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final LinearLayout linearLayout = (LinearLayout)view;
		
		UserInfo user = new UserInfo(cursor);
		String nickName = user.fullName;
		String userId = user.getUserId();
		TextView nickNameTxtView = (TextView) linearLayout.findViewById(R.id.tv_nickname);
		ImageView avatarImgView = (ImageView) linearLayout.findViewById(R.id.img_avatar);
		final ProgressBar loadingBar = (ProgressBar) linearLayout.findViewById(R.id.pb_loading);
		
		// This only hides the bar. The block and accept clicks make it visible and tag it with the row's user.
		Object pendingId = loadingBar.getTag();
		// The bar is left as it is only when its tag equals this row's user_id and the row is not
		// highlighted. For example, after a click on user "x" the bar stays shown on x's row but
		// is hidden on any recycled row bound to another user.
		if ((highlightUserId != null && highlightUserId.equals(userId)) || pendingId == null
				|| !pendingId.equals(cursor.getString(cursor.getColumnIndex("user_id")))) {
			loadingBar.setVisibility(View.INVISIBLE);
		}
		
		if (null != user.personalUrl && user.personalUrl.length() > 0) {
			String smallIconURL = ImageUtils.getSmallImageUrl(user.personalUrl);
			Picasso.with(context).load(smallIconURL)
					.placeholder(R.drawable.ic_friend_default)
					.into(avatarImgView);
		} else {
			Picasso.with(context).load(R.drawable.ic_friend_default)
					.into(avatarImgView);
		}
		
		// Display the nickname.
		nickNameTxtView.setText(nickName);
		
		LinearLayout divider = (LinearLayout) linearLayout.findViewById(R.id.friends_divider);
		divider.setVisibility(View.GONE);
		// The first row gets a header: "invite" with the invite count when there are invites,
		// otherwise "friends" with the friend count.
		if (cursor.isFirst()) {
			TextView groupName = (TextView) divider.findViewById(R.id.tv_group_name);
			TextView groupNum = (TextView) divider.findViewById(R.id.tv_group_num);
			
			divider.setVisibility(View.VISIBLE);
			if (inviteCount == 0) { // Only display "friends (friend count)" if the invite list is empty
				groupName.setText(this.context.getText(R.string.friends_title) + ": ");
				groupNum.setText(friendCount + "");
			} else {
				groupName.setText(this.context.getText(R.string.invite) + ": ");
				groupNum.setText(inviteCount + "");
			}
		}
		
		// With inviteCount 3, rows 0 to 2 are invites and row 3, the first friend, gets the
		// friends header. When there are no invites, the first-row branch has already drawn that
		// header.
		if (inviteCount != 0 && cursor.getPosition() == inviteCount) {
			divider.setVisibility(View.VISIBLE);
			TextView groupName = (TextView) divider.findViewById(R.id.tv_group_name);
			TextView groupNum = (TextView) divider.findViewById(R.id.tv_group_num);
			
			groupName.setText(this.context.getText(R.string.friends_title) + ": ");
			groupNum.setText(friendCount + "");
		}
		
		final ImageView blockIcon = (ImageView) linearLayout.findViewById(R.id.iv_block);
		final ImageView acceptIcon = (ImageView) linearLayout.findViewById(R.id.iv_accept);
		// Only invite rows, at positions below inviteCount, get the block and accept buttons.
		if (cursor.getPosition() < inviteCount) {
			blockIcon.setVisibility(View.VISIBLE);
			acceptIcon.setVisibility(View.VISIBLE);
			
			// Each button carries the row's user id, which its click handler reads to pick the
			// user and to tag the loading bar.
			blockIcon.setTag(cursor.getString(cursor.getColumnIndex("user_id")));
			acceptIcon.setTag(cursor.getString(cursor.getColumnIndex("user_id")));
			
			blockIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Tagging the bar with this user id is what keeps it visible when bindView
					// runs again for the same user.
					loadingBar.setTag(view.getTag());
					loadingBar.setVisibility(View.VISIBLE);
					// Block and accept send different codes, through updateItem and postItem
					// respectively.
					ContentApi.updateItem(view.getTag().toString(), "155");
				}
			});
			
			acceptIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					loadingBar.setTag(view.getTag());
					loadingBar.setVisibility(View.VISIBLE);
					ContentApi.postItem(view.getTag().toString(), "154");
				}
			});
		} else {
			blockIcon.setVisibility(View.GONE);
			acceptIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	
	/**
	 * Moves the adapter's shared cursor to the given position and builds a new UserInfo from that
	 * row.
	 */
	public UserInfo getUser(int position) {
		getCursor().moveToPosition(position);
		return new UserInfo(getCursor());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout attributes in the XML are not turned into
		// LayoutParams; the list gives the row default ones.
		View view = inflater.inflate(R.layout.listitem_friends, null);

		return view;
	}
}
