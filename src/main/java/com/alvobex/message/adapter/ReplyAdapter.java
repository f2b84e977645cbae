/*
 * Backs a reply screen whose list shows the thread message at position 0, an optional "earlier
 * replies" row at position 1, and then the loaded replies. getCount decides whether the load-more
 * row exists and stores that in hasLoadMore, which getItemId and getView read afterwards, so they
 * rely on getCount having run first. setData and prependData fill the reply list and record the
 * first reply's id as topReplyId, which the load-more click sends to CommentRequests.loadEntry.
 * The mark methods change counters on the thread or a reply and redraw the list.
 */
package com.alvobex.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvobex.Activity.ReplyActivity;
import com.alvobex.View.items.NoteHolder;
import com.alvobex.View.items.MessageListItem;
import com.alvobex.View.items.ReplyHolder;
import com.alvobex.View.items.VoteHolder;
import com.alvobex.database.DataStore;
import com.alvobex.model.ReplyMessage;
import com.alvobex.model.ReplyMessageList;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.network.CommentRequests;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public final class ReplyAdapter extends BaseAdapter {
	/**
	 * Loaded replies in display order; index 0 is the reply drawn right after the thread row or
	 * the load-more row.
	 */
	private ReplyMessageList replyList = null;
	SNSMessage thread = null;
	ReplyActivity activity = null;
	/**
	 * replyId of the first loaded reply, or -1 until a non-empty batch arrives; the load-more
	 * click sends it with the thread id.
	 */
	long topReplyId = -1;
	private int replyCount = 0;
	/**
	 * Written by getCount and read by getItemId and getView, so those see the value from the
	 * latest getCount call.
	 */
	private boolean hasLoadMore = false;

	public ReplyAdapter(ReplyActivity activity, final SNSMessage tmpMessage) {
		this.activity = activity;
		this.thread = tmpMessage;
		replyList = new ReplyMessageList();
	}

	/**
	 * An empty list still replaces the data, but the refresh is skipped and topReplyId keeps its
	 * old value.
	 */
	public void setData(final ReplyMessageList tempList) {
		replyList = tempList;
		if (replyList != null && replyList.replies.size() > 0) {
            topReplyId = replyList.replies.get(0).replyId;
			replyList.replies.get(replyList.replies.size() - 1);
            notifyDataSetChanged();
        }
	}
	/**
	 * Puts the batch ahead of the loaded replies and moves topReplyId to the new first reply, so
	 * the next load-more request starts from it.
	 */
	public void prependData(final ReplyMessageList tmpList) {
		replyList.replies.addAll(0, tmpList.replies);
		if (replyList != null && replyList.replies.size() > 0) {
			topReplyId = replyList.replies.get(0).replyId;
			replyList.replies.get(replyList.replies.size() - 1);
			notifyDataSetChanged();
		}
	}
	/**
	 * Sets isBuzzed and adds one to buzz on the thread message on every call, then redraws.
	 */
	public void markNewerLoaded() {
		thread.isBuzzed = true;
		thread.buzz ++;
		this.notifyDataSetChanged();
	}
	/**
	 * Sets isBullBeared and adds one to bull on the thread message.
	 */
	public void markOlderLoaded() {
		thread.isBullBeared = true;
		thread.bull ++;
		this.notifyDataSetChanged();
	}
	/**
	 * Sets the same isBullBeared flag as markOlderLoaded but adds one to bear instead of bull.
	 */
	public void markReplyLoaded() {
		thread.isBullBeared = true;
		thread.bear ++;
		this.notifyDataSetChanged();
	}
	/**
	 * Only the first reply with a matching replyId is updated; the list is redrawn even when none
	 * matches.
	 */
	public void markReplyLiked(long replyId) {
		for (int i = 0; i < replyList.replies.size(); i ++) {
			if (replyList.replies.get(i).replyId == replyId) {
				replyList.replies.get(i).buzz ++;
				replyList.replies.get(i).isBuzzed = true;
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the thread row plus the loaded replies, plus a load-more row when fewer replies
		// are loaded than repliesCount, repliesCount is above 5 and at least one is loaded.
		// Example: 10 of 25 loaded gives 10 + 1 + 1 = 12 rows, none loaded gives 1, and 3 of 5
		// gives 4.
		replyCount = replyList.replies.size() ;
		if (replyCount < thread.repliesCount && thread.repliesCount > 5
				&& replyCount != 0) {
            replyCount ++;
            hasLoadMore = true;
		} else {
			hasLoadMore = false;
		}

		return ++replyCount;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the thread row and other positions map to the reply one lower; getView
		// removes the load-more offset before calling this.
		if (position == 0) {
			return null;
		} else {
			return replyList.replies.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		// Positions after the load-more row are moved down by one so they point at the same reply
		// getView binds there.
		if (hasLoadMore && position > 1) {
			position --;
		}
		return position == 0 ? 0 : replyList.replies.get(position - 1).messageId;
	}

    /**
     * The id is parsed with Long.valueOf, so a non-numeric string throws NumberFormatException;
     * only the first match is removed, and nothing is redrawn when none matches.
     */
    public void removeReply(String id) {
        for (int i = 0; i < replyList.replies.size(); i ++) {
            if (replyList.replies.get(i).replyId == Long.valueOf(id)) {
                replyList.replies.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

	@Override
	public View getView(int index, View convertView, ViewGroup parentView) {
		View ret = null;
		if (index == 0) {
			MessageListItem holder = null;
			// contentType 1 and any unlisted value use ReplyHolder, 2 uses NoteHolder and 5 uses
			// VoteHolder, each built with index 0.
			switch (thread.contentType) {
			case 1:
				holder = new ReplyHolder(convertView, activity, thread, 0);
				break;

			case 2:
				holder = new NoteHolder(convertView, activity, thread, 0);
				break;

			case 5:
				holder = new VoteHolder(convertView, activity, thread, 0);
				break;

			default:
				holder = new ReplyHolder(convertView, activity, thread, 0);
				break;
			}

			UserInfo author = null;
			// The delete control appears only on the current user's own thread; otherwise name and
			// avatar come from the local friend record, falling back to the author carried in the
			// message.
			if (thread.author.getUserId().equals(
					TBApplication.getCurrentUser().getUserId())) {
				author = TBApplication.getCurrentUser();
                holder.setDeleteVisible(true);
                holder.bindDelete("" + thread.messageId);
            } else {
                holder.setDeleteVisible(false);
                DataStore dbops = DataStore.getInstance(TBApplication.appContext);
                author = dbops.getFriend(thread.author.getUserId());
                if (author == null) {
                    author = thread.author;
                }
            }

			holder.bindName(author);
			holder.bindAvatar(author);
            holder.bindHtmlContent(thread);
            holder.bindPhotos(thread.photos);
            holder.bindTime(thread.createdAt);
			holder.getItemView().setBackgroundColor(Color.WHITE);
			ret = holder.getItemView();
        } else if (index == 1 && hasLoadMore) {
            LayoutInflater inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated anew on each bind, without reusing convertView.
			ret = inflate.inflate(R.layout.list_item_reply_loadmore, null);
            ret.setBackgroundColor(Color.rgb(230, 230, 230));
            ret.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.showLoadingMore();
					CommentRequests.loadEntry(thread.messageId, topReplyId, "38");
                }
            });

            TextView textView = (TextView)ret.findViewById(R.id.tv_more_reply);
            // Shows how many replies are not loaded yet, for example repliesCount 25 with 10
            // loaded gives 15.
            textView.setText(String.format(this.activity.getString(R.string.earlier_reply),
				thread.repliesCount - replyList.replies.size()));
		} else {
            // With the load-more row at position 1, list position 3 becomes index 2, and
            // getItem(2) returns replies[1].
            if (hasLoadMore) {
                index --;
            }
			ret = bindReplyView(convertView, thread.messageId,
				(ReplyMessage)getItem(index), index);
		}

		return ret;
	}

	/**
	 * The delete control shows only when a current user exists and wrote the reply, and its target
	 * carries both the thread id and the reply id.
	 */
	private View bindReplyView(View convertView, long messageId,
		ReplyMessage message, int index) {
		NoteHolder holder = new NoteHolder(convertView, activity, message, index);

		holder.bindQuote(message);
		holder.bindTime(message.createdAt);

		UserInfo author = null;
		if (TBApplication.getCurrentUser() != null &&
			message.author.getUserId().equals(
				TBApplication.getCurrentUser().getUserId())) {
			author = TBApplication.getCurrentUser();
			holder.setDeleteVisible(true);
			holder.bindDeleteTarget("" + messageId, "" + message.replyId);
		} else {
			holder.setDeleteVisible(false);
			DataStore dbops = DataStore.getInstance(TBApplication.appContext);
			author = dbops.getFriend(message.author.getUserId());
			if (author == null) {
                author = message.author;
            }
		}
		holder.bindAvatar(author);
		holder.bindName(author);
		holder.bindPhotos(message.photos);
		return holder.getItemView();
	}
}
