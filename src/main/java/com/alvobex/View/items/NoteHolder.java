/*
 * Fills a message-list row as a note, in one of two forms. The SNSMessage form shows the title and
 * reply count. The ReplyMessage form, on a grey background, shows only the buzz control and count.
 * Both forms hide the bull and bear vote areas and rely on the holder fields set up by the
 * MessageListItem constructor.
 */
package com.alvobex.View.items;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;

import com.alvobex.model.ReplyMessage;
import com.alvobex.model.SNSMessage;
import com.alvobex.alvobex.R;

public class NoteHolder extends MessageListItem {

    public NoteHolder(View row, Activity activity, SNSMessage item, int index)
    {
        super(row, activity, index);
        // Html.fromHtml turns markup and entities in the title into plain display text.
        String contentText = Html.fromHtml(item.title).toString();
        super.holder.titleView.setVisibility(View.VISIBLE);
        super.holder.titleView.setText(contentText);
        super.holder.bullLayout.setVisibility(View.GONE);
        super.holder.bearLayout.setVisibility(View.GONE);
        super.holder.actionsLayout.setVisibility(View.VISIBLE);
        // Adding to an empty string passes text, because setText with a bare int would be read as
        // a string resource id.
        super.holder.buzzCountView.setText("" + item.buzz);
        super.holder.replyCountView.setVisibility(View.VISIBLE);
        super.holder.replyCountView.setText("" + item.repliesCount);
        super.bindBuzz(item);
    }

    public NoteHolder (View row, Activity activity, ReplyMessage item, int index) {
        super(row, activity, index);
        super.getItemView().setBackgroundColor(Color.rgb(230, 230, 230));
        super.holder.bullLayout.setVisibility(View.GONE);
        super.holder.bearLayout.setVisibility(View.GONE);
        super.holder.repliesLayout.setVisibility(View.GONE);
        super.holder.replyCountView.setVisibility(View.GONE);
        super.holder.titleView.setVisibility(View.GONE);
        super.holder.buzzCountView.setText("" + item.buzz);
        // An unbuzzed reply gets the inactive icon and a click listener, with the item in the
        // icon's tag. A buzzed reply gets the active icon and setOnClickListener(null), which
        // removes any listener so that taps do nothing.
        if (!item.isBuzzed) {
            super.holder.buzzIcon.setImageResource(R.drawable.btn_buzz_n);
            super.holder.buzzIcon.setTag(item);
            super.holder.buzzIcon.setOnClickListener(new ContentClickListener(this));
        } else {
            super.holder.buzzIcon.setImageResource(R.drawable.btn_buzz);
            super.holder.buzzIcon.setOnClickListener(null);
        }
    }
}
