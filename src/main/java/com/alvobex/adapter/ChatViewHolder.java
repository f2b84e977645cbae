/*
 * Holds the views of one chat row so that bindView can reach them without looking them up again;
 * newView fills every field and tags the row with the holder.
 */
package com.alvobex.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ChatViewHolder {
	LinearLayout mineLayout = null;
	LinearLayout otherLayout = null;
	TextView otherName = null;
	ImageView avatar = null;
	FrameLayout dividerLayout = null;
	FrameLayout myPhotoLayout = null;
	FrameLayout otherPhotoLayout = null;
	ImageView myPhoto = null;
	ImageView otherPhoto = null;
	TextView dividerText = null;
	ProgressBar loadingBar = null;
}
