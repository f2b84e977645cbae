/*
 * Holds the view references of one chat room row: three texts, three image views, a divider, an
 * unread button and a progress bar; the constructor ignores its ChatRoomListAdapter argument.
 */
package com.alvobex.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ChatRoomViewHolder {
    TextView snippetText, updateTimeText, titleText;
    ImageView avatar, confirmIcon, blockIcon;
    LinearLayout dividerLayout;
    Button unreadButton;
    ProgressBar loadingBar;

    ChatRoomViewHolder(ChatRoomListAdapter adapter) {}
}
