/*
 * Handles a tap on the delete button by reading the message id string stored as the view's tag by
 * bindDelete and passing it to ApiClient.deleteStatus.
 */
package com.alvobex.View.items;

import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.network.ApiClient;

final class DeleteClickListener implements OnClickListener
{
	DeleteClickListener(MessageListItem item)
	{
	}

	@Override
	public final void onClick(View v)
	{
		String messageId = (String) v.getTag();
		ApiClient.deleteStatus(messageId, "35");
	}
}
