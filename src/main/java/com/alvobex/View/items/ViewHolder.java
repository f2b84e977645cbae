package com.alvobex.View.items;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvobex.View.CircleImageView;

/**
 * Child views of msg_list_item, looked up once per inflated row. The holder is stored as that
 * row's ll_msg_title tag, and the fields stay package-private for MessageListItem.
 */
public final class ViewHolder
{
	// photo
	LinearLayout photoList = null;
	// username
	TextView usernameView = null;
	// 新闻标题
	TextView titleView = null;
	// 内容
	TextView contentView = null;
	// 回复数量
	TextView replyCountView = null;
	// 发布时间
	TextView postTimeView = null;
	// buzz 数量
	TextView buzzCountView = null;
	// bull 数量
	TextView bullCountView = null;
	// bear 数量
	TextView bearCountView = null;
	// avatar
	CircleImageView avatarView = null;
	// 点赞小手
	ImageView buzzIcon = null;
	// 删除按钮
	TextView deleteView;
	// bull icon
	ImageView bullIcon = null;
	// bear icon
	ImageView bearIcon = null;
	// reply icon
	ImageView replyIcon = null;
	// buzz
	LinearLayout buzzLayout = null;
	// bull
	LinearLayout bullLayout = null;
	// bear
	LinearLayout bearLayout = null;
	// buzz/bull/bear/reply action row
	LinearLayout actionsLayout = null;
	// reply count and icon
	LinearLayout repliesLayout = null;
}
