/*
 * Fills a message-list row as a reply to an SNSMessage: the title and vote areas are hidden, and
 * the reply and buzz counts are shown. The reply icon carries the item in its tag for
 * ReplyButtonListener.
 */
package com.alvobex.View.items;

import android.app.Activity;
import android.view.View;

import com.alvobex.model.SNSMessage;

public final class ReplyHolder extends MessageListItem {

    public ReplyHolder(View row, Activity activity, SNSMessage item, int index) {
        super(row, activity, index);
        super.holder.bullLayout.setVisibility(View.GONE);
        super.holder.bearLayout.setVisibility(View.GONE);
        super.holder.titleView.setVisibility(View.GONE);
        super.holder.replyCountView.setVisibility(View.VISIBLE);
        super.holder.replyCountView.setText("" + item.repliesCount);
        super.holder.buzzCountView.setText("" + item.buzz);
        super.bindBuzz(item);
        super.holder.replyIcon.setTag(item);
        super.holder.replyIcon.setOnClickListener(new ReplyButtonListener(this));
    }

}
