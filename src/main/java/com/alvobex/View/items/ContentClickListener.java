/*
 * Handles a tap on a reply item by reading the ReplyMessage stored as the view's tag, passing it
 * to CommentRequests.markItemRead and replaying the entry animation on the tapped view.
 */
package com.alvobex.View.items;

import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.model.ReplyMessage;
import com.alvobex.network.CommentRequests;

final class ContentClickListener implements OnClickListener
{
	private MessageListItem owner;

	ContentClickListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		ReplyMessage message = (ReplyMessage) v.getTag();
		CommentRequests.markItemRead(message, "123");
		MessageListItem.playEntryAnimation(v);
	}
}
