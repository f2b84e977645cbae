/*
 * Builds or reuses one row of a message list and fills its views. The constructor either takes the
 * ViewHolder cached on a recycled row view or inflates msg_list_item, looks up its child views
 * into the holder and caches it. The bind methods then set text, images, tags and listeners. Each
 * listener reads its data back from the clicked view's tag, so every bind method stores the exact
 * type its listener casts to, and the listeners reach back to this object for the activity and
 * image getter.
 */
package com.alvobex.View.items;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.View.CircleImageView;
import com.alvobex.model.ReplyMessage;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.R;
import com.alvobex.util.HtmlImageGetter;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.TimeFormatter;

import java.util.TimeZone;

public class MessageListItem
{
	/**
	 * Package-visible so the listeners and PhotoLoadTask can start activities and create views
	 * with it.
	 */
	Activity activity;
	/**
	 * Replaced by the cached holder when a recycled view is passed in; otherwise filled by the
	 * constructor's lookups.
	 */
	ViewHolder holder = new ViewHolder();
	private View itemView;
	/**
	 * Set only by bindHtmlContent; ClickableImageSpan reads its drawables by index, so it reflects
	 * the most recent HTML binding.
	 */
	HtmlImageGetter imageGetter;

	public MessageListItem(View v, Activity a, int pos)
	{
		itemView = v;
		activity = a;
		// A null view, or one without a cached holder, leads to a fresh inflation.
		if ((itemView != null) && (itemView.getTag(R.id.ll_msg_title) != null))
		{
			holder = (ViewHolder) itemView.getTag(R.id.ll_msg_title);
		}
		else
		{
			itemView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.msg_list_item, null);

			holder.avatarView = (CircleImageView) itemView
					.findViewById(R.id.img_avatar);

			holder.photoList = (LinearLayout) itemView
					.findViewById(R.id.ll_photo_list);

			holder.titleView = (TextView) itemView.findViewById(R.id.tv_title);

			holder.contentView = (TextView) itemView
					.findViewById(R.id.tv_content);

			holder.usernameView = (TextView) itemView
					.findViewById(R.id.tv_username);
			holder.replyCountView = (TextView) itemView
					.findViewById(R.id.tv_reply_num);
			holder.postTimeView = (TextView) itemView
					.findViewById(R.id.tv_posttime);
			holder.buzzCountView = (TextView) itemView
					.findViewById(R.id.tv_buzz_num);
			holder.bullCountView = (TextView) itemView
					.findViewById(R.id.tv_bull_num);
			holder.bearCountView = (TextView) itemView
					.findViewById(R.id.tv_bear_num);

			holder.buzzIcon = (ImageView) itemView.findViewById(R.id.iv_buzz);
			holder.deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
			holder.bearIcon = (ImageView) itemView.findViewById(R.id.iv_bear);
			holder.bullIcon = (ImageView) itemView.findViewById(R.id.iv_bull);
			holder.replyIcon = (ImageView) itemView
					.findViewById(R.id.iv_reply);

			 holder.buzzLayout = (LinearLayout) itemView
			 .findViewById(R.id.ll_buzz);
			 holder.bearLayout = (LinearLayout) itemView
			 .findViewById(R.id.ll_bear);
			 holder.bullLayout = (LinearLayout) itemView
			 .findViewById(R.id.ll_bull);
			holder.actionsLayout = (LinearLayout) itemView.findViewById(R.id.ll_actions);
			holder.repliesLayout = (LinearLayout) itemView.findViewById(R.id.ll_replies);
			// Caching the holder under the same id lets a later construction with this view skip
			// inflation and every findViewById.
			itemView.setTag(R.id.ll_msg_title, holder);
		}
	}

	public View getItemView()
	{
		return itemView;
	}

	public void bindAvatar(UserInfo userInfo)
	{
		// An empty or null URL shows the default icon; cancelling first stops an earlier Picasso
		// load into a recycled view from replacing it.
		if (TextUtils.isEmpty(userInfo.personalUrl))
		{
			Picasso.with(activity).cancelRequest(holder.avatarView);
			holder.avatarView.setImageResource(R.drawable.ic_friend_default);
		}
		else
		{
			String photoURL = ImageUtils.getSmallImageUrl(userInfo.personalUrl);

			Picasso.with(activity).load(photoURL)
					.placeholder(R.drawable.ic_room_default)
					.into(holder.avatarView);
		}
		// UserProfileClickListener casts this tag back to UserInfo.
		holder.avatarView.setTag(userInfo);
		holder.avatarView.setOnClickListener(new UserProfileClickListener(this));
	}

	public void bindAvatarLink(String directedURL)
	{
		Picasso.with(activity).cancelRequest(holder.avatarView);
		holder.avatarView.setImageResource(R.drawable.ic_friend_default);
		// Here the tag is a URL string for UrlClickListener, unlike bindAvatar's UserInfo, so each
		// binding sets the listener that matches its tag type.
		holder.avatarView.setTag(directedURL);
		holder.avatarView.setOnClickListener(new UrlClickListener(this));
	}

	public void bindName(UserInfo userInfo)
	{
		holder.usernameView.setText(userInfo.fullName);
		holder.usernameView.setTag(userInfo);
		holder.usernameView.setOnClickListener(new UserProfileClickListener(this));
	}

	public void bindNameLink(String displayName, String directedURL)
	{
		holder.usernameView.setText(displayName);
		holder.usernameView.setTag(directedURL);
		holder.usernameView.setOnClickListener(new UrlClickListener(this));
	}

	public void bindTime(Long time)
	{
		TimeZone.getDefault();
		// the time is given in seconds
		time *= 1000;
		// After the multiplication, 1500 seconds reaches the formatter as 1,500,000 milliseconds;
		// a null argument throws on unboxing.
		String timestamp = TimeFormatter.formatMessageTime(time);
		holder.postTimeView.setText(timestamp);
	}

	public void bindPhotos(String photoList)
	{
		if (photoList != null)
		{
			ViewGroup.LayoutParams layout = holder.photoList.getLayoutParams();
			// The height is in raw pixels, not scaled by display density.
			layout.height = 184;

			holder.photoList.setLayoutParams(layout);
			holder.photoList.setVisibility(View.VISIBLE);
			// Parsing runs on the thread pool; onPostExecute then fills holder.photoList on the UI
			// thread.
			new PhotoLoadTask(this, holder.photoList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { photoList });
		}
		else
		{
			holder.photoList.setVisibility(View.GONE);
		}
	}

	public void bindContent(SNSMessage message)
	{
		// The non-greedy pattern removes each tag on its own, so "<b>hi</b>" becomes "hi".
		String content = message.content.replaceAll("\\<.*?>", "");

		// Text over 100 characters keeps its first 100 and gets the grey continue-reading label;
		// that font tag is the only markup left for Html.fromHtml.
		if (content.length() > 100)
		{
			content = content.substring(0, 100) + "<font color=#777777>" + activity.getResources().getString(R.string.continue_read) + "</font>";
		}

		holder.contentView.setText(Html.fromHtml(content));
		holder.contentView.setTag(message);
		// ReplyClickListener reads the SNSMessage tag set just above.
		holder.contentView.setOnClickListener(new ReplyClickListener(this));
	}

	public void bindHtmlContent(SNSMessage message)
	{
		// Html.fromHtml treats plain newlines as whitespace, so they become <br> to keep line
		// breaks.
		String contentString = message.content.replace("\n", "<br>");

		if ("3".equals(message.contentType))
		{
		}
		else
		{
			// A new getter is made for each binding, so its drawables list and the ImageTagHandler
			// indices come from the same parse.
			imageGetter = new HtmlImageGetter(holder.contentView, this.activity);

			Spanned content = Html.fromHtml(contentString, imageGetter,
					new ImageTagHandler(this));

			holder.contentView.setText(content);
			holder.contentView.setClickable(true);
			holder.contentView.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
			// LinkMovementMethod dispatches taps to the ClickableSpan objects in the text, which
			// includes ClickableImageSpan.
			holder.contentView.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
	}

	public void bindQuote(ReplyMessage message)
	{
		// Renders the reply's HTML as is, without bindContent's tag stripping or truncation.
		holder.contentView.setText(Html.fromHtml(message.content));
	}

	public void setDeleteVisible(boolean mine)
	{
		// Only toggles visibility; the tag and listener come from bindDelete or bindDeleteTarget.
		if (mine)
		{
			holder.deleteView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.deleteView.setVisibility(View.GONE);
		}
	}

	public void bindDelete(String messageId)
	{
		holder.deleteView.setTag(messageId);
		holder.deleteView.setOnClickListener(new DeleteClickListener(this));
	}

	public void bindDeleteTarget(String statusId, String sessionId)
	{
		// The pipe join is what DeleteTargetClickListener splits back into two ids, so an id
		// containing a pipe would split at the wrong place.
		holder.deleteView.setTag(statusId + "|" + sessionId);
		holder.deleteView.setOnClickListener(new DeleteTargetClickListener(this));
	}

	protected void bindBuzz(SNSMessage message)
	{
		holder.buzzIcon.setTag(message);

		// An already buzzed message shows the filled icon and has its listener removed, so this
		// row cannot buzz it again.
		if (message.isBuzzed)
		{
			holder.buzzIcon.setImageResource(R.drawable.btn_buzz);
			holder.buzzIcon.setOnClickListener(null);
		}
		else
		{
			holder.buzzIcon.setImageResource(R.drawable.btn_buzz_n);
			holder.buzzIcon.setOnClickListener(new BuzzClickListener(this));
		}
	}

	protected static void playEntryAnimation(View view)
	{
		// Slides the view from 100 pixels above its place down into it.
		Animation animate1 = new TranslateAnimation(0, 0,
				-100, 0);
		Animation animate2 = new AlphaAnimation(0, 1);

		// With true, both animations share the set's interpolator, and setDuration on the set
		// gives each of them 500 ms.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animate1);
		animationSet.addAnimation(animate2);

		animationSet.setDuration(500);
		view.startAnimation(animationSet);
	}
}
