/*
 * Handles a tap on a message's buzz icon by reading the SNSMessage stored as the view's tag,
 * passing it to ApiClient.likeMessage and replaying the entry animation on the tapped view.
 */
package com.alvobex.View.items;

import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.model.SNSMessage;
import com.alvobex.network.ApiClient;

final class BuzzClickListener implements OnClickListener
{
	private MessageListItem owner;

	BuzzClickListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		SNSMessage message = (SNSMessage) v.getTag();
		ApiClient.likeMessage(message, "124");
		MessageListItem.playEntryAnimation(v);
	}
}
