/*
 * Keeps a list of social messages for an Android list and merges fresh pages into it in descending
 * id order. Subclasses assign items and decide whether index 0 is a header row. The extra or flag
 * argument carries that choice into every merge, sort and bound update, so these methods never
 * move the header. minId and maxId hold the ids of the top and bottom message rows, and the
 * prepend and append methods use them to accept only ids above the top or below the bottom. The
 * counter methods edit one message in place, and getItemView picks a row holder by content type
 * and binds the author, photos and time.
 */
package com.alvobex.message.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.alvobex.model.SNSMessage;
import com.alvobex.model.SNSMessageList;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.View.items.MessageListItem;
import com.alvobex.View.items.NoteHolder;
import com.alvobex.View.items.ReplyHolder;
import com.alvobex.View.items.VoteHolder;
import com.alvobex.database.DataStore;

import java.util.Collections;

public abstract class BaseMessageAdapter extends BaseAdapter {
    /**
     * Starts null, so each subclass constructor must assign it: getCount, getItem and every merge
     * method read items.messages directly.
     */
    protected SNSMessageList items = null;
    Activity activity;

    public BaseMessageAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return items.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public SNSMessageList getData() {
        return items;
    }

    /**
     * Merges a reloaded page. It drops some top rows, replaces rows whose ids match and inserts
     * the rest, then re-sorts, recomputes the bounds and notifies.
     */
    protected final void replaceItems(SNSMessageList newItems, boolean extra) {
        int first = extra ? 1 : 0;
        // Removes min(new size, current size) - first rows just below the header; when that
        // difference is zero or negative, nothing is removed.
        int size = newItems.messages.size() < items.messages.size() ? newItems.messages.size() : items.messages.size();
        for (int i = 0; i < size - first; i++)
            items.messages.remove(first);

        // Each new message either replaces the row with the same id in place or is inserted right
        // under the header; the sort below orders the inserted rows.
        for (int i = 0; i < newItems.messages.size(); i++) {
            boolean found = false;
            for (int j = first; j < items.messages.size(); j++)
                if (items.messages.get(j).messageId == newItems.messages.get(i).messageId) {
                    items.messages.remove(j);
                    items.messages.add(j, newItems.messages.get(i));
                    found = true;
                    break;
                }

            if (!found)
                items.messages.add(first, newItems.messages.get(i));

        }

        // Sorting only from first keeps a header at index 0. Example with a header: rows [header,
        // 9, 8, 7, 6] and new [10, 9] give size 2 and one removal, leaving [header, 8, 7, 6]; 10
        // and then 9 are inserted at index 1, and the sort yields [header, 10, 9, 8, 7, 6].
        Collections.sort(items.messages.subList(first, items.messages.size()), new DescendingIdComparator(this));
        updateBounds(extra);
        notifyDataSetChanged();
    }

    /**
     * Accepts only ids greater than minId, the top row's id, inserting each under the header
     * before the sort puts them in order.
     */
    protected final void prependNewerItems(SNSMessageList newItems, boolean extra) {
        int first = extra ? 1 : 0;
        for (int i = 0; i < newItems.messages.size(); i++)
            if (newItems.messages.get(i).messageId > items.minId)
                items.messages.add(first, newItems.messages.get(i));

        Collections.sort(items.messages.subList(first, items.messages.size()), new DescendingIdComparator(this));
        // minId moves to the new top id only when there is a header and at least one message below
        // it; without a header minId keeps its value.
        if (extra && items.messages.size() > 1)
            items.minId = items.messages.get(first).messageId;

        notifyDataSetChanged();
    }

    /**
     * Appends only ids below maxId, the bottom row's id, then re-sorts below the header. With a
     * header and no messages, the last row is the header, so maxId takes the header's id.
     */
    public final void appendOlderItems(SNSMessageList newItems, boolean flag) {
        int first = flag ? 1 : 0;
        for (int i = 0; i < newItems.messages.size(); i++)
            if (newItems.messages.get(i).messageId < items.maxId)
                items.messages.add(newItems.messages.get(i));

        Collections.sort(items.messages.subList(first, items.messages.size()), new DescendingIdComparator(this));
        if (items.messages.size() > 0)
            items.maxId = items.messages.get(items.messages.size() - 1).messageId;

        notifyDataSetChanged();
    }

    public final long getTopId() {
        return items.minId;
    }

    public final long getBottomId() {
        return items.maxId;
    }

    /**
     * Each counter method edits only the first row with the given id and notifies the view even
     * when no row matches.
     */
    public final void incrementLikes(long messageId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == messageId) {
                items.messages.get(i).buzz++;
                items.messages.get(i).isBuzzed = true;
                break;
            }

        notifyDataSetChanged();
    }

    public final void incrementReplies(long messageId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == messageId) {
                // Adds one to bull and sets isBullBeared; incrementRetweets does the same with
                // bear.
                items.messages.get(i).bull++;
                items.messages.get(i).isBullBeared = true;
                break;
            }

        notifyDataSetChanged();
    }

    public final void incrementRetweets(long messageId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == messageId) {
                items.messages.get(i).bear++;
                items.messages.get(i).isBullBeared = true;
                break;
            }

        notifyDataSetChanged();
    }

    public final void incrementViews(long messageId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == messageId) {
                // Changes repliesCount by one; decrementViews takes one away in the same way.
                items.messages.get(i).repliesCount++;
                break;
            }

        notifyDataSetChanged();
    }

    public final void decrementViews(long messageId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == messageId) {
                items.messages.get(i).repliesCount--;
                break;
            }

        notifyDataSetChanged();
    }

    // with a header row, the first message sits at index 1
    protected final void updateBounds(boolean extra) {
        // Does nothing for a null or empty list. With a header and no messages, both bounds take
        // the header row's id.
        if (items != null && items.messages.size() > 0)
            if (extra) {
                items.maxId = items.messages.get(items.messages.size() - 1).messageId;
                if (items.messages.size() == 1)
                    items.minId = items.messages.get(0).messageId;
                else
                    items.minId = items.messages.get(1).messageId;
            } else {
                items.maxId = items.messages.get(items.messages.size() - 1).messageId;
                items.minId = items.messages.get(0).messageId;
            }
    }

    /**
     * Builds a new holder for each call, binds it to msg, and returns the holder's view.
     */
    protected final View getItemView(View view, SNSMessage msg, int pos) {
        MessageListItem holder;
        // Types 1 and 2 bind their content before the shared author binding below; any other type
        // except 5 gets a ReplyHolder with no content bound.
        switch (msg.contentType) {
            case 1:
                holder = new ReplyHolder(view, activity, msg, pos);
                holder.bindContent(msg);
                break;
            case 2:
                holder = new NoteHolder(view, activity, msg, pos);
                holder.bindContent(msg);
                break;
            // Type 5 is bound completely here with its delete control hidden, and returns before
            // the author check below.
            case 5:
                MessageListItem voteHolder = new VoteHolder(view, activity, msg, pos);
                voteHolder.bindContent(msg);
                voteHolder.bindAvatarLink(msg.mediaLink);
                voteHolder.bindPhotos(msg.photos);
                voteHolder.bindTime(msg.createdAt);
                voteHolder.setDeleteVisible(false);
                voteHolder.bindNameLink(msg.author.fullName, msg.mediaLink);
                return voteHolder.getItemView();
            default:
                holder = new ReplyHolder(view, activity, msg, pos);
                break;
        }

        UserInfo author;
        // Rows by the signed-in user show the current user's profile and a delete control keyed by
        // the message id as text.
        if (msg.author.getUserId().equals(TBApplication.getCurrentUser().getUserId())) {
            author = TBApplication.getCurrentUser();
            holder.setDeleteVisible(true);
            holder.bindDelete(msg.messageId + "");
        } else {
            holder.setDeleteVisible(false);
            // Other authors are looked up in the stored friend list after DataStore.getInstance is
            // called; when no friend entry exists, the author in the message is used.
            DataStore.getInstance(TBApplication.appContext);
            author = DataStore.getFriend(msg.author.getUserId());
            if (author == null)
                author = msg.author;
        }
        holder.bindName(author);
        holder.bindAvatar(author);
        holder.bindPhotos(msg.photos);
        holder.bindTime(msg.createdAt);
        return holder.getItemView();
    }
}
