/*
 * Fills a message-list row as a votable SNSMessage. The HTML title is shown as plain text, and its
 * click goes to UrlClickListener. The bull and bear icons each carry the item in their tag for
 * their own click listeners. Every count the item holds is shown, and the isBullBeared flag picks
 * active or inactive images for both icons together.
 */
package com.alvobex.View.items;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.alvobex.model.SNSMessage;
import com.alvobex.alvobex.R;

public final class VoteHolder extends MessageListItem {

    public VoteHolder(View row, Activity activity, SNSMessage item, int index)
    {
        super(row, activity, index);

        String title = item.title;
        final String link = item.link;

        // Html.fromHtml turns markup and entities in the title into plain display text.
        String contentText = Html.fromHtml(title).toString();

        // Handle title content text
        super.holder.titleView.setVisibility(View.VISIBLE);
        super.holder.titleView.setText(contentText);
        // The title's tag holds the link rather than the item, unlike the icon tags below.
        super.holder.titleView.setTag(link);
        super.holder.titleView.setOnClickListener(new UrlClickListener(this));

        super.holder.bullLayout.setVisibility(View.VISIBLE);
        super.holder.bearLayout.setVisibility(View.VISIBLE);
        super.holder.actionsLayout.setVisibility(View.VISIBLE);
        super.bindBuzz(item);
        super.holder.bullIcon.setTag(item);
        super.holder.bullIcon.setOnClickListener(new BullClickListener(this));

        super.holder.bearIcon.setTag(item);
        super.holder.bearIcon.setOnClickListener(new BearClickListener(this));

        super.holder.replyCountView.setVisibility(View.VISIBLE);
        super.holder.replyCountView.setText("" + item.repliesCount);
        super.holder.buzzCountView.setText("" + item.buzz);
        super.holder.bullCountView.setText("" + item.bull);
        super.holder.bearCountView.setText("" + item.bear);

        // Active bull
        if (item.isBullBeared) {
            super.holder.bullIcon.setImageResource(R.drawable.btn_bull);
            super.holder.bearIcon.setImageResource(R.drawable.btn_bear);
        } else {
            super.holder.bullIcon.setImageResource(R.drawable.btn_bull_n);
            super.holder.bearIcon.setImageResource(R.drawable.btn_bear_n);
        }

    }

}
