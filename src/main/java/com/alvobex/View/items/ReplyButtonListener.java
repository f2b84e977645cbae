/*
 * Opens ReplyActivity for the SNSMessage stored in the tapped view's tag. The message goes in as a
 * serializable extra under SNSMessage.logTag with type 2, and the activity starts for a result.
 */
package com.alvobex.View.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.Activity.ReplyActivity;
import com.alvobex.model.SNSMessage;

import java.util.Map;

final class ReplyButtonListener implements OnClickListener
{
	private MessageListItem owner;

	ReplyButtonListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		SNSMessage message = (SNSMessage) v.getTag();
		Intent intent = new Intent(owner.activity, ReplyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SNSMessage.logTag, message);
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		Map<String, Object> value = android.support.v4.app.c.a();
		// The message id is the only entry added to the map passed on the next line.
		value.put("sns_msg_id", message.messageId);
		android.support.v4.app.c.a("SNS消息界面", "点击内容启动回复界面", value);
		// Request code 11 lets the owner activity's onActivityResult tell this reply result apart
		// from others.
		owner.activity.startActivityForResult(intent, 11);
	}
}
