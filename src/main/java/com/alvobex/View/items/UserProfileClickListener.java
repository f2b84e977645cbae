/*
 * Opens TBUserHomePageActivity for the UserInfo stored in the tapped view's tag, passed under the
 * "TBPush_friend" extra. bindAvatar and bindName set that tag, while the link variants store a URL
 * and use UrlClickListener instead.
 */
package com.alvobex.View.items;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.Activity.TBUserHomePageActivity;
import com.alvobex.model.UserInfo;

final class UserProfileClickListener implements OnClickListener
{
	private MessageListItem owner;

	UserProfileClickListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		UserInfo user = (UserInfo) v.getTag();
		Intent intent = new Intent(owner.activity, TBUserHomePageActivity.class);
		intent.putExtra("TBPush_friend", user);
		owner.activity.startActivity(intent);
	}
}
