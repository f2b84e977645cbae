/*
 * Caches the name, checkbox and avatar views of one friend row.
 */
package com.alvobex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FriendViewHolder {

	TextView nameView = null;
	CheckBox checkBox = null;
	ImageView avatarView = null;

}
