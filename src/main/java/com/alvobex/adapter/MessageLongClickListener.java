/*
 * Shows a dialog when a chat message row is long-pressed, reading the IMMessage stored in the
 * pressed view's tag. Every message offers copying its text to the clipboard, and type 0 messages
 * with status 1 also offer resending through the room. Either adapter type can create it by
 * supplying its context.
 */
package com.alvobex.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.alvobex.chatroom.ChatRoom;
import com.alvobex.model.IMMessage;
import com.alvobex.alvobex.R;

final class MessageLongClickListener implements View.OnLongClickListener {
    ChatRoom room;
    final Context context;

    MessageLongClickListener(ChatMessageAdapter adapter, ChatRoom room) {
        this.context = adapter.context;
        this.room = room;
    }

    MessageLongClickListener(ChatAdapter host, ChatRoom callback) {
        this.context = host.context;
        this.room = callback;
    }

    @Override
    public final boolean onLongClick(View paramView) {
     final IMMessage tag = (IMMessage)paramView.getTag();
        // Only type 0 with status 1 gets the two-item list, so item index 1 means resend here;
        // every other message gets a single copy item.
        if (tag.type == 0 && 1 == tag.status) {
            new AlertDialog.Builder(this.context).setItems(new String[]{
                    this.context.getString(R.string.copy_msg),
                    this.context.getString(R.string.resend_msg)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface i, int j) {
                            switch (j) {
                            case 0:
                                // The char '\001' widens to the int 1, the value of
                                // Toast.LENGTH_LONG, the same duration the other branch uses.
                                Toast.makeText(MessageLongClickListener.this.context,
                                        tag.words, '\001').show();
                                ((ClipboardManager)MessageLongClickListener.this.context
                                        .getSystemService("clipboard"))
                                        .setPrimaryClip(ClipData.newPlainText("simple text",
                                                tag.words));
                                break;
                            case 1:
                                room.sendMessage(tag);
                                break;
                            }
                        }
                    }).setCancelable(true).show();
        }
        else {
            new AlertDialog.Builder(this.context).setItems(new String[]{
                    this.context.getString(R.string.copy_msg)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface i, int j) {
                          switch (j) {
                            case 0:
                              Toast.makeText(MessageLongClickListener.this.context, tag.words, Toast.LENGTH_LONG).show();
                              // The string "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                              ClipboardManager clipboard = (ClipboardManager)MessageLongClickListener.this.context.getSystemService("clipboard");
                              ClipData clip = ClipData.newPlainText("simple text", tag.words);
                              clipboard.setPrimaryClip(clip);
                              break;
                            }
                        }
                    }).setCancelable(true).show();
        }
        // Returning false reports the long click as not handled, even though the dialog has been
        // shown.
        return false;
    }

}
