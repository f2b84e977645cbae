/*
 * Handles a tap on the delete button when bindDeleteTarget stored two ids joined by a pipe, and
 * passes both to CommentRequests.updateStatus.
 */
package com.alvobex.View.items;

import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.network.CommentRequests;

final class DeleteTargetClickListener implements OnClickListener
{
	DeleteTargetClickListener(MessageListItem item)
	{
	}

	@Override
	public final void onClick(View v)
	{
		String params = (String) v.getTag();
		// split takes a regex, so the pipe is escaped; a tag of "s1|x9" yields ["s1", "x9"].
		String[] args = params.split("\\|");

		CommentRequests.updateStatus(args[0], args[1], "40");
	}
}
