/*
 * Opens the URL string stored in the tapped view's tag with an ACTION_VIEW intent, letting the
 * system choose an app that handles it.
 */
package com.alvobex.View.items;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

final class UrlClickListener implements OnClickListener
{
	private MessageListItem owner;

	UrlClickListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		String url = (String) v.getTag();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		owner.activity.startActivity(intent);
	}
}
