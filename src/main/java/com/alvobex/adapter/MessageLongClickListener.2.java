package com.alvobex.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.alvobex.model.IMMessage;
import com.alvobex.chatroom.ChatRoom;
import com.alvobex.alvobex.R;

/**
 * Long-click handler for chat rows. It reads the IMMessage from the clicked view's tag, so every
 * row must have one set.
 */
final class MessageLongClickListener implements View.OnLongClickListener {
	final ChatAdapter host;
	ChatRoom callback;
	MessageLongClickListener(ChatAdapter host, ChatRoom callback){
		this.host = host;
		this.callback = callback;
	}
	@Override
	public final boolean onLongClick(View v) {
		final IMMessage tag = (IMMessage)v.getTag();
		// Only a message with type 0 and status 1 gets the extra resend entry. Every other message
		// gets a copy-only dialog.
		if(tag.type == 0 && 1 == tag.status){
			//for message which send fail
			new AlertDialog.Builder(host.context).setItems(
					new String[] { host.context.getString(R.string.copy_msg), host.context.getString(R.string.resend_msg)},
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// which is the index into the items array above: 0 copies the text, 1
							// resends.
							switch (which) {
								//复制
								case 0:
									Toast.makeText(host.context, tag.words , Toast.LENGTH_LONG).show();
									ClipboardManager cmb = (ClipboardManager) host.context.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData myClip = ClipData.newPlainText("simple text",tag.words);
									cmb.setPrimaryClip(myClip);
								break;

								case 1:
									//重发
									callback.resend(tag);
								break;
							}
						}
					}).setCancelable(true).show();
		} else {
			//default long click
			new AlertDialog.Builder(host.context).setItems(
					new String[] { host.context.getString(R.string.copy_msg)},
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							switch (which) {
								//複製
								case 0:
									Toast.makeText(host.context, tag.words , Toast.LENGTH_LONG).show();
									ClipboardManager cmb = (ClipboardManager) host.context.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData myClip = ClipData.newPlainText("simple text",tag.words);
									cmb.setPrimaryClip(myClip);
									break;
							}
						}
					}).setCancelable(true).show();
		}
		// Returns false even after showing the dialog, so the long click is reported as not
		// consumed.
		return false;
	}
}
