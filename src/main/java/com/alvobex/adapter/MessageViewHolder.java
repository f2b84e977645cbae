/*
 * Caches the views of one chat message row: ChatMessageAdapter.newView fills it once and bindView
 * reads it back on each bind without calling findViewById again. The constructor ignores its
 * adapter argument.
 */
package com.alvobex.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class MessageViewHolder {
    LinearLayout mineLayout = null;
    LinearLayout otherLayout = null;
    TextView otherName = null;
    ImageView otherAvatar = null, myAvatar = null;
    FrameLayout dividerLayout = null, myPhotoLayout = null, otherPhotoLayout = null;
    ImageView myPhoto = null, otherPhoto = null;
    TextView dividerText = null;
    ProgressBar loadingBar = null;

    MessageViewHolder(ChatMessageAdapter adapter) {}
}
