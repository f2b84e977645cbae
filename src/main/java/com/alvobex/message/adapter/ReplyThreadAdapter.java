/*
 * Shows a list of thread messages through BaseMessageAdapter, starting empty; loadThreads passes
 * each batch to prependNewerItems with false, and getView draws each row with the inherited
 * getItemView.
 */
package com.alvobex.message.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alvobex.model.SNSMessageList;

public final class ReplyThreadAdapter extends BaseMessageAdapter {
	public ReplyThreadAdapter(Activity activity){
        super(activity);
		items = new SNSMessageList();
    }

    public void loadThreads(final SNSMessageList tmpList) {
		prependNewerItems(tmpList, false);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parentView) {
        return getItemView(convertView, items.messages.get(index), index);
    }
}
